/*
 * Lists sales records with bill number, party, payment method, date, totals and a computed margin,
 * showing a fixed number of shimmering placeholder rows until the caller clears isShimmer. Tapping
 * a row's card sends a Handler message with code 1 and that row's MasterModel. Search goes through
 * getFilter, which prefix-matches against a copy taken in the constructor or updateData and writes
 * the matches back into the displayed list in place.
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

import com.facebook.shimmer.ShimmerFrameLayout;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.models.MasterModel;
import com.sydevia.caproerp.utils.AppDateUtils;
import com.sydevia.caproerp.utils.AppLogger;
import com.sydevia.caproerp.utils.AppUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ProfitAndLossActivityAdapter extends RecyclerView.Adapter<ProfitAndLossActivityAdapter.ViewHolder> implements Filterable {

    private SuperActivity _activity;
    private Handler _handler;
    private List<MasterModel> _list;
    /**
     * Filter source copied in the constructor and in updateData.
     */
    private List<MasterModel> _listFiltered;
    private LayoutInflater inflater;

    /**
     * While true, rows are placeholders and getItemCount ignores _list. Clear it before calling
     * updateData, whose notify uses the count at that moment.
     */
    public boolean isShimmer = true;

    private int shimmerNumber = 10;

    private String defDecimalFormat = "0.00";

    /**
     * A null list becomes empty lists for both display and filter source, so counting and
     * filtering work before any data arrives.
     */
    public ProfitAndLossActivityAdapter(SuperActivity activity, List<MasterModel> list, Handler handler) {
        _activity = activity;
        _handler = handler;
        _list = list != null ? list : new ArrayList<>();
        _listFiltered = list != null ? new ArrayList<>(list) : new ArrayList<>();
        inflater = activity.getLayoutInflater();
    }

    /**
     * The caller's list object becomes the displayed list, and later filter results overwrite its
     * contents; the copy keeps the full set for searching.
     */
    public void updateData(List<MasterModel> viewModels) {
        _list = viewModels;
        _listFiltered = new ArrayList<>(viewModels);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_profit_and_loss_activity_list, parent, false);

        // Refreshed from the stored preference each time a row view is created, and used by every
        // later bind.
        defDecimalFormat = _activity.getValuesFromSharedPref("decimal_format");

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

        DecimalFormat decimalFormat = _activity.changeDecimalFormat(defDecimalFormat);

        // Placeholder row: animates the shimmer and shows the placeholder icon block in place of
        // the real one.
        if (isShimmer) {
            holder.shimmerFrameLayout.startShimmer();
            holder.rlImageTypeShimmer.setVisibility(View.VISIBLE);
        } else {

            // Real row: stops the shimmer, hides the placeholder icon and clears the grey
            // backgrounds of the field groups before binding the record.
            holder.shimmerFrameLayout.stopShimmer();
            holder.shimmerFrameLayout.setShimmer(null);
            holder.rlImageTypeShimmer.setVisibility(View.GONE);

            holder.liBillNoAndDate.setBackground(null);
            holder.rlPaymentMethod.setBackground(null);
            holder.txtShop.setBackground(null);
            holder.rlNetTotal.setBackground(null);
            holder.rlDiscount.setBackground(null);
            holder.rlTaxTotal.setBackground(null);
            holder.rlNetGross.setBackground(null);
            holder.rlNetCost.setBackground(null);
            holder.rlMargin.setBackground(null);
            holder.rlMarginPerc.setBackground(null);

            MasterModel model = _list.get(position);

            AppLogger.log(_list.size() + " COUNT " + position);
            AppLogger.log(model.toString());

            // Provisional bill number, replaced below once invoiceNo has been checked.
            holder.txtBillNumber.setText("#" + model.masterId + "");
            holder.txtShop.setText(model.partyName);
            holder.txtPaymentMethod.setText(model.payMethodName);
            // The input must match "yyyy-MM-dd HH:mm:ss"; output looks like "3 Mar, 2024 • 02:15
            // PM".
            holder.txtDate.setText(AppDateUtils.getInstance().convertDateToOtherFormat(model.makedDateTime, "yyyy-MM-dd HH:mm:ss", "d MMM, yyyy \u2022 hh:mm aa"));
            //Amount
            holder.txtNetTotal.setText(model.currencyCode + decimalFormat.format(model.netTotal) + "/-");
            holder.txtDiscount.setText(model.currencyCode + decimalFormat.format(model.discountAmt) + "/-");
            holder.txtTaxTotal.setText(model.currencyCode + decimalFormat.format(model.taxTotal) + "/-");
            holder.txtNetGross.setText(model.currencyCode + decimalFormat.format(model.subTotal) + "/-");

            holder.txtNetCost.setText(model.currencyCode + decimalFormat.format(model.costTotal) + "/-");
            // Margin is net total minus cost total; for example, 120 minus 90 gives 30. The margin
            // percentage is then worked out by AppUtils from the margin and the net total.
            double d = model.netTotal - model.costTotal;
            holder.txtMargin.setText(model.currencyCode + decimalFormat.format(d) + "/-");
            double percentageDifference = AppUtils.getInstance().calculateDifferencePercentage(d, model.netTotal);

            holder.txtMarginPerc.setText(decimalFormat.format(percentageDifference) + "%");


            // A non-empty invoice number takes priority; an empty one falls back to the record id,
            // so id 57 with no invoice shows #57.
            if (!model.invoiceNo.isEmpty()) {
                holder.txtBillNumber.setText("#" + model.invoiceNo + "");
            } else {
                holder.txtBillNumber.setText("#" + model.masterId + "");
            }


            // SL007 shows the sales icon on the normal background with the return label hidden.
            // SL007R uses the same icon but shows the return label on the red background. Other
            // codes keep what the recycled view last showed.
            switch (model.tableCode) {
                case "SL007":
                    holder.ivImageType.setImageResource(R.drawable.ic_sales);
                    holder.txtIsReturn.setVisibility(View.GONE);
                    holder.rlImageType.setBackground(_activity.getDrawable(R.drawable.background_icons));
                    break;
                case "SL007R":
                    holder.ivImageType.setImageResource(R.drawable.ic_sales);
                    holder.txtIsReturn.setVisibility(View.VISIBLE);
                    holder.rlImageType.setBackground(_activity.getDrawable(R.drawable.background_icons_red));
                    break;

            }

            // The whole card is the click target and carries its model as the tag.
            holder.liProfitAndLossCard.setOnClickListener(_click);
            holder.liProfitAndLossCard.setTag(model);
        }
    }

    /**
     * Only taps on the card produce a message: code 1 with the tagged MasterModel as obj.
     */
    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object obj = v.getTag();

            if (v.getId() == R.id.li_profit_and_loss_card) {
                sendMessageThroughHandler(1, obj);
            }
        }
    };

    /**
     * Builds a fresh Message for each tap and queues it on the handler supplied at construction.
     */
    private void sendMessageThroughHandler(int type, Object obj) {
        Message message = new Message();
        message.what = type;
        message.obj = obj;
        _handler.sendMessage(message);
    }

    @Override
    public int getItemCount() {
        // Fixed placeholder count while shimmering; otherwise the current size of the displayed
        // list.
        return isShimmer ? shimmerNumber : _list.size();
    }

    /**
     * Holds the row's views, each found once at creation. The field group views are kept so their
     * placeholder backgrounds can be cleared on bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivImageType;
        private TextView txtBillNumber, txtShop, txtDate, txtPaymentMethod, txtIsReturn, txtNetTotal, txtDiscount, txtTaxTotal, txtNetGross, txtNetCost, txtMargin, txtMarginPerc;
        private View liProfitAndLossCard, liBillNoAndDate, rlPaymentMethod, rlImageType,rlImageTypeShimmer, rlNetTotal, rlDiscount, rlTaxTotal, rlNetGross, rlNetCost, rlMargin, rlMarginPerc;
        private ShimmerFrameLayout shimmerFrameLayout;

        private ViewHolder(@NonNull View v) {
            super(v);
            txtBillNumber = (TextView) v.findViewById(R.id.txt_bill_number);
            txtShop = (TextView) v.findViewById(R.id.txt_shop);
            txtDate = (TextView) v.findViewById(R.id.txt_date);
            txtPaymentMethod = (TextView) v.findViewById(R.id.txt_payment_method);

            txtIsReturn = (TextView) v.findViewById(R.id.txt_is_return);

            txtNetTotal = (TextView) v.findViewById(R.id.txt_net_total);
            txtDiscount = (TextView) v.findViewById(R.id.txt_discount);
            txtTaxTotal = (TextView) v.findViewById(R.id.txt_tax_total);
            txtNetGross = (TextView) v.findViewById(R.id.txt_net_gross);
            txtNetCost = (TextView) v.findViewById(R.id.txt_net_cost);

            txtMargin = (TextView) v.findViewById(R.id.txt_margin);
            txtMarginPerc = (TextView) v.findViewById(R.id.txt_margin_perc);

            ivImageType = (ImageView) v.findViewById(R.id.iv_image_type);

            //VIEWS
            liProfitAndLossCard = v.findViewById(R.id.li_profit_and_loss_card);

            liBillNoAndDate = v.findViewById(R.id.li_bill_no_and_date);
            rlPaymentMethod = v.findViewById(R.id.rl_payment_method);
            rlImageType = v.findViewById(R.id.rl_image_type);
            rlImageTypeShimmer = v.findViewById(R.id.rl_image_type_shimmer);

            rlNetTotal = v.findViewById(R.id.rl_net_total);
            rlDiscount = v.findViewById(R.id.rl_discount);
            rlTaxTotal = v.findViewById(R.id.rl_tax_total);
            rlNetGross = v.findViewById(R.id.rl_net_gross);
            rlNetCost = v.findViewById(R.id.rl_net_cost);
            rlMargin = v.findViewById(R.id.rl_margin);
            rlMarginPerc = v.findViewById(R.id.rl_margin_perc);

            shimmerFrameLayout = itemView.findViewById(R.id.shimmerFrameLayout);

        }
    }

    /**
     * Filtering runs on a worker thread against _listFiltered, and the result is published on the
     * main thread.
     */
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                AppLogger.log("KEY >> " + charSequence);

                List<MasterModel> filteredList = new ArrayList<>();
                // An empty query copies everything back. Other queries are lowercased and trimmed,
                // then matched as prefixes of the id, party name, raw date-time text and net total
                // text; for example, 12 matches id 123 and a net total of 125.5, but not id 412.
                if (charSequence == null || charSequence.length() == 0) {
                    filteredList.addAll(_listFiltered);
                } else {
                    String filterPattern = charSequence.toString().toLowerCase().trim();
                    for (MasterModel viewModel : _listFiltered) {
                            if (
                                    String.valueOf(viewModel.masterId).toLowerCase().startsWith(filterPattern) ||
                                            viewModel.partyName.toLowerCase().startsWith(filterPattern) ||
                                            viewModel.makedDateTime.toLowerCase().startsWith(filterPattern) ||
                                            String.valueOf(viewModel.netTotal).toLowerCase().startsWith(filterPattern)
                            ) {
                                filteredList.add(viewModel);
                            }
                    }
                }

                FilterResults results = new FilterResults();
                results.values = filteredList;
                AppLogger.log(filteredList.toString());
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // performFiltering always returns a list, so the cast holds. The displayed list is
                // cleared and refilled in place, which also changes the list object last handed to
                // updateData or the constructor.
                _list.clear();
                _list.addAll((List) results.values);
                notifyDataSetChanged();
            }
        };
    }

}
