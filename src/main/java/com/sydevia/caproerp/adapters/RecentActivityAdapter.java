/*
 * Drives a RecyclerView of recent transaction records (MasterModel). While isShimmer is true it
 * reports ten animated placeholder rows. Once the caller clears that flag and refreshes, each row
 * shows the party, total, date, bill number, bookmark state and a type icon chosen from tableCode.
 * Card taps, bookmark taps and the long-press popup's edit and delete go to the caller's Handler
 * as Message codes 1 to 4, with the row's model as obj. Searching reads the full copy kept in
 * _listFiltered and rewrites _list in place, so the caller's list object changes with the query.
 */
package com.sydevia.caproerp.adapters;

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

import androidx.annotation.NonNull;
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

public class RecentActivityAdapter extends RecyclerView.Adapter<RecentActivityAdapter.ViewHolder> implements Filterable {

    /**
     * Public so the caller can switch from placeholder rows to real data. getItemCount and
     * onBindViewHolder both branch on it, so change it together with a data refresh.
     */
    public boolean isShimmer = true;
    /**
     * Number of placeholder rows reported while isShimmer is true, whatever the list holds.
     */
    private int shimmerNumber = 10;
    /**
     * Pattern used by onBindViewHolder. onCreateViewHolder replaces it with the shared-preference
     * value, and that always runs before the first bind.
     */
    private String defDecimalFormat = "0.00";


    private SuperActivity _activity;
    private Handler _handler;
    private LayoutInflater inflater;
    /**
     * Holds the caller's list object itself, not a copy, so the filter's clear and addAll also
     * change the list that was passed in.
     */
    private List<MasterModel> _list = new ArrayList<>();

    /**
     * The search copy is made only for a non-null list. For null, _listFiltered stays the empty
     * list from its declaration and _list stays null.
     */
    public RecentActivityAdapter(SuperActivity activity, List<MasterModel> list, Handler handler) {
        this._activity = activity;
        this._handler = handler;
        this._list = list;
        if (list != null) {
            this._listFiltered = new ArrayList<>(list);
        }
        this.inflater = activity.getLayoutInflater();
    }

    /**
     * Replaces the shown rows and resets the search copy from the same data, so later searches
     * start from this list. list must not be null, because the copy is built from it.
     */
    public void updateData(List<MasterModel> list) {
        _list = list;
        _listFiltered = new ArrayList<>(list);
        notifyDataSetChanged();

    }

    /**
     * One listener is shared by every row. It tells the card from the bookmark icon by view id and
     * forwards the model stored in the view's tag: code 1 for the card, 2 for the bookmark.
     */
    private final View.OnClickListener _click = new View.OnClickListener() {
        public void onClick(View v) {
            Object model = v.getTag();
            if (v.getId() == R.id.li_recent_activity_card) {
                sendMessageThroughHandler(1, model);
            } else if (v.getId() == R.id.iv_bookmark) {
                sendMessageThroughHandler(2, model);
            }
        }
    };


