/*
 * Lists parties in a RecyclerView with swipe actions, search filtering, a loading placeholder mode
 * and a detail dialog. While isShimmer is true, the adapter reports a fixed number of placeholder
 * rows and binds no data; once it is false, each row is filled from _list. Every tappable view
 * carries its PartyModel as a tag and shares one click listener. That listener turns the view id
 * into a numeric code posted to the caller's Handler, except for the logo, which opens the detail
 * dialog. updateData keeps a full copy in _listFiltered, which getFilter searches, while filter
 * results are written back into _list.
 */
package com.sydevia.caproerp.adapters;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.models.PartyModel;
import com.sydevia.caproerp.utils.AppLogger;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PartyListAdapter extends RecyclerView.Adapter<PartyListAdapter.ViewHolder> implements Filterable {

    private SuperActivity _activity;
    /**
     * _list holds the rows currently shown and is rewritten by filtering; _listFiltered is the
     * unfiltered snapshot from the last updateData, and every search runs against it. The
     * constructor sets only _list, so _listFiltered stays null until updateData is called.
     */
    private List<PartyModel> _list, _listFiltered;
    private Handler _handler;
    private LayoutInflater inflater;
    private Dialog mDialog;

    public PartyListAdapter(SuperActivity activity, List<PartyModel> list, Handler handler) {
        _activity = activity;
        _handler = handler;
        _list = list;
        inflater = _activity.getLayoutInflater();
    }

    /**
     * Copies the list into _listFiltered so that searches still have the full set after
     * publishResults has narrowed _list; the argument must not be null here.
     */
    public void updateData(List<PartyModel> list) {
        _list = list;
        _listFiltered = new ArrayList<>(list);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = (LayoutInflater.from(parent.getContext()).inflate(R.layout.view_party_list, parent, false));
        // The decimal pattern is read again from shared preferences on each holder creation and
        // cached in defDecimalFormat for both row binds and the dialog.
        defDecimalFormat =  _activity.getValuesFromSharedPref("decimal_format");

        // dialog box code
        mDialog = new Dialog(_activity);
        // A new dialog is built for each holder created and stored in the single mDialog field, so
        // showDialogBox uses the most recently built one; the transparent window background and
        // match-parent size leave the look to the dialog layout.
        mDialog.setContentView(R.layout.view_dialog_party_box);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return new ViewHolder(view);

    }

    /**
     * Public so the caller can switch modes; while true, getItemCount returns shimmerNumber and
     * rows show placeholders only.
     */
    public boolean isShimmer = true;
    private int shimmerNumber = 10;
    private boolean filterByFirstLetter = false;
    /**
     * Used until onCreateViewHolder reads the stored pattern.
     */
    private String defDecimalFormat = "0.00";

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        DecimalFormat decimalFormat = _activity.changeDecimalFormat(defDecimalFormat);

        // In placeholder mode, the row's drag is locked, the action icons are hidden and _list is
        // not read, so the list may still be empty at this point.
        if (isShimmer) {
            holder.shimmerFrameLayout.startShimmer();
            holder.mSwipeRevealLayout.setLockDrag(true);
            holder.ivPhone.setVisibility(View.GONE);
            holder.ivWhatsapp.setVisibility(View.GONE);
            holder.ivLocation.setVisibility(View.GONE);
            holder.ivFavourite.setVisibility(View.GONE);

        } else {
            // Disable shimmer animation
            holder.shimmerFrameLayout.stopShimmer();
            holder.shimmerFrameLayout.setShimmer(null);
            holder.mSwipeRevealLayout.setLockDrag(false);

            // Show elements
            holder.ivPhone.setVisibility(View.VISIBLE);
            holder.ivWhatsapp.setVisibility(View.VISIBLE);
            holder.ivLocation.setVisibility(View.VISIBLE);
            holder.ivFavourite.setVisibility(View.VISIBLE);

            // Hide shimmer
            holder.txtPartyName.setBackground(null);
            holder.txtLocation.setBackground(null);
            holder.txtStatus.setBackground(null);

            holder.txtBalanceAmtText.setBackground(null);
            holder.txtBalanceAmtText.setText(_activity.getString(R.string.balance_text));
            holder.txtBalanceAmt.setBackground(null);

            holder.ivPartyLogo.setBackground(null);

            PartyModel partyObj = _list.get(position);

            holder.txtPartyName.setText(partyObj.partyName.toUpperCase());
            // Combines account type and location when the location is non-empty; for example, type
            // "Customer" and location "Town" give "CUSTOMER • Town". Otherwise only the
            // upper-cased type is shown.
            if (partyObj.location != null && !partyObj.location.equals(""))
                holder.txtLocation.setText(partyObj.accountTypeName.toUpperCase() + " • " + partyObj.location);
            else
                holder.txtLocation.setText(partyObj.accountTypeName.toUpperCase());
            holder.txtBalanceAmt.setText(partyObj.currencyCode + decimalFormat.format(partyObj.balanceAmt));

            // accountTypeId is compared with 1 through its string form; 1 gets the supplier
            // placeholder and any other value gets the party placeholder, shown while partyImage
            // loads.
            if(String.valueOf(partyObj.accountTypeId).equals(String.valueOf(1)))
                Glide.with(_activity).load(partyObj.partyImage).placeholder(_activity.getResources().getDrawable(R.drawable.img_supplier)).into(holder.ivPartyLogo);
            else
                Glide.with(_activity).load(partyObj.partyImage).placeholder(_activity.getResources().getDrawable(R.drawable.img_party)).into(holder.ivPartyLogo);

            // Status 1 (active) shows the block action and hides the activate one, and status 2
            // (blocked) does the reverse, so each row offers only the opposite action.
            switch ((int) partyObj.partyStatus) {
                case 1:
                    holder.txtStatus.setText(_activity.getString(R.string.active_text));
                    holder.txtStatus.setBackgroundResource(R.drawable.background_status_active);
                    holder.flActive.setVisibility(View.GONE);
                    holder.flBlock.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    holder.txtStatus.setText(_activity.getString(R.string.block_text));
                    holder.txtStatus.setBackgroundResource(R.drawable.background_status_blocked);
                    holder.flBlock.setVisibility(View.GONE);
                    holder.flActive.setVisibility(View.VISIBLE);
                    break;
            }

            // The location icon shows only when both coordinates are non-null; this overrides the
            // VISIBLE set earlier in this branch.
            if (partyObj.latitude != null && partyObj.longitude != null) {
                holder.ivLocation.setVisibility(View.VISIBLE);
            } else {
                holder.ivLocation.setVisibility(View.GONE);
            }

            // Listeners and tags are set again on each bind, so recycled views send the party they
            // currently show.
            holder.ivEdit.setOnClickListener(_click);
            holder.ivEdit.setTag(partyObj);

            holder.ivDelete.setOnClickListener(_click);
            holder.ivDelete.setTag(partyObj);

            holder.ivBlock.setOnClickListener(_click);
            holder.ivBlock.setTag(partyObj);

            holder.ivActive.setOnClickListener(_click);
            holder.ivActive.setTag(partyObj);

            holder.ivPhone.setOnClickListener(_click);
            holder.ivPhone.setTag(partyObj);

            holder.ivWhatsapp.setOnClickListener(_click);
            holder.ivWhatsapp.setTag(partyObj);

            holder.ivLocation.setOnClickListener(_click);
            holder.ivLocation.setTag(partyObj);

            holder.ivFavourite.setOnClickListener(_click);
            holder.ivFavourite.setTag(partyObj);

            holder.ivPartyLogo.setOnClickListener(_click);
            holder.ivPartyLogo.setTag(partyObj);

            holder.cvPartyListCard.setOnClickListener(_click);
            holder.cvPartyListCard.setTag(partyObj);
        }
    }

    /**
     * Maps view ids to Handler codes: 1 edit, 2 delete, 3 block, 4 activate, 5 phone, 6 WhatsApp,
     * 7 location, 8 favourite, 9 card tap. Favourite accepts both iv_favourites (row) and
     * iv_favourite (dialog button). The dialog's phone, WhatsApp and location buttons share the
     * row ids and so send the same codes.
     */
    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object obj = v.getTag();
            if (v.getId() == R.id.iv_edit) {
                sendMessageThroughHandler(1, obj);
            } else if (v.getId() == R.id.iv_delete) {
                sendMessageThroughHandler(2, obj);
            } else if (v.getId() == R.id.iv_block) {
                sendMessageThroughHandler(3, obj);
            } else if (v.getId() == R.id.iv_active) {
                sendMessageThroughHandler(4, obj);
            } else if (v.getId() == R.id.iv_phone) {
                sendMessageThroughHandler(5, obj);
            } else if (v.getId() == R.id.iv_whatsapp) {
                sendMessageThroughHandler(6, obj);
            } else if (v.getId() == R.id.iv_location) {
                sendMessageThroughHandler(7, obj);
            } else if (v.getId() == R.id.iv_favourites || v.getId() == R.id.iv_favourite) {
                sendMessageThroughHandler(8, obj);
            }else if (v.getId() == R.id.iv_party_logo) {
                // A logo tap is handled locally instead of going through the Handler.
                showDialogBox(obj);
            } else if (v.getId() == R.id.cv_party_list) {
                sendMessageThroughHandler(9, obj);
            }
        }
    };

    /**
     * Fills the current mDialog with the tapped party's details and shows it; it relies on
     * onCreateViewHolder having built mDialog, which holds here because a logo can only be tapped
     * on a created row.
     */
    private void showDialogBox(Object obj) {
        // Uses the cached pattern directly; for example, "0.00" formats a balance of 12.5 as
        // "12.50", shown after the currency code.
        DecimalFormat decimalFormat = new DecimalFormat(defDecimalFormat);
        PartyModel partyModel = (PartyModel) obj;

        TextView txtPartyName = (TextView) mDialog.findViewById(R.id.txt_party_name);
        TextView txtPartyNameLocal = (TextView) mDialog.findViewById(R.id.txt_party_name_local);
        TextView txtPartyLocation = (TextView) mDialog.findViewById(R.id.txt_party_location);
        TextView txtContactNo = (TextView) mDialog.findViewById(R.id.txt_contact_no);
        TextView txtBalanceAmt = (TextView) mDialog.findViewById(R.id.txt_balance_amt);
        TextView txtPartyType = (TextView) mDialog.findViewById(R.id.txt_party_type);
        CircleImageView ivBtnClose = (CircleImageView) mDialog.findViewById(R.id.iv_party_logo);
        Button btnPhone = (Button) mDialog.findViewById(R.id.iv_phone);
        Button btnWhatsapp = (Button) mDialog.findViewById(R.id.iv_whatsapp);
        Button btnLocation = (Button) mDialog.findViewById(R.id.iv_location);
        Button btnFavourites = (Button) mDialog.findViewById(R.id.iv_favourite);

        txtPartyName.setText(partyModel.partyName);
        // The location line reads "location, state, country", dropping the first part when the
        // location is null or empty.
        txtPartyLocation.setText((partyModel.location != null && !partyModel.location.equals("") ? partyModel.location + ", " : "") + partyModel.stateName + ", " + partyModel.countryName);
        txtContactNo.setText(partyModel.countryCode + " " + partyModel.contactNo);
        txtBalanceAmt.setText(partyModel.currencyCode + decimalFormat.format(partyModel.balanceAmt));
        txtPartyType.setText(partyModel.partyTypeName);

        // TextUtils.isEmpty covers both null and empty text, so the local-name line shows only
        // when there is a local name, wrapped in parentheses.
        if (partyModel.partyNameLocal != "" && !TextUtils.isEmpty(partyModel.partyNameLocal)) {
            txtPartyNameLocal.setText("(" + partyModel.partyNameLocal + ")");
            txtPartyNameLocal.setVisibility(View.VISIBLE);
        } else {
            txtPartyNameLocal.setVisibility(View.GONE);
        }

        Glide.with(_activity).load(partyModel.partyImage).placeholder(_activity.getResources().getDrawable(R.drawable.img_party)).into(ivBtnClose);

        // Listeners are attached after show and route through _click, so dialog taps reach the
        // Handler like row taps, and nothing here dismisses the dialog.
        mDialog.show();

        btnPhone.setOnClickListener(_click);
        btnPhone.setTag(partyModel);

        btnWhatsapp.setOnClickListener(_click);
        btnWhatsapp.setTag(partyModel);

        btnLocation.setOnClickListener(_click);
        btnLocation.setTag(partyModel);

        btnFavourites.setOnClickListener(_click);
        btnFavourites.setTag(partyModel);
    }

    /**
     * Builds a Message with what = code and obj = the tapped PartyModel; the adapter needs a
     * non-null Handler for any tap that reaches this method.
     */
    private void sendMessageThroughHandler(int msgCode, Object obj) {
        Message msg = new Message();
        msg.what = msgCode;
        msg.obj = obj;
        _handler.sendMessage(msg);
    }

    @Override
    public int getItemCount() {
        // Placeholder mode reports shimmerNumber rows regardless of _list; otherwise it reports
        // the size of _list, which must then be non-null.
        if (isShimmer)
            return shimmerNumber;
        else
            return _list.size();
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new Filter; Android's Filter runs performFiltering on a worker
        // thread and publishResults on the UI thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                AppLogger.log("KEY >> " + constraint);

                // Read on each search: true selects prefix matching and false selects substring
                // matching.
                filterByFirstLetter = _activity.prefGetBoolean("FILTER_BY_FIRST_LETTER_KEY_SHARED_PREFERENCE_KEY");
                List<PartyModel> filteredList = new ArrayList<>();
                // A null or empty constraint returns every party from the snapshot, restoring the
                // full list.
                if (constraint == null || constraint.length() == 0) {
                    filteredList.addAll(_listFiltered);
                } else {
                    // The lower-cased, trimmed pattern is matched against the lower-cased party
                    // name or against String.valueOf(balanceAmt), the raw number rather than the
                    // formatted text. For example, "ab" in prefix mode matches "Abc Traders" but
                    // not "Shabab"; in substring mode both match.
                    String filterPattern = constraint.toString().toLowerCase().trim();
                    for (PartyModel modelObj : _listFiltered) {
                        if (filterByFirstLetter){
                            if (modelObj.partyName.toLowerCase().startsWith(filterPattern) || String.valueOf(modelObj.balanceAmt).toLowerCase().startsWith(filterPattern)) {
                                filteredList.add(modelObj);
                            }
                        }else {
                            if (modelObj.partyName.toLowerCase().contains(filterPattern) || String.valueOf(modelObj.balanceAmt).toLowerCase().contains(filterPattern)) {
                                filteredList.add(modelObj);
                            }
                        }

                    }
                }
                FilterResults filterResults = new FilterResults();

                filterResults.values = filteredList;
                AppLogger.log(filteredList.toString());
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Results replace the contents of _list in place rather than its reference, so any
                // other holder of the same list object also sees the filtered rows.
                if (_list == null || results.values == null) return;
                _list.clear();
                _list.addAll((List)results.values);
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Caches the row's views; listeners and tags are attached in onBindViewHolder, not here.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView txtPartyName;
        private TextView txtLocation;
        private TextView txtBalanceAmtText;
        private TextView txtBalanceAmt;
        private TextView txtStatus;

        private View flEdit;
        private View flDelete;
        private View flBlock;
        private View flActive;

        private ImageView ivPartyLogo;

        private ImageView ivPhone;
        private ImageView ivWhatsapp;
        private ImageView ivLocation;
        private ImageView ivFavourite;

        private ImageView ivEdit;
        private ImageView ivDelete;
        private ImageView ivBlock;
        private ImageView ivActive;

        private View cvPartyListCard;

        private SwipeRevealLayout mSwipeRevealLayout;

        private ShimmerFrameLayout shimmerFrameLayout;

        private ViewHolder(View itemView) {
            super(itemView);
            txtPartyName = (TextView) itemView.findViewById(R.id.txt_party_name);
            txtLocation = (TextView) itemView.findViewById(R.id.txt_location);
            txtBalanceAmtText = (TextView) itemView.findViewById(R.id.txt_balance_amt_text);
            txtBalanceAmt = (TextView) itemView.findViewById(R.id.txt_balance_amt);
            txtStatus = (TextView) itemView.findViewById(R.id.txt_status);

            ivPartyLogo = (ImageView) itemView.findViewById(R.id.iv_party_logo);

            ivPhone = (ImageView) itemView.findViewById(R.id.iv_phone);
            ivWhatsapp = (ImageView) itemView.findViewById(R.id.iv_whatsapp);
            ivLocation = (ImageView) itemView.findViewById(R.id.iv_location);
            // The row's favourite icon uses the id iv_favourites, which the click listener accepts
            // alongside the dialog's iv_favourite.
            ivFavourite = (ImageView) itemView.findViewById(R.id.iv_favourites);

            ivEdit = (ImageView) itemView.findViewById(R.id.iv_edit);
            ivDelete = (ImageView) itemView.findViewById(R.id.iv_delete);
            ivBlock = (ImageView) itemView.findViewById(R.id.iv_block);
            ivActive = (ImageView) itemView.findViewById(R.id.iv_active);

            flEdit = itemView.findViewById(R.id.fl_edit);
            flDelete = itemView.findViewById(R.id.fl_delete);
            flBlock = itemView.findViewById(R.id.fl_block);
            flActive = itemView.findViewById(R.id.fl_active);

            mSwipeRevealLayout = itemView.findViewById(R.id.swipe_reveal_layout);

            cvPartyListCard = itemView.findViewById(R.id.cv_party_list);

            shimmerFrameLayout = (ShimmerFrameLayout) itemView.findViewById(R.id.shimmerFrameLayout);
        }

    }
}
