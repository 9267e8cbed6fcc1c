/*
 * Runs a point-of-sale screen that shows products in a two-column grid, builds a cart from taps on
 * that grid, and records the cart as a sale or a purchase. Product, party, payment-method and
 * invoice-number data come from the local database when offline billing is on and all four tables
 * have rows. Otherwise they come from the server through GeneralService, whose replies land in
 * _callBack and are then cached locally. Every cart change ends in updateDataBasedOnCart, which
 * recomputes the totals panel. Continue opens a confirmation dialog whose result goes to
 * validateAndSubmit, and both submit paths end on the bill's details screen.
 */
package com.sydevia.caproerp.activities.petrolpump;

import android.app.Activity;
import com.sydevia.caproerp.cons.AppCons;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.MasterDetailsActivity;
import com.sydevia.caproerp.activities.NotificationsActivity;
import com.sydevia.caproerp.activities.ReportsActivity;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.activities.auth.SplashScreenActivity;
import com.sydevia.caproerp.activities.capital.CapitalTransactionListActivity;
import com.sydevia.caproerp.activities.expense.ExpenseCategoryWiseActivity;
import com.sydevia.caproerp.activities.party.PartiesActivity;
import com.sydevia.caproerp.activities.payment.PaymentActivity;
import com.sydevia.caproerp.activities.products.AddProductActivity;
import com.sydevia.caproerp.activities.products.ProductsActivity;
import com.sydevia.caproerp.activities.settings.ProfileActivity;
import com.sydevia.caproerp.activities.settings.SettingsActivity;
import com.sydevia.caproerp.activities.utils.BackgroundService;
import com.sydevia.caproerp.adapters.ProductGridListAdapter;
import com.sydevia.caproerp.bottomsheet.BottomSheetUpdatePrice;
import com.sydevia.caproerp.database.DatabaseHandler;
import com.sydevia.caproerp.dialogs.ActivityDialog;
import com.sydevia.caproerp.dialogs.ConfirmationDialog;
import com.sydevia.caproerp.interfaces.Callbackable;
import com.sydevia.caproerp.models.KeyValueModel;
import com.sydevia.caproerp.models.MasterModel;
import com.sydevia.caproerp.models.MultiUnitModel;
import com.sydevia.caproerp.models.PartyModel;
import com.sydevia.caproerp.models.PaymentMethodModel;
import com.sydevia.caproerp.models.ProductModel;
import com.sydevia.caproerp.services.GeneralService;
import com.sydevia.caproerp.services.base.CallBack;
import com.sydevia.caproerp.services.base.DataPorter;
import com.sydevia.caproerp.services.base.ReqRes;
import com.sydevia.caproerp.utils.AppDateUtils;
import com.sydevia.caproerp.utils.AppLogger;
import com.sydevia.caproerp.utils.AppUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for the language popup menu and for drawer items itself. The remaining clicks go through
 * the _click, _touch and _handler objects. pageCode and masterInfo, read from the launching
 * intent, decide whether a new bill is built or an existing one is edited. Cart totals live in the
 * inherited fields cartedItems, numberOfItems, totalAmount, taxAmount, costTotal and
 * discountAmount.
 */
