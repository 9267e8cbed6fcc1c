/*
 * Lists expense totals per category in a RecyclerView, showing a fixed number of shimmering
 * placeholder rows until the public isShimmer flag is cleared. Each real row shows the category
 * name and its total amount, formatted with a pattern from shared preferences. Tapping a row sends
 * a Message with code 1 and the row's ExpenseModel to the Handler given at construction. A Filter
 * narrows the rows to categories whose names start with the query, matching against a snapshot
 * taken in updateData.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.models.ExpenseModel;
import com.sydevia.caproerp.utils.AppLogger;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ExpenseCategoryWiseListAdapter extends RecyclerView.Adapter<ExpenseCategoryWiseListAdapter.ViewHolder> implements Filterable {

    private LayoutInflater inflater;
    private SuperActivity _activity;
    private Handler _handler;
    private List<ExpenseModel> _list;
    public boolean isShimmer = true;
    /**
     * Number of placeholder rows shown while isShimmer is true.
     */
    private int shimmerNumber = 15;

    /**
     * Fallback pattern, replaced by the stored "decimal_format" preference each time a holder is
     * created.
     */
    private String defDecimalFormat = "0.00";

    private List<ExpenseModel> _listFiltered;

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtCategoryName,txtTotalAmount;
        private ShimmerFrameLayout shimmerFrameLayout;

        private View rlExpenseCategory,vwHrLineShimmer,rlTextVIew;


        private ViewHolder(@NonNull View itemView) {
            super(itemView);

            txtCategoryName = itemView.findViewById(R.id.txt_category_name);
            txtTotalAmount = itemView.findViewById(R.id.txt_total_amount);
            rlExpenseCategory = itemView.findViewById(R.id.rl_expense_card);
            rlTextVIew = itemView.findViewById(R.id.rl_text_view);
            shimmerFrameLayout = itemView.findViewById(R.id.shimmerFrameLayout);
            vwHrLineShimmer = itemView.findViewById(R.id.vw_hrLine_shimmer);

        }
    }

    public ExpenseCategoryWiseListAdapter(SuperActivity superactivity, List<ExpenseModel> modelRecord, Handler handler) {

        this._activity = superactivity;

        this._handler = handler;

        this._list = modelRecord;

        inflater = _activity.getLayoutInflater();
    }

    /**
     * Keeps the list for display and a copy for filtering. Filtering before this runs has no
     * snapshot to read.
     */
    public void updateData(List<ExpenseModel> responseList){
        this._list = responseList;
        this._listFiltered = new ArrayList<>(responseList);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_expense_category_wise_list, parent, false);
        defDecimalFormat = _activity.getValuesFromSharedPref("decimal_format");
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        DecimalFormat df = _activity.changeDecimalFormat(defDecimalFormat);

        // Placeholders only shimmer and read no model, because getItemCount reports 15 rows
        // whatever _list's size is.
        if(isShimmer){
            holder.shimmerFrameLayout.startShimmer();
        }else{
            // Stops and clears the shimmer and the view backgrounds, because a holder that showed
            // a placeholder is reused for real data.
            holder.shimmerFrameLayout.stopShimmer();
            holder.shimmerFrameLayout.setShimmer(null);

            holder.txtCategoryName.setBackground(null);
            holder.txtTotalAmount.setBackground(null);
            holder.rlTextVIew.setBackground(null);

            ExpenseModel model =  _list.get(position);

            holder.txtCategoryName.setText(model.expCategoryName);
            // Currency code and amount are joined with no separator. With code "USD" and a format
            // following "0.00", a total of 40 shows as "USD40.00".
            holder.txtTotalAmount.setText(model.currencyCode + df.format(model.totalAmount));

            holder.rlExpenseCategory.setOnClickListener(_click);
            holder.rlExpenseCategory.setTag(model);
        }
    }

    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object param = view.getTag();

            // Only the card gets this listener, so code 1 is the only message sent.
            if (view.getId() == R.id.rl_expense_card) {
                sendMessageThroughHandler(1, param);
            }
        }
    };

    private void sendMessageThroughHandler(int what, Object data){
        Message m = new Message();
        m.what = what;
        m.obj = data;
        _handler.sendMessage(m);
    }


    @Override
    public int getItemCount() {
        return isShimmer? shimmerNumber:_list.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            //Run on background thread
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                AppLogger.log("KEY >> " + charSequence);


                List<ExpenseModel> filteredList = new ArrayList<>();
                // A null or empty query restores the whole snapshot.
                if(charSequence == null || charSequence.length() == 0){
                    filteredList.addAll(_listFiltered);
                } else{
                    // Prefix match that ignores case: "tr" matches "Travel" but not "Petrol".
                    String filterPattern = charSequence.toString().toLowerCase().trim();

                    for(ExpenseModel item : _listFiltered){
                            if(item.expCategoryName.toLowerCase().startsWith(filterPattern)){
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
                // Runs on the UI thread, rewrites _list in place with the matches and then
                // redraws.
                if (_list == null || filterResults.values == null) return;
                _list.clear();
                _list.addAll((List) filterResults.values);
                notifyDataSetChanged();
            }
        };
    }
}
