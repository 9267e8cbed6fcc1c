/*
 * Shows ItemFilterModel rows with an image, name, local name, status badge and swipe-revealed
 * edit, delete, block and active buttons. While isShimmer is true it draws shimmerNumber
 * placeholder rows that cannot be swiped; after that it binds from _list. The page string passed
 * in at construction decides which placeholder drawable the image load uses. updateData sets _list
 * and a full copy in _listFiltered, and the filter matches name prefixes against that copy and
 * writes the matches back into _list. Tapping an action button sends a Handler message whose code
 * identifies the button and whose object is the row's model, which binding stores as the button's
 * tag.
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

import com.bumptech.glide.Glide;
import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.models.ItemFilterModel;
import com.sydevia.caproerp.utils.AppLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ItemFilterListAdapter extends RecyclerView.Adapter<ItemFilterListAdapter.ViewHolder> implements Filterable {

    public boolean isShimmer = true;
    /**
     * Matched against fixed codes in onBindViewHolder to choose the placeholder image. Any other
     * value, including null, loads no image at all.
     */
    private String _page;
    private LayoutInflater inflater;
    private SuperActivity _activity;
    private Handler _handler;
    private List<ItemFilterModel> _list;
    private int shimmerNumber = 10;
    /**
     * Full copy taken in updateData. Searches always start from it, so a shorter query widens the
     * result again.
     */
    private List<ItemFilterModel> _listFiltered;

    public ItemFilterListAdapter(SuperActivity activity, List<ItemFilterModel> _list, Handler handler, String page) {
        this._activity = activity;
        this._handler = handler;
        this._list = _list;
        this._page = page;
        inflater = activity.getLayoutInflater();
    }

    /**
     * _list becomes the caller's list itself, which publishResults later clears and refills, while
     * _listFiltered gets its own ArrayList copy.
     */
    public void updateData(List<ItemFilterModel> listItems) {
        this._list = listItems;
        this._listFiltered = new ArrayList<>(listItems);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_item_filter_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Placeholder rows animate and have swiping locked, so the action buttons cannot be
        // revealed before real data is bound.
        if (isShimmer) {
            holder.shimmerFrameLayout.startShimmer();
            holder.mSwipeRevealLayout.setLockDrag(true);
        } else {
            // Stops the shimmer, drops it, and clears the row views' backgrounds; the placeholder
            // branch does not put these back on a recycled holder.
            holder.shimmerFrameLayout.stopShimmer();
            holder.shimmerFrameLayout.setShimmer(null);
            holder.mSwipeRevealLayout.setLockDrag(false);
            holder.ivItemFilterImage.setBackground(null);
            holder.txtItemFilterName.setBackground(null);
            holder.txtItemFilterNameLocal.setBackground(null);
            holder.txtStatus.setBackground(null);

            // Closed on every bind so that a recycled holder left swiped open by an earlier row
            // starts out closed.
            holder.mSwipeRevealLayout.close(true);
            ItemFilterModel model = this._list.get(position);
            holder.txtItemFilterName.setText(model.itemFilterName);
            // Set as given even when empty, and the view's visibility is left as it is.
            holder.txtItemFilterNameLocal.setText(model.itemFilterNameLocal);
            // Every page loads the same imageUrl; only the placeholder drawable differs. When no
            // code matches, Glide is not called and a recycled holder keeps the previous row's
            // image.
            if ("PCATLT".equals(_page)) {
                Glide.with(_activity)
                        .load(model.itemFilterImage)
                        .placeholder(_activity.getResources().getDrawable(R.drawable.img_category))
                        .into(holder.ivItemFilterImage);
            } else if ("PBRALT".equals(_page)) {
                Glide.with(_activity)
                        .load(model.itemFilterImage)
                        .placeholder(_activity.getResources().getDrawable(R.drawable.img_brand))
                        .into(holder.ivItemFilterImage);
            } else if ("PUNTLT".equals(_page)) {
                Glide.with(_activity)
                        .load(model.itemFilterImage)
                        .placeholder(_activity.getResources().getDrawable(R.drawable.img_unit))
                        .into(holder.ivItemFilterImage);
            } else if ("PATYPE".equals(_page)) {
                Glide.with(_activity)
                        .load(model.itemFilterImage)
                        .placeholder(_activity.getResources().getDrawable(R.drawable.img_party_types))
                        .into(holder.ivItemFilterImage);
            } else if ("ECTYPE".equals(_page)) {
                Glide.with(_activity)
                        .load(model.itemFilterImage)
                        .placeholder(_activity.getResources().getDrawable(R.drawable.img_expense_category))
                        .into(holder.ivItemFilterImage);
            }

            // Status id: 1 active, 2 blocked
            switch ((int) model.itemFilterStatusId) {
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

            // The listener and tags are set again on each bind, so each button's tag always holds
            // the model now at this position. _click reads that tag and forwards it as the message
            // object.
            holder.ivEdit.setOnClickListener(_click);
            holder.ivEdit.setTag(model);

            holder.ivDelete.setOnClickListener(_click);
            holder.ivDelete.setTag(model);

            holder.ivBlock.setOnClickListener(_click);
            holder.ivBlock.setTag(model);

            holder.ivActive.setOnClickListener(_click);
            holder.ivActive.setTag(model);

        }
    }

    /**
     * Wraps the action code and the tagged model in a new Message and queues it on the handler
     * supplied by the owning screen.
     */
    private void sendMessageThroughHandler(int type, Object object) {
        Message msg = new Message();
        msg.what = type;
        msg.obj = object;
        _handler.sendMessage(msg);
    }

    @Override
    public int getItemCount() {
        // Placeholder count while shimmering, otherwise the current size of _list, which shrinks
        // after a search.
        return (isShimmer) ? shimmerNumber : _list.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                AppLogger.log("KEY >> " + constraint);
                List<ItemFilterModel> filteredList = new ArrayList<>();
                // A blank-only constraint trims to an empty pattern, which startsWith accepts for
                // every name, so all items come back.
                if (constraint == null || constraint.length() == 0) {
                    filteredList.addAll(_listFiltered);
                } else {
                    String filterPattern = constraint.toString().toLowerCase().trim();
                    for (ItemFilterModel item : _listFiltered) {
                        // Only the start of the name is compared, after lower-casing both sides.
                        // The pattern "ca" keeps "Cables" but drops "Blue Cap", and the local name
                        // is never searched.
                        if (item.itemFilterName.toLowerCase().startsWith(filterPattern)) {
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
            protected void publishResults(CharSequence charSequence, final FilterResults filterResults) {
                // A null _list or null result leaves the rows as they are.
                if (_list == null || filterResults.values == null) return;
                // Rewrites _list in place from the filtered copy, so rows bound afterwards index
                // the matches.
                _list.clear();
                _list.addAll((Collection<? extends ItemFilterModel>) filterResults.values);
                notifyDataSetChanged();
            }
        };
    }

    // Handler message codes: 1 edit, 2 delete, 3 block, 4 active
    private final View.OnClickListener _click = new View.OnClickListener() {
        // One listener serves all four buttons. The view id picks the message code and the tag
        // supplies the model; a click from any other id sends nothing.
        public void onClick(View view) {
            Object object = view.getTag();
            if (view.getId() == R.id.iv_edit) {
                sendMessageThroughHandler(1, object);
            } else if (view.getId() == R.id.iv_delete) {
                sendMessageThroughHandler(2, object);
            } else if (view.getId() == R.id.iv_block) {
                sendMessageThroughHandler(3, object);
            } else if (view.getId() == R.id.iv_active) {
                sendMessageThroughHandler(4, object);
            }
        }
    };

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtItemFilterName, txtItemFilterNameLocal, txtStatus;
        private ImageView ivItemFilterImage, ivEdit, ivDelete, ivBlock, ivActive;
        private View flEdit, flDelete, flBlock, flActive, cvItemFilterCard;
        private ShimmerFrameLayout shimmerFrameLayout;
        private SwipeRevealLayout mSwipeRevealLayout;

        /**
         * Caches the row's views, including the swipe layout and the four action buttons whose
         * clicks are wired during binding.
         */
        private ViewHolder(View itemView) {
            super(itemView);
            txtItemFilterName = (TextView) itemView.findViewById(R.id.txt_item_filter_name);
            txtItemFilterNameLocal = (TextView) itemView.findViewById(R.id.txt_item_filter_name_local);
            txtStatus = (TextView) itemView.findViewById(R.id.txt_status);
            ivItemFilterImage = (ImageView) itemView.findViewById(R.id.iv_item_filter_img);

            ivEdit = (ImageView) itemView.findViewById(R.id.iv_edit);
            ivDelete = (ImageView) itemView.findViewById(R.id.iv_delete);
            ivBlock = (ImageView) itemView.findViewById(R.id.iv_block);
            ivActive = (ImageView) itemView.findViewById(R.id.iv_active);
            flEdit = itemView.findViewById(R.id.fl_edit);
            flDelete = itemView.findViewById(R.id.fl_delete);
            flBlock = itemView.findViewById(R.id.fl_block);
            flActive = itemView.findViewById(R.id.fl_active);

            cvItemFilterCard = itemView.findViewById(R.id.cv_item_filter_list);
            mSwipeRevealLayout = (SwipeRevealLayout) itemView.findViewById(R.id.swipe_reveal_layout);

            shimmerFrameLayout = (ShimmerFrameLayout) itemView.findViewById(R.id.shimmerFrameLayout);
        }
    }


}
