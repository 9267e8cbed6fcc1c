/*
 * Lists products in rows with name, category, price, tax and status, and shows placeholder rows
 * with a shimmer effect while the public isShimmer flag is true. In shimmer mode getItemCount
 * reports a fixed shimmerNumber of rows, and binding only starts the animation without reading
 * _list. Once the owner sets isShimmer to false and notifies, rows stop shimmering, lose their
 * placeholder backgrounds and show real data. updateData swaps in a new list and snapshot. The
 * Filter narrows _list in place by searching the snapshot by name, barcode, category or price.
 */
package com.sydevia.caproerp.adapters.pos;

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
import com.facebook.shimmer.ShimmerFrameLayout;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.models.ProductModel;
import com.sydevia.caproerp.utils.AppLogger;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PosProductListAdapter extends RecyclerView.Adapter<PosProductListAdapter.ViewHolder> implements Filterable {
    private LayoutInflater inflater;
    private SuperActivity _activity;
    private List<ProductModel> _list;
    private List<ProductModel> _listFiltered;
    private Handler _handler;
    /**
     * Public so the owner can switch from placeholders to data. Changing it does not refresh the
     * list by itself, so a notify call must follow.
     */
    public boolean isShimmer = true;
    /**
     * Number of placeholder rows shown while isShimmer is true, regardless of how many products
     * are loaded.
     */
    private int shimmerNumber = 10;
    private boolean filterByFirstLetter = false;
    private String defDecimalFormat = "0.00";

    public PosProductListAdapter(SuperActivity activity, List<ProductModel> list, Handler handler) {
        this._activity = activity;
        this._handler = handler;
        // A null list becomes an empty one, so getItemCount and filtering never dereference null.
        // _listFiltered is a separate copy, so filtering _list does not shrink the snapshot.
        this._list = list != null ? list : new ArrayList<ProductModel>();
        this._listFiltered = list == null ? new ArrayList<ProductModel>() : new ArrayList<>(list);

        this.inflater = activity.getLayoutInflater();
    }

    /**
     * _listFiltered is recreated here from the given list. The given list
     * itself becomes the one filtering edits.
     */
    public void updateData(List<ProductModel> list) {
        this._list = list;
        this._listFiltered = new ArrayList<>(list);

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PosProductListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_pos_product_list, parent, false);
        // The decimal pattern is reread from preferences only when a holder is created; until then
        // "0.00" is used.
        defDecimalFormat = _activity.getValuesFromSharedPref("decimal_format");
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull PosProductListAdapter.ViewHolder holder, int position) {
        final DecimalFormat newFormat = _activity.changeDecimalFormat(defDecimalFormat);
        // Placeholder rows only start the shimmer and read no product, so position may exceed the
        // size of _list here.
        if (isShimmer) {
            holder.shimmerFrameLayout.startShimmer();
        } else {
            holder.shimmerFrameLayout.stopShimmer();
            // The shimmer and each placeholder background are removed because a holder first bound
            // as a placeholder is reused for real data.
            holder.shimmerFrameLayout.setShimmer(null);

            holder.ivProductImage.setBackground(null);
            holder.txtProductName.setBackground(null);
            holder.txtCategory.setBackground(null);
            // The labels are written on each data bind, so a reused holder always shows them.
            holder.txtPriceText.setText(_activity.getString(R.string.price_text));
            holder.txtPriceText.setBackground(null);
            holder.txtPrice.setBackground(null);
            holder.txtTaxText.setText(_activity.getString(R.string.tax_text));
            holder.txtTaxText.setBackground(null);
            holder.txtTax.setBackground(null);
            holder.txtStatusText.setText(_activity.getString(R.string.status));
            holder.txtStatusText.setBackground(null);
            holder.txtStatus.setBackground(null);


            final ProductModel item = _list.get(position);
            holder.txtProductName.setText(item.productName);
            holder.txtCategory.setText(item.categoryName);
            // The tax label is rewritten with the percentage in parentheses after it, replacing
            // the plain label set above.
            holder.txtTaxText.setText(_activity.getString(R.string.tax_text) + "(" + item.taxPercentage + "%)");
            // Price and tax texts are the currency code joined directly to the value formatted
            // with the pattern-based DecimalFormat.
            holder.txtPrice.setText(item.currencyCode + "" + newFormat.format(item.exactPrice));
            holder.txtTax.setText(item.currencyCode + "" + newFormat.format(item.tax));
            Glide.with(_activity).load(item.imageUrl).placeholder(_activity.getResources().getDrawable(R.drawable.img_bag)).into(holder.ivProductImage);

            // status 1 = active, 2 = blocked
            switch ((int) item.statusId) {
                // statusId is cast to int before matching. Any value other than 1 or 2 leaves
                // txtStatus's text and colour as the holder last had them.
                case 1:
                    holder.txtStatus.setText(_activity.getString(R.string.active_text));
                    holder.txtStatus.setTextColor(_activity.getResources().getColor(R.color.colorWhite));
                    break;
                case 2:
                    holder.txtStatus.setText(_activity.getString(R.string.block_text));
                    holder.txtStatus.setTextColor(_activity.getResources().getColor(R.color.colorRed));
                    break;
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivProductImage;
        private TextView txtProductName;
        private TextView txtCategory;
        private TextView txtPriceText;
        private TextView txtPrice;
        private TextView txtTaxText;
        private TextView txtTax;
        private TextView txtStatusText;
        private TextView txtStatus;
        private ShimmerFrameLayout shimmerFrameLayout;
        private View rlProduct;

        private ViewHolder(View itemView) {
            super(itemView);

            this.ivProductImage = itemView.findViewById(R.id.iv_product_image);
            this.txtProductName = itemView.findViewById(R.id.txt_product_name);
            this.txtCategory = itemView.findViewById(R.id.txt_category);
            this.txtPriceText = itemView.findViewById(R.id.txt_price_text);
            this.txtPrice = itemView.findViewById(R.id.txt_price);
            this.txtTaxText = itemView.findViewById(R.id.txt_tax_text);
            this.txtTax = itemView.findViewById(R.id.txt_tax);
            this.txtStatusText = itemView.findViewById(R.id.txt_status_text);
            this.txtStatus = itemView.findViewById(R.id.txt_status);
            this.rlProduct = itemView.findViewById(R.id.rl_product);
            this.shimmerFrameLayout = itemView.findViewById(R.id.shimmerFrameLayout);
        }
    }

    /**
     * Sends what=1 with the clicked view's tag, but only for a view with id rl_product; other ids
     * are ignored.
     */
    private View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object obj = view.getTag();

            switch (view.getId()) {
                case R.id.rl_product:
                    sendMessageThroughHandler(1, obj);
                    break;
                default:
                    break;
            }
        }
    };

    private void sendMessageThroughHandler(int msgId, Object data) {
        Message msg = new Message();
        msg.what = msgId;
        msg.obj = data;
        _handler.sendMessage(msg);
    }

    @Override
    public int getItemCount() {
        // While isShimmer is true this is always shimmerNumber, even during filtering or with no
        // products.
        return isShimmer ? shimmerNumber : _list.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence keyword) {

                AppLogger.log("KEY >> " + keyword);
                filterByFirstLetter = _activity.prefGetBoolean("FILTER_BY_FIRST_LETTER_KEY_SHARED_PREFERENCE_KEY");
                List<ProductModel> filteredList = new ArrayList<>();

                // A null or empty keyword restores the full snapshot.
                if (keyword == null || keyword.length() == 0) {
                    filteredList.addAll(_listFiltered);
                } else {
                    // Example: keyword "tea" in first-letter mode matches a product whose name,
                    // barcode, category or price text begins with "tea", such as category "Tea
                    // Bags". In the other mode a field only has to contain it. Name, barcode and
                    // category must be non-null, as each is lowercased.
                    String filterPattern = keyword.toString().toLowerCase().trim();
                    for (ProductModel item : _listFiltered) {
                        if(filterByFirstLetter){
                            if (item.productName.toLowerCase().startsWith(filterPattern)
                                    || item.barcode.toLowerCase().startsWith(filterPattern)
                                    || item.categoryName.toLowerCase().startsWith(filterPattern)
                                    || String.valueOf(item.price).toLowerCase().startsWith(filterPattern)) {
                                filteredList.add(item);
                            }
                        }else {
                            if (item.productName.toLowerCase().contains(filterPattern)
                                    || item.barcode.toLowerCase().contains(filterPattern)
                                    || item.categoryName.toLowerCase().contains(filterPattern)
                                    || String.valueOf(item.price).toLowerCase().contains(filterPattern)) {
                                filteredList.add(item);
                            }
                        }
                    }
                }

                FilterResults results = new FilterResults();
                results.values = filteredList;
                AppLogger.log(filteredList.toString());
                return results;
            }

            @Override
            protected void publishResults(CharSequence key, FilterResults results) {
                // Clears and refills the list in place on the UI thread. A non-null list passed to
                // the constructor or updateData is this same object, so the caller sees the
                // filtered contents.
                _list.clear();
                _list.addAll((List) results.values);
                notifyDataSetChanged();
            }
        };
    }

}
