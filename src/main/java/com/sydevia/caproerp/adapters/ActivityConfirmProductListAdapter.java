/*
 * Shows a confirmation list of products, one row per item, with its name, unit price, line total,
 * image and quantity. Each tap on a row's increase, decrease or remove control becomes a Handler
 * message carrying that row's ProductModel. The adapter never changes quantities itself; the owner
 * of the Handler handles the message and then calls updateData so the rows redraw. The number
 * pattern is read from shared preferences each time a holder is created and is applied again at
 * every bind.
 */
package com.sydevia.caproerp.adapters;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.models.ProductModel;

import java.text.DecimalFormat;
import java.util.List;

public class ActivityConfirmProductListAdapter
        extends RecyclerView.Adapter<ActivityConfirmProductListAdapter.ViewHolder> {

    /**
     * May be null; getItemCount then reports zero rows. updateData stores the caller's list
     * reference as it is.
     */
    private List<ProductModel> _list;
    private SuperActivity _activity;
    /**
     * Receives one message per button tap; codes are defined in _click.
     */
    private Handler _handler;
    private LayoutInflater inflater;
    /**
     * Price pattern shared by all rows. It stays "0.00" until the first onCreateViewHolder
     * replaces it with the stored preference.
     */
    private String defDecimalFormat = "0.00";

    public ActivityConfirmProductListAdapter(SuperActivity activity, List<ProductModel> list, Handler handler) {
        this._activity = activity;
        this._handler = handler;
        this._list = list;
        inflater = activity.getLayoutInflater();
    }

    /**
     * Swaps the list and rebinds every visible row, with no item-level diffing.
     */
    public void updateData(List<ProductModel> list) {
        this._list = list;
        notifyDataSetChanged();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @NonNull
    @Override
    public ActivityConfirmProductListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.view_activity_confirm_product_list, viewGroup, false);
        // Written to the shared field, so every later bind of any holder uses the value most
        // recently read here.
        defDecimalFormat = _activity.getValuesFromSharedPref("decimal_format");
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ActivityConfirmProductListAdapter.ViewHolder holder, int position) {
        // A DecimalFormat is built on every bind from the current pattern.
        DecimalFormat decimalFormat = _activity.changeDecimalFormat(defDecimalFormat);

        // Hides the divider and plus icon on the last row and shows them on every other row, so a
        // recycled holder that was once last shows them again at other positions.
        if (position == getItemCount() - 1) {
            holder.vwHrLine.setVisibility(View.GONE);
            holder.ivPlus.setVisibility(View.GONE);
        } else {
            holder.vwHrLine.setVisibility(View.VISIBLE);
            holder.ivPlus.setVisibility(View.VISIBLE);
        }

        ProductModel product = _list.get(position);
        double tax = 0;

        holder.txtProductName.setText(product.productName);
        // With currency "$", price 2.5, pattern "0.00" and unit "kg", this shows "$2.50/kg".
        holder.txtPriceAndQty.setText(product.currencyCode + decimalFormat.format(product.price)
                + "/" + product.unitTypeName);

        double price = product.price;
        tax = product.tax;
        // The row total is priceTotal plus taxTotal from the model, not price times quantity:
        // 10.00 + 1.80 shows as "11.80".
        double total = product.priceTotal + product.taxTotal;

        holder.txtTotal.setText(product.currencyCode + decimalFormat.format(total));

        // The image loads asynchronously with the bag image as placeholder; targeting the holder's
        // ImageView lets Glide replace a previous load when the holder is reused.
        Glide.with(_activity)
                .load(product.imageUrl)
                .placeholder(_activity.getDrawable(R.drawable.img_bag))
                .into(holder.ivProductImage);

        // Zero and negative quantities both display "0".
        if (product.quantity > 0) {
            holder.txtQuantity.setText(product.quantity + "");
        } else {
            holder.txtQuantity.setText("0");
        }

        // The tag is reset on every bind, so a recycled holder reports the product at its new
        // position rather than its old one.
        holder.btnIncrement.setOnClickListener(_click);
        holder.btnIncrement.setTag(product);
        holder.btnDecrement.setOnClickListener(_click);
        holder.btnDecrement.setTag(product);
        holder.txtRemove.setOnClickListener(_click);
        holder.txtRemove.setTag(product);
    }

    /**
     * One listener is shared by all rows and tells the buttons apart by view id: increase sends
     * what 1, decrease 2, remove 3. Any other id sends nothing.
     */
    private final View.OnClickListener _click = new View.OnClickListener() {
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onClick(View v) {
            Object obj = v.getTag();
            if (v.getId() == R.id.btn_increase) {

                sendMessageThroughHandler(1, obj);
            } else if (v.getId() == R.id.btn_decrease) {

                sendMessageThroughHandler(2, obj);
            } else if (v.getId() == R.id.txt_remove) {

                sendMessageThroughHandler(3, obj);
            }
        }
    };

    /**
     * sendMessage only queues the message; the Handler processes it later on its own thread, not
     * inside the click.
     */
    private void sendMessageThroughHandler(int key, Object v) {
        Message msg = new Message();
        msg.what = key;
        msg.obj = v;
        _handler.sendMessage(msg);
    }

    @Override
    public int getItemCount() {
        return _list != null ? _list.size() : 0;
    }

    /**
     * Looks up each row's views once when the row is inflated, so binds avoid repeated
     * findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivProductImage, ivPlus;
        private TextView txtProductName;
        private TextView txtPriceAndQty;
        private TextView txtQuantity;
        private TextView txtTotal;
        private TextView txtRemove;
        private Button btnIncrement, btnDecrement;
        private View liConfirmProductListCard, liIncAndDec, vwHrLine;

        private ViewHolder(View itemView) {
            super(itemView);
            ivProductImage = itemView.findViewById(R.id.iv_product_image);
            ivPlus = itemView.findViewById(R.id.iv_plus);
            txtProductName = itemView.findViewById(R.id.txt_product_name);
            txtPriceAndQty = itemView.findViewById(R.id.txt_price_and_qty);
            txtQuantity = itemView.findViewById(R.id.txt_quantity);
            txtTotal = itemView.findViewById(R.id.txt_total);
            txtRemove = itemView.findViewById(R.id.txt_remove);
            btnIncrement = itemView.findViewById(R.id.btn_increase);
            btnDecrement = itemView.findViewById(R.id.btn_decrease);
            liConfirmProductListCard = itemView.findViewById(R.id.li_confirm_product_list_card);
            liIncAndDec = itemView.findViewById(R.id.li_inc_and_dec);
            vwHrLine = itemView.findViewById(R.id.vw_hrLine);
        }
    }
}
