/*
 * Shows the dashboard's report options as cards with a title and an icon tinted white. While the
 * public isShimmer flag is true it reports six placeholder items and binds loading views only;
 * real options appear once the caller sets it false and refreshes. Tapping an option posts its
 * ReportModel to the supplied Handler as message 1.
 */
package com.sydevia.caproerp.adapters.activityOptions;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.models.ReportModel;

import java.util.List;

public class DashboardOptionsListAdapter extends RecyclerView.Adapter<DashboardOptionsListAdapter.ViewHolder> {
    /**
     * Read by getItemCount and binding; changing it does not notify the RecyclerView, so the
     * caller must refresh afterwards.
     */
    public boolean isShimmer = true;
    private int shimmerNumber = 6;
    private List<ReportModel> _list;
    private SuperActivity _activity;
    private Handler _handler;
    private LayoutInflater inflater;

    public DashboardOptionsListAdapter(SuperActivity activity, List<ReportModel> list, Handler handler) {
        _activity = activity;
        _handler = handler;
        // Kept by reference; updateData replaces the reference and redraws all rows.
        _list = list;
        inflater = activity.getLayoutInflater();
    }

    public void updateData(List<ReportModel> viewModels) {
        this._list = viewModels;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_dashboard_options_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Placeholder mode hides the icon area, shows its shimmer placeholder instead and never
        // reads the list.
        if (isShimmer) {
            holder.shimmerFrameLayout.startShimmer();
            // display default or loading item
            holder.rlImage.setVisibility(View.GONE);
            holder.rlImageShimmer.setVisibility(View.VISIBLE);
        } else {
            holder.shimmerFrameLayout.stopShimmer();
            holder.shimmerFrameLayout.setShimmer(null);
            holder.rlImage.setVisibility(View.VISIBLE);
            holder.rlImageShimmer.setVisibility(View.GONE);
            holder.txtTitle.setBackground(null);

            ReportModel model = _list.get(position);
            holder.txtTitle.setText(model.title);

            // The model's drawable is set, read back, wrapped and tinted white, then set again so
            // the tinted drawable is the one displayed.
            holder.ivImage.setBackground(model.image);

            Drawable img = holder.ivImage.getBackground();
            img = DrawableCompat.wrap(img);
            int newColor = _activity.getResources().getColor(R.color.colorWhite);
            DrawableCompat.setTint(img, newColor);
            holder.ivImage.setBackground(img);

            // The tag carries the model to the shared click listener.
            holder.liOptions.setTag(model);
            holder.liOptions.setOnClickListener(_click);
        }

    }

    /**
     * Shared by every row; only the li_options view sends message 1 with the tagged ReportModel.
     */
    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object o = v.getTag();
            int id = v.getId();
            if (id == R.id.li_options) {
                sendMessageThroughHandler(1, o);
            }
        }
    };

    /**
     * Sends message 2 with the tag when a view with id cv_product is long-pressed; returning false
     * leaves the press unconsumed.
     */
    private View.OnLongClickListener _longClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            Object o = v.getTag();
            int id = v.getId();
            if (id == R.id.cv_product) {
                sendMessageThroughHandler(2, o);
            }
            return false;
        }
    };

    private void sendMessageThroughHandler(int what, Object value) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = value;
        _handler.sendMessage(msg);
    }


    @Override
    public int getItemCount() {
        // Placeholder count while loading, otherwise the list size.
        return (isShimmer) ? shimmerNumber : _list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ShimmerFrameLayout shimmerFrameLayout;
        private TextView txtTitle;
        private ImageView ivImage;
        private View liOptions;
        private View rlImage, rlImageShimmer;

        private ViewHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_image);
            txtTitle = itemView.findViewById(R.id.txt_title);
            liOptions = itemView.findViewById(R.id.li_options);
            rlImage = itemView.findViewById(R.id.rl_image);
            rlImageShimmer = itemView.findViewById(R.id.rl_image_shimmer);
            shimmerFrameLayout = itemView.findViewById(R.id.shimmerFrameLayout);
        }
    }
}
