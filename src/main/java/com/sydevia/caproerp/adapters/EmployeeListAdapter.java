/*
 * Shows employees in a RecyclerView with swipe-revealed edit, delete, block and activate buttons,
 * call, WhatsApp and map icons, and a long-press menu. While the public isShimmer flag is true it
 * shows a fixed count of shimmering placeholder rows and reads no employee data. Each click or
 * menu choice becomes a Message whose what code names the action and whose obj is the row's
 * EmployeeModel. That message is sent to the Handler passed in, so the owning screen does the
 * work. Name search uses a Filter that matches against a snapshot taken in updateData and copies
 * the matches back into the shown list.
 */
package com.sydevia.caproerp.adapters;

import android.app.Dialog;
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

import com.bumptech.glide.Glide;
import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.models.EmployeeModel;
import com.sydevia.caproerp.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class EmployeeListAdapter extends RecyclerView.Adapter<EmployeeListAdapter.ViewHolder> implements Filterable {

    private LayoutInflater inflater;
    private SuperActivity _activity;
    private Handler _handler;
    private List<EmployeeModel> _list;
    private Dialog mDialog;
    /**
     * Starts true. It must be set false before real rows can bind. While it is true, getItemCount
     * reports shimmerNumber and onBindViewHolder never reads _list.
     */
    public boolean isShimmer = true;
    /**
     * Number of placeholder rows shown while shimmering.
     */
    private int shimmerNumber = 10;
    /**
     * Read again from preferences on every filter run. True means a name must start with the
     * query; false means it only has to contain it.
     */
    private boolean filterByFirstLetter = false;
    /**
     * Unfiltered copy made in updateData. Both filter branches read this, not _list, so clearing
     * the search brings back every row.
     */
    private List<EmployeeModel> _listFiltered;


    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtEmployeeName,txtEmployeeNameLocal,txtLocation, txtStatus,txtContactNo;
        private ImageView ivEmployeeLogo,ivPhone,ivWhatsapp,ivLocation, ivEdit, ivDelete,ivBlock,ivActive;
        private View cvEmployeeListCard,flEdit,flDelete,flBlock,flActive;
        private SwipeRevealLayout mSwipeRevealLayout;
        private ShimmerFrameLayout shimmerFrameLayout;

        private ViewHolder(@NonNull View itemView) {
            super(itemView);

            txtEmployeeName = itemView.findViewById(R.id.txt_employee_name);
            txtEmployeeNameLocal = itemView.findViewById(R.id.txt_employee_name_local);
            txtLocation = itemView.findViewById(R.id.txt_location);
            txtStatus = itemView.findViewById(R.id.txt_status);
            txtContactNo = itemView.findViewById(R.id.txt_contact_no);

            ivEmployeeLogo = itemView.findViewById(R.id.iv_employee_logo);
            ivPhone = itemView.findViewById(R.id.iv_phone);
            ivWhatsapp = itemView.findViewById(R.id.iv_whatsapp);
            ivLocation = itemView.findViewById(R.id.iv_location);
            ivEdit = itemView.findViewById(R.id.iv_edit);
            ivDelete = itemView.findViewById(R.id.iv_delete);
            ivBlock = itemView.findViewById(R.id.iv_block);
            ivActive = itemView.findViewById(R.id.iv_active);

            flEdit = itemView.findViewById(R.id.fl_edit);
            flDelete = itemView.findViewById(R.id.fl_delete);
            flBlock = itemView.findViewById(R.id.fl_block);
            flActive = itemView.findViewById(R.id.fl_active);

            mSwipeRevealLayout = itemView.findViewById(R.id.swipe_reveal_layout);
            cvEmployeeListCard = itemView.findViewById(R.id.cv_employee_list_card);
            shimmerFrameLayout = itemView.findViewById(R.id.shimmerFrameLayout);
        }
    }

    public EmployeeListAdapter(SuperActivity superactivity, List<EmployeeModel> modelRecord, Handler handler) {

        this._activity = superactivity;

        this._handler = handler;

        this._list = modelRecord;

        inflater = _activity.getLayoutInflater();
    }

    /**
     * Keeps the given list as the shown list and copies it for filtering. This must run before
     * getFilter is used, because the filter reads the copy.
     */
    public void updateData(List<EmployeeModel> responseList){
        this._list = responseList;
        this. _listFiltered = new ArrayList<>(responseList);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_employee_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Placeholder mode locks dragging so the swipe buttons can't be revealed, and hides the
        // contact icons.
        if(isShimmer){
            holder.shimmerFrameLayout.startShimmer();
            holder.mSwipeRevealLayout.setLockDrag(true);

            holder.ivPhone.setVisibility(View.GONE);
            holder.ivWhatsapp.setVisibility(View.GONE);
            holder.ivLocation.setVisibility(View.GONE);
        }else{
            holder.shimmerFrameLayout.stopShimmer();
            // Stops and clears the shimmer on this holder, because holders that showed
            // placeholders are reused for real rows.
            holder.shimmerFrameLayout.setShimmer(null);
            holder.mSwipeRevealLayout.setLockDrag(false);

            holder.ivPhone.setVisibility(View.VISIBLE);
            holder.ivWhatsapp.setVisibility(View.VISIBLE);
            holder.ivLocation.setVisibility(View.VISIBLE);

            // Clears the backgrounds on the text and image views and resets the logo image before
            // the real content is set.
            holder.txtEmployeeName.setBackground(null);
            holder.txtEmployeeNameLocal.setBackground(null);
            holder.txtContactNo.setBackground(null);
            holder.txtLocation.setBackground(null);
            holder.txtStatus.setBackground(null);
            holder.ivEmployeeLogo.setBackground(null);
            holder.ivEmployeeLogo.setImageResource(R.drawable.ic_employee);


            EmployeeModel model =  _list.get(position);

            holder.txtEmployeeName.setText(model.employeeName);

            // A local name "X" shows as "(X)". An empty local name hides the view so no empty
            // parentheses appear.
            if(!model.employeeNameLocal.isEmpty()) {
                holder.txtEmployeeNameLocal.setVisibility(View.VISIBLE);
                holder.txtEmployeeNameLocal.setText("(" + model.employeeNameLocal + ")");
            }else{
                holder.txtEmployeeNameLocal.setVisibility(View.GONE);
            }

            holder.txtLocation.setText(model.location);
            holder.txtContactNo.setText(model.countryCode + " " +model.contactNo);

            // Glide loads the employee image into the logo view and shows the img_employee
            // drawable until the image arrives.
            Glide.with(_activity).load(model.employeeImage).placeholder(_activity.getResources().getDrawable(R.drawable.img_employee)).into(holder.ivEmployeeLogo);

            // Status 1 shows as active with only the Block button offered. Status 2 shows as
            // blocked with only the Activate button offered.
            switch ((int)model.employeeStatus){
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


            // The map icon shows only when both coordinates are present, overriding the VISIBLE
            // set above for non-placeholder rows.
            if(model.latitude != null && model.longitude != null){
                holder.ivLocation.setVisibility(View.VISIBLE);
            }else{
                holder.ivLocation.setVisibility(View.GONE);
            }
            // Each clickable view carries the model in its tag, so the shared listeners know which
            // employee was touched.
            holder.cvEmployeeListCard.setOnLongClickListener(_longClick);
            holder.cvEmployeeListCard.setTag(model);

            holder.ivEdit.setOnClickListener(_click);
            holder.ivEdit.setTag(model);

            holder.ivDelete.setOnClickListener(_click);
            holder.ivDelete.setTag(model);

            holder.ivBlock.setOnClickListener(_click);
            holder.ivBlock.setTag(model);

            holder.ivActive.setOnClickListener(_click);
            holder.ivActive.setTag(model);

            holder.ivPhone.setOnClickListener(_click);
            holder.ivPhone.setTag(model);

            holder.ivWhatsapp.setOnClickListener(_click);
            holder.ivWhatsapp.setTag(model);

            holder.ivLocation.setOnClickListener(_click);
            holder.ivLocation.setTag(model);

            holder.cvEmployeeListCard.setOnClickListener(_click);
            holder.cvEmployeeListCard.setTag(model);
        }
    }

    /**
     * One listener serves all row buttons and maps the view id to a what code: edit 1, delete 2,
     * block 3, activate 4, phone 5, WhatsApp 6, location 7, card tap 8. It then sends the tagged
     * model. A view with any other id sends nothing.
     */
    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object param = view.getTag();

            if (view.getId() == R.id.iv_edit) {
                sendMessageThroughHandler(1, param);

            } else if (view.getId() == R.id.iv_delete) {
                sendMessageThroughHandler(2, param);

            } else if (view.getId() == R.id.iv_block) {
                sendMessageThroughHandler(3, param);

            } else if (view.getId() == R.id.iv_active) {
                sendMessageThroughHandler(4, param);

            } else if (view.getId() == R.id.iv_phone) {
                sendMessageThroughHandler(5, param);

            }else if (view.getId() == R.id.iv_whatsapp) {
                sendMessageThroughHandler(6, param);

            }else if (view.getId() == R.id.iv_location) {
                sendMessageThroughHandler(7, param);

            }else if(view.getId() == R.id.cv_employee_list_card) {
                sendMessageThroughHandler(8, param);
            }
        }
    };

    /**
     * A long press on the card opens a popup anchored to it. Its choices reuse codes 1 for edit, 2
     * for delete and 8 for reports (the same code as a card tap), and add 9 for manage.
     */
    private final View.OnLongClickListener _longClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            Object param = view.getTag();

            PopupMenu popupMenu  = new PopupMenu(_activity, view, Gravity.RIGHT, R.attr.actionOverflowMenuStyle, 0);
            popupMenu.inflate(R.menu.list_toolbar);
            popupMenu.show();

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    switch(item.getItemId()){
                        case R.id.it_edit:  sendMessageThroughHandler(1, param); break; //edit

                        case R.id.it_delete: sendMessageThroughHandler(2, param); break; //delete

                        case R.id.it_manage:  sendMessageThroughHandler(9, param); break; //manage

                        case R.id.it_reports: sendMessageThroughHandler(8, param); break; //report
                    }
                    return false;
                }
            });
            // Returning true consumes the long click, so releasing does not also fire the card click.
            return true;
        }
    };

    /**
     * Builds a new Message for each action. The Handler's queue delivers messages in the order
     * they were sent, so actions reach the screen in the order they were made.
     */
    private void sendMessageThroughHandler(int what, Object data){
        Message m = new Message();
        m.what = what;
        m.obj = data;
        _handler.sendMessage(m);
    }


    @Override
    public int getItemCount() {
        // While shimmering, the count is the fixed placeholder number whatever _list holds;
        // afterwards it is _list's size.
        return isShimmer? shimmerNumber:_list.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            //Run on background thread
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                AppLogger.log("KEY >> " + charSequence);
                // Reading the preference on each run lets a settings change take effect on the
                // next filter call.
                filterByFirstLetter = _activity.prefGetBoolean("FILTER_BY_FIRST_LETTER_KEY_SHARED_PREFERENCE_KEY");

                List<EmployeeModel> filteredList = new ArrayList<>();
                // A null or empty query returns the whole snapshot.
                if(charSequence == null || charSequence.length() == 0){
                    filteredList.addAll(_listFiltered);
                } else{
                    // The query is lowercased and trimmed, so " AN " becomes "an". Names are
                    // lowercased too, so matching ignores case.
                    String filterPattern = charSequence.toString().toLowerCase().trim();

                    for(EmployeeModel item : _listFiltered){
                        // In first-letter mode "an" matches "Anchor" but not "Pan". Otherwise both
                        // match, because contains is used.
                        if(filterByFirstLetter){
                            if(item.employeeName.toLowerCase().startsWith(filterPattern)){
                                filteredList.add(item);
                            }
                        }else {
                            if (item.employeeName.toLowerCase().contains(filterPattern)) {
                                filteredList.add(item);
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
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the UI thread. The matches replace the contents of _list in place, so
                // the list object given to updateData now holds only the matches.
                if (_list == null || filterResults.values == null) return;
                _list.clear();
                _list.addAll((List) filterResults.values);
                notifyDataSetChanged();
            }
        };
    }
}
