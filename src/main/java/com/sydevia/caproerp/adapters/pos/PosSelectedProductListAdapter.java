/*
 * Shows the products picked for the current sale as rows with name, quantity, unit price and line
 * total. The adapter uses the list it is given directly, and updateData swaps that list and
 * redraws. Amounts follow a decimal pattern read from shared preferences when each holder is
 * created. Tapping a row's delete icon sends Handler message 2 to the host, with that row's
 * ProductModel as the payload.
 */
package com.sydevia.caproerp.adapters.pos;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.models.ProductModel;

import java.text.DecimalFormat;
import java.util.List;

public class PosSelectedProductListAdapter extends RecyclerView.Adapter<PosSelectedProductListAdapter.ViewHolder> {
    private SuperActivity _activity;
    private Handler _handler;
    private List<ProductModel> _list;

    private LayoutInflater inflater;
    private String defDecimalFormat = "0.00";

    public PosSelectedProductListAdapter(SuperActivity activity, List<ProductModel> list, Handler handler) {
        _activity = activity;
        _handler = handler;
        // The list is kept by reference and may be null, in which case the adapter shows no rows.
        _list = list;
        inflater = activity.getLayoutInflater();
    }

    public void updateData(List<ProductModel> list) {
        _list = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_pos_selected_product_list, parent, false);
        // Reread for each new holder so that binding uses the current preference pattern.
        defDecimalFormat = _activity.getValuesFromSharedPref("decimal_format");
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        DecimalFormat decimalFormat = _activity.changeDecimalFormat(defDecimalFormat);

        ProductModel item = _list.get(position);

        holder.txtProductName.setText(item.productName);
        // Concatenating with an empty string turns the numeric quantity into text for setText.
        holder.txtQuantity.setText("" + item.quantity);
        holder.txtPrice.setText(item.currencyCode + decimalFormat.format(item.price) + "/-");
        // Price and total share the currency prefix and "/-" suffix, for example "Rs12.50/-" with
        // a "0.00" pattern.
        holder.txtTotal.setText(item.currencyCode + decimalFormat.format(item.netTotal) + "/-");

        // The product rides on the icon's tag so the shared listener knows which row was tapped.
        holder.ivDelete.setTag(item);
        holder.ivDelete.setOnClickListener(_click);

    }

    private void sendMessageThroughHandler(int key, Object product) {
        Message message = new Message();
        message.what = key;
        message.obj = product;
        _handler.sendMessage(message);
    }

    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object product = v.getTag();

            switch (v.getId()) {
                case R.id.iv_delete:
                    // Delete is sent as what 2, with the tapped ProductModel as obj.
                    sendMessageThroughHandler(2, product);
                    break;

            }
        }
    };

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return _list != null ? _list.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivDelete;
        private TextView txtProductName, txtQuantity, txtPrice, txtTotal;

        private ViewHolder(View view) {
            super(view);

            txtProductName = view.findViewById(R.id.txt_product_name);
            txtQuantity = view.findViewById(R.id.txt_quantity);
            txtPrice = view.findViewById(R.id.txt_price);
            txtTotal = view.findViewById(R.id.txt_total);
            ivDelete = view.findViewById(R.id.iv_delete);
        }
    }

}
