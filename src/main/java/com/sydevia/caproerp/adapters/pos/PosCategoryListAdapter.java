/*
 * Shows product categories as a RecyclerView of cards, highlights the one matching the selected
 * category, and reports taps through the Handler given at construction as a message with what=1
 * and the tapped ItemFilterModel as obj. updateData must run before any rows appear, because it
 * supplies the list and the selection and snapshots the list into _listFiltered. The Filter
 * searches that snapshot by category name and writes the matches back into _list. The snapshot
 * keeps the full set while _list holds what is on screen. updateSelectedData only moves the
 * highlight.
 */
package com.sydevia.caproerp.adapters.pos;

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
import androidx.recyclerview.widget.RecyclerView;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.models.ItemFilterModel;
import com.sydevia.caproerp.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class PosCategoryListAdapter extends RecyclerView.Adapter<PosCategoryListAdapter.ViewHolder> implements Filterable {
    private LayoutInflater inflater;
    private SuperActivity _activity;
    private List<ItemFilterModel> _list;
    /**
     * Full copy taken in updateData. Every filter pass searches this copy, so narrowing and then
     * widening the search can bring items back.
     */
    private List<ItemFilterModel> _listFiltered;
    private Handler _handler;
    private ItemFilterModel _selectedCategory;
    /**
     * Reread from preferences on every filter pass, so a changed setting applies to the next
     * search.
     */
    private boolean filterByFirstLetter = false;

    public PosCategoryListAdapter(SuperActivity activity, List<ItemFilterModel> list, Handler handler) {
        this._activity = activity;
        this._handler = handler;

        this.inflater = activity.getLayoutInflater();
    }

    /**
     * The list given here is kept by reference and later cleared and refilled by publishResults,
     * so the caller's list also ends up with the filtered contents.
     */
    public void updateData(List<ItemFilterModel> list, ItemFilterModel selectedCategory) {
        this._list = list;
        this._listFiltered = new ArrayList<>(list);
        this._selectedCategory = selectedCategory;

        notifyDataSetChanged();
    }

    public void updateSelectedData(ItemFilterModel selectedCategory) {
        this._selectedCategory = selectedCategory;

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PosCategoryListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_pos_category_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PosCategoryListAdapter.ViewHolder holder, int position) {
        final ItemFilterModel item = _list.get(position);

        holder.txtCategory.setText(item.itemFilterName);
        // _selectedCategory must be non-null, as it is dereferenced for every row. The row whose
        // itemFilterId equals it gets the grey gradient, and all others get the notification
        // gradient.
        if(item.itemFilterId == _selectedCategory.itemFilterId){
            holder.cvCategory.setBackground(_activity.getDrawable(R.drawable.background_grey_gradient));
        }else {
            holder.cvCategory.setBackground(_activity.getDrawable(R.drawable.background_notification_gradient));
        }

        // The tag carries the model to the click listener, which forwards it as the message
        // payload.
        holder.cvCategory.setTag(item);
        holder.cvCategory.setOnClickListener(_click);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtCategory;
        private ImageView ivImage;
        private CardView cvCategory;

        private ViewHolder(View itemView) {
            super(itemView);

            this.txtCategory = itemView.findViewById(R.id.txt_category);
            this.ivImage = itemView.findViewById(R.id.iv_image);
            cvCategory = itemView.findViewById(R.id.cv_category);
        }
    }

    private View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object obj = view.getTag();

            // Only a view with id cv_category sends a message; any other id is ignored.
            switch (view.getId()) {
                case R.id.cv_category:
                    sendMessageThroughHandler(1, obj);
                    break;
                default:
                    break;
            }
        }
    };

    private void sendMessageThroughHandler(int msgId, Object data) {
        Message msg = new Message();
        msg.what = msgId;
        msg.obj = data;
        _handler.sendMessage(msg);
    }

    @Override
    public int getItemCount() {
        // Returns 0 until updateData has supplied a list.
        return _list != null ? _list.size() : 0;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence keyword) {

                AppLogger.log("KEY >> " + keyword);
                filterByFirstLetter = _activity.prefGetBoolean("FILTER_BY_FIRST_LETTER_KEY_SHARED_PREFERENCE_KEY");
                List<ItemFilterModel> filteredList = new ArrayList<>();

                // A null or empty keyword restores the full snapshot, undoing any earlier
                // narrowing.
                if (keyword == null || keyword.length() == 0) {
                    filteredList.addAll(_listFiltered);
                } else {
                    // Example: keyword " Dri " becomes "dri". With first-letter mode on, "Drinks"
                    // matches but "Soft drinks" does not; with it off, both match.
                    String filterPattern = keyword.toString().toLowerCase().trim();
                    for (ItemFilterModel item : _listFiltered) {
                        if(filterByFirstLetter){
                            if (item.itemFilterName.toLowerCase().startsWith(filterPattern)) {
                                filteredList.add(item);
                            }
                        }else {
                            if (item.itemFilterName.toLowerCase().contains(filterPattern)) {
                                filteredList.add(item);
                            }
                        }
                    }
                }

                FilterResults results = new FilterResults();
                results.values = filteredList;
                AppLogger.log(filteredList.toString());
                return results;
            }

            @Override
            protected void publishResults(CharSequence key, FilterResults results) {
                // Runs on the UI thread. It clears and refills _list in place rather than
                // replacing it, so the caller's list object changes too, while _listFiltered stays
                // intact.
                _list.clear();
                _list.addAll((List) results.values);
                notifyDataSetChanged();
            }
        };
    }
}
