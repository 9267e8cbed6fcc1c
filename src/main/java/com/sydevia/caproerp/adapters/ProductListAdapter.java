/*
 * Displays products in a RecyclerView, first as a fixed number of shimmering placeholder rows and
 * then as real rows once the caller clears isShimmer and supplies data through updateData. Each
 * real row puts its ProductModel on the tag of its edit, delete, block and activate icons. One
 * shared click listener turns a tap into a Handler Message whose what code names the action. Text
 * search runs through getFilter, which matches against the copy taken in updateData and writes the
 * hits back into the displayed list in place, with a shared preference choosing prefix or
 * substring matching on each run.
 */
package com.sydevia.caproerp.adapters;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.models.ProductModel;
import com.sydevia.caproerp.utils.AppLogger;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.ViewHolder> implements Filterable {

    private SuperActivity _activity;
    private Handler _handler;
    private List<ProductModel> _list;
    /**
     * Snapshot copy that filtering always searches; _list is what is displayed and is overwritten
     * by each filter result. It stays null until updateData runs, so filtering before then throws
     * inside the Filter and publishResults ignores the null result.
     */
    private List<ProductModel> _listFiltered;
    private LayoutInflater inflater;

    /**
     * While true, getItemCount reports shimmerNumber rows and onBindViewHolder never reads _list,
     * so _list may still be unset. Set it to false before calling updateData, or call
     * notifyDataSetChanged afterwards, because updateData's own notify uses the count at that
     * moment.
     */
    public boolean isShimmer = true;

    /**
     * Number of placeholder rows reported while isShimmer is true.
     */
    private int shimmerNumber = 10;

    /**
     * Reread from shared preferences at the start of every filtering run: true selects prefix
     * matching, false selects substring matching.
     */
    private boolean filterByFirstLetter = false;

    /**
     * Pattern handed to changeDecimalFormat on every bind; onCreateViewHolder replaces it with the
     * stored preference each time a row view is created.
     */
    private String defDecimalFormat = "0.00";

    /**
     * The initial list is shown as is and is not copied into _listFiltered, so it cannot be
     * searched until updateData is called.
     */
    public ProductListAdapter(SuperActivity activity, List<ProductModel> list, Handler handler) {
        _activity = activity;
        _handler = handler;
        _list = list;
        inflater = activity.getLayoutInflater();
    }

    /**
     * Keeps the given list object as the displayed list and takes a separate copy as the filter
     * source, so later filter results overwrite the caller's list contents while the full set
     * survives in the copy.
     */
    public void updateData(List<ProductModel> viewModels) {
        _list = viewModels;
        _listFiltered = new ArrayList<>(viewModels);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_product_list, parent, false);

        // Read here rather than in the constructor, so a changed decimal preference is picked up
        // whenever new row views are created.
        defDecimalFormat = _activity.getValuesFromSharedPref("decimal_format");

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

        DecimalFormat decimalFormat = _activity.changeDecimalFormat(defDecimalFormat);

        // Placeholder row: animates the shimmer and locks dragging so the action icons behind the
        // row cannot be revealed.
        if (isShimmer){
            holder.shimmerFrameLayout.startShimmer();
            holder.mSwipeRevealLayout.setLockDrag(true);

        } else {

            // Real row: stops the shimmer, clears the placeholder backgrounds from each field and
            // sets the label texts before binding product data.
            holder.shimmerFrameLayout.stopShimmer();
            holder.shimmerFrameLayout.setShimmer(null);

            holder.ivProductImage.setBackground(null);

            holder.txtStatus.setBackground(null);

            holder.txtProductName.setBackground(null);
            holder.txtProductNameLocal.setBackground(null);

            holder.txtStockText.setText(_activity.getString(R.string.stock_text));
            holder.txtStockText.setBackground(null);
            holder.txtStock.setBackground(null);

            holder.txtMrpText.setText(_activity.getString(R.string.cost_text));
            holder.txtMrpText.setBackground(null);
            holder.txtMrp.setBackground(null);

            holder.txtPriceText.setText(_activity.getString(R.string.price_text));
            holder.txtPriceText.setBackground(null);
            holder.txtPrice.setBackground(null);

            holder.txtTaxText.setText(_activity.getString(R.string.tax_text));
            holder.txtTaxText.setBackground(null);
            holder.txtTax.setBackground(null);


            // Dragging is unlocked only for real rows, which exposes the action icons.
            holder.mSwipeRevealLayout.setLockDrag(false);

            ProductModel productModel = _list.get(position);

            holder.txtProductName.setText(productModel.productName);
            // An empty local name hides the second line; otherwise the name is wrapped in
            // parentheses, so Abc shows as (Abc).
            if(!productModel.productNameLocal.equals("")){
                holder.txtProductNameLocal.setVisibility(View.VISIBLE);
                holder.txtProductNameLocal.setText("(" + productModel.productNameLocal + ")");
            }else {
                holder.txtProductNameLocal.setVisibility(View.GONE);
            }

            // The tax label is rebuilt with the rate in parentheses followed by a percent sign.
            // The stock and the three amounts use the preference-driven decimal format, and each
            // amount is prefixed directly by the currency code.
            holder.txtTaxText.setText(_activity.getString(R.string.tax_text) + "(" + productModel.taxPercentage + "%)");
            holder.txtStock.setText("" + decimalFormat.format(productModel.stock));
            holder.txtMrp.setText(productModel.currencyCode + decimalFormat.format(productModel.buyPrice));
            holder.txtPrice.setText(productModel.currencyCode + decimalFormat.format(productModel.exactPrice));
            holder.txtTax.setText(productModel.currencyCode + decimalFormat.format(productModel.tax));

            // Glide shows the bag drawable until the product image has loaded.
            Glide.with(_activity).load(productModel.imageUrl).placeholder(_activity.getResources().getDrawable(R.drawable.img_bag)).into(holder.ivProductImage);

            // statusId 1 marks the row active and offers the block action; 2 marks it blocked and
            // offers the activate action. Any other value leaves the status label and both action
            // containers as the recycled view last had them.
            switch ((int) productModel.statusId) {
                case 1:
                    holder.txtStatus.setText(_activity.getString(R.string.active_text));
                    holder.txtStatus.setBackgroundResource(R.drawable.background_status_active);
                    holder.flActive.setVisibility(View.GONE);
                    holder.flBlock.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    holder.txtStatus.setText(_activity.getString(R.string.block_text));
                    holder.txtStatus.setBackgroundResource(R.drawable.background_status_blocked);
                    holder.flBlock.setVisibility(View.GONE);
                    holder.flActive.setVisibility(View.VISIBLE);
                    break;
            }

            // All four icons share one listener and carry the row's model as their tag, so the
            // click handler knows which product was tapped without a position lookup.
            holder.ivEdit.setOnClickListener(_click);
            holder.ivEdit.setTag(productModel);

            holder.ivDelete.setOnClickListener(_click);
            holder.ivDelete.setTag(productModel);

            holder.ivBlock.setOnClickListener(_click);
            holder.ivBlock.setTag(productModel);

            holder.ivActive.setOnClickListener(_click);
            holder.ivActive.setTag(productModel);
        }
    }

    /**
     * Maps the tapped icon to a message code: edit 1, delete 2, block 3, activate 4, each with the
     * tagged ProductModel as obj. Taps on any other view send nothing.
     */
    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object obj = v.getTag();

            if (v.getId() == R.id.iv_edit) {
                sendMessageThroughHandler(1, obj);
            } else if(v.getId() == R.id.iv_delete) {
                sendMessageThroughHandler(2, obj);
            } else if(v.getId() == R.id.iv_block) {
                sendMessageThroughHandler(3, obj);
            } else if(v.getId() == R.id.iv_active) {
                sendMessageThroughHandler(4, obj);
            }


        }
    };

    /**
     * Builds a fresh Message for each tap and queues it on the handler given at construction; that
     * handler's looper decides which thread processes it.
     */
    private void sendMessageThroughHandler(int type, Object obj) {
        Message message = new Message();
        message.what = type;
        message.obj = obj;
        _handler.sendMessage(message);
    }

    @Override
    public int getItemCount() {
        // Placeholder mode reports a fixed count without touching _list.
        return isShimmer ? shimmerNumber : _list.size();
    }

    /**
     * Holds the row's child views, each looked up once when the row is inflated, so binding avoids
     * repeated findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivProductImage, ivEdit, ivDelete, ivBlock, ivActive;
        private TextView txtProductName, txtProductNameLocal, txtStockText, txtStock, txtMrpText, txtMrp, txtPriceText, txtPrice, txtTaxText, txtTax, txtStatus;
        private View flEdit, flDelete, flBlock, flActive;
        private View liProductListCard;
        private SwipeRevealLayout mSwipeRevealLayout;
        private ShimmerFrameLayout shimmerFrameLayout;

        private ViewHolder(@NonNull View v) {
            super(v);
            ivProductImage = (ImageView) v.findViewById(R.id.iv_product_image);
            txtProductName = (TextView) v.findViewById(R.id.txt_product_name);
            txtProductNameLocal = (TextView) v.findViewById(R.id.txt_product_name_local);

            txtStockText = (TextView) v.findViewById(R.id.txt_stock_text);
            txtStock = (TextView) v.findViewById(R.id.txt_stock);

            txtMrpText = (TextView) v.findViewById(R.id.txt_mrp_text);
            txtMrp = (TextView) v.findViewById(R.id.txt_mrp);

            txtPriceText = (TextView) v.findViewById(R.id.txt_price_text);
            txtPrice = (TextView) v.findViewById(R.id.txt_price);

            txtTaxText = (TextView) v.findViewById(R.id.txt_tax_text);
            txtTax = (TextView) v.findViewById(R.id.txt_tax);

            txtStatus = (TextView) v.findViewById(R.id.txt_status);

            ivEdit = (ImageView) v.findViewById(R.id.iv_edit);
            ivDelete = (ImageView) v.findViewById(R.id.iv_delete);
            ivBlock = (ImageView) v.findViewById(R.id.iv_block);
            ivActive = (ImageView) v.findViewById(R.id.iv_active);

            flEdit = v.findViewById(R.id.fl_edit);
            flDelete = v.findViewById(R.id.fl_delete);
            flBlock = v.findViewById(R.id.fl_block);
            flActive = v.findViewById(R.id.fl_active);

            mSwipeRevealLayout = (SwipeRevealLayout) v.findViewById(R.id.swipe_reveal_layout);

            liProductListCard = v.findViewById(R.id.li_product_list_card);

            // itemView is the same view passed to super, so this lookup searches the same row as
            // the others.
            shimmerFrameLayout = itemView.findViewById(R.id.shimmerFrameLayout);
        }
    }

    /**
     * Returns a new Filter on each call. performFiltering runs on a worker thread and
     * publishResults runs on the main thread.
     */
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                AppLogger.log("KEY >> " + charSequence);

                filterByFirstLetter  = _activity.prefGetBoolean("FILTER_BY_FIRST_LETTER_KEY_SHARED_PREFERENCE_KEY");

                List<ProductModel> filteredList = new ArrayList<>();
                // An empty query returns the whole source copy. The query is trimmed only after
                // this check, so a query of spaces becomes an empty pattern that every startsWith
                // and contains test accepts, again returning everything.
                if (charSequence == null || charSequence.length() == 0) {
                    filteredList.addAll(_listFiltered);
                } else {
                    // Matching ignores case and checks name, barcode, category and the text form
                    // of price. With prefix matching, the query 12 matches price 125 but not 1125,
                    // while substring matching accepts both.
                    String filterPattern = charSequence.toString().toLowerCase().trim();
                    for (ProductModel viewModel : _listFiltered) {
                        if (filterByFirstLetter){
                            if (
                                    viewModel.productName.toLowerCase().startsWith(filterPattern) ||
                                    viewModel.barcode.toLowerCase().startsWith(filterPattern) ||
                                    viewModel.categoryName.toLowerCase().startsWith(filterPattern) ||
                                    String.valueOf(viewModel.price).toLowerCase().startsWith(filterPattern)
                            ) {
                                filteredList.add(viewModel);
                            }
                        }else {
                            if (
                                    viewModel.productName.toLowerCase().contains(filterPattern) ||
                                    viewModel.barcode.toLowerCase().contains(filterPattern) ||
                                    viewModel.categoryName.toLowerCase().contains(filterPattern) ||
                                    String.valueOf(viewModel.price).toLowerCase().contains(filterPattern)
                            ) {
                                filteredList.add(viewModel);
                            }

                        }
                    }
                }

                // The matches reach publishResults as FilterResults.values.
                FilterResults results = new FilterResults();
                results.values = filteredList;
                AppLogger.log(filteredList.toString());
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Skips the update when no list is displayed or no result arrived; otherwise it
                // replaces the displayed list's contents in place.
                if (_list == null || results.values == null) return;
                _list.clear();
                _list.addAll((List) results.values);
                notifyDataSetChanged();
            }
        };
    }
}
