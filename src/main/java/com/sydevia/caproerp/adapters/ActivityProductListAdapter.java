/*
 * Shows the product catalogue, with skeleton placeholders while loading, each product's cart
 * state, and a text search. While isShimmer is true, the adapter reports shimmerNumber rows and
 * only runs the shimmer animation. Once isShimmer is false, it binds products from _list and looks
 * each one up in _cartedItems to choose between Add/Customise and the quantity controls with a
 * line total. Taps and the long press become Handler messages whose what code names the action and
 * whose obj is the row's product. A search runs over the snapshot taken by updateData and replaces
 * _list with the matches; updateData must run before non-shimmer binds, because those read
 * _cartedItems, which the constructor does not set.
 */
package com.sydevia.caproerp.adapters;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.models.MultiUnitModel;
import com.sydevia.caproerp.models.ProductModel;
import com.sydevia.caproerp.utils.AppLogger;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ActivityProductListAdapter extends RecyclerView.Adapter<ActivityProductListAdapter.ViewHolder> implements Filterable {

    /**
     * _list holds the displayed rows, _listFiltered the full snapshot that searches scan, and
     * _cartedItems the cart entries, matched to rows through ProductModel equality.
     */
    private List<ProductModel> _list, _cartedItems, _listFiltered;
    private SuperActivity _activity;
    private Handler _handler;
    private LayoutInflater inflater;
    private ArrayAdapter<MultiUnitModel> multiUnitsAdapter;
    /**
     * While true, rows are placeholders only. Setting the field does not redraw; a following
     * updateData or updateCartData call performs the notify.
     */
    public boolean isShimmer = true;
    /**
     * Number of skeleton rows reported while loading, regardless of the list size.
     */
    private int shimmerNumber = 10;
    /**
     * Refreshed from preferences at the start of each filter pass.
     */
    private boolean filterByFirstLetter = false;
    private boolean addedToCart = false;
    /**
     * Defaults used until the first holder creation reads the stored preferences.
     */
    private String defDecimalFormat = "0.00", localLang = "en";

    public ActivityProductListAdapter(SuperActivity activity, List<ProductModel> list, Handler handler) {
        this._activity = activity;
        this._handler = handler;
        this._list = list;
        inflater = activity.getLayoutInflater();
    }

    /**
     * _listFiltered is a copy taken here and is the source every filter pass searches, while _list
     * is replaced by publishResults. Passing the same list object as both list and
     * cart is allowed, since the caller's list is not mutated.
     */
    public void updateData(List<ProductModel> list, List<ProductModel> cartList) {
        this._list = list;
        this._listFiltered = new ArrayList<>(list);
        this._cartedItems = cartList;
        notifyDataSetChanged();
    }

    /**
     * Keeps the rows but rebinds them all, so cart controls and totals follow the new cart.
     */
    public void updateCartData(List<ProductModel> cartItems) {
        this._cartedItems = cartItems;
        notifyDataSetChanged();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @NonNull
    @Override
    public ActivityProductListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.view_activity_product_list, viewGroup, false);
        defDecimalFormat = _activity.getValuesFromSharedPref("decimal_format");
        // Missing language preference falls back to "en", which shows the plain product name.
        localLang = _activity.prefGetString("LOCAL_LANGUAGE") != null ?
                _activity.prefGetString("LOCAL_LANGUAGE") : "en";
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ActivityProductListAdapter.ViewHolder holder, int position) {
        DecimalFormat decimalFormat = _activity.changeDecimalFormat(defDecimalFormat);

        // In shimmer mode no product is read, so _list may be empty or shorter than shimmerNumber.
        if (isShimmer) {
            holder.shimmerFrameLayout.startShimmer();
        } else {
            // Stopping the animation, removing the shimmer and clearing the backgrounds turns the
            // placeholder row into a normal product row.
            holder.shimmerFrameLayout.stopShimmer();
            holder.shimmerFrameLayout.setShimmer(null);

            holder.ivProductImage.setBackground(null);

            holder.txtProductName.setBackground(null);

            holder.txtStockText.setText(_activity.getString(R.string.stock_text));
            holder.txtStockText.setBackground(null);
            holder.txtStock.setBackground(null);

            holder.txtMrpText.setText(_activity.getString(R.string.tax_text));
            holder.txtMrpText.setBackground(null);
            holder.txtMrp.setBackground(null);

            holder.txtPriceText.setText(_activity.getString(R.string.price_text));
            holder.txtPriceText.setBackground(null);
            holder.txtPrice.setBackground(null);

            holder.txtUnitTypeText.setText(_activity.getString(R.string.unit_text));
            holder.txtUnitTypeText.setBackground(null);
            holder.txtUnitType.setBackground(null);
            holder.txtCustomise.setVisibility(View.VISIBLE);
            holder.txtAdd.setVisibility(View.VISIBLE);
            holder.ivPriceEdit.setVisibility(View.VISIBLE);

            ProductModel product = _list.get(position);

            // In any language other than "en", the local name is shown unless it is empty, and
            // then the plain name. productNameLocal must not be null, since equals is called on
            // it.
            if (localLang.equals("en")) {
                holder.txtProductName.setText(product.productName);
            } else {
                holder.txtProductName.setText(!(product.productNameLocal.equals("")) ?
                        product.productNameLocal : product.productName);
            }

            // Replaces the plain tax label set above; a taxPercentage of 18 appends "(18%)".
            holder.txtMrpText.setText(_activity.getString(R.string.tax_text) + "(" + product.taxPercentage + "%)");
            // Stock goes through the same pattern, so 12 with "0.00" shows "12.00".
            holder.txtStock.setText("" + decimalFormat.format(product.stock));
            holder.txtMrp.setText(product.currencyCode + decimalFormat.format(product.tax));
            holder.txtPrice.setText(product.currencyCode + decimalFormat.format(product.exactPrice));
            holder.txtUnitType.setText(product.unitTypeName);

            Glide.with(_activity)
                    .load(product.imageUrl)
                    .placeholder(_activity.getDrawable(R.drawable.img_bag))
                    .into(holder.ivProductImage);

            double quantity, priceTotal, taxTotal, stock, price, tax;
            // Matching uses ProductModel equality. Quantity and totals come from the cart's own
            // entry, not from the row's product: priceTotal 20 and taxTotal 3.6 show as "23.60/-".
            if (_cartedItems.contains(product)) {
                AppLogger.log("===========Contain===========");
                addedToCart = true;
                AppLogger.log(product.toString());

                // Each indexOf call is a linear scan of the cart, repeated for every field read.
                quantity = _cartedItems.get(_cartedItems.indexOf(product)).quantity;
                priceTotal = _cartedItems.get(_cartedItems.indexOf(product)).priceTotal;
                taxTotal = _cartedItems.get(_cartedItems.indexOf(product)).taxTotal;

                holder.txtQuantity.setText("" + _cartedItems.get(_cartedItems.indexOf(product)).quantity);

                stock = product.stock;
                price = product.price;
                tax = product.tax;
                holder.txtUnitTotal.setText(product.currencyCode + decimalFormat.format(priceTotal + taxTotal) + "/-");
                holder.txtUnitTotal.setVisibility(View.VISIBLE);
                holder.txtCustomise.setVisibility(View.GONE);
                holder.txtAdd.setVisibility(View.GONE);
                holder.liIncAndDec.setVisibility(View.VISIBLE);
                holder.ivDelete.setVisibility(View.VISIBLE);
            } else {
                // A product not in the cart shows quantity 0 and the Add and Customise actions,
                // and hides the total, the quantity controls and delete.
                AppLogger.log("Not Contain");
                addedToCart = false;

                holder.txtQuantity.setText("0");
                holder.txtUnitTotal.setVisibility(View.GONE);
                holder.txtCustomise.setVisibility(View.VISIBLE);
                holder.txtAdd.setVisibility(View.VISIBLE);
                holder.liIncAndDec.setVisibility(View.GONE);
                holder.ivDelete.setVisibility(View.GONE);
            }

            // The card gets both a click listener, which sends the same code as Add, and a
            // long-click listener; both read the same tag.
            holder.liProductListCard.setOnClickListener(_click);
            holder.liProductListCard.setTag(product);
            holder.liProductListCard.setOnLongClickListener(_longClick);
            holder.liProductListCard.setTag(product);
            holder.txtAdd.setOnClickListener(_click);
            holder.txtAdd.setTag(product);
            holder.btnIncrement.setOnClickListener(_click);
            holder.btnIncrement.setTag(product);
            holder.btnDecrement.setOnClickListener(_click);
            holder.btnDecrement.setTag(product);
            holder.txtQuantity.setOnClickListener(_click);
            holder.txtQuantity.setTag(product);
            holder.txtCustomise.setOnClickListener(_click);
            holder.txtCustomise.setTag(product);
            holder.txtPrice.setOnClickListener(_click);
            holder.txtPrice.setTag(product);
            holder.txtPriceText.setOnClickListener(_click);
            holder.txtPriceText.setTag(product);
            holder.ivDelete.setOnClickListener(_click);
            holder.ivDelete.setTag(product);
        }
    }

    /**
     * Codes sent: 1 Add (from the Add button or a card tap), 2 increase, 3 decrease, 4 customise,
     * 5 the price or its label, 6 a quantity tap, 7 delete. obj is the row's product from _list,
     * not the cart entry.
     */
    private final View.OnClickListener _click = new View.OnClickListener() {
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onClick(View v) {
            Object obj = v.getTag();
            if (v.getId() == R.id.txt_add) {
                sendMessageThroughHandler(1, obj);
            } else if (v.getId() == R.id.btn_increase) {
                sendMessageThroughHandler(2, obj);
            } else if (v.getId() == R.id.btn_decrease) {
                sendMessageThroughHandler(3, obj);
            } else if (v.getId() == R.id.txt_customise) {
                sendMessageThroughHandler(4, obj);
            } else if (v.getId() == R.id.txt_price) {
                sendMessageThroughHandler(5, obj);
            } else if (v.getId() == R.id.txt_price_text) {
                sendMessageThroughHandler(5, obj);
            } else if (v.getId() == R.id.txt_qty) {
                sendMessageThroughHandler(6, obj);
            } else if (v.getId() == R.id.li_product_list_card) {
                sendMessageThroughHandler(1, obj);
            } else if (v.getId() == R.id.iv_delete) {
                sendMessageThroughHandler(7, obj);
            }
        }
    };

    /**
     * A long press on the card sends 6, the same code as tapping the quantity.
     */
    private View.OnLongClickListener _longClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            Object obj = v.getTag();
            if (v.getId() == R.id.li_product_list_card) {
                sendMessageThroughHandler(6, obj);
            }
            // Returning true consumes the long press so the click does not also fire.
            return true;
        }
    };

    /**
     * Queues the message; the Handler acts on it after the click returns.
     */
    private void sendMessageThroughHandler(int key, Object v) {
        Message msg = new Message();
        msg.what = key;
        msg.obj = v;
        _handler.sendMessage(msg);
    }

    @Override
    public int getItemCount() {
        // Outside shimmer mode, _list must be non-null. The constructor's list is shown until
        // updateData or a filter pass replaces it.
        return isShimmer ? shimmerNumber : _list.size();
    }

    @Override
    public Filter getFilter() {
        // A new Filter is created on every call. Android runs performFiltering on a worker thread
        // and publishResults on the UI thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence keyword) {
                String filterKey;
                AppLogger.log("KEY >> " + keyword);

                filterByFirstLetter = _activity.prefGetBoolean("FILTER_BY_FIRST_LETTER_KEY_SHARED_PREFERENCE_KEY");

                List<ProductModel> filteredList = new ArrayList<>();
                // A null or empty keyword brings back the whole snapshot.
                if (keyword == null || keyword.length() == 0) {
                    filteredList.addAll(_listFiltered);
                } else {
                    // The keyword is lower-cased and trimmed, so " Ri " becomes "ri". Prefix mode
                    // then matches "Rice" but not "Brinjal"; substring mode matches both. A
                    // keyword of only spaces trims to "", which matches every item.
                    filterKey = keyword.toString().toLowerCase().trim();
                    for (ProductModel item : _listFiltered) {
                        if (filterByFirstLetter) {
                            // The name, barcode and category fields must be non-null. Price is
                            // compared as String.valueOf(double), so 25.0 becomes "25.0" and
                            // matches "25".
                            if (item.productName.toLowerCase().startsWith(filterKey) || item.barcode.toLowerCase().startsWith(filterKey)
                                    || item.categoryName.toLowerCase().startsWith(filterKey) || String.valueOf(item.price).toLowerCase().startsWith(filterKey)) {
                                filteredList.add(item);
                            }
                        } else {
                            if (item.productName.toLowerCase().contains(filterKey) || item.barcode.toLowerCase().contains(filterKey)
                                    || item.categoryName.toLowerCase().contains(filterKey) || String.valueOf(item.price).toLowerCase().contains(filterKey)) {
                                filteredList.add(item);
                            }
                        }
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                AppLogger.log(filteredList.toString());
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Null results leave the current rows unchanged.
                if (filterResults.values == null) return;
                // Replaces _list with a new list, leaving the caller's list untouched. A search
                // before updateData has set the snapshot fails and is ignored by the check above.
                _list = new ArrayList<>((List<ProductModel>) filterResults.values);
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Caches the views of one inflated row, including the shimmer container that wraps it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivProductImage, ivDelete, ivPriceEdit;
        private TextView txtProductName;
        private TextView txtStockText, txtStock;
        private TextView txtMrpText, txtMrp;
        private TextView txtPriceText, txtPrice;
        private TextView txtUnitTypeText, txtUnitType;
        private TextView txtCustomise;
        private TextView txtUnitTotal;
        private TextView txtAdd;
        private TextView txtQuantity;
        private Button btnIncrement, btnDecrement;
        private View liProductListCard, liIncAndDec, vwHrLine;
        private ShimmerFrameLayout shimmerFrameLayout;

        private ViewHolder(View itemView) {
            super(itemView);
            ivProductImage = itemView.findViewById(R.id.iv_product_image);
            ivDelete = itemView.findViewById(R.id.iv_delete);
            ivPriceEdit = itemView.findViewById(R.id.iv_price_edit);
            txtProductName = itemView.findViewById(R.id.txt_product_name);
            txtStockText = itemView.findViewById(R.id.txt_stock_text);
            txtStock = itemView.findViewById(R.id.txt_stock);
            txtMrpText = itemView.findViewById(R.id.txt_mrp_text);
            txtMrp = itemView.findViewById(R.id.txt_mrp);
            txtPriceText = itemView.findViewById(R.id.txt_price_text);
            txtPrice = itemView.findViewById(R.id.txt_price);
            txtUnitTypeText = itemView.findViewById(R.id.txt_unit_type_text);
            txtUnitType = itemView.findViewById(R.id.txt_unit_type);
            txtCustomise = itemView.findViewById(R.id.txt_customise);
            txtUnitTotal = itemView.findViewById(R.id.txt_unit_total);
            txtAdd = itemView.findViewById(R.id.txt_add);
            txtQuantity = itemView.findViewById(R.id.txt_qty);
            btnIncrement = itemView.findViewById(R.id.btn_increase);
            btnDecrement = itemView.findViewById(R.id.btn_decrease);
            liProductListCard = itemView.findViewById(R.id.li_product_list_card);
            liIncAndDec = itemView.findViewById(R.id.li_inc_and_dec);
            vwHrLine = itemView.findViewById(R.id.vw_hrLine);
            shimmerFrameLayout = (ShimmerFrameLayout) itemView.findViewById(R.id.shimmerFrameLayout);
        }
    }
}
