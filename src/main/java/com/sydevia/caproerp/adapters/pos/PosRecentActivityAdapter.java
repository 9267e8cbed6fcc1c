/*
 * Shows a list of recent transactions as RecyclerView rows, and also supports filtering them by
 * text. Each row gets a party line, an amount, a date, a bill number and a type icon. While
 * isShimmer is true, the adapter returns a fixed number of animated placeholder rows and does not
 * read the data list. The filter searches the _listFiltered snapshot and rewrites _list in place,
 * so an empty query restores every row. Row taps and popup-menu choices go back to the host as
 * Handler messages, with the row's MasterModel as the payload.
 */
package com.sydevia.caproerp.adapters.pos;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.PopupMenu;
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

public class PosRecentActivityAdapter extends RecyclerView.Adapter<PosRecentActivityAdapter.ViewHolder> implements Filterable {
    private SuperActivity _activity;
    private Handler _handler;
    /**
     * Rows are bound from this list by position; publishResults clears and refills it on each
     * filter pass.
     */
    private List<MasterModel> _list = new ArrayList<>();
    /**
     * Holds the unfiltered snapshot that every filter pass searches, so it is never narrowed by a
     * query.
     */
    private List<MasterModel> _listFiltered = new ArrayList<>();


    private LayoutInflater inflater;
    /**
     * While true, getItemCount returns shimmerNumber and rows are bound as placeholders; the host
     * has to set it false and notify the adapter before real rows appear.
     */
    public boolean isShimmer = true;
    private int shimmerNumber = 10;
    /**
     * Replaced by the shared-preference value each time a holder is created.
     */
    private String defDecimalFormat = "0.00";

    /**
     * _listFiltered starts as a copy of the passed list, and updateData replaces it later.
     */
    public PosRecentActivityAdapter(SuperActivity activity, List<MasterModel> list, Handler handler) {
        _activity = activity;
        _handler = handler;
        _list = list;
        _listFiltered = list != null ? new ArrayList<>(list) : new ArrayList<MasterModel>();
        inflater = activity.getLayoutInflater();
    }

    public void updateData(List<MasterModel> list) {
        _list = list;
        // A fresh copy is taken so that later filter passes search the new data and not the old
        // snapshot.
        _listFiltered = new ArrayList<>(list);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_pos_latest_activity_list, parent, false);
        // The pattern is read again for every new holder, so a changed preference takes effect as
        // rows are created.
        defDecimalFormat = _activity.getValuesFromSharedPref("decimal_format");
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // A DecimalFormat is built on each bind from the stored pattern.
        DecimalFormat decimalFormat = _activity.changeDecimalFormat(defDecimalFormat);

        // The divider is hidden for the last item and shown for every other position.
        if (position == getItemCount() - 1) {
            // Make hr line gone for last item
            holder.vwHrLine.setVisibility(View.GONE);
        } else {
            // Holders are recycled, so the divider has to be shown again after being hidden for a
            // former last row.
            holder.vwHrLine.setVisibility(View.VISIBLE);
        }

