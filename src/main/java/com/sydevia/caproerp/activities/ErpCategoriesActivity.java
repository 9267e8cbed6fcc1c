/*
 * Shows the main ERP menu as a grid of icon tiles. initView builds ReportModel tiles, each with a
 * numeric id, a title and an icon, and adds a chosen subset to OptionsListAdapter in display
 * order. It also passes _handler so that tile taps return as Messages. _handler opens a screen
 * based on the tapped tile's id, so grid position and routing are independent of each other. The
 * stored user type is read in onCreate before initView and decides whether the employee tile
 * appears. The language preference is applied again on each resume.
 */
package com.sydevia.caproerp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.capital.CapitalTransactionListActivity;
import com.sydevia.caproerp.activities.employee.EmployeeActivity;
import com.sydevia.caproerp.activities.expense.ExpenseCategoryWiseActivity;
import com.sydevia.caproerp.activities.party.PartiesActivity;
import com.sydevia.caproerp.activities.party.PartyTypeActivity;
import com.sydevia.caproerp.activities.payment.PaymentActivity;
import com.sydevia.caproerp.activities.products.ProductBrandActivity;
import com.sydevia.caproerp.activities.products.ProductCategoryActivity;
import com.sydevia.caproerp.activities.products.ProductUnitTypeActivity;
import com.sydevia.caproerp.activities.products.ProductsActivity;
import com.sydevia.caproerp.activities.settings.SettingsActivity;
import com.sydevia.caproerp.adapters.activityOptions.OptionsListAdapter;
import com.sydevia.caproerp.models.ReportModel;
import com.sydevia.caproerp.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class ErpCategoriesActivity extends SuperActivity {

    private GridView gvOptionsList;
    private OptionsListAdapter optionsListAdapter;
    private View rlSettings, rlPartyTypes;
    /**
     * Language code applied in onResume; it is "en" when no preference is stored.
     */
    private String localLang = "";

    /**
     * Raw user type from shared preferences. initView parses it as an integer, so a missing or
     * non-numeric value throws NumberFormatException as the screen opens.
     */
    private String userType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_categories);
        // Has to be read before initView, which uses it to decide the employee tile.
        userType = getValuesFromSharedPref("user_type");
        initView();
    }

    public void initView() {
        gvOptionsList = (GridView) findViewById(R.id.gv_options_list);

        // Each tile's id is the key _handler switches on. The ids run from 1 to 20, and variable
        // suffixes sit one below them: reportModel has id 1 and reportModelN has id N+1, so
        // reportModel6 is id 7, the employee tile. Titles are resolved once here, from the
        // resources in effect during onCreate.
        List<ReportModel> reportModelList = new ArrayList<>();
        ReportModel reportModel = new ReportModel();
        reportModel.id = 1;
        reportModel.title = getString(R.string.purchase_text);
        reportModel.image = getResources().getDrawable(R.drawable.ic_purchase);

        ReportModel reportModel1 = new ReportModel();
        reportModel1.id = 2;
        reportModel1.title = getString(R.string.sales_text);
        reportModel1.image = getResources().getDrawable(R.drawable.ic_sales);

        ReportModel reportModel2 = new ReportModel();
        reportModel2.id = 3;
        reportModel2.title = getString(R.string.reports_text);
        reportModel2.image = getResources().getDrawable(R.drawable.ic_reports);

        ReportModel reportModel3 = new ReportModel();
        reportModel3.id = 4;
        reportModel3.title = getString(R.string.parties_text);
        reportModel3.image = getResources().getDrawable(R.drawable.ic_parties);

        ReportModel reportModel4 = new ReportModel();
        reportModel4.id = 5;
        reportModel4.title = getString(R.string.products_text);
        reportModel4.image = getResources().getDrawable(R.drawable.ic_products);

        ReportModel reportModel5 = new ReportModel();
        reportModel5.id = 6;
        reportModel5.title = getString(R.string.payment_text);
        reportModel5.image = getResources().getDrawable(R.drawable.ic_payment);

        ReportModel reportModel6 = new ReportModel();
        reportModel6.id = 7;
        reportModel6.title = getString(R.string.employee_text);
        reportModel6.image = getResources().getDrawable(R.drawable.ic_employee);

        ReportModel reportModel7 = new ReportModel();
        reportModel7.id = 8;
        reportModel7.title = getString(R.string.branches_text);
        reportModel7.image = getResources().getDrawable(R.drawable.ic_branch);

        ReportModel reportModel8 = new ReportModel();
        reportModel8.id = 9;
        reportModel8.title = getString(R.string.bookmark_text);
        reportModel8.image = getResources().getDrawable(R.drawable.ic_bookmark);

        ReportModel reportModel9 = new ReportModel();
        reportModel9.id = 10;
        reportModel9.title = getString(R.string.notifications);
        reportModel9.image = getResources().getDrawable(R.drawable.ic_notifications);

        ReportModel reportModel10 = new ReportModel();
        reportModel10.id = 11;
        reportModel10.title = getString(R.string.scan_text);
        reportModel10.image = getResources().getDrawable(R.drawable.ic_scan);

        ReportModel reportModel11 = new ReportModel();
        reportModel11.id = 12;
        reportModel11.title = getString(R.string.attendance_text);
        reportModel11.image = getResources().getDrawable(R.drawable.ic_attendance);

        ReportModel reportModel12 = new ReportModel();
        reportModel12.id = 13;
        reportModel12.title = getString(R.string.category_text);
        reportModel12.image = getResources().getDrawable(R.drawable.ic_category);

        ReportModel reportModel13 = new ReportModel();
        reportModel13.id = 14;
        reportModel13.title = getString(R.string.brands_text);
        reportModel13.image = getResources().getDrawable(R.drawable.ic_brand);

        ReportModel reportModel14 = new ReportModel();
        reportModel14.id = 15;
        reportModel14.title = getString(R.string.unit_types_text);
        reportModel14.image = getResources().getDrawable(R.drawable.ic_unit);

        ReportModel reportModel15 = new ReportModel();
        reportModel15.id = 16;
        reportModel15.title = getString(R.string.party_type_text);
        reportModel15.image = getResources().getDrawable(R.drawable.ic_party_types);

        ReportModel reportModel16 = new ReportModel();
        reportModel16.id = 17;
        reportModel16.title = getString(R.string.settings_text);
        reportModel16.image = getResources().getDrawable(R.drawable.ic_settings);

        ReportModel reportModel17 = new ReportModel();
        reportModel17.id = 18;
        reportModel17.title = getString(R.string.stock_out_text);
        reportModel17.image = getResources().getDrawable(R.drawable.ic_stock_out);

        ReportModel reportModel18 = new ReportModel();
        reportModel18.id = 19;
        reportModel18.title = getString(R.string.expense_text);
        reportModel18.image = getResources().getDrawable(R.drawable.ic_expense);

        ReportModel reportModel19 = new ReportModel();
        reportModel19.id = 20;
        reportModel19.title = getString(R.string.capital_text);
        reportModel19.image = getResources().getDrawable(R.drawable.ic_capital);


        // Insertion order sets grid order. Ids 8, 11, 12 and 18 are built but never added, so
        // those tiles do not appear. User types 1 and 2 get 16 tiles: purchase, sales, reports,
        // parties, products, payment, employee, notifications, expense, capital, category, brands,
        // unit types, party type, bookmark and settings. Every other user type gets the same 15
        // without employee.
        reportModelList.add(reportModel);
        reportModelList.add(reportModel1);
        reportModelList.add(reportModel2);
        reportModelList.add(reportModel3);
        reportModelList.add(reportModel4);
        reportModelList.add(reportModel5);


        // Only user types 1 and 2 get the employee tile. For example, a stored "3" skips it, and
        // notifications follows payment directly.
        if (Integer.parseInt(userType) == 1 ||
                Integer.parseInt(userType) == 2)
            reportModelList.add(reportModel6);

        reportModelList.add(reportModel9);


        reportModelList.add(reportModel18);
        reportModelList.add(reportModel19);
        reportModelList.add(reportModel12);
        reportModelList.add(reportModel13);
        reportModelList.add(reportModel14);
        reportModelList.add(reportModel15);

        reportModelList.add(reportModel8);
        reportModelList.add(reportModel16);

        // _handler is passed so that tile events reach this activity. It acts only on what 1 with
        // a ReportModel as obj.
        optionsListAdapter = new OptionsListAdapter(ErpCategoriesActivity.this, reportModelList, _handler);
        gvOptionsList.setAdapter(optionsListAdapter);
    }

    /**
     * Routes a tile tap to its screen by the tile's id. Each id opens one activity with a plain
     * startActivity, with no extras and no result expected. Ids 8, 11 and 12 have no case and open
     * nothing.
     */
    private final Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AppLogger.log("CLICKED >>>> " + msg.what);
            if (msg.obj instanceof ReportModel) {
                ReportModel reportModel = (ReportModel) msg.obj;
                if (msg.what == 1) {
                    // These ids must match the ones set in initView. Renumbering a tile without
                    // updating its case sends taps to the wrong screen or to none.
                    switch (reportModel.id) {
                        case 1:
                            startActivity(new Intent(ErpCategoriesActivity.this, PurchaseActivity.class));
                            break;

                        case 2:
                            startActivity(new Intent(ErpCategoriesActivity.this, SalesActivity.class));
                            break;

                        case 3:
                            startActivity(new Intent(ErpCategoriesActivity.this, ReportsActivity.class));
                            break;

                        case 4:
                            startActivity(new Intent(ErpCategoriesActivity.this, PartiesActivity.class));
                            break;

                        case 5:
                            startActivity(new Intent(ErpCategoriesActivity.this, ProductsActivity.class));
                            break;

                        case 6:
                            startActivity(new Intent(ErpCategoriesActivity.this, PaymentActivity.class));
                            break;
                        // Reachable only when the employee tile was added for user types 1 and 2.
                        case 7:
                            startActivity(new Intent(ErpCategoriesActivity.this, EmployeeActivity.class));
                            break;
                        case 9:
                            startActivity(new Intent(ErpCategoriesActivity.this, BookmarksActivity.class));
                            break;
                        case 10:
                            startActivity(new Intent(ErpCategoriesActivity.this, NotificationsActivity.class));
                            break;

                        case 13:
                            startActivity(new Intent(ErpCategoriesActivity.this, ProductCategoryActivity.class));
                            break;
                        case 14:
                            startActivity(new Intent(ErpCategoriesActivity.this, ProductBrandActivity.class));
                            break;
                        case 15:
                            startActivity(new Intent(ErpCategoriesActivity.this, ProductUnitTypeActivity.class));
                            break;
                        case 16:
                            startActivity(new Intent(ErpCategoriesActivity.this, PartyTypeActivity.class));
                            break;
                        case 17:
                            startActivity(new Intent(ErpCategoriesActivity.this, SettingsActivity.class));
                            break;

                        case 18:
                            startActivity(new Intent(ErpCategoriesActivity.this, StockOutActivity.class));
                            break;
                        case 19:
                            startActivity(new Intent(ErpCategoriesActivity.this, ExpenseCategoryWiseActivity.class));
                            break;
                        case 20:
                            startActivity(new Intent(ErpCategoriesActivity.this, CapitalTransactionListActivity.class));
                            break;
                    }
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the saved language, defaulting to "en", and applies it on every resume. Tile
        // titles were fixed in initView and are not rebuilt here.
        localLang = prefGetString("LOCAL_LANGUAGE") != null ? prefGetString("LOCAL_LANGUAGE") : "en";
        changeLocalLanguage(localLang);
    }
}
