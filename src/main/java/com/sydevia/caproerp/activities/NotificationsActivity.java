/*
 * Lists stored notifications from the local database, newest first by posted_time, and shows an
 * error layout instead when there are none. The adapter is given _handler, and a message whose
 * what equals 1 and carries a NotificationModel deletes that row by id and reloads the whole list
 * from the database.
 */
package com.sydevia.caproerp.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.adapters.NotificationListAdapter;
import com.sydevia.caproerp.database.DatabaseHandler;
import com.sydevia.caproerp.models.NotificationModel;
import com.sydevia.caproerp.utils.AppLogger;

import java.util.List;

public class NotificationsActivity extends SuperActivity {

    private RecyclerView recyclerView;
    private NotificationListAdapter notificationListAdapter;
    private View liErrorLayout;
    private String localLang = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        initViews();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recycler_view);
        liErrorLayout = findViewById(R.id.li_error_layout);
        // The adapter starts with no data, and refreshList fills it right after.
        notificationListAdapter = new NotificationListAdapter(this, null, _handler);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(notificationListAdapter);

        refreshList();
    }

    private void refreshList() {
        List<NotificationModel> notificationModelList = DatabaseHandler.getInstance(this).
                getAllDataInNotificationTableBy(" ORDER BY posted_time DESC");

        AppLogger.log("Notification List");

        // A null or empty result hides the list and shows the error layout; the adapter is not
        // updated, so it keeps its previous rows.
        if (notificationModelList != null && notificationModelList.size() > 0) {
            notificationListAdapter.updateData(notificationModelList);
            recyclerView.setVisibility(View.VISIBLE);
            liErrorLayout.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            liErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    // Deletes the notification sent by the adapter and reloads the list
    private final Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any other message code is ignored.
            if (msg.what == 1) {
                NotificationModel obj = (NotificationModel) msg.obj;
                DatabaseHandler.getInstance(NotificationsActivity.this).deleteDataInNotificationTableBy(obj.id);
                refreshList();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The language is reapplied on each resume, defaulting to en.
        localLang = prefGetString("LOCAL_LANGUAGE") != null ?
                prefGetString("LOCAL_LANGUAGE") : "en";
        changeLocalLanguage(localLang);
    }
}
