/*
 * Shows a list of tax report entries, one card per MasterModel, with bill number, party,
 * sub-total, tax, discount, net total, date and a type icon. While the public isShimmer flag is
 * true the adapter reports a fixed count of placeholder rows and binds loading views only, so the
 * caller has to set it false and refresh before real rows appear. Tapping a card posts that row's
 * model to the supplied Handler as message 1. The filter matches party names against a query and
 * rewrites the displayed list in place from a separate source copy, so a query can be widened or
 * cleared without losing rows.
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

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.models.MasterModel;
import com.sydevia.caproerp.utils.AppDateUtils;
import com.sydevia.caproerp.utils.AppLogger;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TaxReportListAdapter extends RecyclerView.Adapter<TaxReportListAdapter.ViewHolder> implements Filterable {
    /**
     * Read by getItemCount and onBindViewHolder; changing it does not notify the RecyclerView, so
     * the caller must call a notify method afterwards.
     */
    public boolean isShimmer = true;
    /**
     * Number of placeholder rows reported while isShimmer is true, whatever the list size.
     */
    private int shimmerNumber = 10;
    private List<MasterModel> _list;
    private List<MasterModel> _listFiltered; // copy of the full list that filtering reads from
    private SuperActivity _activity;
    private Handler _handler;
    /**
     * Overwritten from shared preferences at the start of every filtering pass, so the initial
     * false holds only until the first filter.
     */
    private boolean filterByFirstLetter = false;
    private LayoutInflater inflater;
    /**
     * Pattern handed to changeDecimalFormat on each bind; it starts as "0.00" and is replaced by
     * the stored "decimal_format" value whenever a view holder is created.
     */
    private String defDecimalFormat = "0.00";


    public TaxReportListAdapter(SuperActivity activity, List<MasterModel> list, Handler handler) {
        _activity = activity;
        _handler = handler;
        // The displayed list is the caller's own list object, so publishResults clearing and
        // refilling it changes that list too; a null list becomes an empty one.
        _list = (list != null) ? list : new ArrayList<MasterModel>();
        // The filter source is a separate copy, so clearing the displayed list during filtering
        // never empties it.
        _listFiltered = (list != null) ? new ArrayList<>(list) : new ArrayList<MasterModel>();
        inflater = activity.getLayoutInflater();
    }

    /**
     * Keeps the given list as the displayed list and takes a separate copy as the filter source.
     * Until this is called, filtering reads a copy of the list given to the constructor.
     */
    public void updateData(List<MasterModel> viewModels) {
        this._list = viewModels;
        this._listFiltered = new ArrayList<>(viewModels);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_tax_report_list, parent, false);
        // Read per created holder, so a changed preference is picked up as new holders appear;
        // reused holders bind with whatever pattern was read last.
        defDecimalFormat = _activity.getValuesFromSharedPref("decimal_format");
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        //Change pattern
        DecimalFormat newDecimalFormat = _activity.changeDecimalFormat(defDecimalFormat);

        // Placeholder mode never reads the list or the position, so it works even while _list is
        // empty.
        if (isShimmer) {
            holder.shimmerFrameLayout.startShimmer();
            // display default or loading item
            holder.rlImageTypeShimmer.setVisibility(View.VISIBLE);
            holder.liTotalAndTaxText.setVisibility(View.GONE);
            holder.rlNetTotal.setVisibility(View.GONE);
        } else {
            holder.shimmerFrameLayout.stopShimmer();
            holder.shimmerFrameLayout.setShimmer(null);
            holder.rlImageTypeShimmer.setVisibility(View.GONE);
            holder.txtBillNumber.setBackground(null);
            holder.txtShop.setBackground(null);
            holder.liDate.setBackground(null);
            holder.liTotalAndTax.setBackground(null);

            holder.liTotalAndTaxText.setBackground(null);
            holder.liTotalAndTaxText.setVisibility(View.VISIBLE);
            holder.rlNetTotal.setVisibility(View.VISIBLE);

            // Position indexes the displayed, possibly filtered, list, which matches getItemCount
            // only when isShimmer is false.
            MasterModel model = _list.get(position);

            // Falls back to the master id when there is no invoice number: an empty invoiceNo with
            // masterId 42 shows "#42".
            if (!model.invoiceNo.isEmpty()) {
                holder.txtBillNumber.setText("#" + model.invoiceNo);
            } else {
                holder.txtBillNumber.setText("#" + model.masterId);
            }

            holder.txtShop.setText(model.partyName + " \u2022 " + model.partyTaxNo);
            // Each amount is the currency code, the value formatted with the current pattern, then
            // "/-"; with pattern "0.00" and code "Rs", a subTotal of 12.5 shows "Rs12.50/-".
            holder.txtSubTotal.setText(model.currencyCode + newDecimalFormat.format(model.subTotal) + "/-");
            holder.txtTaxTotal.setText(model.currencyCode + newDecimalFormat.format(model.taxTotal) + "/-");
            holder.txtDiscount.setText(model.currencyCode + newDecimalFormat.format(model.discountAmt) + "/-");
            holder.txtNetTotal.setText(model.currencyCode + newDecimalFormat.format(model.netTotal) + "/-");
            // Converts the stored yyyy-MM-dd text into the d MMM, yyyy display pattern.
            holder.txtDate.setText(AppDateUtils.getInstance().convertDateToOtherFormat(model.makedDateTime, "yyyy-MM-dd", "d MMM, yyyy"));

            // Codes ending in R reuse the purchase or sales icon on a red background and show the
            // return label, while the base codes hide it; a code outside these five cases changes
            // none of the three views, so they keep what an earlier binding of this holder set.
            switch (model.tableCode) {
                case "CL005":
                    holder.ivImageType.setImageResource(R.drawable.ic_payment);
                    holder.rlImageType.setBackground(_activity.getDrawable(R.drawable.background_icons));
                    holder.txtIsReturn.setVisibility(View.GONE);
                    break;
                case "PR006":
                    holder.ivImageType.setImageResource(R.drawable.ic_purchase);
                    holder.rlImageType.setBackground(_activity.getDrawable(R.drawable.background_icons));
                    holder.txtIsReturn.setVisibility(View.GONE);
                    break;
                case "PR006R":
                    holder.ivImageType.setImageResource(R.drawable.ic_purchase);
                    holder.rlImageType.setBackground(_activity.getDrawable(R.drawable.background_icons_red));
                    holder.txtIsReturn.setVisibility(View.VISIBLE);
                    break;
                case "SL007":
                    holder.ivImageType.setImageResource(R.drawable.ic_sales);
                    holder.rlImageType.setBackground(_activity.getDrawable(R.drawable.background_icons));
                    holder.txtIsReturn.setVisibility(View.GONE);
                    break;
                case "SL007R":
                    holder.ivImageType.setImageResource(R.drawable.ic_sales);
                    holder.rlImageType.setBackground(_activity.getDrawable(R.drawable.background_icons_red));
                    holder.txtIsReturn.setVisibility(View.VISIBLE);
                    break;
            }
            // The model is stored as the tag so the shared listener can pass it on without looking
            // up the position.
            holder.liRecentActivityCard.setOnClickListener(_click);
            holder.liRecentActivityCard.setTag(model);
        }
    }

    /**
     * One listener is shared by all rows; the id check limits it to the card view, which sends
     * message 1 with the tagged MasterModel.
     */
    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object o = v.getTag();
            int id = v.getId();
            if (id == R.id.li_recent_activity_card) {
                sendMessageThroughHandler(1, o);
            }
        }
    };

    /**
     * Builds a fresh Message with the code in what and the payload in obj, and posts it to the
     * Handler given to the constructor.
     */
    private void sendMessageThroughHandler(int what, Object value) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = value;
        _handler.sendMessage(msg);
    }


    @Override
    public int getItemCount() {
        // Placeholder count while loading, otherwise the size of the displayed list, which shrinks
        // as the filter removes rows.
        return (isShimmer) ? shimmerNumber : _list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ShimmerFrameLayout shimmerFrameLayout;
        private TextView txtBillNumber, txtShop, txtNetTotal, txtDate, txtSubTotal, txtTaxTotal, txtDiscount, txtIsReturn;
        private ImageView ivImageType;
        private View liRecentActivityCard, rlImageType, rlImageTypeShimmer, liDate, liTotalAndTax, liTotalAndTaxText, rlNetTotal;

        private ViewHolder(View itemView) {
            super(itemView);
            txtBillNumber = itemView.findViewById(R.id.txt_bill_number);
            txtShop = itemView.findViewById(R.id.txt_shop);
            txtSubTotal = itemView.findViewById(R.id.txt_sub_total);
            txtTaxTotal = itemView.findViewById(R.id.txt_tax_total);
            txtDiscount = itemView.findViewById(R.id.txt_discount);

            txtNetTotal = itemView.findViewById(R.id.txt_net_total);
            txtDate = itemView.findViewById(R.id.txt_date);
            txtIsReturn = itemView.findViewById(R.id.txt_is_return);

            ivImageType = itemView.findViewById(R.id.iv_image_type);
            liRecentActivityCard = itemView.findViewById(R.id.li_recent_activity_card);

            rlImageType = itemView.findViewById(R.id.rl_image_type);
            rlImageTypeShimmer = itemView.findViewById(R.id.rl_image_type_shimmer);
            liDate = itemView.findViewById(R.id.li_date);
            liTotalAndTax = itemView.findViewById(R.id.li_total_and_tax);
            liTotalAndTaxText = itemView.findViewById(R.id.li_total_and_tax_text);
            rlNetTotal = itemView.findViewById(R.id.rl_net_total);
            shimmerFrameLayout = itemView.findViewById(R.id.shimmerFrameLayout);
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                AppLogger.log("KEY >> " + charSequence);
                // The match mode is re-read on every pass, so a preference change applies to the
                // next query.
                filterByFirstLetter = _activity.prefGetBoolean("FILTER_BY_FIRST_LETTER_KEY_SHARED_PREFERENCE_KEY");
                List<MasterModel> filteredList = new ArrayList<>();
                // A null or empty query returns the whole source; a query of only spaces is not
                // empty here, and after trimming it matches every row.
                if (charSequence != null && charSequence.length() != 0) {

                    // A query "  Ab" becomes "ab", which matches a party "ABC Traders" in both
                    // modes but "Crab Stores" only in contains mode; only partyName is compared.
                    String charString = charSequence.toString().toLowerCase().trim();

                    // Reads the source copy rather than _list, because publishResults clears
                    // _list, so a query that widens a previous one brings rows back.
                    for (MasterModel row : _listFiltered) {

                        if (filterByFirstLetter) {
                            if (row.partyName.toLowerCase().startsWith(charString)) { //filter by first letter
                                filteredList.add(row);
                            }
                        } else {
                            if (row.partyName.toLowerCase().contains(charString)) //filter all letters
                            {
                                filteredList.add(row);
                            }
                        }
                    }

                } else {
                    filteredList.addAll(_listFiltered);
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                AppLogger.log(filteredList.toString());
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs after performFiltering; it clears and refills the same list object rather
                // than swapping references, then redraws every row.
                _list.clear();
                _list.addAll((List<MasterModel>) filterResults.values);
                notifyDataSetChanged();
            }
        };
    }

}
