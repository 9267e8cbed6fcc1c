/*
 * onCreate inflates the layout and wires the toolbar and the three rows, which share one listener
 * that picks the screen to open by the clicked view's id. onResume reapplies the saved language
 * each time the screen comes back, falling back to English.
 */
package com.sydevia.caproerp.activities.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;

/**
 * Settings hub: its rows open content settings, export and contact us; the toolbar's back arrow
 * closes it.
 */
public class SettingsActivity extends SuperActivity {

    private String localLang = "";

    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);

        setContentView(R.layout.activity_settings);
        initView();
    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.rl_content_settings).setOnClickListener(_click);
        findViewById(R.id.rl_export).setOnClickListener(_click);
        findViewById(R.id.rl_contact_us).setOnClickListener(_click);
    }

    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A view whose id is not one of the three cases does nothing.
            switch (v.getId()) {
                case R.id.rl_content_settings:
                    startActivity(new Intent(SettingsActivity.this, ContentSettingsActivity.class));
                    break;
                case R.id.rl_export:
                    startActivity(new Intent(SettingsActivity.this, ExportActivity.class));
                    break;
                case R.id.rl_contact_us:
                    startActivity(new Intent(SettingsActivity.this, ContactUsActivity.class));
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Running in onResume rather than onCreate means a language saved while another screen was
        // on top is applied when this one returns; with no saved value "en" is used.
        localLang = (prefGetString("LOCAL_LANGUAGE") != null) ? prefGetString("LOCAL_LANGUAGE") : "en";
        changeLocalLanguage(localLang);
    }
}
