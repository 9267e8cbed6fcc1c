/*
 * Shows product batch rows, each with a before price, an after price and an update time. The list
 * first shows shimmerNumber shimmering placeholders and binds ProductBatchModel rows once
 * isShimmer is false. updateData supplies the shown list and keeps a copy of its contents. The
 * Filter keeps the batches whose update time starts with the key and refills the shown list in
 * place. A tap on a row posts code 1 with its model when a handler was given.
 */
package com.sydevia.caproerp.adapters;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.models.ProductBatchModel;
import com.sydevia.caproerp.utils.AppDateUtils;
import com.sydevia.caproerp.utils.AppLogger;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ProductBatchListAdapter extends RecyclerView.Adapter<ProductBatchListAdapter.ViewHolder> implements Filterable {

    private SuperActivity _activity;
    private List<ProductBatchModel> _list;
    /**
     * Unfiltered snapshot taken by updateData. Each search reads from it, so updateData must run
     * before filtering.
     */
    private List<ProductBatchModel> _listFiltered;
    private Handler _handler;
    private LayoutInflater inflater;
    public boolean isShimmer = true;
    /**
     * Number of placeholder rows reported while isShimmer is true.
     */
    private int shimmerNumber = 15;
    private String defDecimalFormat = "0.00";

    public ProductBatchListAdapter(SuperActivity activity, List<ProductBatchModel> list,
                           Handler handler) {
        this._activity = activity;
        this._handler = handler;
        this._list = list;
        this.inflater = _activity.getLayoutInflater();
    }

    public void updateData(List<ProductBatchModel> list) {
        // The given list object becomes the shown list, which the filter later clears and refills
        // in place.
        _list = list;
        _listFiltered = new ArrayList<>(list);
        this.notifyDataSetChanged();
    }


    @Override
    public ProductBatchListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_product_batch_list, parent, false);
        // The decimal pattern is refreshed from preferences whenever a holder is created.
        defDecimalFormat= _activity.getValuesFromSharedPref("decimal_format");
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ProductBatchListAdapter.ViewHolder holder, final int position) {
        DecimalFormat df= _activity.changeDecimalFormat(defDecimalFormat);
        if (isShimmer) {
            holder.shimmerFrameLayout.startShimmer();
        } else {
            // stop shimmer
            holder.shimmerFrameLayout.stopShimmer();
            // Holders from the placeholder phase are reused for real rows, so the shimmer and the
            // placeholder backgrounds are removed before data is bound.
            holder.shimmerFrameLayout.setShimmer(null);

            holder.txtBeforePrice.setBackground(null);
            holder.txtAfterPrice.setBackground(null);
            holder.txtDate.setBackground(null);
            holder.rlTextVIew.setBackground(null);

            // The position indexes the current list, which may be filtered, and this list also
            // sizes getItemCount in this mode.
            ProductBatchModel model = _list.get(position);
            // set the data
            holder.txtBeforePrice.setText(model.currencyCode+df.format(model.beforePrice));
            holder.txtAfterPrice.setText(model.currencyCode+df.format(model.afterPrice));
            // updatedDateTime is read as "yyyy-MM-dd HH:mm:ss" and shown like "5 Mar, 2024 • 03:15
            // PM". Note that HH is a 24-hour field here.
            holder.txtDate.setText(AppDateUtils.getInstance().convertDateToOtherFormat(model.updatedDateTime, "yyyy-MM-dd HH:mm:ss", "d MMM, yyyy \u2022 hh:mm aa"));

            // The tag is refreshed on each bind so that a recycled row reports its current model.
            holder.rlProductBatch.setOnClickListener(_click);
            holder.rlProductBatch.setTag(model);
        }
    }

    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Object obj = v.getTag();
            // Only the row container forwards taps, as code 1 with the bound model.
            if (v.getId() == R.id.rl_product_batch) {
                sendMessageThroughHandler(1, obj);

            }
        }
    };

    private void sendMessageThroughHandler(int value, Object obj) {
        Message m = new Message();
        m.what = value;
        m.obj = obj;
        // The batch report gives no handler, so its rows are inert rather than crashing on a tap.
        if (_handler != null) _handler.sendMessage(m);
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
                List<ProductBatchModel> filteredList = new ArrayList<>();
                if(key == null || key.length() == 0) {
                    filteredList.addAll(_listFiltered);
                }
                else {
                    // Trimming happens after the emptiness check, so a key of only spaces becomes
                    // an empty pattern that every update time starts with, and all rows are kept.
                    String filterPattern = key.toString().toLowerCase().trim();
                    for (ProductBatchModel model : _listFiltered) {
                            // Only the raw updatedDateTime text is searched, and always as a
                            // prefix. In the year-month-day form that the row display parses, a
                            // key made of a year and a month keeps every batch updated in that
                            // month.
                            if (model.updatedDateTime.toLowerCase().startsWith(filterPattern)) {
                                filteredList.add(model);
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
                // Runs on the main thread once filtering ends. It swaps the contents of the list
                // given to updateData, not the reference itself.
                _list.clear();
                _list.addAll((List) results.values);
                notifyDataSetChanged();
            }
        };
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtBeforePrice, txtAfterPrice, txtDate;
        private View rlProductBatch, rlTextVIew;
        private ShimmerFrameLayout shimmerFrameLayout;
        private View vwHrLineShimmer;

        private ViewHolder(View view) {
            super(view);
            txtBeforePrice = view.findViewById(R.id.txt_before_price);
            txtAfterPrice = view.findViewById(R.id.txt_after_price);
            txtDate = view.findViewById(R.id.txt_date);
            rlProductBatch = view.findViewById(R.id.rl_product_batch);
            rlTextVIew = view.findViewById(R.id.rl_text_view);
            shimmerFrameLayout = itemView.findViewById(R.id.shimmerFrameLayout);
            vwHrLineShimmer = view.findViewById(R.id.vw_hrLine_shimmer);

        }
    }
}
