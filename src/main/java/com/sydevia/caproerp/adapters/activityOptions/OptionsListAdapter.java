/*
 * Feeds a list view with report options, each row showing a title and an icon tinted white, and
 * posts the tapped option's ReportModel to the supplied Handler as message 1. Rows come from
 * ArrayAdapter's own list through getItem.
 */
package com.sydevia.caproerp.adapters.activityOptions;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.models.ReportModel;

import java.util.List;

public class OptionsListAdapter extends ArrayAdapter<ReportModel> {

    private Handler _handler;
    private Context _context;

    public OptionsListAdapter(Context context, List<ReportModel> optionsList, Handler handler) {
        // Resource id 0 is passed because getView inflates its own layout and never relies on
        // ArrayAdapter's default row creation.
        super(context, 0, optionsList);
        _context = context;
        _handler = handler;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given and inflates only otherwise; every field is
        // rebound either way, so no old content remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_options_list, parent, false);
        }

        ReportModel optionModel = getItem(position);

        View cvOptions = convertView.findViewById(R.id.cv_options);
        TextView txtTitle = convertView.findViewById(R.id.txt_title);
        ImageView ivImage = convertView.findViewById(R.id.iv_image);

        txtTitle.setText(optionModel.title);

        ivImage.setBackground(optionModel.image);

        // Reads the drawable back, wraps and tints it white, and sets it again so the tinted one
        // is shown.
        Drawable img = ivImage.getBackground();
        img = DrawableCompat.wrap(img);
        int newColor = _context.getResources().getColor(R.color.colorWhite);
        DrawableCompat.setTint(img, newColor);
        ivImage.setBackground(img);

        cvOptions.setTag(optionModel);
        cvOptions.setOnClickListener(_click);

        return convertView;
    }

    /**
     * Attached only to cv_options, so it needs no id check; the tag holds the row's ReportModel.
     */
    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object o = v.getTag();
            sendMessageThroughHandler(1, o);
        }
    };

    private void sendMessageThroughHandler(int what, Object value) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = value;
        _handler.sendMessage(msg);
    }
}