    /**
     * Opens the list_toolbar menu at the pressed row with its manage and reports items hidden.
     * Edit sends code 4 and delete sends code 3, each with the row's model.
     */
    private final View.OnLongClickListener _longClick = new View.OnLongClickListener() {
        public boolean onLongClick(View view) {
            final Object model = view.getTag();
            PopupMenu popup = new PopupMenu(_activity, view, Gravity.RIGHT, R.attr.actionOverflowMenuStyle, 0);

            popup.inflate(R.menu.list_toolbar);
            popup.getMenu().findItem(R.id.it_manage).setVisible(false);
            popup.getMenu().findItem(R.id.it_reports).setVisible(false);

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.it_edit:
                            // Edit sends code 4, so the handler tells it apart from a bookmark
                            // click (code 2).
                            sendMessageThroughHandler(4, model);
                            break;
                        case R.id.it_delete:
                            sendMessageThroughHandler(3, model);
                            break;
                    }
                    return true;
                }
            });

            popup.show();//showing popup menu
            // Returning true consumes the long press, so the view does not also handle it as a
            // normal click after the popup opens.
            return true;
        }
    };

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_latest_activity_list, parent, false);
        // The pattern is read here rather than on each bind, so a changed setting is picked up
        // only when new holders are created.
        defDecimalFormat = _activity.getValuesFromSharedPref("decimal_format");
        ViewHolder viewHolder = new ViewHolder(listItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // The DecimalFormat is rebuilt on every bind from the stored pattern.
        final DecimalFormat df = _activity.changeDecimalFormat(defDecimalFormat);
        // Hides the divider under the final row and shows it on every other row.
        if (position == getItemCount() - 1) {
            holder.vwHrLine.setVisibility(View.GONE);
        } else {
            holder.vwHrLine.setVisibility(View.VISIBLE);
        }

        // Placeholder rows only start the shimmer and swap the bookmark for the shimmer image. No
        // model is read, so _list may be empty here.
        if (isShimmer) {
            holder.shimmerFrameLayout.startShimmer();
            holder.ivBookmark.setVisibility(View.GONE);
            holder.rlImageTypeShimmer.setVisibility(View.VISIBLE);
        } else {
            // Stopping the shimmer and clearing these backgrounds lets a holder that showed a
            // placeholder render plain content when it is reused for real data.
            holder.shimmerFrameLayout.stopShimmer();
            holder.shimmerFrameLayout.setShimmer(null);
            holder.rlImageTypeShimmer.setVisibility(View.GONE);
            holder.ivBookmark.setVisibility(View.VISIBLE);

            holder.txtBillNumber.setBackground(null);
            holder.txtShop.setBackground(null);
            holder.liBookmark.setBackground(null);
            holder.liTotalAndDatetime.setBackground(null);

            final MasterModel model = _list.get(position);

            // Joins the non-empty parts with a bullet. With state "Goa" and an empty country,
            // partyName "Shop A" gives "Shop A • Goa"; with both missing, only the name shows.
            // Null and empty both count as missing.
            if (model.partyState != null && !model.partyState.isEmpty() && model.partyCountry != null && !model.partyCountry.isEmpty()) {
                holder.txtShop.setText(model.partyName + " \u2022 " + model.partyState + " \u2022 " + model.partyCountry);
            } else if (model.partyState != null && !model.partyState.isEmpty()) {
                holder.txtShop.setText(model.partyName + " \u2022 " + model.partyState);
            } else if (model.partyCountry != null && !model.partyCountry.isEmpty()) {
                holder.txtShop.setText(model.partyName + " \u2022 " + model.partyCountry);
            } else {
                holder.txtShop.setText(model.partyName);
            }
            // No space is added after the currency code. With a 0.00 pattern, currencyCode "Rs"
            // and netTotal 1250.5, the text is "Rs1250.50/-".
            holder.txtPrice.setText(model.currencyCode + df.format(model.netTotal) + "/-");
            // Expects makedDateTime as "yyyy-MM-dd HH:mm:ss" and shows it as, for example, "5 Mar,
            // 2024 • 02:30 PM".
            holder.txtDate.setText(AppDateUtils.getInstance().convertDateToOtherFormat(model.makedDateTime, "yyyy-MM-dd HH:mm:ss", "d MMM, yyyy " + "\u2022" + " hh:mm aa"));

            // invoiceNo must not be null here. An empty one falls back to masterId, so a record
            // without an invoice shows as, say, "#42".
            if (!model.invoiceNo.isEmpty()) {
                holder.txtBillNumber.setText("#" + model.invoiceNo);
            } else {
                holder.txtBillNumber.setText("#" + model.masterId);
            }


            if (model.isBookmark) {
                holder.ivBookmark.setImageResource(R.drawable.ic_bookmark);
            } else {
                holder.ivBookmark.setImageResource(R.drawable.ic_bookmark_outline);
            }

            // Overrides the VISIBLE set above: only records whose isSynced equals 1 show the
            // bookmark icon, so unsynced records cannot be bookmarked from the list.
            if (model.isSynced == 1) {
                holder.ivBookmark.setVisibility(View.VISIBLE);
            } else {
                holder.ivBookmark.setVisibility(View.GONE);
            }

            // Sets the type icon, return label and icon background for each table code. Codes
            // ending in R get the visible return label and the red background. Any other code
            // changes none of these views, so they keep whatever this holder last showed.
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
                case "PR006":
                    holder.ivImageType.setImageResource(R.drawable.ic_purchase);
                    holder.txtIsReturn.setVisibility(View.GONE);
                    holder.rlImageType.setBackground(_activity.getDrawable(R.drawable.background_icons));
                    break;
                case "PR006R":
                    holder.ivImageType.setImageResource(R.drawable.ic_purchase);
                    holder.txtIsReturn.setVisibility(View.VISIBLE);
                    holder.rlImageType.setBackground(_activity.getDrawable(R.drawable.background_icons_red));
                    break;
                case "EXA017":
                    holder.ivImageType.setImageResource(R.drawable.ic_expense);
                    holder.txtIsReturn.setVisibility(View.GONE);
                    holder.rlImageType.setBackground(_activity.getDrawable(R.drawable.background_icons));
                    break;
                case "CL005":
                    holder.ivImageType.setImageResource(R.drawable.ic_payment);
                    holder.txtIsReturn.setVisibility(View.GONE);
                    // Payment rows always show masterId, overriding the invoiceNo text set above.
                    holder.txtBillNumber.setText("#" + model.masterId);
                    holder.rlImageType.setBackground(_activity.getDrawable(R.drawable.background_icons));
                    break;
                case "CA020":
                    holder.ivImageType.setImageResource(R.drawable.ic_capital);
                    holder.txtIsReturn.setVisibility(View.GONE);
                    holder.rlImageType.setBackground(_activity.getDrawable(R.drawable.background_icons));
                    break;
                default:
                    break;
            }

            // Each card carries its own model in the tag, which the shared click and long-click
            // listeners read back. The bookmark icon gets the same model, so code 2 refers to this
            // row.
            holder.liRecentActivityCard.setOnClickListener(_click);
            holder.liRecentActivityCard.setTag(model);
            holder.liRecentActivityCard.setOnLongClickListener(_longClick);
            holder.liRecentActivityCard.setTag(model);
            holder.ivBookmark.setOnClickListener(_click);
            holder.ivBookmark.setTag(model);
        }
    }

    /**
     * Method which send the message to a designated handler from adapter class
     */
    private void sendMessageThroughHandler(int action, Object model) {
        Message msg = new Message();
        msg.what = action;
        msg.obj = model;
        // The message is queued and handled later on the Handler's looper, not inside the click
        // callback.
        _handler.sendMessage(msg);
    }

    @Override
    public int getItemCount() {
        // While shimmering the count ignores the list, so the last-row divider check in
        // onBindViewHolder also uses 10.
        if (isShimmer) {
            return shimmerNumber;
        } else {
            return _list.size();
        }
    }

    /**
     * The full record set is kept aside for searching. Filtering always reads from it, so widening
     * the query again brings back rows that were removed from _list.
     */
    private List<MasterModel> _listFiltered = new ArrayList<>();

    /**
     * Returning the Filter object for searching the values by Key
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                AppLogger.log("KEY >> " + charSequence);
                List<MasterModel> filteredList = new ArrayList<>();
                if (charSequence == null || charSequence.length() == 0) {
                    // An empty query restores every record from the _listFiltered copy, which is
                    // filled by the constructor and updateData.
                    filteredList.addAll(_listFiltered);
                } else {
                    // The query is lowercased, then trimmed. A query of only spaces becomes "",
                    // and since every string starts with "", it matches every record.
                    String filterPattern = charSequence.toString().toLowerCase().trim();
                    for (MasterModel item : _listFiltered) {
                        // Each field is matched as a case-insensitive prefix. netTotal is compared
                        // as its String.valueOf text, so 1250.5 matches the query "125". None of
                        // these fields may be null.
                        if (item.invoiceNo.toLowerCase().startsWith(filterPattern) || item.partyName.toLowerCase().startsWith(filterPattern)
                                || item.makedDateTime.toLowerCase().startsWith(filterPattern)
                                || String.valueOf(item.netTotal).toLowerCase().startsWith(filterPattern)
                                || item.payMethodName.toLowerCase().startsWith(filterPattern)
                        ) {
                            filteredList.add(item);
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
                // Refills _list in place instead of assigning a new list, keeping the caller's
                // list object in step with what is shown.
                if (_list != null) {
                    _list.clear();
                    _list.addAll((List<MasterModel>) filterResults.values);
                    notifyDataSetChanged();
                }
            }
        };
    }

    /*ViewHolder Class holds the views of one row of the recycler view*/
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtBillNumber, txtShop, txtPrice, txtDate, txtIsReturn;
        private ImageView ivImageType, ivBookmark;
        private View liRecentActivityCard, vwHrLine, rlImageType, rlImageTypeShimmer, liBookmark, liTotalAndDatetime;

        private ShimmerFrameLayout shimmerFrameLayout;

        /**
         * Looks up every row view once, so binding only sets values.
         */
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


            /*Initialize shimmerFrameLayout*/
            shimmerFrameLayout = itemView.findViewById(R.id.shimmerFrameLayout);

        }
    }
}