        // Placeholder rows bind no data and hide the bookmark icon.
        if (isShimmer) {
            holder.shimmerFrameLayout.startShimmer();
            holder.ivBookmark.setVisibility(View.GONE);
            holder.rlImageTypeShimmer.setVisibility(View.VISIBLE);
        } else {
            holder.shimmerFrameLayout.stopShimmer();
            // Clearing the shimmer after stopping it keeps a reused placeholder holder from
            // animating once real data is bound.
            holder.shimmerFrameLayout.setShimmer(null);
            holder.rlImageTypeShimmer.setVisibility(View.GONE);
            holder.ivBookmark.setVisibility(View.VISIBLE);

            // Drops the backgrounds on these views so that only the bound content is drawn.
            holder.txtBillNumber.setBackground(null);
            holder.txtShop.setBackground(null);
            holder.liBookmark.setBackground(null);
            holder.liTotalAndDatetime.setBackground(null);

            MasterModel singleItem = _list.get(position);

            // Empty or null state and country are left out along with their separator: state "S"
            // and country "C" give "Name • S • C", no state gives "Name • C", no country gives
            // "Name • S", and neither gives just the name.
            if(singleItem.partyState == null || singleItem.partyState.isEmpty() || singleItem.partyCountry == null || singleItem.partyCountry.isEmpty()) {
                if(singleItem.partyState == null || singleItem.partyState.isEmpty()) {
                    if(singleItem.partyCountry == null || singleItem.partyCountry.isEmpty()) {
                        holder.txtShop.setText(singleItem.partyName);
                    } else {
                        holder.txtShop.setText(singleItem.partyName + " \u2022 " + singleItem.partyCountry);
                    }

                } else {
                    holder.txtShop.setText(singleItem.partyName + " \u2022 " + singleItem.partyState);
                }
            } else {
                holder.txtShop.setText(singleItem.partyName + " \u2022 " + singleItem.partyState + " \u2022 " + singleItem.partyCountry);
            }

            // The currency code is joined to the formatted net total with a "/-" suffix; for
            // example, with a "0.00" pattern, a code "Rs" and a total of 12.5, the result is
            // "Rs12.50/-".
            holder.txtPrice.setText(singleItem.currencyCode + decimalFormat.format(singleItem.netTotal) + "/-");
            // Rewrites the stored "yyyy-MM-dd HH:mm:ss" timestamp in day, short month, year and
            // 12-hour time form.
            holder.txtDate.setText(AppDateUtils.getInstance().convertDateToOtherFormat(singleItem.makedDateTime, "yyyy-MM-dd HH:mm:ss", "d MMM, yyyy \u2022 hh:mm aa"));

            // Falls back to the master id when there is no invoice number.
            if (!singleItem.invoiceNo.isEmpty()) {
                holder.txtBillNumber.setText("#" + singleItem.invoiceNo);
            } else {
                holder.txtBillNumber.setText("#" + singleItem.masterId);
            }

            if (singleItem.isBookmark) {
                holder.ivBookmark.setImageResource(R.drawable.ic_bookmark);
            } else {
                holder.ivBookmark.setImageResource(R.drawable.ic_bookmark_outline);
            }

            // Overrides the visibility set above, so the bookmark icon shows only for rows where
            // isSynced is 1.
            if(singleItem.isSynced == 1) {
                holder.ivBookmark.setVisibility(View.VISIBLE);
            } else {
                holder.ivBookmark.setVisibility(View.GONE);
            }

            // The table code picks the icon and whether the return label shows; a code not listed
            // leaves both as the recycled holder last had them.
            switch (singleItem.tableCode) {
                // SALES
                case "SL007":
                    holder.ivImageType.setImageResource(R.drawable.img_sales);
                    holder.txtIsReturn.setVisibility(View.GONE);
                    break;
                // SALES RETURN
                case "SL007R":
                    holder.ivImageType.setImageResource(R.drawable.ic_sales);
                    holder.txtIsReturn.setVisibility(View.VISIBLE);
                    break;
                // PURCHASE
                case "PR006":
                    holder.ivImageType.setImageResource(R.drawable.ic_purchase);
                    holder.txtIsReturn.setVisibility(View.GONE);
                    break;
                // PURCHASE RETURN
                case "PR006R":
                    holder.ivImageType.setImageResource(R.drawable.ic_purchase);
                    holder.txtIsReturn.setVisibility(View.VISIBLE);
                    break;
                // CAPITAL
                case "CA020":
                    holder.ivImageType.setImageResource(R.drawable.ic_capital);
                    holder.txtIsReturn.setVisibility(View.GONE);
                    break;
                // Expense
                case "EXA017":
                    holder.ivImageType.setImageResource(R.drawable.ic_expense);
                    holder.txtIsReturn.setVisibility(View.GONE);
                    break;
                // PAYMENT
                case "CL005":
                    holder.ivImageType.setImageResource(R.drawable.ic_payment);
                    holder.txtIsReturn.setVisibility(View.GONE);
                    // Payments always show the master id, even when an invoice number exists.
                    holder.txtBillNumber.setText("#" + singleItem.masterId);
                    break;
            }

            holder.liRecentActivityCard.setOnClickListener(_click);
            // The row's model rides on the view tag so the shared listener can recover it.
            holder.liRecentActivityCard.setTag(singleItem);
        }

    }

    private void sendMessageThroughHandler(int key, Object object) {
        // Wraps the key as what and the payload as obj; the Handler delivers the message on its
        // own looper thread.
        Message message = new Message();
        message.what = key;
        message.obj = object;
        _handler.sendMessage(message);
    }

    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object object = v.getTag();
            switch (v.getId()) {
                case R.id.li_recent_activity_card:
                    // Click Listener for the item
                    sendMessageThroughHandler(1, object);
                    break;
            }
        }
    };

    private final View.OnLongClickListener _longClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            final Object object = view.getTag();
            PopupMenu menu = new PopupMenu(_activity, view, Gravity.RIGHT, R.attr.actionOverflowMenuStyle, 0); // Defining menu object
            menu.inflate( R.menu.list_toolbar );  // Inflate menu resource file
            // Of the list toolbar menu, only edit and delete stay visible.
            menu.getMenu().findItem(R.id.it_manage).setVisible(false);
            menu.getMenu().findItem(R.id.it_reports).setVisible(false);
            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch(item.getItemId()) {
                        case R.id.it_edit:
                            // Edit goes out as what 2 and delete as what 3, each with the tagged
                            // row model.
                            sendMessageThroughHandler(2, object);
                            break;
                        case R.id.it_delete:
                            sendMessageThroughHandler(3, object);
                            break;
                    }
                    return true;
                }
            });
            menu.show();  // Showing the popup menu
            return false;
        }
    };

    @Override
    public int getItemCount() {
        // The placeholder count wins over the list size while loading.
        if(isShimmer) {
            return shimmerNumber;
        }
        return _list.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence key) {
                AppLogger.log("KEY >> " + key);

                List<MasterModel> filteredList = new ArrayList<>();

                // An empty or null key copies the whole snapshot, which restores all rows.
                if (key == null || key.length() == 0) {

                    // set the Original result to return
                    filteredList.addAll(_listFiltered);
                } else {
                    // The length check runs before trimming, so a key of only spaces becomes ""
                    // and matches every item.
                    String filterPattern = key.toString().toLowerCase().trim();
                    for (MasterModel item : _listFiltered) {
                        // A match is a case-insensitive prefix of invoice number, party name, raw
                        // timestamp, net total as text or payment method; a total of 12.5 becomes
                        // "12.5", so the key "12" matches it.
                        if (item.invoiceNo.toLowerCase().startsWith(filterPattern) ||
                                item.partyName.toLowerCase().startsWith(filterPattern) ||
                                item.makedDateTime.toLowerCase().startsWith(filterPattern) ||
                                String.valueOf(item.netTotal).toLowerCase().startsWith(filterPattern) ||
                                item.payMethodName.toLowerCase().startsWith(filterPattern)) {
                            filteredList.add(item);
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
                if (_list != null) {
                    _list.clear();
                    // The list keeps its identity while its contents are replaced, so
                    // onBindViewHolder reads the filtered rows by position.
                    _list.addAll((List<MasterModel>) results.values);
                    notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * Looks up each row view once when the holder is built, so binding only sets values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivImageType, ivBookmark;
        private TextView txtBillNumber, txtShop, txtPrice, txtDate, txtIsReturn;
        private View liRecentActivityCard, vwHrLine, rlImageType, rlImageTypeShimmer, liBookmark, liTotalAndDatetime;
        private ShimmerFrameLayout shimmerFrameLayout;

        private ViewHolder(View itemView) {
            super(itemView);

            txtBillNumber = itemView.findViewById(R.id.txt_bill_number);
            txtShop = itemView.findViewById(R.id.txt_shop);
            txtPrice = itemView.findViewById(R.id.txt_price);
            txtDate = itemView.findViewById(R.id.txt_date);
            txtIsReturn = itemView.findViewById(R.id.txt_is_return);
            ivImageType = itemView.findViewById(R.id.iv_image_type);
            ivBookmark = itemView.findViewById(R.id.iv_bookmark);
            liRecentActivityCard = itemView.findViewById(R.id.li_recent_activity_card);
            vwHrLine = itemView.findViewById(R.id.vw_hrLine);
            rlImageType = itemView.findViewById(R.id.rl_image_type);
            rlImageTypeShimmer = itemView.findViewById(R.id.rl_image_type_shimmer);
            liBookmark = itemView.findViewById(R.id.li_bookmark);
            liTotalAndDatetime = itemView.findViewById(R.id.li_total_and_datetime);

            shimmerFrameLayout = itemView.findViewById(R.id.shimmerFrameLayout);
        }
    }

}
