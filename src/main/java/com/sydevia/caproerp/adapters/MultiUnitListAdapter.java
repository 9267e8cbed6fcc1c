/*
 * Lists MultiUnitModel rows showing unit type name, quantity, cost and price. It draws
 * shimmerNumber placeholder rows while isShimmer is true and rows from _list once it is false.
 * Tapping a row's card opens a popup menu, and choosing edit or delete sends a Handler message
 * that carries the row's model, read from the card's tag.
 */
package com.sydevia.caproerp.adapters;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.models.MultiUnitModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MultiUnitListAdapter extends RecyclerView.Adapter<MultiUnitListAdapter.ViewHolder> {

    public boolean isShimmer = true;
    private LayoutInflater inflater;
    private SuperActivity _activity;
    private Handler _handler;
    private List<MultiUnitModel> _list;
    /**
     * This adapter draws 15 placeholder rows while loading.
     */
    private int shimmerNumber = 15;
    private List<MultiUnitModel> _listFiltered;
    private String defDecimalFormat = "0.00";

    public MultiUnitListAdapter(SuperActivity activity, List<MultiUnitModel> _list, Handler handler) {
        this._activity = activity;
        this._handler = handler;
        this._list = _list;
        inflater = activity.getLayoutInflater();
    }

    /**
     * Replaces the shown list with the caller's list and redraws every row. _listFiltered receives
     * a copy, but nothing here reads it.
     */
    public void updateData(List<MultiUnitModel> listItems) {
        this._list = listItems;
        this._listFiltered = new ArrayList<>(listItems);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_multi_unit_list, parent, false);
        // The decimal pattern comes from shared preferences each time a holder is created and is
        // reused for every later bind.
        defDecimalFormat = _activity.getValuesFromSharedPref("decimal_format");
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Cost and price are both shown through this formatter, which is rebuilt on every bind.
        DecimalFormat decimalFormat = _activity.changeDecimalFormat(defDecimalFormat);
        if (isShimmer) {
            // Placeholder rows only animate and read no model, so _list may be empty during this
            // phase.
            holder.shimmerFrameLayout.startShimmer();
        } else {
            holder.shimmerFrameLayout.stopShimmer();
            holder.shimmerFrameLayout.setShimmer(null);
            holder.liTextVIew.setBackground(null);
            MultiUnitModel model = this._list.get(position);
            holder.txtUnitTypeName.setText(model.unitTypeName);
            // Quantity is shown by plain string concatenation, without the decimal formatter used
            // for cost and price.
            holder.txtQuantity.setText("" + model.quantity);
            // The currency code is written directly in front of the formatted number, with no
            // space between them.
            holder.txtCost.setText(model.currencyCode + decimalFormat.format(model.cost));
            holder.txtPrice.setText(model.currencyCode + decimalFormat.format(model.price));
            // Tagging the card with its model lets the click listener pass the right row to the
            // handler after views are recycled.
            holder.rlUnitCard.setOnClickListener(_click);
            holder.rlUnitCard.setTag(model);

        }
    }

    private void sendMessageThroughHandler(int type, Object object) {
        Message msg = new Message();
        msg.what = type;
        msg.obj = object;
        _handler.sendMessage(msg);
    }

    @Override
    public int getItemCount() {
        return (isShimmer) ? shimmerNumber : _list.size();
    }

    private final View.OnClickListener _click = new View.OnClickListener() {
        // Only taps on the unit card are handled; views with any other id do nothing.
        public void onClick(final View v) {
            final Object object = v.getTag();
            if (v.getId() == R.id.rl_unit_card) {
                // The popup is anchored to the tapped card and aligned to its right edge.
                PopupMenu popup = new PopupMenu(_activity, v, Gravity.RIGHT, R.attr.actionOverflowMenuStyle, 0);
                popup.inflate(R.menu.list_toolbar);
                // The shared toolbar menu is inflated, then its reports and manage items are
                // hidden for this list.
                popup.getMenu().findItem(R.id.it_reports).setVisible(false);
                popup.getMenu().findItem(R.id.it_manage).setVisible(false);
                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Edit sends code 1 and delete sends code 2, each with the tagged model;
                        // any other item sends nothing. The method returns false in every case.
                        switch (item.getItemId()) {
                            case R.id.it_edit:
                                sendMessageThroughHandler(1, object);
                                break;
                            case R.id.it_delete:
                                sendMessageThroughHandler(2, object);
                                break;
                        }
                        return false;
                    }
                });
            }
        }
    };

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtUnitTypeName, txtQuantity, txtCost, txtPrice;
        private View rlUnitCard, liTextVIew;
        private ShimmerFrameLayout shimmerFrameLayout;
        private View vwHrLineShimmer;

        /**
         * Caches the row's views once per inflated row, so binding only sets text and click data.
         */
        private ViewHolder(View itemView) {
            super(itemView);
            txtUnitTypeName = (TextView) itemView.findViewById(R.id.txt_unit_type_name);
            txtQuantity = (TextView) itemView.findViewById(R.id.txt_quantity);
            txtCost = (TextView) itemView.findViewById(R.id.txt_cost);
            txtPrice = (TextView) itemView.findViewById(R.id.txt_price);
            rlUnitCard = itemView.findViewById(R.id.rl_unit_card);
            liTextVIew = itemView.findViewById(R.id.li_text_view);
            shimmerFrameLayout = (ShimmerFrameLayout) itemView.findViewById(R.id.shimmerFrameLayout);
            vwHrLineShimmer = itemView.findViewById(R.id.vw_hrLine_shimmer);
        }
    }


}
