/*
 * Shows products as a grid of cards with name, price and image, and marks products already in the
 * cart with a grey background and their quantity. updateData supplies products and cart and must
 * run before binding, because each row looks up _cartedItems; updateCartData refreshes only the
 * cart. Taps send a Handler message with what=1 and long presses send what=2, each carrying the
 * tapped ProductModel. The Filter searches the snapshot _listFiltered by name, barcode, category
 * or price and rewrites _list in place with the matches.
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
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.models.ProductModel;
import com.sydevia.caproerp.utils.AppLogger;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PosProductGridListAdapter extends RecyclerView.Adapter<PosProductGridListAdapter.ViewHolder> implements Filterable {
    private LayoutInflater inflater;
    private SuperActivity _activity;
    private List<ProductModel> _list;
    private List<ProductModel> _listFiltered;
    /**
     * Cart entries are matched to products through contains and indexOf, so whether a product
     * counts as carted depends on ProductModel's equals.
     */
    private List<ProductModel> _cartedItems;
    private Handler _handler;
    private boolean filterByFirstLetter = false;
    /**
     * Pattern used until the first holder is created, when it is replaced from the decimal_format
     * preference.
     */
    private String defDecimalFormat = "0.00";

    public PosProductGridListAdapter(SuperActivity activity, List<ProductModel> list, Handler handler) {
        this._activity = activity;
        this._handler = handler;
        this._list = list;

        this.inflater = activity.getLayoutInflater();
    }

    public void updateData(List<ProductModel> list, List<ProductModel> cartedItems) {
        this._list = list;
        // Snapshot of the full product list. Filtering always searches this copy, while _list
        // itself is cleared and refilled, including when it is the caller's list.
        this._listFiltered = new ArrayList<>(list);
        this._cartedItems = cartedItems;

        notifyDataSetChanged();
    }

    public void updateCartData(List<ProductModel> cartedItems) {
        this._cartedItems = cartedItems;

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PosProductGridListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_pos_product_grid_list, parent, false);

        // The pattern is reread each time a holder is inflated, not when existing rows are
        // rebound.
        defDecimalFormat = _activity.getValuesFromSharedPref("decimal_format");

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PosProductGridListAdapter.ViewHolder holder, int position) {
        // A fresh DecimalFormat is built on each bind from the stored pattern. The price text is
        // the currency code joined directly to exactPrice formatted this way.
        final DecimalFormat newFormat = _activity.changeDecimalFormat(defDecimalFormat);
        final ProductModel item = _list.get(position);

        holder.txtTitle.setText(item.productName);
        holder.txtPrice.setText(item.currencyCode + "" + newFormat.format(item.exactPrice));
        // Glide shows img_bag while the image loads.
        Glide.with(_activity).load(item.imageUrl).placeholder(_activity.getResources().getDrawable(R.drawable.img_bag)).into(holder.ivImage);

        // A carted product gets the grey gradient and shows its cart quantity. Otherwise the blue
        // gradient is set and the quantity hidden, which also resets a recycled holder.
        if (_cartedItems.contains(item)) {
            double quantity = _cartedItems.get(_cartedItems.indexOf(item)).quantity;
            double actualPrice = _cartedItems.get(_cartedItems.indexOf(item)).priceTotal;
            double taxPrice = _cartedItems.get(_cartedItems.indexOf(item)).taxTotal;

            holder.rlProduct.setBackground(_activity.getResources().getDrawable(R.drawable.background_grey_gradient));
            holder.txtQuantity.setVisibility(View.VISIBLE);
            // The quantity is cast to int, dropping any fraction: 2.75 shows as 2.
            holder.txtQuantity.setText("" + (int) quantity);
        } else {
            holder.rlProduct.setBackground(_activity.getResources().getDrawable(R.drawable.background_blue_gradient));
            holder.txtQuantity.setVisibility(View.GONE);
        }

        // Click and long press share the same tag, the ProductModel for this row.
        holder.cvProduct.setOnClickListener(_click);
        holder.cvProduct.setTag(item);
        holder.cvProduct.setOnLongClickListener(_longClick);
        holder.cvProduct.setTag(item);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivImage;
        private CardView cvProduct;
        private TextView txtTitle;
        private TextView txtPrice;
        private TextView txtQuantity;
        private View rlProduct;

        private ViewHolder(View itemView) {
            super(itemView);

            ivImage = itemView.findViewById(R.id.iv_image);
            txtTitle = itemView.findViewById(R.id.txt_title);
            txtPrice = itemView.findViewById(R.id.txt_price);
            txtQuantity = itemView.findViewById(R.id.txt_quantity);
            cvProduct = itemView.findViewById(R.id.cv_product);
            rlProduct = itemView.findViewById(R.id.rl_product);
        }
    }

    private View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object obj = view.getTag();
            switch (view.getId()) {
                case R.id.cv_product:
                    sendMessageThroughHandler(1, obj);
                    break;
                default:
                    break;
            }
        }
    };
    private View.OnLongClickListener _longClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            Object obj = v.getTag();
            switch (v.getId()) {
                case R.id.cv_product:
                    sendMessageThroughHandler(2, obj);
                    break;
                default:
                    break;
            }
            // Returning true consumes the long press, so no normal click follows it.
            return true;
        }
    };

    /**
     * Wraps what and obj in a new Message and hands it to the given Handler, which processes it on
     * that Handler's thread.
     */
    private void sendMessageThroughHandler(int msgId, Object data) {
        Message msg = new Message();
        msg.what = msgId;
        msg.obj = data;
        _handler.sendMessage(msg);
    }

    @Override
    public int getItemCount() {
        // Returns 0 while no list is set.
        return _list != null ? _list.size() : 0;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence keyword) {

                AppLogger.log("KEY >> " + keyword);
                filterByFirstLetter = _activity.prefGetBoolean("FILTER_BY_FIRST_LETTER_KEY_SHARED_PREFERENCE_KEY");
                List<ProductModel> filteredList = new ArrayList<>();

                // A null or empty keyword returns the whole snapshot.
                if (keyword == null || keyword.length() == 0) {
                    filteredList.addAll(_listFiltered);
                } else {
                    // Example: keyword " COLA " becomes "cola". First-letter mode matches a
                    // product named "Cola Zero" but not "Diet Cola"; the contains mode accepts
                    // both. productName, barcode and categoryName must be non-null, since each is
                    // lowercased.
                    String filterPattern = keyword.toString().toLowerCase().trim();
                    for (ProductModel item : _listFiltered) {
                        if(filterByFirstLetter){
                            // Price is compared using its String.valueOf text, not the formatted
                            // display text, so the keyword must match that raw form.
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
                // On the UI thread, _list is emptied and refilled with the matches, then the whole
                // grid rebinds.
                _list.clear();
                _list.addAll((List) results.values);
                notifyDataSetChanged();
            }
        };
    }
}
