/*
 * Feeds a RecyclerView of report entries (ReportModel), each showing a title, a subtitle and an
 * image tinted with colorPrimary. Tapping a card sends Message code 1 with that row's model to the
 * caller's Handler. Searching matches titles by prefix against the _listFiltered copy and rewrites
 * _list in place, so the caller's list object changes with the query.
 */
package com.sydevia.caproerp.adapters;

import android.graphics.drawable.Drawable;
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
import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.models.ReportModel;
import com.sydevia.caproerp.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class ReportsAdapter extends RecyclerView.Adapter<ReportsAdapter.ViewHolder> implements Filterable {

    private SuperActivity _activity;
    private Handler _handler;
    private LayoutInflater inflater;
    private List<ReportModel> _list, _listFiltered;

    /**
     * list must not be null, because the search copy is built from it. _list holds the caller's
     * list object itself rather than a copy.
     */
    public ReportsAdapter(SuperActivity activity, List<ReportModel> list, Handler handler) {
        this._activity = activity;
        this._handler = handler;
        this._list = list;
        this._listFiltered = new ArrayList<>(list);
        this.inflater = activity.getLayoutInflater();
    }

    /**
     * Swaps _list and refreshes the _listFiltered search copy from the new data.
     */
    public void updateData(List<ReportModel> list) {
        _list = list;
        _listFiltered = new ArrayList<>(list);
        notifyDataSetChanged();
    }

    /**
     * Every tap sends code 1, with the model taken from the tag set in onBindViewHolder.
     */
    private final View.OnClickListener _click = new View.OnClickListener() {
        public void onClick(View v) {
            Object model = v.getTag();
            sendMessageThroughHandler(1, model);
        }
    };

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_reports_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(listItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ReportModel model = _list.get(position);
        holder.txtReportTitle.setText(model.title);
        holder.txtReportSubtitle.setText(model.subtitle);
        // The model's drawable becomes the background first, then is wrapped, tinted with
        // colorPrimary and set again, so every report icon shows in the primary colour whatever
        // its own colours are.
        holder.ivReportLogo.setBackground(model.image);

        Drawable drawable = DrawableCompat.wrap(holder.ivReportLogo.getBackground());
        DrawableCompat.setTint(drawable, _activity.getResources().getColor(R.color.colorPrimary));
        holder.ivReportLogo.setBackground(drawable);

        // The card's tag carries the model that _click forwards to the Handler.
        holder.cvReport.setTag(model);
        holder.cvReport.setOnClickListener(_click);

    }

    /**
     * Method which send the message to a designated handler from adapter class
     */
    private void sendMessageThroughHandler(int action, Object model) {
        Message msg = new Message();
        msg.what = action;
        msg.obj = model;
        _handler.sendMessage(msg);
    }

    @Override
    public int getItemCount() {
        // Equal to _list.size(), since a size is never negative.
        return _list.size() > 0 ? _list.size() : 0;
    }

    /**
     * Returning the Filter object for searching the values by key and filtering the list according to it
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                AppLogger.log("KEY >> " + charSequence);
                List<ReportModel> filteredList = new ArrayList<>();
                if (charSequence == null || charSequence.length() == 0) {
                    filteredList.addAll(_listFiltered);
                } else {
                    // A query of only spaces trims to "" and so keeps every report.
                    String filterPattern = charSequence.toString().toLowerCase().trim();
                    for (ReportModel item : _listFiltered) {
                        // Only the title is searched, as a case-insensitive prefix: "sal" matches
                        // "Sales Report", but "report" does not.
                        if (item.title.toLowerCase().startsWith(filterPattern)) {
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
                // Clears and refills _list in place. Because the full copy stays in _listFiltered,
                // an empty query restores every report.
                _list.clear();
                _list.addAll((List<ReportModel>) filterResults.values);
                notifyDataSetChanged();
            }
        };
    }

    /*ViewHolder Class holds the views of one row of the recycler view*/
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtReportTitle, txtReportSubtitle;
        private ImageView ivReportLogo;
        private CardView cvReport;

        private ViewHolder(View itemView) {
            super(itemView);
            txtReportTitle = (TextView) itemView.findViewById(R.id.txt_report_title);
            txtReportSubtitle = (TextView) itemView.findViewById(R.id.txt_report_subtitle);
            ivReportLogo = (ImageView) itemView.findViewById(R.id.iv_report_logo);
            cvReport = itemView.findViewById(R.id.cv_report);
        }
    }
}
