/*
 * Shows parties and their outstanding balances in a list, first as shimmerNumber shimmering
 * placeholder rows and then, once isShimmer is false, as bound PartyModel rows. updateData
 * installs the list to show and keeps a copy of its contents as the source for searching. The
 * Filter searches that copy by name or balance text and refills the shown list with the matches,
 * so updateData must run before any search. Tapping a row's card posts message code 1 to the
 * handler given at construction, with the row's PartyModel attached.
 */
package com.sydevia.caproerp.adapters;

import android.app.Dialog;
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

import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.models.PartyModel;
import com.sydevia.caproerp.utils.AppLogger;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PartyOutStandingReportAdapter extends RecyclerView.Adapter<PartyOutStandingReportAdapter.ViewHolder> implements Filterable {

    private SuperActivity _activity;
    private List<PartyModel> _list;
    /**
     * Snapshot taken by updateData; every search reads from it, so a new search starts from the
     * full data and not from the previous result.
     */
    private List<PartyModel> _listFiltered;
    private Handler _handler;
    private LayoutInflater inflater;
    /**
     * Changing this only shows on the next rebind, such as the one updateData triggers.
     */
    public boolean isShimmer = true;
    private int shimmerNumber = 10;
    private boolean filterByFirstLetter = false;
    private Dialog mDialog;
    private String defDecimalFormat = "0.00";
    public PartyOutStandingReportAdapter(SuperActivity activity, List<PartyModel> list, Handler handler) {
        _activity = activity;
        _handler = handler;
        _list = list;
        inflater = _activity.getLayoutInflater();
    }

    /**
     * The given list object becomes the shown list, and the filter later clears and refills it in
     * place.
     */
    public void updateData(List<PartyModel> list) {
        _list = list;
        _listFiltered = new ArrayList<>(list);
        this.notifyDataSetChanged();
    }


    @Override
    public PartyOutStandingReportAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_party_outstanding_report_list, parent, false);
        // Re-read from preferences each time a holder is created, so a changed decimal format
        // applies to rows created after the change.
        defDecimalFormat= _activity.getValuesFromSharedPref("decimal_format");
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final PartyOutStandingReportAdapter.ViewHolder holder, final int position) {
        DecimalFormat df = _activity.changeDecimalFormat(defDecimalFormat);
        if (isShimmer) {
            holder.shimmerFrameLayout.startShimmer();
        } else {
            // stop shimmer
            holder.shimmerFrameLayout.stopShimmer();
            // Holders created during the placeholder phase are reused for real rows, so the
            // shimmer and the placeholder backgrounds must be removed here.
            holder.shimmerFrameLayout.setShimmer(null);
            holder.txtPartyName.setBackground(null);
            holder.txtBalanceAmtText.setBackground(null);
            holder.txtBalanceAmtText.setText(_activity.getString(R.string.balance_text));
            holder.txtBalanceAmt.setBackground(null);
            holder.ivPartyLogo.setBackground(null);
            PartyModel model = _list.get(position);

            // set the data
            holder.txtPartyName.setText(model.partyName.toUpperCase());
            holder.txtBalanceAmt.setText(model.currencyCode+df.format(model.balanceAmt));

            // Comparing the text form works whether accountTypeId is a number or a string; type 1
            // gets the supplier placeholder while the image loads, and every other value gets the
            // party placeholder.
            if (String.valueOf(model.accountTypeId).equals("1")){
                Glide.with(_activity).load(model.partyImage)
                        .placeholder(_activity.getResources().getDrawable(R.drawable.img_supplier))
                        .into(holder.ivPartyLogo);
            }
            else {
                Glide.with(_activity).load(model.partyImage)
                        .placeholder(_activity.getResources().getDrawable(R.drawable.img_party))
                        .into(holder.ivPartyLogo);
            }

            // The tag is reset on every bind, so a recycled card always reports its current model.
            holder.cvPartyListCard.setOnClickListener(_click);
            holder.cvPartyListCard.setTag(model);
        }
    }

    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Object obj = v.getTag();
            // Only the card view has this listener, and only its id is forwarded.
            if (v.getId() == R.id.cv_party_list) {
                sendMessageThroughHandler(1, obj);
            }
        }
    };

    private void sendMessageThroughHandler(int value, Object obj) {
        Message m = new Message();
        m.what = value;
        m.obj = obj;
        _handler.sendMessage(m);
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
                // The search mode is read from preferences on every search: true means prefix
                // matching, false means substring matching.
                filterByFirstLetter = _activity.prefGetBoolean("FILTER_BY_FIRST_LETTER_KEY_SHARED_PREFERENCE_KEY");
                List<PartyModel> filteredList = new ArrayList<>();
                if(key == null || key.length() == 0) {
                    filteredList.addAll(_listFiltered);
                }
                else {
                    // Trimming happens after the emptiness check, so a key of only spaces becomes
                    // an empty pattern that every startsWith and contains test accepts, which
                    // returns all rows.
                    String filterPattern = key.toString().toLowerCase().trim();
                    for (PartyModel model : _listFiltered) {

                        if (filterByFirstLetter) {
                                // With the pattern "ab", "Abc Traders" matches here but "Zab Co"
                                // does not, while substring mode keeps both. The balance is tested
                                // on its plain String.valueOf text, not on the formatted text
                                // shown in the row.
                                if (model.partyName.toLowerCase().startsWith(filterPattern)
                                    || String.valueOf(model.balanceAmt).toLowerCase().startsWith(filterPattern)) {
                                filteredList.add(model);
                            }
                        } else {
                            if (model.partyName.toLowerCase().contains(filterPattern)
                                        || String.valueOf(model.balanceAmt).toLowerCase().contains(filterPattern)) {
                                    filteredList.add(model);
                                }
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
                // Runs on the main thread after the background filtering finishes. It replaces the
                // contents of the shown list but leaves the reference unchanged.
                if (_list == null || results.values == null) return;
                _list.clear();
                _list.addAll((List) results.values);
                notifyDataSetChanged();
            }
        };
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtPartyName, txtBalanceAmtText, txtBalanceAmt;
        private ImageView ivPartyLogo;
        private View cvPartyListCard;
        private ShimmerFrameLayout shimmerFrameLayout;


        private ViewHolder(View view) {
            super(view);
            txtPartyName = view.findViewById(R.id.txt_party_name);
            txtBalanceAmtText = view.findViewById(R.id.txt_balance_amt_text);
            txtBalanceAmt = view.findViewById(R.id.txt_balance_amt);
            ivPartyLogo = view.findViewById(R.id.iv_party_logo);
            cvPartyListCard = view.findViewById(R.id.cv_party_list);
            shimmerFrameLayout = itemView.findViewById(R.id.shimmerFrameLayout);

        }
    }
}
