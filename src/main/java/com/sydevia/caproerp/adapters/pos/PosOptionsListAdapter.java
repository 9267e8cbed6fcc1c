/*
 * Fills a ListView-style list of options, each row showing a ReportModel's title and image. When a
 * row's card is clicked, it sends a Handler message with what=1 and the tapped ReportModel as obj.
 */
package com.sydevia.caproerp.adapters.pos;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.models.ReportModel;

import java.util.List;

public class PosOptionsListAdapter extends ArrayAdapter<ReportModel> {
    private Context _context;
    private Handler _handler;

    public PosOptionsListAdapter(Context context, List<ReportModel> list, Handler handler) {
        // The resource id is 0 because getView inflates view_pos_options_list itself instead of
        // letting ArrayAdapter build the rows.
        super(context, 0 , list);
        this._context = context;
        this._handler = handler;
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A recycled row is reused and a new one is inflated only when none is passed in. Every
        // field below is set on each call, so data left on a recycled row is overwritten.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_pos_options_list, parent,false);
        }
        ReportModel item = getItem(position);

        View cvOptions = convertView.findViewById(R.id.cv_options);
        TextView txtTitle = convertView.findViewById(R.id.txt_title);
        ImageView ivImage = convertView.findViewById(R.id.iv_image);

        txtTitle.setText(item.title);
        ivImage.setBackground(item.image);

        // The tag carries the row's model to the shared click listener.
        cvOptions.setTag(item);
        cvOptions.setOnClickListener(_click);
        return convertView;
    }

    private View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object obj = view.getTag();
            sendMessageThroughHandler(1, obj);
        }
    };

    private void sendMessageThroughHandler(int msgId, Object data) {
        Message msg = new Message();
        msg.what = msgId;
        msg.obj = data;
        _handler.sendMessage(msg);
    }
}