public class DashboardPetrolPumpActivity extends SuperActivity implements
        PopupMenu.OnMenuItemClickListener,
        NavigationView.OnNavigationItemSelectedListener{

    private BottomSheetDialog bottomSheetDialog;
    private ArrayAdapter<KeyValueModel> activityTypeListAdapter;
    private ArrayAdapter<KeyValueModel> payMethodListAdapter;
    private Dialog mDialog;
    private ActionBarDrawerToggle toggle;

    private ImageView ivLanguage;
    private ImageView ivMenu;
    private ImageView ivNotifications;
    private ImageView ivToolbar;
    private TextView txtBranchName;
    private TextView txtUsername;
    private TextView txtBSBranchName;
    private TextView txtBsLocation;
    private TextView txtBShare;
    private TextView txtBChangePassword;
    private TextView txtBSettings;
    private TextView txtBLogout;
    private TextView txtDrawerBranchName;
    private TextView txtDrawerUsername;
    private TextView txtDrawerViewProfile;

    private TextView txtPriceDetailsLabel;
    private TextView txtNumberOfItemsLabel;
    private TextView txtPartyCurrentBalanceLabel;
    private TextView txtActivityTypeLabel;
    private TextView txtDateLabel;
    private TextView txtTimeLabel;
    private TextView txtNoteLabel;

    private TextView txtSubTotalLabel;
    private TextView txtTaxLabel;
    private TextView txtDiscountLabel;
    private TextView txtCollectedAmtLabel;
    private TextView txtNetTotalLabel;

    private TextView txtNumberOfItems;
    private TextView txtSubTotal;
    private TextView txtTax;
    private TextView txtPartyCurrentBalance;
    private TextView txtNetTotal1;
    private TextView txtNetTotal2;

    private TextView txtDate;
    private TextView txtTime;
    private EditText etDiscount;
    private EditText etCollected;
    private EditText etNote;
    private Spinner spPaymentMethod;
    private Spinner spActivityType;

    private Button btnContinue;

    private EditText etSearch;
    private RecyclerView rvProductList;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private EditText etOldPassword;
    private EditText etNewPassword;

    private View bottomSheetProfile;
    private View liBSShare;
    private View liBSChangePassword;
    private View liBSLogout;
    private View liBSSettings;
    private View liProfile;
    private View liErrorLayout;

    private DrawerLayout drawer;
    private NavigationView navigationView;

    private ProductGridListAdapter productGridListAdapter;

    /**
     * Backing list for the grid. makeListFromJsonArray clears and refills this same object and
     * returns it, so the adapter and the price sheet's non-cart branch both work on these
     * instances.
     */
    private List<ProductModel> productModelList = new ArrayList<>();
    /**
     * Spinner entries for payment methods, built in step with paymentMethodModelList. The spinner
     * shows the keys, and the values are payment-method ids as strings.
     */
    private ArrayList<KeyValueModel> payMethodList = new ArrayList<>();
    /**
     * Full payment-method records from the last build of the spinner list. These are what get
     * written to the local payment-method table when offline billing caches server data.
     */
    private ArrayList<PaymentMethodModel> paymentMethodModelList = new ArrayList<>();
    private ArrayList<KeyValueModel> activityTypesList = new ArrayList<>();
    private ArrayList<PartyModel> partyModelList = new ArrayList<>();
    private KeyValueModel sPayMethod = null;
    /**
     * Payment method currently chosen in the spinner. When an existing bill is edited,
     * makeListFromPaymentMethodJsonArray sets it to the entry whose id matches
     * masterInfo.payMethodId.
     */
    private KeyValueModel selPaymentMethodModel = null;
    /**
     * Follows the activity-type spinner. Its value is "SL007" or "PR006", and the spinner listener
     * maps it onto pageCode.
     */
    private KeyValueModel selActivityTypeModel = null;
    private View rlMainLayout;
    /**
     * Set by the first back press and cleared by a Handler 1000 ms later. A second press inside
     * that window exits.
     */
    private boolean doubleTap = false;
    /**
     * Read from the "offline_billing" preference in initView. It decides whether data is read from
     * and saved to the local database, and whether bills are stored locally rather than posted.
     */
    private boolean offlineBilling = false;
    /**
     * Sum of the carted items' price totals and tax totals, set only in updateDataBasedOnCart. It
     * is the amount copied into the collected field for payment methods "1" and "3".
     */
    private double netTotal = 0.0;
    private DecimalFormat decimalFormat = null;
    private String adminId, employeeContactNo;
    private String adminName;
    private String branchId;
    private String branchName;
    private String employeeId;
    private String employeeName;
    private String localLang = "";
    /**
     * Branch-wide tax rate kept as text. Every tax calculation here parses it with Double.valueOf
     * or Double.parseDouble, so a non-numeric value makes those calculations throw.
     */
    private String taxPercentage = "";
    /**
     * Chooses how makeListFromJsonArray splits a product's price and tax. The values it tests for
     * are "based_on_product", "tax_exclude" and "tax_include".
     */
    private String globalTaxType = "";
    private String defDecimalFormat = "";
    private String defaultCurrency = "SR.";
    /**
     * Either "SALES" or "PURSE". It picks the server call in validateAndSubmit and is turned into
     * the table code for invoice numbers and local rows.
     */
    private String pageCode = "SALES";
    /**
     * Non-null only when an existing bill was passed in to be edited or returned. That switches on
     * restoring its cart, date, note, party and payment method, and changes the submit and
     * back-press behaviour.
     */
    private MasterModel masterInfo = null;
    /**
     * Items handed over with the bill being edited. Each one is matched against the fetched
     * products and pushed into the cart with its stored quantities and prices.
     */
    private List<ProductModel> selProductList = new ArrayList<>();
    /**
     * Party of the bill being edited, found by partyId while building the party list. It is passed
     * to the confirmation dialog, presumably as its preselected party.
     */
    private PartyModel selectedPartyModel = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard_petrol_pump);
        pageCode = getIntent().getStringExtra("page_code");
        masterInfo = (MasterModel) getIntent().getSerializableExtra("master_info");
        // A missing extra leaves selProductList null. makeListFromJsonArray checks for null before
        // matching against it.
        selProductList = (ArrayList<ProductModel>) getIntent().getSerializableExtra("carted_items");
        initView();
    }

    private void initView() {
        rvProductList = findViewById(R.id.rv_product_list);
        // Two columns. The adapter starts with no data and gets the _handler, which receives the
        // grid's tap messages.
        rvProductList.setLayoutManager(new GridLayoutManager(this, 2));
        productGridListAdapter = new ProductGridListAdapter(this, null, _handler);
        rvProductList.setAdapter(productGridListAdapter);
        // The profile bottom sheet is inflated once here and reused. Its rows are looked up from
        // bottomSheetView, not from the activity layout.
        bottomSheetDialog = new BottomSheetDialog(this, R.style.BottomSheetDialogTheme);
        View bottomSheetView = LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.view_bottom_sheet, (LinearLayout) findViewById(R.id.bottom_sheet_profile));
        bottomSheetDialog.setContentView(bottomSheetView);

        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        View drawerHeader = navigationView.getHeaderView(0);
        txtDrawerBranchName = drawerHeader.findViewById(R.id.txt_branch_name);
        txtDrawerUsername = drawerHeader.findViewById(R.id.txt_username);
        txtDrawerViewProfile = drawerHeader.findViewById(R.id.txt_view_profile);

        txtBSBranchName = bottomSheetView.findViewById(R.id.txt_branch_name);
        txtBsLocation = bottomSheetView.findViewById(R.id.txt_location);
        bottomSheetProfile = bottomSheetView.findViewById(R.id.bottom_sheet_profile);
        liBSShare = bottomSheetView.findViewById(R.id.li_share);
        liBSChangePassword = bottomSheetView.findViewById(R.id.li_change_password);
        liBSLogout = bottomSheetView.findViewById(R.id.li_logout);
        liBSSettings = bottomSheetView.findViewById(R.id.li_settings);
        txtBShare = bottomSheetView.findViewById(R.id.txt_share);
        txtBChangePassword = bottomSheetView.findViewById(R.id.txt_change_password);
        txtBSettings = bottomSheetView.findViewById(R.id.txt_settings);
        txtBLogout = bottomSheetView.findViewById(R.id.txt_logout);
        liProfile = bottomSheetView.findViewById(R.id.li_profile);

        txtUsername = findViewById(R.id.txt_username);
        txtBranchName = findViewById(R.id.txt_branch_name);

        rlMainLayout = findViewById(R.id.cl_main_layout);
        ivToolbar = findViewById(R.id.iv_toolbar);
        ivMenu = findViewById(R.id.iv_menu);
        ivNotifications = findViewById(R.id.iv_notification);
        ivLanguage = findViewById(R.id.iv_language);
        liErrorLayout = findViewById(R.id.li_error_layout);
        etSearch = findViewById(R.id.et_search);
        mSwipeRefreshLayout = findViewById(R.id.swipe_to_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        spPaymentMethod = findViewById(R.id.sp_type);
        spActivityType = findViewById(R.id.sp_activity_type);
        btnContinue = findViewById(R.id.btn_continue);

        txtPriceDetailsLabel = findViewById(R.id.txt_price_details_label);
        txtNumberOfItemsLabel = findViewById(R.id.txt_number_of_items_label);
        txtPartyCurrentBalanceLabel = findViewById(R.id.txt_party_current_balance_label);
        txtActivityTypeLabel = findViewById(R.id.txt_activity_type_label);
        txtDateLabel = findViewById(R.id.txt_date_label);
        txtTimeLabel = findViewById(R.id.txt_time_label);
        txtNoteLabel = findViewById(R.id.txt_note_label);

        txtSubTotalLabel = findViewById(R.id.txt_sub_total_label);
        txtTaxLabel = findViewById(R.id.txt_tax_label);
        txtDiscountLabel = findViewById(R.id.txt_discount_label);
        txtCollectedAmtLabel = findViewById(R.id.txt_collected_amt_label);
        txtNetTotalLabel = findViewById(R.id.txt_net_total_label);

        txtNumberOfItems = findViewById(R.id.txt_number_of_items);
        txtSubTotal = findViewById(R.id.txt_sub_total);
        txtTax = findViewById(R.id.txt_tax);
        txtPartyCurrentBalance = findViewById(R.id.txt_party_current_balance);
        txtNetTotal1 = findViewById(R.id.txt_net_total1);
        txtNetTotal2 = findViewById(R.id.txt_net_total2);

        txtDate = findViewById(R.id.txt_date);
        txtTime = findViewById(R.id.txt_time);
        etDiscount = findViewById(R.id.et_discount);
        etCollected = findViewById(R.id.et_collected);
        etNote = findViewById(R.id.et_note);

        // Request code 102 ties this request to the case handled in onRequestPermissionsResult.
        // Either way, getCurrentLocation runs only once the permission is held.
        if (checkRunTimePermission(102)) {
            AppLogger.log("LOCATION PERMISSION TRUE");
            getCurrentLocation();
        } else {
            requestRunTimePermission(102);
        }

        // Pull-to-refresh passes true, so the local cache is skipped and the data is fetched again
        // from the server.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchData(true);
            }
        });

        // Picking a payment method updates the collected-amount field right away through
        // setPaymentAmount.
        spPaymentMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selPaymentMethodModel = (KeyValueModel) adapterView.getSelectedItem();
                setPaymentAmount();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Maps the activity type onto pageCode: "SL007" gives "SALES" and "PR006" gives "PURSE".
        // Any other value leaves pageCode unchanged.
        spActivityType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selActivityTypeModel = (KeyValueModel) adapterView.getSelectedItem();
                if (selActivityTypeModel.value.equals("SL007")) {
                    pageCode = "SALES";
                } else if (selActivityTypeModel.value.equals("PR006")) {
                    pageCode = "PURSE";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The order matters. Index 0 is Sales and index 1 is Purchase, and the edit branch below
        // picks the spinner position from pageCode with those exact indexes.
        KeyValueModel model = new KeyValueModel("Sales", "SL007");
        activityTypesList.add(model);
        KeyValueModel model1 = new KeyValueModel("Purchase", "PR006");
        activityTypesList.add(model1);
        activityTypeListAdapter = new ArrayAdapter<>(this, R.layout.view_spinner_text, activityTypesList);
        activityTypeListAdapter.setDropDownViewResource(R.layout.view_spinner_drop_down);
        spActivityType.setAdapter(activityTypeListAdapter);
        spActivityType.setSelection(0);

        navigationView.setNavigationItemSelectedListener(this);
        // No toolbar is passed. The drawer is opened by the iv_menu click handler, not by a toggle
        // button.
        toggle = new ActionBarDrawerToggle(this, drawer, null, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // The preference must hold an integer string, since Integer.parseInt throws on anything
        // else before convertIntToBool turns it into a flag.
        offlineBilling = AppUtils.getInstance().convertIntToBool(Integer.parseInt(getValuesFromSharedPref("offline_billing")));
        defaultCurrency = getValuesFromSharedPref("currency_code");
        defDecimalFormat = getValuesFromSharedPref("decimal_format");
        adminId = getValuesFromSharedPref("admin_id");
        adminName = getValuesFromSharedPref("admin_name");
        branchId = getValuesFromSharedPref("branch_id");
        branchName = getValuesFromSharedPref("branch_name");
        employeeId = getValuesFromSharedPref("employee_id");
        employeeName = getValuesFromSharedPref("employee_name");
        employeeContactNo = getValuesFromSharedPref("employee_contact_no");
        // Must come before the panel texts below, which all format through decimalFormat.
        decimalFormat = changeDecimalFormat(defDecimalFormat);
        sPayMethod = new KeyValueModel(getString(R.string.payment_method_text), "0");

        taxPercentage = getValuesFromSharedPref("branch_tax_percentage");
        globalTaxType = getValuesFromSharedPref("global_tax_type") != "" ? getValuesFromSharedPref("global_tax_type") : "based_on_product";

        // Fills the totals panel with whatever the inherited cart fields hold before any products
        // are loaded.
        txtNumberOfItems.setText(numberOfItems + " " + getString(R.string.cap_items_text));
        txtSubTotal.setText(defaultCurrency + decimalFormat.format(totalAmount) + "/-");
        txtTax.setText(defaultCurrency + decimalFormat.format(taxAmount) + "/-");
        txtNetTotal1.setText(defaultCurrency + decimalFormat.format(netTotal) + "/-");
        txtNetTotal2.setText(defaultCurrency + decimalFormat.format(netTotal) + "/-");
        txtDate.setText(AppDateUtils.getInstance().getCurrentDateAndTime("dd-MM-yyyy"));
        txtTime.setText("--");

        // When editing, the cart is emptied first. makeListFromJsonArray then rebuilds it from
        // selProductList once the products arrive, so nothing is counted twice.
        if (masterInfo != null) {
            cartedItems.clear();
            discountAmount = masterInfo.discountAmt;
            etNote.setText(masterInfo.note);
            etDiscount.setText(decimalFormat.format(discountAmount));
            etDiscount.setText(defaultCurrency + decimalFormat.format(discountAmount) + "/-");
            // The collected field shows the saved payment amount as plain text through string
            // concatenation. setPaymentAmount may overwrite it later when a payment method is
            // selected.
            etCollected.setText(masterInfo.paymentAmt + "");
            // The stored date time is read with "HH" (24-hour) and split into the date and time
            // labels.
            txtDate.setText(AppDateUtils.getInstance().convertDateToOtherFormat(masterInfo.makedDateTime, "yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy"));
            txtTime.setText(AppDateUtils.getInstance().convertDateToOtherFormat(masterInfo.makedDateTime, "yyyy-MM-dd HH:mm:ss", "hh:mm aa"));
            // Keeps the activity-type spinner in line with the bill's page code. Its listener then
            // writes pageCode back to the same value.
            if (pageCode.equals("SALES")) {
                spActivityType.setSelection(0);
            } else if (pageCode.equals("PURSE")) {
                spActivityType.setSelection(1);
            }
        }

        setProfileInfo();
        // The first load may use the local cache (false). Listeners are attached only after this
        // call.
        fetchData(false);

        ivMenu.setOnClickListener(_click);
        ivToolbar.setOnClickListener(_click);
        ivNotifications.setOnClickListener(_click);
        ivLanguage.setOnClickListener(_click);
        liProfile.setOnClickListener(_click);
        liBSShare.setOnClickListener(_click);
        liBSChangePassword.setOnClickListener(_click);
        liBSLogout.setOnClickListener(_click);
        liBSSettings.setOnClickListener(_click);
        txtDate.setOnClickListener(_click);
        txtTime.setOnClickListener(_click);
        btnContinue.setOnClickListener(_click);
        etSearch.addTextChangedListener(textWatcher);
        // The touch listener handles taps on the search field's trailing icon. The text watcher
        // swaps that icon and filters the grid.
        etSearch.setOnTouchListener(_touch);
    }

    /**
     * Reads the preferences again on every call, so it also runs from onResume to pick up profile
     * or branch changes made on other screens.
     */
    private void setProfileInfo() {
        txtUsername.setText(getValuesFromSharedPref("employee_name"));
        txtBranchName.setText(getValuesFromSharedPref("branch_name"));
        txtDrawerBranchName.setText(getValuesFromSharedPref("branch_name"));
        txtDrawerUsername.setText(getValuesFromSharedPref("employee_name"));
        txtBSBranchName.setText(getValuesFromSharedPref("branch_name"));
        txtBsLocation.setText(getValuesFromSharedPref("branch_location") + ", "+getValuesFromSharedPref("state_name") + ", "
                + getValuesFromSharedPref("country_name"));
    }

    /**
     * Uses the local tables only when offline billing is on, the caller does not force the server,
     * and products, parties, payment methods and invoice numbers each have at least one row.
     * Otherwise it requests the product list, and the party and payment-method request follows
     * from the product reply in _callBack.
     */
    public void fetchData(boolean fromServer) {
        if (productGridListAdapter.isShimmer) {
            showShimmer();
        }
        int userId = Integer.parseInt(getValuesFromSharedPref("user_id"));
        // The user_id preference must parse as an integer. Bookmarks are reloaded on every fetch
        // into the inherited bookmarkModelList.
        bookmarkModelList = DatabaseHandler.getInstance(this).getAllDataInBookmarkTableBy(" WHERE user_id=" + userId);
        long productCount = DatabaseHandler.getInstance(this).getCountInProductTable(true, 1);
        long partyCount = DatabaseHandler.getInstance(this).getCountInPartyTable(true, 1);
        long paymentMethodCount = DatabaseHandler.getInstance(this).getCountInPaymentMethodTable();
        long invoiceNoCount = DatabaseHandler.getInstance(this).getCountInInvoiceNoGeneratorTable();
        if (offlineBilling && !fromServer && productCount > 0 && partyCount > 0 && paymentMethodCount > 0 && invoiceNoCount > 0) {
            JSONArray productArr = DatabaseHandler.getInstance(DashboardPetrolPumpActivity.this).getAllDataInProductTableBy(" WHERE product_status=1" + " ORDER BY product_name ASC");
            if (productArr != null && productArr.length() > 0) {
                // Local rows are never written back to the cache (false). The inherited
                // cartedItems list is passed along so the grid can mark items already in the cart.
                productGridListAdapter.updateData(makeListFromJsonArray(productArr, false), cartedItems);
            }
            JSONArray partyArr = DatabaseHandler.getInstance(this).getAllDataInPartyTableBy(" WHERE party_status=1 ORDER BY party_name ASC");
            if (partyArr != null && partyArr.length() > 0) {
                makePartyListFromJsonArray(partyArr, false);
            }

            JSONArray paymentMethodArr = DatabaseHandler.getInstance(this).getAllDataInPaymentMethodTableBy(" ORDER BY id ASC");
            if (paymentMethodArr != null && paymentMethodArr.length() > 0) {
                makeListFromPaymentMethodJsonArray(paymentMethodArr, false);
                // The payment spinner is rebuilt only when local payment methods exist. Without
                // them the spinner keeps its previous adapter.
                initialisePaymentMethodAdapter();
            }

            // Reports success even when the local product query came back empty, so the grid is
            // shown instead of the error layout.
            cancelShimmer(true);
        } else {
            GeneralService.getInstance(_callBack).getProductList(DashboardPetrolPumpActivity.this, false, 0, "", 0);
        }
    }

    /**
     * Payment methods with id "1" or "3" get the full net total filled in and the field locked.
     * Any other method clears the field for manual entry. With a net total of 172.5, choosing
     * method "1" shows 172.5 formatted through decimalFormat.
     */
    private void setPaymentAmount() {
        if (selPaymentMethodModel != null) {
            if (selPaymentMethodModel.getValue().equals("1") || selPaymentMethodModel.getValue().equals("3")) {
                etCollected.setText(decimalFormat.format(netTotal));
                etCollected.setEnabled(false);
            } else {
                etCollected.setText("");
                etCollected.setEnabled(true);
            }
        }
    }

    /**
     * Stops the refresh spinner and unfreezes the grid in either case. On failure it rebinds the
     * current productModelList and swaps the grid for the error layout.
     */
    private void cancelShimmer(boolean isSuccess) {
        mSwipeRefreshLayout.setRefreshing(false);
        productGridListAdapter.isShimmer = false;
        rvProductList.setLayoutFrozen(false);
        productGridListAdapter.notifyDataSetChanged();
        if (isSuccess) {
            rvProductList.setVisibility(View.VISIBLE);
            liErrorLayout.setVisibility(View.GONE);
        } else {
            productGridListAdapter.updateData(productModelList, cartedItems);
            rvProductList.setVisibility(View.GONE);
            liErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Freezing the layout stops the grid from scrolling or relaying out while a load is in
     * progress. cancelShimmer unfreezes it.
     */
    private void showShimmer() {
        rvProductList.setLayoutFrozen(true);
    }


    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.it_english:
                changeLocalLanguage("en");
                break;

            case R.id.it_arabic:
                changeLocalLanguage("ar");
                break;
        }
        localLang = prefGetString("LOCAL_LANGUAGE") != null ? prefGetString("LOCAL_LANGUAGE") : "en";
        setLangText();
        return true;
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Shows the clear icon while there is text and the filter icon when the field is
            // empty, so the trailing drawable always matches what a tap on it will do.
            if (!TextUtils.isEmpty(etSearch.getText())) {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            } else {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Passes each edit to the adapter's filter. Clearing the field (etSearch.setText(""))
            // also runs this and resets the filter.
            productGridListAdapter.getFilter().filter(editable);
            if (!TextUtils.isEmpty(etSearch.getText())) {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            } else {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
            }
        }
    };

    // Clears the search text when the trailing drawable is tapped
    private final View.OnTouchListener _touch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Counts as a tap on the icon when the touch is released within the drawable's width
            // of the field's right edge. With getRight() at 1000 and an icon 48 wide, releases at
            // x of 952 or more clear the field.
            if (event.getAction() == MotionEvent.ACTION_UP && event.getRawX() >= etSearch.getRight()
                    - etSearch.getCompoundDrawables()[2].getBounds().width()) {
                etSearch.setText("");
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
                return true;
            }
            return false;
        }
    };

    /**
     * Re-reads every visible label from resources, so they follow the locale set by
     * changeLocalLanguage. Called after a language pick and on every onResume.
     */
    private void setLangText() {
        txtBShare.setText(getString(R.string.share_text));
        txtBChangePassword.setText(getString(R.string.change_password_text));
        txtBSettings.setText(getString(R.string.settings_text));
        txtBLogout.setText(getString(R.string.logout_text));
        etSearch.setHint(getString(R.string.search));
        txtPriceDetailsLabel.setText(getString(R.string.price_details_text));
        txtNumberOfItemsLabel.setText(getString(R.string.cap_total_items_text));
        txtPartyCurrentBalanceLabel.setText(getString(R.string.cap_party_current_balance_text));
        txtActivityTypeLabel.setText(getString(R.string.type_text));
        txtDateLabel.setText(getString(R.string.cap_date_text));
        txtTimeLabel.setText(getString(R.string.cap_time_text));
        txtNoteLabel.setText(getString(R.string.cap_note_text));
        txtSubTotalLabel.setText(getString(R.string.cap_subtotal_text));
        txtTaxLabel.setText(getString(R.string.cap_tax_text));
        txtDiscountLabel.setText(getString(R.string.cap_discount_text));
        txtCollectedAmtLabel.setText(getString(R.string.cap_collected_amt_text));
        txtNetTotalLabel.setText(getString(R.string.cap_net_total_text));
        btnContinue.setText(getString(R.string.continue_text));
    }

    /**
     * Requires both password fields to be filled. It then sends them and closes the dialog and the
     * bottom sheet without waiting, and the reply arrives in _callBack as api 543.
     */
    private void updatePassword() {
        if (TextUtils.isEmpty(etOldPassword.getText())) {
            toast(getString(R.string.error_field_old_password_required));
        } else if (TextUtils.isEmpty(etNewPassword.getText())) {
            toast(getString(R.string.error_field_new_password_required));
        } else {
            try {
                JSONObject jData = new JSONObject();
                jData.put("old_password", etOldPassword.getText().toString());
                jData.put("new_password", etNewPassword.getText().toString());
                GeneralService.getInstance(_callBack).changePassword(DashboardPetrolPumpActivity.this, jData);
                mDialog.cancel();
                bottomSheetDialog.cancel();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a new dialog on each open and rebinds etOldPassword and etNewPassword to it, so
     * updatePassword always reads the dialog currently shown.
     */
    private void showChangePasswordBox() {
        mDialog = new Dialog(DashboardPetrolPumpActivity.this);
        mDialog.setContentView(R.layout.view_dialog_change_password);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button mBtnUpdate = mDialog.findViewById(R.id.btn_update);
        TextView mTxtCancel = mDialog.findViewById(R.id.txt_cancel);
        etOldPassword = mDialog.findViewById(R.id.et_old_password);
        etNewPassword = mDialog.findViewById(R.id.et_new_password);
        mDialog.show();
        // The size is set after show(), once the dialog has a window to size; here it fills the
        // screen.
        mDialog.getWindow().setLayout(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
        mBtnUpdate.setOnClickListener(_click);
        mTxtCancel.setOnClickListener(_click);
    }

    /**
     * Creates a new adapter over payMethodList each time the list is rebuilt. When
     * selPaymentMethodModel was picked from this same list build, it is the same instance, so
     * indexOf finds its position.
     */
    private void initialisePaymentMethodAdapter() {
        payMethodListAdapter = new ArrayAdapter<>(this, R.layout.view_spinner_text, payMethodList);
        payMethodListAdapter.setDropDownViewResource(R.layout.view_spinner_drop_down);
        spPaymentMethod.setAdapter(payMethodListAdapter);
        if (selPaymentMethodModel != null) {
            spPaymentMethod.setSelection(payMethodList.indexOf(selPaymentMethodModel));
        } else {
            spPaymentMethod.setSelection(0);
        }
    }

    /**
     * Empties the cart before leaving, so coming back starts a fresh bill. When an existing bill
     * was being edited, this screen is closed as well.
     */
    private void navigateToDetails(JSONObject nMasterInfo) {
        MasterModel model = getMasterInfoFormJSONObj(nMasterInfo);
        clearCartData();
        Intent intent = new Intent(DashboardPetrolPumpActivity.this, MasterDetailsActivity.class);
        intent.putExtra("page_code", pageCode);
        intent.putExtra("master_info", model);
        startActivity(intent);
        if (masterInfo != null) {
            finish();
        }
    }

    /**
     * Turns each product JSON object into a ProductModel, splits its price and tax by the tax
     * flags, reads its multi-unit rows, and re-carts items from selProductList. One bad object is
     * skipped by the per-item catch without stopping the loop.
     */
    private List<ProductModel> makeListFromJsonArray(JSONArray productJsonArray, boolean storeInLocalDb) {
        productModelList.clear();
        if (productJsonArray != null && productJsonArray.length() > 0) {
            for (int i = 0; i < productJsonArray.length(); i++) {
                try {
                    ProductModel model = new ProductModel();
                    JSONObject jsonObject = productJsonArray.getJSONObject(i);
                    model.productId = AppUtils.getLongValueFromJson(jsonObject, "product_id");
                    model.productName = AppUtils.getStringValueFromJson(jsonObject, "product_name");
                    model.productNameLocal = AppUtils.getStringValueFromJson(jsonObject, "product_name_local");
                    model.barcode = AppUtils.getStringValueFromJson(jsonObject, "barcode");
                    model.categoryId = AppUtils.getLongValueFromJson(jsonObject, "category_id");
                    model.categoryName = AppUtils.getStringValueFromJson(jsonObject, "category_name");
                    model.brandId = AppUtils.getLongValueFromJson(jsonObject, "brand_id");
                    model.brandName = AppUtils.getStringValueFromJson(jsonObject, "brand_name");
                    model.unitTypeId = AppUtils.getLongValueFromJson(jsonObject, "unit_type_id");
                    model.unitTypeName = AppUtils.getStringValueFromJson(jsonObject, "unit_type_name");
                    model.unitTypeShortName = AppUtils.getStringValueFromJson(jsonObject, "unit_type_short_name");
                    model.stock = AppUtils.getDoubleValueFromJson(jsonObject, "stock_user_wise");
                    model.openingStock = AppUtils.getDoubleValueFromJson(jsonObject, "opening_stock");
                    model.productType = AppUtils.getStringValueFromJson(jsonObject, "product_type");
                    model.haveTax = AppUtils.getIntegerValueFromJson(jsonObject, "have_tax");
                    model.taxInclude = AppUtils.getIntegerValueFromJson(jsonObject, "tax_include");
                    model.buyPrice = AppUtils.getDoubleValueFromJson(jsonObject, "buy_price");
                    model.exactPrice = AppUtils.getDoubleValueFromJson(jsonObject, "price");
                    double price = 0;
                    double tax = 0;
                    // Products without tax keep their listed price with zero tax, so an exactPrice
                    // of 50 gives price 50 and tax 0. Taxed products get price and tax from the
                    // AppUtils helpers using the branch rate.
                    if (model.haveTax == 1) {
                        if (globalTaxType.equals("based_on_product")) {
                            if (model.taxInclude == 1) {
                                // If taxPercentage is not numeric, Double.valueOf throws here. The
                                // per-item catch below then drops this product from the list.
                                price = AppUtils.getInstance().calculatePriceFromTaxIncludedPrice(model.exactPrice, Double.valueOf(taxPercentage));
                                tax = AppUtils.getInstance().calculateInclusiveTax(model.exactPrice, Double.valueOf(taxPercentage));
                            } else {
                                price = model.exactPrice;
                                tax = AppUtils.getInstance().calculateExclusiveTax(model.exactPrice, Double.valueOf(taxPercentage));
                            }
                        } else {
                            if (globalTaxType.equals("tax_exclude")) {
                                price = AppUtils.getInstance().calculatePriceFromTaxIncludedPrice(model.exactPrice, Double.valueOf(taxPercentage));
                                tax = AppUtils.getInstance().calculateInclusiveTax(model.exactPrice, Double.valueOf(taxPercentage));
                            } else if (globalTaxType.equals("tax_include")) {
                                price = model.exactPrice;
                                tax = AppUtils.getInstance().calculateExclusiveTax(model.exactPrice, Double.valueOf(taxPercentage));
                            }
                        }
                    } else {
                        price = model.exactPrice;
                        tax = 0;
                    }
                    model.tax = tax;
                    model.price = price;
                    // Currency comes from preferences, not from the JSON, so every product shows
                    // the branch currency.
                    model.currencyCode = getValuesFromSharedPref("currency_code");
                    model.nImageUrl = AppUtils.getStringValueFromJson(jsonObject, "product_image");
                    // A relative image path is joined to AppCons.BASE_URL. When the path is empty,
                    // imageUrl is left as the model's default.
                    if (!model.nImageUrl.equals("")) {
                        model.imageUrl = AppCons.BASE_URL + model.nImageUrl;
                    }
                    model.statusId = AppUtils.getLongValueFromJson(jsonObject, "product_status");
                    model.isMultiUnit = AppUtils.getLongValueFromJson(jsonObject, "is_multi_unit");
                    // One piece per unit by default. A saved cart item or the option dialog can
                    // change it.
                    model.piecesCount = 1;
                    // Multi-unit rows are read only when is_multi_unit is 1 and a non-empty
                    // "multi_units" array is present. A JSON error here skips just the units and
                    // keeps the product.
                    if (model.isMultiUnit == 1) {
                        try {
                            JSONArray jsonArray = null;
                            if (jsonObject.has("multi_units")) {
                                jsonArray = jsonObject.getJSONArray("multi_units");
                            }
                            if (jsonArray != null && jsonArray.length() > 0) {
                                MultiUnitModel multiModel = null;
                                model.multiUnitsList.clear();
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    multiModel = new MultiUnitModel();
                                    JSONObject multiJsonObject = jsonArray.getJSONObject(j);
                                    multiModel.multiUnitId = AppUtils.getLongValueFromJson(multiJsonObject, "multi_unit_id");
                                    multiModel.productId = AppUtils.getLongValueFromJson(multiJsonObject, "product_id");
                                    multiModel.productName = AppUtils.getStringValueFromJson(multiJsonObject, "product_name");
                                    multiModel.unitTypeId = AppUtils.getLongValueFromJson(multiJsonObject, "unit_type_id");
                                    multiModel.unitTypeName = AppUtils.getStringValueFromJson(multiJsonObject, "unit_type_name");
                                    multiModel.quantity = AppUtils.getDoubleValueFromJson(multiJsonObject, "quantity");
                                    multiModel.cost = AppUtils.getDoubleValueFromJson(multiJsonObject, "cost");
                                    multiModel.price = AppUtils.getDoubleValueFromJson(multiJsonObject, "price");
                                    multiModel.isDefault = AppUtils.getLongValueFromJson(multiJsonObject, "is_default");
                                    multiModel.currencyCode = getValuesFromSharedPref("currency_code");
                                    model.multiUnitsList.add(multiModel);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Matching relies on ProductModel equality. The !cartedItems.contains check
                    // keeps a refetch from re-adding an item that is already carted. Totals are
                    // recomputed after each item is restored.
                    if (selProductList != null && selProductList.size() > 0 && selProductList.contains(model) && !cartedItems.contains(model)) {
                        ProductModel selProductModel = selProductList.get(selProductList.indexOf(model));
                        AppLogger.log(">>>>>>>>>>>>>");
                        AppLogger.log(selProductModel.toString());
                        model.quantity = selProductModel.quantity;
                        model.exactPrice = selProductModel.exactPrice;
                        model.price = selProductModel.price;
                        model.priceTotal = selProductModel.priceTotal;
                        model.buyPrice = selProductModel.buyPrice;
                        model.buyPriceTotal = selProductModel.buyPriceTotal;
                        model.tax = selProductModel.tax;
                        model.taxTotal = selProductModel.taxTotal;
                        model.subTotal = selProductModel.subTotal;
                        model.netTotal = selProductModel.netTotal;
                        model.unitTypeId = selProductModel.unitTypeId;
                        model.unitTypeName = selProductModel.unitTypeName;
                        model.piecesCount = selProductModel.piecesCount;
                        cartedItems.add(model);
                        updateDataBasedOnCart();
                    }
                    // Every parsed product goes into the grid list, whether or not it was restored
                    // into the cart.
                    productModelList.add(model);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Only server data is cached. The product and multi-unit tables are wiped before the fresh
        // list is bulk-inserted, so the cache mirrors the last server reply.
        if (offlineBilling && storeInLocalDb) {
            DatabaseHandler.getInstance(DashboardPetrolPumpActivity.this).clearProductTable();
            DatabaseHandler.getInstance(DashboardPetrolPumpActivity.this).clearMultiUnitTable();
            DatabaseHandler.getInstance(DashboardPetrolPumpActivity.this).insertBulkDataToProductTable(productModelList);
        }
        return productModelList;
    }

    /**
     * Returns null when the object is null or cannot be parsed, and null is then what
     * navigateToDetails puts in the intent.
     */
    private MasterModel getMasterInfoFormJSONObj(JSONObject object) {
        MasterModel model = null;
        if (object != null) {
            try {
                model = makeMasterModelFromJsonObj(object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return model;
    }

    /**
     * Appends to partyModelList instead of replacing it. The server reply handler clears the list
     * before calling this.
     */
    private List<PartyModel> makePartyListFromJsonArray(JSONArray partyJsonArray, boolean storeInLocalDb) {
        if (partyJsonArray != null && partyJsonArray.length() > 0) {
            for (int i = 0; i < partyJsonArray.length(); i++) {
                try {
                    PartyModel partyModel = null;
                    JSONObject jsonObject = partyJsonArray.getJSONObject(i);
                    partyModel = makePartyModelFromJsonObj(jsonObject);
                    // When an existing bill is edited, the party whose id matches
                    // masterInfo.partyId becomes the preselected party for the confirmation
                    // dialog.
                    if (masterInfo != null && masterInfo.partyId == partyModel.partyId) {
                        selectedPartyModel = partyModel;
                    }
                    partyModelList.add(partyModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (offlineBilling && storeInLocalDb) {
            DatabaseHandler.getInstance(DashboardPetrolPumpActivity.this).clearPartyTable();
            DatabaseHandler.getInstance(DashboardPetrolPumpActivity.this).insertBulkDataToPartyTable(partyModelList);
        }
        return partyModelList;
    }

    private List<KeyValueModel> makeListFromPaymentMethodJsonArray(JSONArray paymentMethodJsonArray, boolean storeInLocalDb) {
        // Both lists are cleared, so repeated builds do not add to what is written to the local
        // table.
        payMethodList.clear();
        paymentMethodModelList.clear();
        if (paymentMethodJsonArray != null && paymentMethodJsonArray.length() > 0) {
            for (int i = 0; i < paymentMethodJsonArray.length(); i++) {
                try {
                    KeyValueModel keyValueModel = new KeyValueModel();
                    JSONObject jsonObject = paymentMethodJsonArray.getJSONObject(i);
                    PaymentMethodModel paymentMethodModel = new PaymentMethodModel();
                    paymentMethodModel.paymentMethodId = AppUtils.getLongValueFromJson(jsonObject, "pay_method_id");
                    paymentMethodModel.paymentMethodName = AppUtils.getStringValueFromJson(jsonObject, "pay_method_name");
                    paymentMethodModel.paymentMethodNameLocal = AppUtils.getStringValueFromJson(jsonObject, "pay_method_name_local");
                    paymentMethodModel.paymentMethodStatus = AppUtils.getLongValueFromJson(jsonObject, "pay_method_status");
                    KeyValueModel model = new KeyValueModel(paymentMethodModel.paymentMethodName, String.valueOf(paymentMethodModel.paymentMethodId));
                    // Spinner values are ids written as strings, so they are parsed back to int to
                    // compare with the bill's payMethodId.
                    if (masterInfo != null && Integer.parseInt(model.getValue()) == masterInfo.payMethodId) {
                        selPaymentMethodModel = model;
                    }
                    paymentMethodModelList.add(paymentMethodModel);
                    payMethodList.add(model);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Server data replaces the cached payment-method table. Local reads pass false, so nothing
        // is written back to the table they came from.
        if (offlineBilling && storeInLocalDb) {
            DatabaseHandler.getInstance(DashboardPetrolPumpActivity.this).clearPaymentMethodTable();
            DatabaseHandler.getInstance(DashboardPetrolPumpActivity.this).insertBulkDataToPaymentMethodTable(paymentMethodModelList);
        }

        return payMethodList;
    }

    /**
     * Recomputes every total from the cart lines. With two lines of priceTotal 100 and 50 and
     * taxTotal 15 and 7.5, the panel shows 2 items, sub total 150, tax 22.5 and net total 172.5.
     * The adapter is refreshed and the collected field is refilled to match.
     */
    private void updateDataBasedOnCart() {
        totalAmount = 0;
        taxAmount = 0;
        costTotal = 0;

        // numberOfItems is reset to the cart size, so increments made elsewhere never drift from
        // the list.
        numberOfItems = cartedItems.size();
        for (int i = 0; i < cartedItems.size(); i++) {
            ProductModel model = cartedItems.get(i);
            totalAmount += model.priceTotal;
            costTotal += model.buyPriceTotal;
            taxAmount += model.taxTotal;
        }
        txtNumberOfItems.setText(numberOfItems + " " + getString(R.string.items_text));
        txtSubTotal.setText(defaultCurrency + decimalFormat.format(totalAmount) + "/-");
        txtTax.setText(defaultCurrency + decimalFormat.format(taxAmount) + "/-");
        netTotal = (totalAmount + taxAmount);
        txtNetTotal1.setText(defaultCurrency + decimalFormat.format(netTotal) + "/-");
        txtNetTotal2.setText(defaultCurrency + decimalFormat.format(netTotal) + "/-");
        productGridListAdapter.updateCartData(cartedItems);
        productGridListAdapter.notifyDataSetChanged();
        setPaymentAmount();
    }

    /**
     * Zeroes the discount as well as the cart totals, then redraws through updateDataBasedOnCart
     * so the panel and the grid both show the empty cart.
     */
    private void clearCartData() {
        cartedItems.clear();
        numberOfItems = 0;
        totalAmount = 0;
        taxAmount = 0;
        costTotal = 0;
        discountAmount = 0;
        updateDataBasedOnCart();
    }

    private void openPriceBottomSheet(ProductModel productModel) {
        final BottomSheetUpdatePrice bottomSheetUpdatePrice = new BottomSheetUpdatePrice(this, productModel);
        bottomSheetUpdatePrice.setOnApplyClickListener(new BottomSheetUpdatePrice.onApplyClickListener() {
            @Override
            public void onApplyClickListener(ProductModel productModel, boolean changePermanently, String price) {
                // An empty or non-numeric field leaves the sheet open without saving.
                double nprice;
                try {
                    nprice = Double.parseDouble(price);
                } catch (NumberFormatException e) {
                    return;
                }
                // A permanent change is sent as the raw text entered, along with the selected
                // multi-unit id. The local cart and grid are updated without waiting for the
                // reply.
                if (changePermanently) {
                    GeneralService.getInstance(_callBack).updateProductPrice(DashboardPetrolPumpActivity.this,
                            price, productModel.productId, "sales", productModel.selectedMultiUnitId);
                }

                // For a carted item, exactPrice keeps the entered price and price keeps the
                // pre-tax part. The line totals are then recomputed from quantity: quantity 3 at
                // price 100 gives priceTotal 300, subTotal 300, and netTotal 300 plus three times
                // the unit tax.
                if (cartedItems.contains(productModel)) {
                    cartedItems.get(cartedItems.indexOf(productModel)).exactPrice = nprice;
                    double tax = 0;
                    // Tax here follows only the product's own haveTax and taxInclude flags, not
                    // globalTaxType.
                    if (productModel.haveTax == 1) {
                        if (productModel.taxInclude == 1) {
                            double priceWithoutTax = AppUtils.getInstance().calculatePriceFromTaxIncludedPrice(nprice, Double.valueOf(taxPercentage));
                            tax = AppUtils.getInstance().calculateInclusiveTax(nprice, Double.valueOf(taxPercentage));
                            nprice = priceWithoutTax;
                        } else {
                            tax = AppUtils.getInstance().calculateExclusiveTax(nprice, Double.parseDouble(taxPercentage));
                        }
                    }
                    cartedItems.get(cartedItems.indexOf(productModel)).tax = tax;
                    cartedItems.get(cartedItems.indexOf(productModel)).taxTotal = cartedItems.get(cartedItems.indexOf(productModel)).quantity * cartedItems.get(cartedItems.indexOf(productModel)).tax;
                    cartedItems.get(cartedItems.indexOf(productModel)).price = nprice;
                    cartedItems.get(cartedItems.indexOf(productModel)).priceTotal = cartedItems.get(cartedItems.indexOf(productModel)).quantity * cartedItems.get(cartedItems.indexOf(productModel)).price;
                    cartedItems.get(cartedItems.indexOf(productModel)).subTotal = cartedItems.get(cartedItems.indexOf(productModel)).priceTotal;
                    cartedItems.get(cartedItems.indexOf(productModel)).netTotal = cartedItems.get(cartedItems.indexOf(productModel)).priceTotal + cartedItems.get(cartedItems.indexOf(productModel)).taxTotal;
                    updateDataBasedOnCart();
                } else {
                    productModelList.get(productModelList.indexOf(productModel)).exactPrice = nprice;
                    double tax = 0;
                    if (productModel.haveTax == 1) {
                        if (productModel.taxInclude == 1) {
                            double priceWithoutTax = AppUtils.getInstance().calculatePriceFromTaxIncludedPrice(nprice,  Double.valueOf(taxPercentage));
                            tax = AppUtils.getInstance().calculateInclusiveTax(nprice,  Double.valueOf(taxPercentage));
                            nprice = priceWithoutTax;
                        } else {
                            tax = AppUtils.getInstance().calculateExclusiveTax(nprice, Double.parseDouble(taxPercentage));
                        }
                    }
                    productModelList.get(productModelList.indexOf(productModel)).tax = tax;
                    productModelList.get(productModelList.indexOf(productModel)).price = nprice;
                }
                productGridListAdapter.notifyDataSetChanged();
                bottomSheetUpdatePrice.dismiss();
                AppUtils.hideKeyboard(DashboardPetrolPumpActivity.this);
            }
        });
        bottomSheetUpdatePrice.show(getSupportFragmentManager(), null);
    }

    /**
     * The dialog returns the line's quantity, price total and tax total as strings. They replace
     * the carted copy's fields, then updateDataBasedOnCart redraws the panel.
     */
    private void openOptionDialog(ProductModel productModel) {
        final ActivityDialog activityDialog = new ActivityDialog(DashboardPetrolPumpActivity.this, productModel, "sales");
        activityDialog.setOnApplyClickListener(new ActivityDialog.onApplyClickListener() {
            @Override
            public void onApplyClickListener(String qty, String price, String tax, ProductModel nProductModel) {
                AppLogger.log("qty :>" + qty);
                AppLogger.log("price :>" + price);
                AppLogger.log("tax :>" + tax);
                AppLogger.log("unitTypeId :>" + nProductModel.unitTypeId);
                AppLogger.log("unitTypeName :>" + nProductModel.unitTypeName);
                AppLogger.log("piecesCount :>" + nProductModel.piecesCount);
                AppLogger.log("PRODUCT MODEL :>" + nProductModel);

                cartedItems.get(cartedItems.indexOf(productModel)).quantity = Double.parseDouble(qty);
                cartedItems.get(cartedItems.indexOf(productModel)).exactPrice = nProductModel.exactPrice;
                cartedItems.get(cartedItems.indexOf(productModel)).price = nProductModel.price;
                cartedItems.get(cartedItems.indexOf(productModel)).priceTotal = Double.parseDouble(price);
                // Cost is recomputed from the new quantity instead of being taken from the dialog:
                // quantity 2 with a buyPrice of 40 gives buyPriceTotal 80.
                cartedItems.get(cartedItems.indexOf(productModel)).buyPriceTotal = cartedItems.get(cartedItems.indexOf(productModel)).quantity * cartedItems.get(cartedItems.indexOf(productModel)).buyPrice;
                cartedItems.get(cartedItems.indexOf(productModel)).tax = nProductModel.tax;
                cartedItems.get(cartedItems.indexOf(productModel)).taxTotal = Double.parseDouble(tax);
                cartedItems.get(cartedItems.indexOf(productModel)).subTotal = Double.parseDouble(price);
                // The line net total is the dialog's price total plus its tax total.
                cartedItems.get(cartedItems.indexOf(productModel)).netTotal = Double.parseDouble(price) + Double.parseDouble(tax);

                cartedItems.get(cartedItems.indexOf(productModel)).unitTypeId = nProductModel.unitTypeId;
                cartedItems.get(cartedItems.indexOf(productModel)).unitTypeName = nProductModel.unitTypeName;
                cartedItems.get(cartedItems.indexOf(productModel)).piecesCount = nProductModel.piecesCount;
                cartedItems.get(cartedItems.indexOf(productModel)).selectedMultiUnitId = nProductModel.selectedMultiUnitId;
                updateDataBasedOnCart();
            }
        });
        activityDialog.show(getFragmentManager(), null);
    }

    /**
     * One listener serves the main screen, the profile bottom sheet and the change-password
     * dialog, dispatching on view id.
     */
    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Re-applies the stored locale before each action, so any screen or dialog opened from
            // here uses the chosen language.
            changeLocalLanguage(localLang);
            switch (v.getId()) {
                case R.id.txt_date:
                    AppDateUtils.getInstance().showDatePickerBy(DashboardPetrolPumpActivity.this,
                            null, null, R.id.txt_date, _dataPorter);
                    break;

                case R.id.txt_time:
                    AppDateUtils.getInstance().showTimePicker(DashboardPetrolPumpActivity.this, R.id.txt_time, _dataPorter);
                    break;

                case R.id.btn_continue:
                    // Continue needs at least one carted item. If the time label is empty or still
                    // "--", the current time is used.
                    if (numberOfItems > 0) {
                        String nTime = "";
                        String sTime = AppDateUtils.getInstance().getCurrentDateAndTime("hh:mm aa");
                        if (txtTime.getText().toString().isEmpty() ||
                                txtTime.getText().equals("--")) {
                            nTime = sTime;
                        } else {
                            nTime = txtTime.getText().toString();
                        }
                        // The dialog gets the current net total, discount, collected amount, date,
                        // time, note, payment method and the party list. Its apply callback hands
                        // the chosen party, date and time to validateAndSubmit.
                        ConfirmationDialog partySelectDialog = new ConfirmationDialog(DashboardPetrolPumpActivity.this, netTotal, etDiscount.getText(), etCollected.getText(), txtDate.getText().toString(), nTime, etNote.getText(), selPaymentMethodModel, partyModelList, selectedPartyModel);
                        partySelectDialog.setOnApplyClickListener(new ConfirmationDialog.onApplyClickListener() {
                            @Override
                            public void onApplyClickListener(PartyModel partyModel, String sDate, String sTime) {
                                validateAndSubmit(partyModel, sDate, sTime);
                            }
                        });
                        partySelectDialog.show(getFragmentManager(), null);
                    } else {
                        snackBar(rlMainLayout, getString(R.string.error_message_please_choose_atleast_one_item));
                    }
                    break;

                case R.id.li_share:
                    shareApplication();
                    bottomSheetDialog.cancel();
                    break;

                case R.id.li_change_password:
                    showChangePasswordBox();
                    break;

                case R.id.li_logout:
                    // Id 11 is echoed back to confirmCallBack, whose case 11 performs the logout.
                    AppUtils.getInstance().showConfirm(11, getString(R.string.warning_logout_text),
                            getString(R.string.warning_message_logout), confirmCallBack, DashboardPetrolPumpActivity.this);
                    break;

                case R.id.li_settings:
                    Intent iSettings = new Intent(DashboardPetrolPumpActivity.this, SettingsActivity.class);
                    startActivity(iSettings);
                    bottomSheetDialog.cancel();
                    break;

                case R.id.li_profile:
                    Intent iProfile = new Intent(DashboardPetrolPumpActivity.this, ProfileActivity.class);
                    // No shared element is passed to the transition. The options bundle is used
                    // only on JELLY_BEAN and later.
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(DashboardPetrolPumpActivity.this, null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        startActivity(iProfile, options.toBundle());
                    } else {
                        startActivity(iProfile);
                    }
                    bottomSheetDialog.cancel();
                    break;

                case R.id.btn_update:
                    updatePassword();
                    break;

                case R.id.txt_cancel:
                    mDialog.cancel();
                    break;

                case R.id.iv_menu:
                    drawer.openDrawer(Gravity.LEFT);
                    break;

                case R.id.iv_toolbar:
                    bottomSheetDialog.show();
                    break;

                case R.id.iv_notification:
                    Intent intent = new Intent(DashboardPetrolPumpActivity.this, NotificationsActivity.class);
                    startActivity(intent);
                    break;

                case R.id.iv_language:
                    // The popup's item clicks go to onMenuItemClick on this activity.
                    PopupMenu popupMenu = new PopupMenu(DashboardPetrolPumpActivity.this, v);
                    popupMenu.setOnMenuItemClickListener(DashboardPetrolPumpActivity.this);
                    popupMenu.inflate(R.menu.language_toolbar);
                    popupMenu.show();
                    break;
            }
        }
    };


    /**
     * Checks that the cart is not empty and that a payment method is chosen, then builds the bill
     * JSON and its product lines. With offline billing off, the bill is posted to the server for
     * the current pageCode. With it on, the bill is written to the local tables and read back to
     * open its details.
     */
    public void validateAndSubmit(PartyModel partyModel, String sDate, String sTime) {
        // The spinner's selected row is used as a TextView so the required-field error can be
        // drawn on it. Any earlier error is cleared first.
        View focusView = spPaymentMethod.getSelectedView();
        ((TextView) focusView).setError(null);
        try {
            boolean cancel = false;
            if (cartedItems.size() <= 0) {
                snackBar(rlMainLayout, getString(R.string.error_message_item_empty));
                focusView = null;
                cancel = true;
            } else if (selPaymentMethodModel == null || selPaymentMethodModel.getValue() == "0") {
                ((TextView) focusView).setError(getString(R.string.error_field_required));
                snackBar(rlMainLayout, getString(R.string.error_field_please_choose_payment_method));
                cancel = true;
            }

            if (cancel) {
                focusView.requestFocus();
            } else {
                String ipAddress = AppUtils.getIPAddress(true);
                // The dialog's dd-MM-yyyy date and hh:mm aa time become yyyy-MM-dd and HH:mm:ss,
                // so 03:30 PM turns into 15:30:00. Joined with a space they match the pattern
                // initView uses to read makedDateTime.
                String nDate = AppDateUtils.getInstance().convertDateToOtherFormat(sDate, "dd-MM-yyyy", "yyyy-MM-dd");
                String nTime = AppDateUtils.getInstance().convertDateToOtherFormat(sTime, "hh:mm aa", "HH:mm:ss");
                String dateTime = nDate + " " + nTime;
                // An empty collected field counts as 0. Non-numeric text makes Double.valueOf
                // throw, and the outer catch then ends the submit without sending anything.
                double collectedAmt = 0;
                if (!TextUtils.isEmpty(etCollected.getText())) {
                    collectedAmt = Double.valueOf(etCollected.getText().toString());
                }
                String note = etNote.getText().toString();

                long activityId = 0;
                String masterId = "";
                String reqId = "";
                String invoiceNo = "";
                String returnedMasterId = "";
                String returnedInvoiceNo = "";

                String tableCode = "";
                boolean isUpdate = false;
                String returnType = null;

                // Three cases: editing keeps the bill's ids and invoice number and marks the save
                // as an update; a return keeps the original ids and takes a new local invoice
                // number; a new bill only takes a new local invoice number.
                if (masterInfo != null && !isReturn) {
                    masterId = masterInfo.masterId;
                    reqId = masterInfo.reqId;
                    invoiceNo = masterInfo.invoiceNo;
                    activityId = masterInfo.activityId;
                    isUpdate = true;
                } else if (masterInfo != null && isReturn) {
                    masterId = masterInfo.masterId;
                    returnedMasterId = masterInfo.returnedMasterId;
                    returnedInvoiceNo = masterInfo.invoiceNo;
                    tableCode = AppUtils.getInstance().getTableCodeFromPageCode(pageCode);
                    invoiceNo = DatabaseHandler.getInstance(DashboardPetrolPumpActivity.this).getInvoiceNo(branchId, employeeId, tableCode);
                    returnType = "partially";
                } else {
                    tableCode = AppUtils.getInstance().getTableCodeFromPageCode(pageCode);
                    invoiceNo = DatabaseHandler.getInstance(DashboardPetrolPumpActivity.this).getInvoiceNo(branchId, employeeId, tableCode);
                }

                JSONObject jData = new JSONObject();
                jData.put("master_id", masterId);
                jData.put("req_id", reqId);
                jData.put("invoice_no", invoiceNo);
                jData.put("activity_id", activityId);
                jData.put("returned_master_id", returnedMasterId);
                jData.put("returned_invoice_no", returnedInvoiceNo);
                jData.put("net_total", netTotal);
                jData.put("sub_total", totalAmount);
                jData.put("cost_total", costTotal);
                jData.put("tax_total", taxAmount);
                jData.put("discount_amount", discountAmount);
                jData.put("payment_amount", collectedAmt);
                jData.put("number_of_products", cartedItems.size());
                jData.put("party_id", partyModel.partyId);
                jData.put("party_name", partyModel.partyName);
                jData.put("party_balance", partyModel.balanceAmt);
                jData.put("pay_method_id", selPaymentMethodModel.getValue());
                jData.put("pay_method_name", selPaymentMethodModel.getKeyName());
                jData.put("admin_id", adminId);
                jData.put("admin_name", adminName);
                jData.put("branch_id", branchId);
                jData.put("branch_name", branchName);
                jData.put("employee_id", employeeId);
                jData.put("employee_name", employeeName);
                jData.put("currency_code", defaultCurrency);
                jData.put("npurchase_invoice_no", "0");
                jData.put("npurchase_date", nDate);
                jData.put("note", note);
                jData.put("date", nDate);
                jData.put("date_time", dateTime);
                jData.put("is_return", 0);
                jData.put("return_type", returnType);
                jData.put("is_skip", 0);
                jData.put("ip_address", ipAddress);
                // Coordinates are sent only when the inherited locationObj holds both latitude and
                // longitude.
                if (!locationObj.isNull("latitude") && !locationObj.isNull("longitude")) {
                    jData.put("latitude", locationObj.getString("latitude"));
                    jData.put("longitude", locationObj.getString("longitude"));
                }

                // Each carted line becomes one product object. Its sub_total is the price total,
                // and its net_total adds the tax total.
                JSONArray productArr = new JSONArray();
                for (int i = 0; i < cartedItems.size(); i++) {
                    JSONObject productObj = new JSONObject();
                    ProductModel model = cartedItems.get(i);
                    productObj.put("product_id", model.productId);
                    productObj.put("product_name", model.productName);
                    productObj.put("product_name_local", model.productNameLocal);
                    productObj.put("barcode", model.barcode);
                    productObj.put("hsn_sac_code", model.hsnSacCode);
                    productObj.put("serial_no", model.serialNo);
                    productObj.put("unit_type_id", model.unitTypeId);
                    productObj.put("unit_type_name", model.unitTypeName);
                    productObj.put("pieces_count", model.piecesCount);
                    productObj.put("cost", model.buyPrice);
                    productObj.put("unit_amt", model.price);
                    productObj.put("quantity", model.quantity);
                    productObj.put("tax_amt", model.tax);
                    productObj.put("unit_total", model.priceTotal);
                    productObj.put("cost_total", model.buyPriceTotal);
                    productObj.put("tax_amt_total", model.taxTotal);
                    productObj.put("tax_percentage", model.taxPercentage);
                    productObj.put("sub_total", model.priceTotal);
                    productObj.put("net_total", model.priceTotal + model.taxTotal);
                    productObj.put("exact_amt", model.exactPrice);
                    productArr.put(productObj);
                }

                // Online submits are chosen by pageCode. The reply comes back to _callBack, which
                // advances the local invoice counter only when the server reports no error.
                if (!offlineBilling) {
                    switch (pageCode) {
                        case "SALES":
                            GeneralService.getInstance(_callBack).makeSale(DashboardPetrolPumpActivity.this, jData, productArr, true);
                            break;

                        case "PURSE":
                            GeneralService.getInstance(_callBack).makePurchase(DashboardPetrolPumpActivity.this, jData, productArr, true);
                            break;

                        default:
                            snackBar(rlMainLayout, getString(R.string.error_message_something_went_wrong));
                            break;
                    }
                } else {
                    // Offline saves also store the party, country, state and employee details on
                    // the master row. It is flagged unsynced (is_synced "0") and marked as an
                    // update when an existing bill is edited.
                    jData.put("party_name_local", partyModel.partyNameLocal);
                    jData.put("party_current_balance", partyModel.balanceAmt);
                    jData.put("party_type_id", partyModel.partyTypeId);
                    jData.put("party_type_name", partyModel.partyTypeName);
                    jData.put("party_type_name_local", partyModel.partyTypeNameLocal);
                    jData.put("country_id", partyModel.countryId);
                    jData.put("country_name", partyModel.countryName);
                    jData.put("country_name_local", partyModel.countryNameLocal);
                    jData.put("state_id", partyModel.stateId);
                    jData.put("state_name", partyModel.stateName);
                    jData.put("state_name_local", partyModel.stateNameLocal);
                    jData.put("location", partyModel.location);
                    jData.put("party_tax_no", partyModel.taxNo);
                    jData.put("employee_contact_no", employeeContactNo);
                    jData.put("master_status", "1");
                    jData.put("is_synced", "0");
                    jData.put("is_updated", isUpdate ? "1" : "0");
                    jData.put("maked_date", nDate);
                    jData.put("maked_date_time", dateTime);

                    tableCode = AppUtils.getInstance().getTableCodeFromPageCode(pageCode);
                    if ((!isUpdate && tableCode.equals("SL007")) || tableCode.equals("PR006")) {
                        activityId = DatabaseHandler.getInstance(this).insertDataToActivityTable(tableCode);
                        masterId = "M" + activityId;
                        jData.put("master_id", masterId);
                        jData.put("activity_id", activityId);
                    }
                    AppLogger.log(jData.toString());
                    // The master row, its products and the invoice counter are written in this
                    // order. The invoice number taken earlier from getInvoiceNo is consumed only
                    // after the row is saved, and not when an existing bill is edited.
                    DatabaseHandler.getInstance(this).insertDataToActivityMasterTable(jData, productArr, tableCode, isUpdate);
                    if (!isUpdate)
                        DatabaseHandler.getInstance(this).incrementInvoiceNo(tableCode);
                    // Only the return table code also flags the original bill as returned, using
                    // the saved return type and the original invoice and master ids.
                    if (tableCode.equals("PR006R")) {
                        DatabaseHandler.getInstance(this).updateReturnBillToTrueInActivityMasterTable("" + 0, returnType, returnedInvoiceNo, returnedMasterId);
                    }
                    // Reads the saved row back by master id and table code, so the details screen
                    // shows exactly what was stored.
                    JSONArray jArray = DatabaseHandler.getInstance(DashboardPetrolPumpActivity.this).getAllDataInActivityMasterTableBy(" WHERE master_id='" + masterId + "' AND table_code='" + tableCode + "'");
                    navigateToDetails(jArray.getJSONObject(0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the three-argument successData is acted on. The date and time pickers report the chosen
     * value as key, the target view id as uiID, and "datePicker" or "timePicker" as the object.
     */
    private final DataPorter _dataPorter = new DataPorter() {
        @Override
        public void successData(int uiID, KeyValueModel modelList) {

        }

        @Override
        public void onError(int uiID, String errorMessage) {

        }

        @Override
        public void successData(String optionKey, KeyValueModel modelList) {

        }

        @Override
        public void onError(String optionKey, String errorMessage) {

        }

        @Override
        public void successData(String key, int uiID, Object object) {
            if ("datePicker".equalsIgnoreCase(object.toString())) {
                if (uiID == R.id.txt_date) {
                    // Picker dates arrive as yyyy-MM-dd and are shown as dd-MM-yyyy, the form that
                    // validateAndSubmit converts back.
                    String nDate = AppDateUtils.getInstance().convertDateToOtherFormat(key, "yyyy-MM-dd", "dd-MM-yyyy");
                    txtDate.setText(nDate);
                }
            } else if ("timePicker".equalsIgnoreCase(object.toString())) {
                if (uiID == R.id.txt_time) {
                    // Picker times arrive as 24-hour HH:mm and are shown as hh:mm aa, so 15:30 is
                    // displayed as 03:30 PM.
                    String nTime = AppDateUtils.getInstance().convertDateToOtherFormat(key, "HH:mm", "hh:mm aa");
                    txtTime.setText(nTime);
                }
            }
        }

        @Override
        public void onSuccess(int uiID, String key, String jsonString) {

        }
    };

    private final CallBack _callBack = new CallBack() {
        @Override
        public void onSuccess(int apiID, ReqRes response) {
            // Product list reply. A non-empty list is cached, shown, and followed by the party and
            // payment-method request. An empty or missing "values" array shows the no-records
            // message and the error layout.
            if (apiID == 513) {
                try {
                    JSONArray productArr = null;
                    if (response.resBody.has("values")) {
                        productArr = response.resBody.getJSONArray("values");
                    }
                    if (productArr != null && productArr.length() > 0) {
                        GeneralService.getInstance(_callBack).getPartyAndPaymentMethods(DashboardPetrolPumpActivity.this, 0);
                        AppLogger.log("Product List : " + productArr);
                        productGridListAdapter.updateData(makeListFromJsonArray(productArr, true), cartedItems);
                        cancelShimmer(true);
                        // Clearing the search runs the text watcher, which resets the grid filter
                        // over the fresh list.
                        etSearch.setText("");
                    } else {
                        snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                        cancelShimmer(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    cancelShimmer(false);
                    snackBar(rlMainLayout, e.getMessage());
                }
            } else if (apiID == 524) {
                try {
                    JSONArray partyArr = null;
                    if (response.resBody.has("values")) {
                        partyArr = response.resBody.getJSONArray("values");
                    }
                    if (partyArr != null && partyArr.length() > 0) {
                        AppLogger.log("Party List : " + partyArr);
                        partyModelList.clear();
                        makePartyListFromJsonArray(partyArr, true);
                    } else {
                        snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                    }

                    JSONArray paymentMethodArr = null;
                    if (response.resBody.has("values1")) {
                        paymentMethodArr = response.resBody.getJSONArray("values1");
                    }
                    if (paymentMethodArr != null) {
                        makeListFromPaymentMethodJsonArray(paymentMethodArr, true);
                    }

                    // The payment spinner is rebuilt even if "values1" was absent, in which case
                    // it shows the previous list.
                    initialisePaymentMethodAdapter();

                    JSONArray invoiceNoArray = null;
                    if (response.resBody.has("values2")) {
                        invoiceNoArray = response.resBody.getJSONArray("values2");
                    }

                    if (invoiceNoArray != null) {
                        AppLogger.log("Invoice No List : " + invoiceNoArray);
                        DatabaseHandler.getInstance(DashboardPetrolPumpActivity.this).insertBulkDataToInvoiceNoGeneratorTable(invoiceNoArray);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    cancelShimmer(false);
                    snackBar(rlMainLayout, e.getMessage());
                }
            } else if (apiID == 543) {
                try {
                    if (response.errorCode == 0) {
                        AppLogger.log(getString(R.string.success_message_change_password));
                        snackBar(rlMainLayout, getString(R.string.success_message_change_password));
                    } else {
                        AppLogger.log(response.errorMessage);
                        snackBar(rlMainLayout, response.errorMessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    snackBar(rlMainLayout, e.getMessage());
                }
            } else if (apiID == 525 || apiID == 526 || apiID == 548 || apiID == 547) {
                if (response.errorCode == 0) {
                    try {
                        String tableCode = AppUtils.getInstance().getTableCodeFromPageCode(pageCode);
                        DatabaseHandler.getInstance(DashboardPetrolPumpActivity.this).incrementInvoiceNo(tableCode);
                        JSONObject jsonObject = null;
                        if (response.resBody.has("values")) {
                            jsonObject = response.resBody.getJSONObject("values");
                        }
                        navigateToDetails(jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                        snackBar(rlMainLayout, e.getMessage());
                    }
                } else {
                    AppLogger.log(response.errorMessage);
                    snackBar(rlMainLayout, response.errorMessage);
                }
            }
        }

        @Override
        public void onError(int apiID, String error) {
            if (error != null) {
                AppLogger.log(error);
            }
            // Password errors only show a message. Any other failure resets the loading state and
            // shows the error layout.
            if (apiID == 543) {
                snackBar(rlMainLayout, error != null ? error : getString(R.string.error_message_something_went_wrong));
                return;
            }
            cancelShimmer(false);
        }
    };

    /**
     * Shared by the logout confirmation and the alerts shown by showAlert. Id 11 logs out; id 1004
     * reruns the background sync check.
     */
    private final CallBack confirmCallBack = new CallBack() {
        @Override
        public void onSuccess(int apiID, ReqRes response) {
            if (apiID == 11) {
                bottomSheetDialog.cancel();
                snackBar(rlMainLayout, getString(R.string.success_message_logout));
                logOut();
                Intent intent = new Intent(DashboardPetrolPumpActivity.this, SplashScreenActivity.class);
                intent.putExtra("success_message", getString(R.string.success_message_logout));
                // NEW_TASK together with CLEAR_TASK removes every screen behind the splash screen,
                // so back cannot return to this signed-out session.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else if (apiID == 1004) {
                startBackgroundService();
            }
        }

        @Override
        public void onError(int apiID, String error) {

        }
    };

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        drawer.closeDrawer(GravityCompat.START);
        switch (item.getItemId()) {
            case R.id.it_home:
                return false;

            case R.id.it_parties: {
                Intent intent = new Intent(this, PartiesActivity.class);
                startActivity(intent);
                return true;
            }
            case R.id.it_products: {
                Intent intent = new Intent(this, ProductsActivity.class);
                startActivity(intent);
                return false;
            }
            case R.id.it_expense: {
                Intent intent = new Intent(this, ExpenseCategoryWiseActivity.class);
                startActivity(intent);
                return false;
            }
            case R.id.it_payment: {
                Intent intent = new Intent(this, PaymentActivity.class);
                startActivity(intent);
                return false;
            }
            case R.id.it_reports: {
                Intent intent = new Intent(this, ReportsActivity.class);
                startActivity(intent);
                return false;
            }
            case R.id.it_capital: {
                Intent intent = new Intent(this, CapitalTransactionListActivity.class);
                startActivity(intent);
                return false;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 102:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        getCurrentLocation();
                    } else {
                        AppLogger.log(getString(R.string.error_message_permission_denied));
                    }
                }
                break;
        }
    }

    /**
     * Warns once more than 15 saved bills are still unsynced, so 16 triggers the alert and 15 does
     * not. The alert's actions come back through confirmCallBack.
     */
    private void checkUnSyncCount() {
        long count = DatabaseHandler.getInstance(DashboardPetrolPumpActivity.this).getCountInActivityMasterTableBy(" WHERE is_synced=0");
        if (count > 15) {
            showAlert(getString(R.string.syncing_failed), getString(R.string.warning_message_data_syncing_facing_some_issues),
                    DashboardPetrolPumpActivity.this, "", getString(R.string.call_text), getString(R.string.sync_now),
                    getString(R.string.message_text), "sync_issue", confirmCallBack);
        }
    }

    /**
     * Runs only when checkNetworkConnection reports a connection (greater than 0). Code 404 logs
     * out. Codes 1003 and 1001 show alerts that carry message2 along with the alert, and 1002
     * shows the maintenance screen.
     */
    private void startBackgroundService() {
        if (AppUtils.getInstance().checkNetworkConnection(this) > 0) {
            new BackgroundService().checkDataForSyncing(new Callbackable<Integer, String, String>() {
                @Override
                public void call(Integer code, String message1, String message2) {
                    if (code == 404) {
                        logout();
                    } else if (code == 1003) {
                        String phoneNo = message2;
                        showAlert(getString(R.string.license_expired_text), message1, DashboardPetrolPumpActivity.this, phoneNo,
                                getString(R.string.ok_text), getString(R.string.message_text), getString(R.string.cancel_text), "renew", confirmCallBack);
                    } else if (code == 1001) {
                        String mActionUrl = message2;
                        showAlert(getString(R.string.stay_up_to_date_text), message1, DashboardPetrolPumpActivity.this, mActionUrl,
                                getString(R.string.update_now_text), getString(R.string.remind_me_later_text), getString(R.string.cancel_text), "update", confirmCallBack);
                    } else if (code == 1002) {
                        showSeverMaintenance(DashboardPetrolPumpActivity.this);
                    }
                }
            }, getUserAuthForValidationApi());
        }
    }

    /**
     * Same sequence as the confirmed logout, without the snackbar or closing the bottom sheet.
     */
    private void logout() {
        logOut();
        Intent intent = new Intent(DashboardPetrolPumpActivity.this, SplashScreenActivity.class);
        intent.putExtra("success_message", getString(R.string.success_message_logout));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startBackgroundService();
        setProfileInfo();
        setLangText();
        localLang = prefGetString("LOCAL_LANGUAGE") != null ? prefGetString("LOCAL_LANGUAGE") : "en";
        changeLocalLanguage(localLang);

        checkUnSyncCount();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            updateDataBasedOnCart();
            fetchData(true);
        } else if (resultCode == 1) {
            clearCartData();
        }
    }

    @Override
    public void onBackPressed() {
        if (doubleTap || masterInfo != null) {
            super.onBackPressed();
        } else {
            toast(getString(R.string.press_back_again_to_exit));
            doubleTap = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleTap = false;
                }
            }, 1000);
        }
    }

    // msg.what: 1 removes a carted item, 2 opens the option dialog, 3 the price sheet, 4 the product editor
    private final Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AppLogger.log("CLICKED >>>> ");

            // Only ProductModel messages are acted on, and each one ends in updateDataBasedOnCart
            // so the panel matches the cart.
            if (msg.obj instanceof ProductModel) {
                ProductModel productModel = (ProductModel) msg.obj;
                if (cartedItems.contains(productModel)) {
                    double qty = cartedItems.get(cartedItems.indexOf(productModel)).quantity;
                    // For a carted item, code 1 removes it and codes 2 and 3 open the option
                    // dialog or the price sheet. Code 4 does nothing here.
                    if (msg.what == 1) {
                        cartedItems.remove(productModel);
                    } else if (msg.what == 2) {
                        openOptionDialog(productModel);
                    } else if (msg.what == 3) {
                        openPriceBottomSheet(productModel);
                    }
                } else {
                    // A new item is carted with quantity 1 before the option dialog opens. A price
                    // of 20 with unit tax 3 gives priceTotal 20, taxTotal 3 and netTotal 23. Code
                    // 4 and code 3 do not cart the item.
                    if (msg.what == 2) {
                        productModel.quantity = 1;
                        productModel.priceTotal = productModel.quantity * productModel.price;
                        productModel.buyPriceTotal = productModel.quantity * productModel.buyPrice;
                        productModel.taxTotal = productModel.quantity * productModel.tax;
                        productModel.subTotal = productModel.priceTotal;
                        productModel.netTotal = productModel.priceTotal + productModel.taxTotal;
                        cartedItems.add(productModel);
                        numberOfItems++;
                        openOptionDialog(productModel);
                    } else if (msg.what == 4) {
                        Intent intent = new Intent(DashboardPetrolPumpActivity.this, AddProductActivity.class);
                        intent.putExtra("product", productModel);
                        // Request code 1. The editor's result is handled in onActivityResult.
                        startActivityForResult(intent, 1);
                    } else if (msg.what == 3) {
                        openPriceBottomSheet(productModel);
                    } else {
                        productModel.quantity = 1;
                        productModel.priceTotal = productModel.quantity * productModel.price;
                        productModel.buyPriceTotal = productModel.quantity * productModel.buyPrice;
                        productModel.taxTotal = productModel.quantity * productModel.tax;
                        productModel.subTotal = productModel.priceTotal;
                        productModel.netTotal = productModel.priceTotal + productModel.taxTotal;
                        cartedItems.add(productModel);
                        numberOfItems++;
                        openOptionDialog(productModel);
                    }
                }

                updateDataBasedOnCart();
            }
        }
    };
}
