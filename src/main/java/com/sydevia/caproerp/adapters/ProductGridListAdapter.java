/*
 * Shows products as grid cards, first as shimmering placeholders and then bound to ProductModel
 * rows. Cards for products in the cart list get a grey background, a green check and their net
 * total and quantity. updateData installs the product list, an unfiltered copy for searching and
 * the cart list, and updateCartData swaps only the cart list before rebinding. The Filter searches
 * the copy by name, barcode, category or price and refills the shown list in place. Card taps,
 * card long presses, price taps and edit-icon taps each post their own message code, with the
 * product attached, to the handler.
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

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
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

public class ProductGridListAdapter extends RecyclerView.Adapter<ProductGridListAdapter.ViewHolder> implements Filterable {

    private SuperActivity _activity;
    private List<ProductModel> _list;
    /**
     * Unfiltered snapshot from updateData that each search reads, so it must be set before
     * filtering.
     */
    private List<ProductModel> _listFiltered;
    /**
     * Cart membership is decided with contains, so it depends on ProductModel's equals. This list
     * must be non-null before any real rows bind.
     */
    private List<ProductModel> _cartedItems;
    private Handler _handler;
    private LayoutInflater inflater;
    public boolean isShimmer = true;
    private int shimmerNumber = 20;
    private boolean filterByFirstLetter = false;
    private String defDecimalFormat = "0.00";

    public ProductGridListAdapter(SuperActivity activity, List<ProductModel> list,
                                   Handler handler) {
        this._activity = activity;
        this._handler = handler;
        this._list = list;
        this.inflater = _activity.getLayoutInflater();
    }

    /**
     * The product list object becomes the shown list, which the filter later clears and refills in
     * place.
     */
    public void updateData(List<ProductModel> list, List<ProductModel> cartedItems) {
        _list = list;
        _listFiltered = new ArrayList<>(list);
        _cartedItems = cartedItems;
        this.notifyDataSetChanged();
    }

    // only update the cart data
    public void updateCartData(List<ProductModel> cartedItems) {

        // Rebinding every row is what refreshes the cart highlighting. The product list and any
        // active filter result stay unchanged.
        _cartedItems = cartedItems;
        this.notifyDataSetChanged();
    }



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_product_grid_list, parent, false);
        // The decimal pattern is refreshed from preferences whenever a holder is created.
        defDecimalFormat= _activity.getValuesFromSharedPref("decimal_format");
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        DecimalFormat df= _activity.changeDecimalFormat(defDecimalFormat);
        if (isShimmer) {
            holder.shimmerFrameLayout.startShimmer();
            // The edit icon is hidden on placeholders and shown again for real rows.
            holder.ivEdit.setVisibility(View.GONE);

        } else {
            // stop shimmer
            holder.shimmerFrameLayout.stopShimmer();
            // Holders from the placeholder phase are reused for real rows, so the shimmer and the
            // placeholder backgrounds are cleared here.
            holder.shimmerFrameLayout.setShimmer(null);
            holder.ivImage.setBackground(null);
            holder.txtTitle.setBackground(null);
            holder.ivEdit.setVisibility(View.VISIBLE);
            final ProductModel model = _list.get(position);

            // Both branches set the card colour, the icon, its tint and the visibility of the
            // price row, so a recycled card never keeps the look of the product it showed before.
            if (_cartedItems.contains(model)){
                holder.cvProduct.setCardBackgroundColor(ContextCompat.getColor(_activity, R.color.colorLightGrey));
                holder.ivEdit.setImageResource(R.drawable.ic_check_rounded);
                holder.ivEdit.setColorFilter(ContextCompat.getColor(_activity, R.color.colorGreen));
                holder.liPriceAndQty.setVisibility(View.VISIBLE);

                holder.txtTotalPrice.setText(model.currencyCode+df.format(model.netTotal));
                // Quantity and unit short name are joined with no space, so a quantity that prints
                // as 2 with unit kg shows as (2kg).
                holder.txtTotalQty.setText("(" + model.quantity + model.unitTypeShortName + ")");
            }
            else {
                holder.cvProduct.setCardBackgroundColor(ContextCompat.getColor(_activity, R.color.colorWhite));
                holder.ivEdit.setImageResource(R.drawable.ic_repair_circle);
                holder.ivEdit.setColorFilter(ContextCompat.getColor(_activity, R.color.colorOrange));
                holder.liPriceAndQty.setVisibility(View.GONE);
            }
            // set the data
            holder.txtTitle.setText(model.productName + "/" + model.productNameLocal);
            holder.txtPrice.setText(model.currencyCode+df.format(model.exactPrice));
            Glide.with(_activity).load(model.imageUrl)
                    .placeholder(_activity.getResources().getDrawable(R.drawable.img_bag))
                    .into(holder.ivImage);

            // The card, the edit icon and the price share one click listener that tells them apart
            // by view id. Tags are reset on each bind so that a recycled view reports its current
            // model.
            holder.cvProduct.setOnClickListener(_click);
            holder.cvProduct.setTag(model);
            holder.cvProduct.setOnLongClickListener(_longClick);
            holder.cvProduct.setTag(model);

            holder.ivEdit.setOnClickListener(_click);
            holder.ivEdit.setTag(model);

            holder.txtPrice.setOnClickListener(_click);
            holder.txtPrice.setTag(model);
        }
    }

    /**
     * Codes sent: 1 for a card tap, 3 for a price tap and 4 for an edit-icon tap. A view with any
     * other id sends nothing.
     */
    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Object obj = v.getTag();
            if (v.getId() == R.id.cv_product) {
                sendMessageThroughHandler(1, obj);
            }
            else if(v.getId() == R.id.txt_price){
                sendMessageThroughHandler(3, obj);
            }
            else if(v.getId() == R.id.iv_edit){
                sendMessageThroughHandler(4, obj);
            }
        }
    };

    /**
     * A long press on the card sends code 2, and any other view leaves the press unconsumed.
     */
    private View.OnLongClickListener _longClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            final Object obj = v.getTag();
            if (v.getId() == R.id.cv_product) {
                sendMessageThroughHandler(2, obj);
                // Returning true consumes the long press, so the click does not also fire.
                return true;
            }
            return false;
        }
    };

    private void sendMessageThroughHandler(int value, Object obj) {
        Message m = new Message();
        m.what = value;
        m.obj = obj;
        _handler.sendMessage(m);
    }

    @Override
    public int getItemCount() {
        return isShimmer ? shimmerNumber:_list.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence key) {
                AppLogger.log("KEY >> "+key);
                // Read on every search: true means prefix matching and false means substring
                // matching.
                filterByFirstLetter = _activity.prefGetBoolean("FILTER_BY_FIRST_LETTER_KEY_SHARED_PREFERENCE_KEY");
                List<ProductModel> filteredList = new ArrayList<>();
                if(key == null || key.length() == 0) {
                    filteredList.addAll(_listFiltered);
                }
                else {
                    // Trimming happens after the emptiness check, so a key of only spaces becomes
                    // an empty pattern that every product matches.
                    String filterPattern = key.toString().toLowerCase().trim();
                    for (ProductModel model : _listFiltered) {

                        if (filterByFirstLetter) {
                            // A product is kept if its name, barcode, category or the
                            // String.valueOf text of its price field matches. The card displays
                            // exactPrice, but the search tests price. With "ri" in prefix mode,
                            // "Rice" is kept and "Brinjal" is not.
                            if (model.productName.toLowerCase().startsWith(filterPattern)
                                    || model.barcode.toLowerCase().startsWith(filterPattern)
                                    || model.categoryName.toLowerCase().startsWith(filterPattern)
                                    || String.valueOf(model.price).toLowerCase().startsWith(filterPattern)) {
                                filteredList.add(model);
                            }
                        } else {
                            // Substring mode keeps "Brinjal" for the pattern "ri" as well.
                            if (model.productName.toLowerCase().contains(filterPattern)
                                    || model.barcode.toLowerCase().contains(filterPattern)
                                    || model.categoryName.toLowerCase().contains(filterPattern)
                                    || String.valueOf(model.price).toLowerCase().contains(filterPattern)) {
                                filteredList.add(model);
                            }
                        }
                    }
                }
                FilterResults f = new FilterResults();
                f.values = filteredList;
                AppLogger.log(filteredList.toString());
                return f;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Does nothing when either list is null. Otherwise, on the main thread, it
                // replaces the contents of the shown list and rebinds every row.
                if (_list == null || results.values == null) return;
                _list.clear();
                _list.addAll((List) results.values);
                notifyDataSetChanged();
            }
        };
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtTitleLocal, txtTitle, txtPrice, txtTotalPrice, txtTotalQty;
        private ImageView ivImage, ivEdit;
        private CardView cvProduct;
        private View liPriceAndQty;
        private ShimmerFrameLayout shimmerFrameLayout;

        private ViewHolder(View view) {
            super(view);
            ivImage = (ImageView) view.findViewById(R.id.iv_image);
            ivEdit = view.findViewById(R.id.iv_edit);
            txtTitle = view.findViewById(R.id.txt_title);
            txtPrice = view.findViewById(R.id.txt_price);
            txtTotalPrice = view.findViewById(R.id.txt_total_price);
            txtTotalQty = view.findViewById(R.id.txt_total_qty);
            liPriceAndQty = view.findViewById(R.id.li_price_and_qty);
            cvProduct = (CardView) view.findViewById(R.id.cv_product);
            shimmerFrameLayout = itemView.findViewById(R.id.shimmerFrameLayout);

        }
    }
}
