/*
 * Shows notification cards in a RecyclerView list, each with a title, an expandable body, a
 * formatted posting time and an optional image. The list comes in through the constructor and is
 * replaced through updateData, which redraws every row. Tapping a card's delete icon does no work
 * in the adapter itself. It posts a Message with what 1 and the bound NotificationModel as obj to
 * the caller's Handler, which decides what happens.
 */
package com.sydevia.caproerp.adapters;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.models.NotificationModel;
import com.sydevia.caproerp.utils.AppDateUtils;
import com.sydevia.caproerp.utils.ExpandableTextView;

import java.util.List;

public class NotificationListAdapter extends RecyclerView.Adapter<NotificationListAdapter.ViewHolder> {

    private SuperActivity _activity;
    private Handler _handler;
    private List<NotificationModel> _list;
    private LayoutInflater inflater;

    public NotificationListAdapter(SuperActivity activity, List<NotificationModel> list, Handler handler) {
        _activity = activity;
        _handler = handler;
        _list = list;
        inflater = _activity.getLayoutInflater();
    }

    /**
     * Swaps in the new list reference and calls notifyDataSetChanged, so all visible rows rebind;
     * a null list shows zero rows because getItemCount returns 0 for it.
     */
    public void updateData(List<NotificationModel> list) {
        _list = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = (LayoutInflater.from(parent.getContext()).inflate(R.layout.view_notification_list_card, parent, false));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        NotificationModel notificationObj = _list.get(position);

        holder.txtTitle.setText(notificationObj.title);
        holder.txtBody.setText(notificationObj.body);
        holder.txtBody.initViews();
        // A missing time is replaced with a fixed default and written back into the model, so the
        // conversion below always receives a string in the expected input pattern.
        if (notificationObj.postedTime == null)
            notificationObj.postedTime = "1971-01-01 00:01:00";
        // Converts from the 24-hour input pattern to a 12-hour display with an AM/PM marker; for
        // example, hour 13 becomes 01 PM.
        holder.txtTime.setText(AppDateUtils.getInstance().
                convertDateToOtherFormat(notificationObj.postedTime, "yyyy-MM-dd HH:mm:ss", "hh:mm a, dd MMM yyyy"));

        // A null or empty URL hides the image view; visibility is set in both branches because a
        // recycled holder may still carry the state from an earlier row.
        if (notificationObj.imageUrl!=null && notificationObj.imageUrl.length()>0) {
            holder.ivImage.setVisibility(View.VISIBLE);
            Glide.with(_activity).load(notificationObj.imageUrl).into(holder.ivImage);
        }else {
            holder.ivImage.setVisibility(View.GONE);
        }
        // The tag is refreshed on every bind, so a recycled delete icon reports the notification
        // it now shows, not the one it was first bound to.
        holder.ivDelete.setTag(notificationObj);
    }

    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object obj = v.getTag();
            if (v.getId() == R.id.iv_delete) {
                sendMessageThroughHandler(1, obj);
            }
        }
    };

    /**
     * The Handler receives what = msgCode and obj = the tapped model.
     */
    private void sendMessageThroughHandler(int msgCode, Object obj) {
        Message msg = new Message();
        msg.what = msgCode;
        msg.obj = obj;
        _handler.sendMessage(msg);
    }

    @Override
    public int getItemCount() {
        return _list != null ? _list.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView txtTitle;
        private ExpandableTextView txtBody;
        private TextView txtTime;
        private ImageView ivImage;
        private ImageView ivDelete;

        private ViewHolder(View itemView) {
            super(itemView);
            txtTitle = (TextView) itemView.findViewById(R.id.txt_title);
            txtBody = (ExpandableTextView) itemView.findViewById(R.id.txt_body);

            txtTime = (TextView) itemView.findViewById(R.id.txt_time);
            ivImage = (ImageView) itemView.findViewById(R.id.iv_image);
            ivDelete = (ImageView) itemView.findViewById(R.id.iv_delete);

            // Without a Handler no delete listener is attached, so taps on the icon are ignored.
            if (_handler == null) {
                return;
            }else {
                ivDelete.setOnClickListener(_click);
            }
        }

    }
}
