/*
 * Shows the POS home screen: a header with the employee and branch names read from shared
 * preferences, and a grid of four option tiles built as ReportModel objects with ids 1 to 4. Tile
 * clicks come back from PosOptionsListAdapter as Message objects on _handler, and the tile's id
 * decides which POS screen is started. onResume reapplies the stored locale each time the screen
 * returns to the foreground.
 */
package com.sydevia.caproerp.activities.pos;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.adapters.pos.PosOptionsListAdapter;
import com.sydevia.caproerp.models.ReportModel;
import com.sydevia.caproerp.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class PosDashboardActivity extends SuperActivity {

    private GridView gvOptionsList;
    private PosOptionsListAdapter posOptionsListAdapter;
    private TextView txtUsername, txtBranchName;
    private EditText etSearch;
    private String localLang = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_dashboard);
        initView();
    }

    public void initView(){

        txtUsername = findViewById(R.id.txt_username);
        txtBranchName = findViewById(R.id.txt_branch_name);
        txtUsername.setText(getValuesFromSharedPref("employee_name"));
        txtBranchName.setText(getValuesFromSharedPref("branch_name"));

        gvOptionsList = (GridView) findViewById(R.id.gv_options_list);

        // The ids set below are the values the handler switches on, so changing an id here means
        // changing the matching case as well.
        List<ReportModel> parentReports = new ArrayList<>();
        ReportModel modelSales = new ReportModel();
        ReportModel modelProducts = new ReportModel();
        ReportModel modelReports = new ReportModel();
        ReportModel modelSettings = new ReportModel();
        modelSales.id = 1;
        modelSales.title = getString(R.string.sales_text);
        modelSales.image = getResources().getDrawable(R.drawable.img_sales);
        modelProducts.id = 2;
        modelProducts.title = getString(R.string.products_text);
        modelProducts.image = getResources().getDrawable(R.drawable.img_products);
        modelReports.id = 3;
        modelReports.title = getString(R.string.reports_text);
        modelReports.image = getResources().getDrawable(R.drawable.img_reports);
        modelSettings.id = 4;
        modelSettings.title = getString(R.string.settings_text);
        modelSettings.image = getResources().getDrawable(R.drawable.img_settings);

        parentReports.add(modelSales);
        parentReports.add(modelProducts);
        parentReports.add(modelReports);
        parentReports.add(modelSettings);
        // The adapter gets _handler instead of a click listener, so clicks reach this activity
        // only through handleMessage.
        posOptionsListAdapter = new PosOptionsListAdapter(this, parentReports, _handler);
        gvOptionsList.setAdapter(posOptionsListAdapter);
    }

    /**
     * A field initializer runs when the activity is constructed, before onCreate calls initView,
     * so the handler already exists when it is passed to the adapter.
     */
    private final Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AppLogger.log("CLICKED >>>> " + msg.what);
            // Messages whose obj is not a ReportModel are only logged.
            if(msg.obj instanceof ReportModel) {
                ReportModel reportModel = (ReportModel) msg.obj;
                // Only what == 1 leads to navigation; for example what 1 with a model of id 3
                // starts PosSalesReportActivity, while any other what value or an id outside 1 to 4
                // does nothing.
                if(msg.what == 1) {
                    switch (reportModel.id) {
                        case 1:
                            Intent salesIntent = new Intent(PosDashboardActivity.this, PosSalesActivity.class);
                            startActivity(salesIntent);
                            break;

                        case 2:
                            Intent productsIntent = new Intent(PosDashboardActivity.this, PosProductsActivity.class);
                            startActivity(productsIntent);
                            break;

                        case 3:
                            Intent reportsIntent = new Intent(PosDashboardActivity.this, PosSalesReportActivity.class);
                            startActivity(reportsIntent);
                            break;

                        case 4:
                            Intent branchesIntent = new Intent(PosDashboardActivity.this, PosSettingsActivity.class);
                            startActivity(branchesIntent);
                            break;

                    }
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Only a null preference falls back to "en"; an empty stored value is passed to
        // changeLocalLanguage as it is.
        localLang = (prefGetString("LOCAL_LANGUAGE") != null) ? prefGetString("LOCAL_LANGUAGE") : "en";
        changeLocalLanguage(localLang);
    }
}
