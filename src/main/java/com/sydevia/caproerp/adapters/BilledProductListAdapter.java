/*
 * Shows a read-only list of billed products in a RecyclerView, one row per product with its name,
 * quantity with unit, unit price and net total. The list comes in through the constructor or
 * updateData, which swaps the reference and redraws every row. Money values go through a
 * DecimalFormat that the activity builds from a pattern read from shared preferences.
 */
package com.sydevia.caproerp.adapters;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.models.ProductModel;

import java.text.DecimalFormat;
import java.util.List;

public class BilledProductListAdapter extends RecyclerView.Adapter<BilledProductListAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private SuperActivity _activity;
    private Handler _handler;
    private List<ProductModel> _list;
    /**
     * Fallback pattern, replaced by the stored "decimal_format" preference each time a holder is
     * created, so rows are bound with the preference value rather than this default.
     */
    private String defDecimalFormat = "0.00";



    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtProductName, txtQuantity,txtPrice, txtTotal;


        private ViewHolder(@NonNull View itemView) {
            super(itemView);

            txtProductName = itemView.findViewById(R.id.txt_product_name);
            txtQuantity = itemView.findViewById(R.id.txt_quantity);
            txtPrice = itemView.findViewById(R.id.txt_price);
            txtTotal = itemView.findViewById(R.id.txt_total);

        }
    }

    public BilledProductListAdapter(SuperActivity superactivity, List<ProductModel> modelRecord, Handler handler) {

        this._activity = superactivity;

        this._handler = handler;

        this._list = modelRecord;

        inflater = _activity.getLayoutInflater();
    }

    public void updateData(List<ProductModel> responseList){
        this._list = responseList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_billed_product_list, parent, false);
        defDecimalFormat = _activity.getValuesFromSharedPref("decimal_format");
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // A DecimalFormat is built on each bind from the current pattern, and price and total
        // share it.
        DecimalFormat df = _activity.changeDecimalFormat(defDecimalFormat);
        ProductModel model = _list.get(position);

        holder.txtProductName.setText(model.productName);
        // Quantity and unit are joined with no space, so quantity 3 with unit "kg" shows as "3kg".
        holder.txtQuantity.setText(model.quantity + "" +  model.unitTypeShortName);
        // Text is currency code, then formatted amount, then "/-". With code "INR" and a format
        // following "0.00", a price of 12.5 shows as "INR12.50/-".
        holder.txtPrice.setText(model.currencyCode + "" + df.format(model.price) + "/-");
        holder.txtTotal.setText(model.currencyCode + "" + df.format(model.netTotal) + "/-");

    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        return _list != null ? _list.size() : 0;
    }
}
