/*
 * Runs the checkout step for purchases, sales and their returns: it shows the current cart and
 * lets the user pick a party, payment method, dates, note, discount and collected amount, then
 * turns them into one bill. onCreate reads the intent extras, then initView reads shared
 * preferences, loads parties and payment methods through fetchData, draws the totals and wires the
 * listeners. Parties and payment methods come from local tables in offline mode and otherwise from
 * GeneralService, whose reply arrives in _callBack. Cart edits from the list adapter arrive on
 * _handler, and both cart and discount edits go through updateDataBasedOnCart, which also
 * refreshes the collected amount and the party balance. validateAndSubmit builds the bill JSON
 * with a product array and either sends it through the service for the page or writes it to local
 * tables. Both routes end in navigateToDetails, which resets the cart and opens
 * MasterDetailsActivity.
 */
package com.sydevia.caproerp.activities;

import android.content.Intent;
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
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.party.AddPartyActivity;
import com.sydevia.caproerp.activities.products.AddProductActivity;
import com.sydevia.caproerp.activities.settings.SettingsActivity;
import com.sydevia.caproerp.adapters.ActivityConfirmProductListAdapter;
import com.sydevia.caproerp.adapters.autocomplete.AutoCompletePartyAdapter;
import com.sydevia.caproerp.database.DatabaseHandler;
import com.sydevia.caproerp.models.KeyValueModel;
import com.sydevia.caproerp.models.MasterModel;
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
import org.json.JSONObject;

/**
 * Holds the form state for one bill. The party and payment method lists are cleared and refilled
 * in place rather than replaced. selectedPartyModel and selPaymentMethodModel hold the current
 * picks, and masterInfo is non-null when an existing bill was passed in.
 */
public class ConfirmationActivity extends SuperActivity implements PopupMenu.OnMenuItemClickListener {

    private View rlMainLayout,rlnPurchaseDate, rlnInvoiceNo, rlPartyCurrentBalance, rlDiscount;
    private RecyclerView rvConfirmProductList;
    private EditText etNote, etCollected, etnInvoiceNo, etDiscount;
    private Spinner spPaymentMethod;
    private AutoCompleteTextView acTxtPartyName;
    private Button btnContinue;
    private Switch switchIsSkip;
    private ActivityConfirmProductListAdapter activityConfirmProductListAdapter;
    private TextView txtNumberOfProducts, txtSubTotal, txtTax, txtTotalItems, txtDate, txtnPurchaseDate, txtTime, txtPartyBalance, txtPartyCurrentBalance, txtDiscount, txtNetTotal;
    private String defaultCurrency, taxPercentage,
            adminId, adminName, branchId, branchName, employeeId, employeeName, employeeContactNo,
            pageCode;
    /**
     * Holds the pattern string read from the decimal_format preference; decimalFormat is the
     * formatter built from it and is used for every amount shown on screen.
     */
    private String defDecimalFormat = "";
    /**
     * partyModelList keeps every parsed party and is what gets written to the local party table;
     * partyWithAccTypeModelList keeps only parties whose accountTypeId equals the page's
     * accountTypeId and backs the autocomplete.
     */
    private ArrayList<PartyModel> partyModelList = new ArrayList<>(), partyWithAccTypeModelList = new ArrayList<>();
    /**
     * Spinner entries as name/id pairs, filled in the same order as paymentMethodModelList, which
     * keeps the full models for the local table.
     */
    private ArrayList<KeyValueModel> payMethodList = new ArrayList<>();
    private ArrayList<PaymentMethodModel> paymentMethodModelList = new ArrayList<>();
    private ArrayAdapter<KeyValueModel> payMethodListAdapter;
    /**
     * Starts from the net_total extra and is recomputed by updateDataBasedOnCart as subtotal plus
     * tax minus discount. It feeds the collected amount, the projected party balance and the
     * submitted bill.
     */
    private double netTotal = 0.00;
    /**
     * The current spinner pick; its value is the payment method id as a string. Submitting with no
     * pick or with value "0" is refused, and a pick set before initialisePaymentMethodAdapter runs
     * is reselected there.
     */
    private KeyValueModel selPaymentMethodModel = null;
    /**
     * selPartyId comes from the party extra and preselects a party when the list is built.
     * fetchData sets accountTypeId to 1 for PURSE and PURSE_RETURN and to 2 otherwise.
     */
    private long selPartyId = 0, accountTypeId = 0;
    private ImageView ivPopupMenu;
    private PartyModel selectedPartyModel = null;
    private DecimalFormat decimalFormat = null;
    /**
     * Non-null when the screen opened with an existing bill; it prefills the fields, preselects
     * party and payment method, and makes validateAndSubmit choose between an update and a return.
     */
    private MasterModel masterInfo = null;
    private String localLang = "";
    /**
     * offlineBilling switches loading and saving between local tables and GeneralService calls.
     * discountOption shows or hides the discount row, and the two it... flags show or hide the
     * matching popup menu items.
     */
    private boolean offlineBilling = false,
            discountOption = true,
            itAddProductVisible = true, itAddPartyVisible = true;
    private AutoCompletePartyAdapter autoCompletePartyAdapter;
    private BottomSheetDialog bottomSheetDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmation);

        // All four extras are read before initView, which calls equals on pageCode, so the
        // page_code extra must be present. A missing net_total gives 0, and a missing party gives
        // 0, which preselects nothing.
        masterInfo = (MasterModel) getIntent().getSerializableExtra("master_info");
        selPartyId = getIntent().getLongExtra("party", 0);
        netTotal = getIntent().getDoubleExtra("net_total",0);
        pageCode = getIntent().getStringExtra("page_code");

        initView();

    }

    private void initView() {

        rvConfirmProductList = findViewById(R.id.rv_confirm_product_list);
        // The adapter starts with no data and gets the cart later through updateData; quantity and
        // removal taps come back as messages on _handler.
        activityConfirmProductListAdapter = new ActivityConfirmProductListAdapter(this, null, _handler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rvConfirmProductList.setLayoutManager(linearLayoutManager);
        rvConfirmProductList.setAdapter(activityConfirmProductListAdapter);

        //bottom sheet
        bottomSheetDialog = new BottomSheetDialog(this, R.style.BottomSheetDialogTheme);
        // The sheet is inflated once and reused, so every tap on the discount total shows the same
        // dialog with the last value entered.
        View bottomSheetView = LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.view_bottom_sheet_discount, findViewById(R.id.bottom_sheet_discount));
        bottomSheetDialog.setContentView(bottomSheetView);


        spPaymentMethod = findViewById(R.id.sp_type);
        txtNumberOfProducts = findViewById(R.id.txt_number_of_products);
        txtSubTotal = findViewById(R.id.txt_sub_total);
        txtDiscount = findViewById(R.id.txt_discount);
        txtTax = findViewById(R.id.txt_tax);
        txtTotalItems = findViewById(R.id.txt_total_items);
        txtPartyBalance = findViewById(R.id.txt_party_balance);
        txtPartyCurrentBalance = findViewById(R.id.txt_party_current_balance);
        txtNetTotal = findViewById(R.id.txt_net_total);
        txtDate = findViewById(R.id.txt_date);
        txtnPurchaseDate = findViewById(R.id.txt_npurchase_date);
        txtTime = findViewById(R.id.txt_time);
        etNote = findViewById(R.id.et_note);
        // The discount field lives in the bottom sheet's view, so it has to be looked up through
        // bottomSheetDialog, not the activity layout.
        etDiscount = bottomSheetDialog.findViewById(R.id.et_discount);
        etCollected = findViewById(R.id.et_collected);
        etnInvoiceNo = findViewById(R.id.et_ninvoice_no);
        rlMainLayout = findViewById(R.id.rl_main_layout);
        acTxtPartyName = findViewById(R.id.ac_txt_party);
        btnContinue = findViewById(R.id.btn_continue);
        switchIsSkip = findViewById(R.id.switch_is_skip);
        ivPopupMenu = findViewById(R.id.iv_popup_menu);
        rlnPurchaseDate = findViewById(R.id.rl_npurchase_date);
        rlnInvoiceNo = findViewById(R.id.rl_ninvoice_no);
        rlPartyCurrentBalance = findViewById(R.id.rl_party_current_balance);
        rlDiscount = findViewById(R.id.rl_discount);

        // Integer.parseInt throws on empty or non-numeric text, so these flag preferences must
        // hold integers; the same holds for add_product and add_party below.
        offlineBilling = AppUtils.getInstance().convertIntToBool(Integer.parseInt(getValuesFromSharedPref("offline_billing")));
        discountOption = AppUtils.getInstance().convertIntToBool(Integer.parseInt(getValuesFromSharedPref("discount_option")));

        // The assignment inside the call stores the pattern string and, in the same step, builds
        // the formatter used for all amounts.
        decimalFormat = changeDecimalFormat(defDecimalFormat = getValuesFromSharedPref("decimal_format"));

        //For Tax and Discount
        if (getValuesFromSharedPref("tax_cut_option").equals("1"))
            switchIsSkip.setVisibility(View.VISIBLE);
        else
            switchIsSkip.setVisibility(View.GONE);

        // Hiding the row only hides the control; discountAmount keeps whatever value the cart
        // already holds.
        if (!discountOption)
            rlDiscount.setVisibility(View.GONE);
        else
            rlDiscount.setVisibility(View.VISIBLE);


        defaultCurrency = getValuesFromSharedPref("currency_code");
        // Kept as text and parsed with Double.parseDouble only when a discount is applied in
        // updateDataBasedOnCart, so it must then hold a number.
        taxPercentage = getValuesFromSharedPref("branch_tax_percentage");

        // These identity values are copied into every bill JSON; employeeContactNo is used only by
        // the offline route.
        adminId = getValuesFromSharedPref("admin_id");
        adminName = getValuesFromSharedPref("admin_name");
        branchId = getValuesFromSharedPref("branch_id");
        branchName = getValuesFromSharedPref("branch_name");
        employeeId = getValuesFromSharedPref("employee_id");
        employeeName = getValuesFromSharedPref("employee_name");
        employeeContactNo = getValuesFromSharedPref("employee_contact_no");

        itAddProductVisible = AppUtils.getInstance().convertIntToBool(Integer.parseInt(getValuesFromSharedPref("add_product")));
        itAddPartyVisible = AppUtils.getInstance().convertIntToBool(Integer.parseInt(getValuesFromSharedPref("add_party")));

        // The nPurchaseDate and nInvoiceNo rows show only on PURSE and PURSE_RETURN, and
        // validateAndSubmit requires the invoice number only on those pages.
        if (!pageCode.equals("PURSE") && !pageCode.equals("PURSE_RETURN")) {
            rlnPurchaseDate.setVisibility(View.GONE);
            rlnInvoiceNo.setVisibility(View.GONE);
        } else {
            rlnPurchaseDate.setVisibility(View.VISIBLE);
            rlnInvoiceNo.setVisibility(View.VISIBLE);
        }

        // Runs before the totals are drawn. In offline mode with local data the lists fill at
        // once; otherwise they stay empty until _callBack handles the reply.
        fetchData();

        // These first totals come from the cart fields as they stood on entry; nothing is
        // recomputed here unless masterInfo is set.
        txtNumberOfProducts.setText(getString(R.string.items_text) + " (" + numberOfItems + ")");

        txtTotalItems.setText(numberOfItems + " " + getString(R.string.cap_items_text));

        // With no party selected this only shows zero and hides the current-balance row.
        setPartyBalance(0);

        txtSubTotal.setText(defaultCurrency + decimalFormat.format(totalAmount) + "/-");
        txtDiscount.setText(defaultCurrency + decimalFormat.format(discountAmount) + "/-");
        etDiscount.setText("" + decimalFormat.format(discountAmount));
        txtTax.setText(defaultCurrency + decimalFormat.format(taxAmount) + "/-");

        txtNetTotal.setText(defaultCurrency + decimalFormat.format(netTotal) + "/-");


        txtDate.setText(AppDateUtils.getInstance().getCurrentDateAndTime("dd-MM-yyyy"));
        txtTime.setText(AppDateUtils.getInstance().getCurrentDateAndTime("hh:mm aa"));
        // All three fields default to now; masterInfo and the pickers may overwrite them later.
        txtnPurchaseDate.setText(AppDateUtils.getInstance().getCurrentDateAndTime("dd-MM-yyyy"));

        // An empty cart leaves the adapter empty; Continue then refuses to submit.
        if (cartedItems.size() > 0)
            activityConfirmProductListAdapter.updateData(cartedItems);

        // Existing bill: its stored discount replaces the current one, and the totals are
        // recomputed from the cart with that discount.
        if (masterInfo != null) {

            discountAmount = masterInfo.discountAmt;
            etNote.setText(masterInfo.note);
            etnInvoiceNo.setText(masterInfo.nInvoiceNo);
            etDiscount.setText(decimalFormat.format(discountAmount));
            txtDiscount.setText(defaultCurrency + decimalFormat.format(discountAmount) + "/-");
            // The stored amount is written unformatted; if the selected method has value "1" or
            // "3", setPaymentAmount later replaces it with the formatted net total.
            etCollected.setText(masterInfo.paymentAmt + "");

            // Stored timestamps use "yyyy-MM-dd HH:mm:ss"; the screen shows "dd-MM-yyyy" and
            // "hh:mm aa".
            txtDate.setText(AppDateUtils.getInstance().convertDateToOtherFormat(masterInfo.makedDateTime, "yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy"));
            txtTime.setText(AppDateUtils.getInstance().convertDateToOtherFormat(masterInfo.makedDateTime, "yyyy-MM-dd HH:mm:ss", "hh:mm aa"));
            // A missing or empty stored purchase date leaves today's date in place.
            if (masterInfo.nPurchaseDate != null && !masterInfo.nPurchaseDate.equals(""))
                txtnPurchaseDate.setText(AppDateUtils.getInstance().convertDateToOtherFormat(masterInfo.nPurchaseDate, "yyyy-MM-dd", "dd-MM-yyyy"));

            updateDataBasedOnCart();

        }


        // All taps share _click, which switches on the view id.
        btnContinue.setOnClickListener(_click);
        txtDate.setOnClickListener(_click);
        txtTime.setOnClickListener(_click);
        txtnPurchaseDate.setOnClickListener(_click);
        txtDiscount.setOnClickListener(_click);
        ivPopupMenu.setOnClickListener(_click);
        // One textWatcher serves four fields; afterTextChanged tells the discount and collected
        // fields apart by their Editable.
        acTxtPartyName.addTextChangedListener(textWatcher);
        // _touch turns the icon at the right end of the party field into a clear button.
        acTxtPartyName.setOnTouchListener(_touch);

        etNote.addTextChangedListener(textWatcher);
        etDiscount.addTextChangedListener(textWatcher);
        etDiscount.setOnTouchListener(_touch);
        etCollected.addTextChangedListener(textWatcher);

        acTxtPartyName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a picked suggestion sets selectedPartyModel; typing other text keeps the
                // current pick until the field is emptied.
                selectedPartyModel = (PartyModel) parent.getItemAtPosition(position);
                setPartyBalance(selectedPartyModel.balanceAmt);
                AppUtils.hideKeyboard(ConfirmationActivity.this);
            }
        });


        spPaymentMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selPaymentMethodModel = (KeyValueModel) parent.getSelectedItem();
                // Switching to a method with value "1" or "3" fills the collected amount with the
                // full net total and locks it. Any other method unlocks it for manual entry,
                // clearing an amount that was locked.
                setPaymentAmount();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // isSkip is shared cart state, so the switch starts from it and writes each toggle back;
        // it is sent as is_skip.
        switchIsSkip.setChecked(isSkip);
        switchIsSkip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isSkip = isChecked;
            }
        });
    }

    /**
     * Loads parties and payment methods. The local tables are used only when offline billing is on
     * and the party, payment method and invoice number tables each hold at least one row;
     * otherwise one GeneralService request asks for all three, and the reply is handled in
     * _callBack.
     */
    public void fetchData() {
        // Example: PURSE gives "1" and so 1, while SALES gives 2; this value then filters the
        // autocomplete parties.
        accountTypeId = Integer.parseInt(pageCode.equals("PURSE") || pageCode.equals("PURSE_RETURN") ? "1" : "2");
        long countInPartyTable = DatabaseHandler.getInstance(this).getCountInPartyTable(true, 1);
        long countInPaymentMethodTable = DatabaseHandler.getInstance(this).getCountInPaymentMethodTable();
        long countInInvoiceNoGeneratorTable = DatabaseHandler.getInstance(this).getCountInInvoiceNoGeneratorTable();

        if (offlineBilling && countInPartyTable > 0 && countInPaymentMethodTable > 0 && countInInvoiceNoGeneratorTable > 0) {
            // Only rows with party_status=1 are read, in name order.
            JSONArray jsonArray = DatabaseHandler.getInstance(this).getAllDataInPartyTableBy(" WHERE party_status=1 ORDER BY party_name ASC");
            if (jsonArray != null && jsonArray.length() > 0) {
                makeListFromJsonArray(jsonArray);
                initialisePartyAdapter();
            }

            jsonArray = DatabaseHandler.getInstance(this).getAllDataInPaymentMethodTableBy(" ORDER BY id ASC");
            if (jsonArray != null && jsonArray.length() > 0) {
                // store is false here because these rows were just read from the table.
                makeListFromPaymentMethodJsonArray(jsonArray, false);
                initialisePaymentMethodAdapter();
            }

        } else {
            // Until this request answers, the party and payment lists stay as they were, empty on
            // first load.
            GeneralService.getInstance(_callBack).getPartyAndPaymentMethods(ConfirmationActivity.this, 0L);

        }
    }

    /**
     * Handles the list request and the bill submissions. Key 524 carries parties in values,
     * payment methods in values1 and invoice number rows in values2. Keys 525, 526, 547 and 548
     * share one handler that, on errorCode 0, advances the local invoice counter for the page and
     * opens the details screen.
     */
    private final CallBack _callBack = new CallBack() {
        @Override
        public void onSuccess(int serviceKey, ReqRes reqRes) {

            if (serviceKey == 524) {
                try {
                    // Each array stays null when its key is absent, so a missing part is skipped
                    // without touching the others.
                    JSONArray jsonArray = null, jsonArray1 = null, jsonArray2 = null;
                    if (reqRes.resBody.has("values"))
                        jsonArray = reqRes.resBody.getJSONArray("values");

                    if (jsonArray != null) {
                        AppLogger.log("Party List : " + jsonArray);
                        // makeListFromJsonArray clears both party lists before refilling them.
                        makeListFromJsonArray(jsonArray);
                        initialisePartyAdapter();
                    } else {
                        // A missing party array only shows a message; payment methods and invoice
                        // numbers are still processed.
                        snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                    }


                    if (reqRes.resBody.has("values1"))
                        jsonArray1 = reqRes.resBody.getJSONArray("values1");

                    if (jsonArray1 != null) {
                        AppLogger.log("Payment Method List : " + jsonArray1);
                        // store is true, so with offline billing on the local payment method table
                        // is replaced by these rows.
                        makeListFromPaymentMethodJsonArray(jsonArray1, true);
                    }
                    // The spinner adapter is rebuilt even without values1, over the payMethodList
                    // contents as they were.
                    initialisePaymentMethodAdapter();


                    if (reqRes.resBody.has("values2"))
                        jsonArray2 = reqRes.resBody.getJSONArray("values2");

                    if (jsonArray2 != null) {
                        AppLogger.log("Invoice No List : " + jsonArray2);
                        // The invoice number table is emptied and refilled, not merged, so it
                        // matches the server reply exactly.
                        DatabaseHandler.getInstance(ConfirmationActivity.this).clearInvoiceNoGeneratorTable();
                        DatabaseHandler.getInstance(ConfirmationActivity.this).insertBulkDataToInvoiceNoGeneratorTable(jsonArray2);
                    }


                } catch (Exception e) {
                    // A JSON error stops processing of the arrays that follow and shows the
                    // exception message.
                    e.printStackTrace();
                    snackBar(rlMainLayout, e.getMessage());
                }

            } else if (serviceKey == 525 || serviceKey == 526
                    || serviceKey == 548 || serviceKey == 547) {
                if (reqRes.errorCode == 0) {
                    try {
                        JSONObject jsonObject = null;
                        String tableCode = AppUtils.getInstance().getTableCodeFromPageCode(pageCode);
                        // The counter is advanced before navigation, for the table code that
                        // pageCode maps to.
                        DatabaseHandler.getInstance(ConfirmationActivity.this).incrementInvoiceNo(tableCode);

                        if (reqRes.resBody.has("values"))
                            jsonObject = reqRes.resBody.getJSONObject("values");

                        navigateToDetails(jsonObject);

                    } catch (Exception e) {
                        e.printStackTrace();
                        snackBar(rlMainLayout, e.getMessage());
                    }
                    // The cart is reset here as well, so it ends empty even when parsing the reply
                    // failed.
                    clearAllAndFinish();

                } else {
                    // A non-zero errorCode keeps the screen and the cart so the user can try
                    // again.
                    AppLogger.log(reqRes.errorMessage);
                    snackBar(rlMainLayout, reqRes.errorMessage);
                }
            }
        }

        @Override
        public void onError(int serviceKey, String message) {
            AppLogger.log(message);
            snackBar(rlMainLayout, message);
        }
    };

    /**
     * Only resets the cart fields and isSkip; the activity itself is closed by navigateToDetails.
     */
    private void clearAllAndFinish() {
        cartedItems.clear();
        numberOfItems = 0;
        totalAmount = 0.0;
        costTotal = 0.0;
        taxAmount = 0.0;
        discountAmount = 0.0;
        isSkip = false;
    }

    /**
     * Parses the saved bill before resetting the cart, then opens the details screen and calls
     * finish, so Back does not return to this form.
     */
    private void navigateToDetails(JSONObject jsonObject) {
        MasterModel nMasterInfo = getMasterInfoFromJsonObj(jsonObject);
        clearAllAndFinish();
        Intent intent = new Intent(ConfirmationActivity.this, MasterDetailsActivity.class);
        intent.putExtra("page_code", pageCode);
        intent.putExtra("master_info", nMasterInfo);
        startActivity(intent);
        finish();
    }

    private void initialisePartyAdapter() {
        // A new adapter is built on each load over the same list object; threshold 1 starts
        // suggestions after one typed character.
        autoCompletePartyAdapter = new AutoCompletePartyAdapter(this, partyWithAccTypeModelList);
        acTxtPartyName.setThreshold(1);
        acTxtPartyName.setAdapter(autoCompletePartyAdapter);
    }

    private void initialisePaymentMethodAdapter() {
        payMethodListAdapter = new ArrayAdapter<KeyValueModel>(this, R.layout.view_spinner_text, payMethodList);
        // Specify the layout to use when the list of choices appears
        payMethodListAdapter.setDropDownViewResource(R.layout.view_spinner_drop_down);
        // Apply the adapter to the spinner
        spPaymentMethod.setAdapter(payMethodListAdapter);

        // When masterInfo names a payment method, makeListFromPaymentMethodJsonArray stores that
        // same list element, so indexOf finds it and the spinner shows the bill's method; the
        // selection listener then refreshes the collected amount.
        if (selPaymentMethodModel != null)
            spPaymentMethod.setSelection(payMethodList.indexOf(selPaymentMethodModel));
        else
            spPaymentMethod.setSelection(0);
    }

    /**
     * Returns null for an empty object or when makeMasterModelFromJsonObj throws; the details
     * screen then gets a null master_info extra.
     */
    private MasterModel getMasterInfoFromJsonObj(JSONObject jsonObject) {
        MasterModel masterModel = null;
        if (jsonObject.length() > 0) {
            try {
                masterModel = makeMasterModelFromJsonObj(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return masterModel;
    }

    /**
     * Rebuilds both party lists from the array and, while parsing, selects the party whose id
     * matches masterInfo.partyId or the selPartyId extra. It writes that party's name into the
     * field. A row that fails to parse is skipped and the rest continue.
     */
    private List<PartyModel> makeListFromJsonArray(JSONArray jsonArray) {
        partyModelList.clear();
        partyWithAccTypeModelList.clear();

        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    PartyModel model = makePartyModelFromJsonObj(jsonObject);

                    if (masterInfo != null && model.partyId == masterInfo.partyId) {
                        selectedPartyModel = model;
                        // setText here fires textWatcher, which switches the field's end icon to
                        // the clear icon.
                        acTxtPartyName.setText(model.partyName);
                    }

                    // Checked after the masterInfo match, so for the same row this pick applies
                    // last; across rows the last matching row wins.
                    if (selPartyId > 0 && selPartyId == model.partyId) {
                        selectedPartyModel = model;
                        acTxtPartyName.setText(model.partyName);
                    }
                    // Example: on PURSE only parties with accountTypeId 1 reach the autocomplete,
                    // but every party still goes into partyModelList.
                    if (model.accountTypeId == accountTypeId)
                        partyWithAccTypeModelList.add(model);
                    partyModelList.add(model);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        // This also runs when the rows came from the local table. In that case the table is
        // rewritten with the same data.
        if (offlineBilling) {
            DatabaseHandler.getInstance(ConfirmationActivity.this).clearPartyTable();
            DatabaseHandler.getInstance(ConfirmationActivity.this).insertBulkDataToPartyTable(partyModelList);
        }
        return partyModelList;
    }

    /**
     * Rebuilds payMethodList and paymentMethodModelList from scratch. store=true writes to the
     * local table only in offline mode.
     */
    private List<KeyValueModel> makeListFromPaymentMethodJsonArray(JSONArray jsonArray, boolean store) {
        payMethodList.clear();
        paymentMethodModelList.clear();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    KeyValueModel payMethodModel = new KeyValueModel();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    PaymentMethodModel model = new PaymentMethodModel();
                    model.paymentMethodId = AppUtils.getLongValueFromJson(jsonObject, "pay_method_id");
                    model.paymentMethodName = AppUtils.getStringValueFromJson(jsonObject, "pay_method_name");
                    model.paymentMethodNameLocal = AppUtils.getStringValueFromJson(jsonObject, "pay_method_name_local");
                    model.paymentMethodStatus = AppUtils.getLongValueFromJson(jsonObject, "pay_method_status");
                    String paymentMethodId = String.valueOf(model.paymentMethodId);
                    // The spinner shows paymentMethodName and carries the id as text, so
                    // getValue() returns "1" for id 1.
                    payMethodModel = new KeyValueModel(model.paymentMethodName, paymentMethodId);
                    // Integer.parseInt narrows the id text to an int to match
                    // masterInfo.payMethodId; a match becomes the preselected method.
                    if (masterInfo != null && Integer.parseInt(paymentMethodId) == masterInfo.payMethodId)
                        selPaymentMethodModel = payMethodModel;
                    paymentMethodModelList.add(model);
                    payMethodList.add(payMethodModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        if(offlineBilling && store){
            DatabaseHandler.getInstance(ConfirmationActivity.this).clearPaymentMethodTable();
            DatabaseHandler.getInstance(ConfirmationActivity.this).insertBulkDataToPaymentMethodTable(paymentMethodModelList);
        }
        return payMethodList;
    }

    /**
     * Checks the form, then builds the bill JSON and either sends it through GeneralService or
     * saves it locally. The checks run nested: a non-empty cart, then a payment method other than
     * value "0", then on PURSE and PURSE_RETURN a filled nInvoiceNo, so only the first failure is
     * reported. Any exception is printed and the screen stays as it is.
     */
    public void validateAndSubmit() {
        // Old error marks are cleared first so only the current failure is shown.
        acTxtPartyName.setError(null);
        // getSelectedView is null when the spinner has no adapter items, so errTxt is checked
        // before use.
        TextView errTxt = ((TextView) spPaymentMethod.getSelectedView());
        if (errTxt != null) errTxt.setError(null);

        try {
            boolean hasWarnings = false;
            View errorView = null;

            if (cartedItems.size() > 0) {
                if (selPaymentMethodModel != null && !"0".equals(selPaymentMethodModel.getValue())) {

                    if ((pageCode.equals("PURSE") || pageCode.equals("PURSE_RETURN")) && etnInvoiceNo.getText().toString().equals("")) {
                        hasWarnings = true;
                        errorView = etnInvoiceNo;
                        etnInvoiceNo.setError(getString(R.string.error_field_required));
                        snackBar(rlMainLayout, getString(R.string.error_field_please_enter_purchased_invoice_no));
                    }
                } else {
                    hasWarnings = true;
                    errorView = errTxt;
                    if (errTxt != null) errTxt.setError(getString(R.string.error_field_required));
                    snackBar(rlMainLayout, getString(R.string.error_field_please_choose_payment_method));
                }
            } else {
                hasWarnings = true;
                snackBar(rlMainLayout, getString(R.string.error_message_item_empty));
            }


            if (hasWarnings)
                errorView.requestFocus();
            else {

                AppUtils.hideKeyboard(ConfirmationActivity.this);

                String ipAddress = null, masterId = "", reqId = "", invoiceNo = "", tableCode = "", returnType = null,
                        returnedMasterId = "", returnedInvoiceNo = "";
                long activityId = 0, partyId = 0, countryId = 0, stateId = 0, partyTypeId = 0;
                double balanceAmt = 0;
                // true when an existing bill is edited, false when a new bill is created
                boolean isUpdate = false;
                String partyNameLocal = "", partyTypeName = "", partyTypeNameLocal = "", location = "", taxNo = "", stateName = "", stateNameLocal = "", countryName = "", countryNameLocal = "", partyName = "";


                // Sent as ip_address with the bill.
                ipAddress = AppUtils.getIPAddress(true);

                // The booleans become 0 or 1 for is_return and is_skip; isReturn also picks the
                // return branch below.
                int isReturnValue = isReturn ? 1 : 0,
                        isSkipValue = isSkip ? 1 : 0;
                // The on-screen date and time are converted back to storage patterns and joined,
                // so a time shown as 02:30 PM becomes 14:30:00 after the date.
                String billDate = AppDateUtils.getInstance().convertDateToOtherFormat(txtDate.getText().toString(), "dd-MM-yyyy", "yyyy-MM-dd"),
                        billDateTime = billDate + " " + AppDateUtils.getInstance().convertDateToOtherFormat(txtTime.getText().toString(), "hh:mm aa", "HH:mm:ss");

                // An empty collected field counts as 0; text that Double.valueOf rejects ends in
                // the outer catch and nothing is sent.
                double paymentAmount = !TextUtils.isEmpty(etCollected.getText()) ? Double.valueOf(etCollected.getText().toString()) : 0;

                String note = etNote.getText().toString();

                // A picked party supplies every party field; without one, partyId stays 0 and only
                // a name is sent.
                if (selectedPartyModel != null) {
                    partyId = selectedPartyModel.partyId;
                    partyName = selectedPartyModel.partyName;
                    balanceAmt = selectedPartyModel.balanceAmt;
                    partyNameLocal = selectedPartyModel.partyNameLocal;
                    partyTypeId = selectedPartyModel.partyTypeId;
                    partyTypeName = selectedPartyModel.partyTypeName;
                    partyTypeNameLocal = selectedPartyModel.partyTypeName;
                    countryId = selectedPartyModel.countryId;
                    countryName = selectedPartyModel.countryName;
                    countryNameLocal = selectedPartyModel.countryName;
                    stateId = selectedPartyModel.stateId;
                    stateNameLocal = selectedPartyModel.stateName;
                    stateName = selectedPartyModel.stateName;
                    location = selectedPartyModel.location;
                    taxNo = selectedPartyModel.taxNo;
                } else {

                    // With no party and an empty field, the name comes from the payment method: a
                    // method named X gives "X Party".
                    if (acTxtPartyName.getText().toString().isEmpty())
                        partyName = selPaymentMethodModel.keyName + " Party";
                    else
                        partyName = acTxtPartyName.getText().toString();

                }

                //Purchase Details
                String nPurchaseDate = "";
                // The field defaults to today, so a purchase date is sent for every page, even
                // where its row is hidden.
                if (!txtnPurchaseDate.getText().toString().equals(""))
                    nPurchaseDate = AppDateUtils.getInstance().convertDateToOtherFormat(txtnPurchaseDate.getText().toString(), "dd-MM-yyyy", "yyyy-MM-dd");
                String nInvoiceNo = etnInvoiceNo.getText().toString();

                // Three cases. Editing (masterInfo set, not a return) reuses the bill's ids and
                // invoice number and sets isUpdate. Returning an existing bill takes a new invoice
                // number from the local generator, keeps the original masterId and invoice number
                // as the returned references, and marks the return "partially". A new bill just
                // takes a new invoice number.
                if (masterInfo != null && !isReturn) {
                    masterId = masterInfo.masterId;
                    reqId = masterInfo.reqId;
                    invoiceNo = masterInfo.invoiceNo;
                    activityId = masterInfo.activityId;
                    isUpdate = true;
                } else if (masterInfo != null && isReturn) {
                    masterId = masterInfo.masterId;
                    returnedMasterId = masterInfo.masterId;
                    returnedInvoiceNo = masterInfo.invoiceNo;
                    tableCode = AppUtils.getInstance().getTableCodeFromPageCode(pageCode);
                    invoiceNo = DatabaseHandler.getInstance(ConfirmationActivity.this).getInvoiceNo(branchId, employeeId, tableCode);
                    returnType = "partially";
                } else {
                    tableCode = AppUtils.getInstance().getTableCodeFromPageCode(pageCode);
                    invoiceNo = DatabaseHandler.getInstance(ConfirmationActivity.this).getInvoiceNo(branchId, employeeId, tableCode);
                }

                // Fields common to both routes; the offline route adds party details and local
                // bookkeeping fields further down.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("master_id", masterId);
                jsonObject.put("req_id", reqId);
                jsonObject.put("invoice_no", invoiceNo);
                jsonObject.put("activity_id", activityId);
                jsonObject.put("returned_master_id", returnedMasterId);
                jsonObject.put("returned_invoice_no", returnedInvoiceNo);
                // Totals are sent as held in memory by updateDataBasedOnCart, not parsed back from
                // the screen.
                jsonObject.put("net_total", netTotal);
                jsonObject.put("sub_total", totalAmount);
                jsonObject.put("cost_total", costTotal);
                jsonObject.put("tax_total", taxAmount);
                jsonObject.put("discount_amount", discountAmount);
                jsonObject.put("payment_amount", paymentAmount);
                // Counts cart lines, not units: two lines of quantity 3 send 2.
                jsonObject.put("number_of_products", cartedItems.size());
                jsonObject.put("party_id", partyId);
                jsonObject.put("party_name", partyName);
                jsonObject.put("party_balance", balanceAmt);
                jsonObject.put("pay_method_id", selPaymentMethodModel.getValue());
                jsonObject.put("pay_method_name", selPaymentMethodModel.getKeyName());
                jsonObject.put("admin_id", adminId);
                jsonObject.put("admin_name", adminName);
                jsonObject.put("branch_id", branchId);
                jsonObject.put("branch_name", branchName);
                jsonObject.put("employee_id", employeeId);
                jsonObject.put("employee_name", employeeName);
                jsonObject.put("currency_code", defaultCurrency);
                jsonObject.put("npurchase_invoice_no", nInvoiceNo);
                jsonObject.put("npurchase_date", nPurchaseDate);
                jsonObject.put("note", note);
                jsonObject.put("date", billDate);
                jsonObject.put("date_time", billDateTime);
                jsonObject.put("is_return", isReturnValue);
                jsonObject.put("return_type", returnType);
                jsonObject.put("is_skip", isSkipValue);
                jsonObject.put("ip_address", ipAddress);
                // Coordinates are added only when both are present in locationObj; otherwise the
                // keys are left out.
                if (!locationObj.isNull("latitude") && !locationObj.isNull("longitude")) {
                    jsonObject.put("latitude", locationObj.getString("latitude"));
                    jsonObject.put("longitude", locationObj.getString("longitude"));
                }

                // One object per cart line. net_total per line is priceTotal plus taxTotal, so 60
                // and 4.5 give 64.5; sub_total repeats unit_total.
                JSONArray productsListJsonArray = new JSONArray();
                for (ProductModel model : cartedItems) {
                    JSONObject pdtJsonObject = new JSONObject();
                    pdtJsonObject.put("product_id", model.productId);
                    pdtJsonObject.put("product_name", model.productName);
                    pdtJsonObject.put("product_name_local", model.productNameLocal);
                    pdtJsonObject.put("barcode", model.barcode);
                    pdtJsonObject.put("hsn_sac_code", model.hsnSacCode);
                    pdtJsonObject.put("serial_no", model.serialNo);
                    pdtJsonObject.put("unit_type_id", model.unitTypeId);
                    pdtJsonObject.put("unit_type_name", model.unitTypeName);
                    pdtJsonObject.put("pieces_count", model.piecesCount);
                    pdtJsonObject.put("cost", model.buyPrice);
                    pdtJsonObject.put("unit_amt", model.price);
                    pdtJsonObject.put("quantity", model.quantity);
                    pdtJsonObject.put("tax_amt", model.tax);
                    pdtJsonObject.put("unit_total", model.priceTotal);
                    pdtJsonObject.put("cost_total", model.buyPriceTotal);
                    pdtJsonObject.put("tax_amt_total", model.taxTotal);
                    pdtJsonObject.put("tax_percentage", model.taxPercentage);
                    pdtJsonObject.put("sub_total", model.priceTotal);
                    pdtJsonObject.put("net_total", (model.priceTotal + model.taxTotal));
                    pdtJsonObject.put("exact_amt", model.exactPrice);

                    productsListJsonArray.put(pdtJsonObject);
                }

                if (!offlineBilling) {

                    // Maps the page to a service call: PURSE 0, PURSE_RETURN 1, SALES 2,
                    // SALES_RETURN 3, anything else -1.
                    int pageNumber =
                            pageCode.equals("PURSE") ? 0
                                    : pageCode.equals("PURSE_RETURN") ? 1
                                    : pageCode.equals("SALES") ? 2
                                    : pageCode.equals("SALES_RETURN") ? 3
                                    : -1;

                    switch (pageNumber) {
                        case 0:
                            GeneralService.getInstance(_callBack).makePurchase(ConfirmationActivity.this, jsonObject, productsListJsonArray, true);
                            break;
                        case 1:
                            GeneralService.getInstance(_callBack).makePurchaseReturn(ConfirmationActivity.this, jsonObject, productsListJsonArray, true);
                            break;
                        case 2:
                            GeneralService.getInstance(_callBack).makeSale(ConfirmationActivity.this, jsonObject, productsListJsonArray, true);
                            break;
                        case 3:
                            GeneralService.getInstance(_callBack).makeSaleReturn(ConfirmationActivity.this, jsonObject, productsListJsonArray, true);
                            break;
                        default:
                            // An unknown pageCode sends nothing and only shows an error; the cart
                            // stays as it is.
                            snackBar(rlMainLayout, getString(R.string.error_message_something_went_wrong));
                    }

                } else {
                    // The local row also stores the party details the server route leaves out.
                    jsonObject.put("party_name_local", partyNameLocal);
                    jsonObject.put("party_current_balance", balanceAmt);
                    jsonObject.put("party_type_id", partyTypeId);
                    jsonObject.put("party_type_name", partyTypeName);
                    jsonObject.put("party_type_name_local", partyTypeNameLocal);
                    jsonObject.put("country_id", countryId);
                    jsonObject.put("country_name", countryName);
                    jsonObject.put("country_name_local", countryNameLocal);
                    jsonObject.put("state_id", stateId);
                    jsonObject.put("state_name", stateNameLocal);
                    jsonObject.put("state_name_local", stateName);
                    jsonObject.put("location", location);
                    jsonObject.put("party_tax_no", taxNo);
                    jsonObject.put("employee_contact_no", employeeContactNo);
                    // Local rows start unsynced; is_updated is "1" only when an existing bill is
                    // edited.
                    jsonObject.put("master_status", "1");
                    jsonObject.put("is_synced", "0");
                    jsonObject.put("is_updated", (!isUpdate ? "0" : "1"));

                    jsonObject.put("maked_date", billDate);
                    jsonObject.put("maked_date_time", billDateTime);

                    tableCode = AppUtils.getInstance().getTableCodeFromPageCode(pageCode);
                    // A new bill first gets an activity row; its id becomes activity_id and,
                    // prefixed with M, the master_id, so id 42 gives "M42".
                    if (!isUpdate) {
                        activityId = DatabaseHandler.getInstance(ConfirmationActivity.this).insertDataToActivityTable(tableCode);
                        masterId = "M" + activityId;
                        jsonObject.put("master_id", masterId);
                        jsonObject.put("activity_id", activityId);
                    }

                    // Saves the master and its product lines in one call, with isUpdate telling it
                    // whether the bill already exists.
                    DatabaseHandler.getInstance(ConfirmationActivity.this).insertDataToActivityMasterTable(jsonObject, productsListJsonArray, tableCode, isUpdate);
                    // The offline path advances the invoice counter right after saving a bill that
                    // took a new invoice number.
                    if (!isUpdate)
                        DatabaseHandler.getInstance(ConfirmationActivity.this).incrementInvoiceNo(tableCode);

                    // The original bill is marked as returned only for a return of an existing bill
                    // on the "SL007R" or "PR006R" tables.
                    if (isReturnValue == 1 && (tableCode.equals("SL007R") || tableCode.equals("PR006R")))
                        DatabaseHandler.getInstance(ConfirmationActivity.this).updateReturnBillToTrueInActivityMasterTable("" + isReturnValue, returnType, returnedInvoiceNo, returnedMasterId);
                    // The saved bill is read back by master_id and table_code so the details
                    // screen shows the stored row, and that row is passed to navigateToDetails.
                    JSONArray jsonArray = DatabaseHandler.getInstance(ConfirmationActivity.this).getAllDataInActivityMasterTableBy(" WHERE " + " master_id=" + "'" + masterId + "'" + " AND " + "table_code=" + "'" + tableCode + "'");

                    navigateToDetails(jsonArray.getJSONObject(0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Recomputes the totals from cartedItems and redraws them. Example: lines with priceTotal 100
     * and 50, taxTotal 5 and 2.5, and buyPriceTotal 80 and 40, with discount 10, give totalAmount
     * 150, taxAmount 7.5, costTotal 120 and netTotal 147.5.
     */
    private void updateDataBasedOnCart() {
        totalAmount = 0.00;
        taxAmount = 0.00;
        costTotal = 0.00;
        numberOfItems = cartedItems.size();
        for (int pos = 0; pos < cartedItems.size(); pos++) {
            ProductModel model = cartedItems.get(pos);
            totalAmount = totalAmount + model.priceTotal;
            costTotal = costTotal + model.buyPriceTotal;
            taxAmount = taxAmount + model.taxTotal;
        }


        netTotal = totalAmount + taxAmount;
        netTotal = totalAmount + taxAmount;
        // The discount is taken off after tax, so with discount 10 a subtotal plus tax of 157.5
        // becomes 147.5.
        netTotal = netTotal - discountAmount;
        numberOfItems = cartedItems.size();
        txtNumberOfProducts.setText(getString(R.string.items_text) + " (" + numberOfItems + ")");
        txtSubTotal.setText(defaultCurrency + decimalFormat.format(totalAmount) + "/-");
        // With a discount, taxAmount is replaced by calculateInclusiveTax applied to the
        // discounted netTotal and the branch percentage; without one the per-line sum stays.
        // netTotal itself is not changed by this step.
        if (discountAmount > 0) {
            taxAmount = AppUtils.getInstance().calculateInclusiveTax(netTotal, Double.parseDouble(taxPercentage));
        }
        txtTax.setText(defaultCurrency + decimalFormat.format(taxAmount) + "/-");


        txtNetTotal.setText(defaultCurrency + decimalFormat.format(netTotal) + "/-");
        txtTotalItems.setText(numberOfItems + " " + getString(R.string.items_text));
        txtDiscount.setText(defaultCurrency + decimalFormat.format(discountAmount) + "/-");
        // The list is redrawn from the cart, so quantity changes from _handler show up here.
        activityConfirmProductListAdapter.updateData(cartedItems);

        // Keeps a locked collected amount equal to the new net total.
        setPaymentAmount();

        if (selectedPartyModel != null)
            setPartyBalance(selectedPartyModel.balanceAmt);
    }

    /**
     * Does nothing until a payment method is selected. The disabled state of the collected field
     * marks an auto-filled value, so switching away clears only that value and keeps a typed
     * amount. setText fires textWatcher, which redraws the party balance.
     */
    private void setPaymentAmount() {
        if (selPaymentMethodModel != null) {
            if (selPaymentMethodModel.getValue().equals("1") || selPaymentMethodModel.getValue().equals("3")) {
                etCollected.setText(decimalFormat.format(netTotal));
                etCollected.setEnabled(false);

            } else {
                if (!etCollected.isEnabled())
                    etCollected.setText("");
                etCollected.setEnabled(true);
            }

            if (selectedPartyModel != null)
                setPartyBalance(selectedPartyModel.balanceAmt);

        }
    }

    /**
     * Shows the given balance and, for a selected party with a payment method, the balance after
     * this bill: balance plus netTotal minus collected for a normal bill, and balance minus
     * netTotal for a return. Example: balance 200, netTotal 147.5 and collected 100 give 247.5; as
     * a return it gives 52.5. Empty text or a lone "." counts as 0.
     */
    private void setPartyBalance(double balance) {
        AppLogger.log("=============" + balance + "============");
        txtPartyBalance.setText(defaultCurrency + decimalFormat.format(balance) + "/-");
        txtPartyCurrentBalance.setText(defaultCurrency + decimalFormat.format(balance) + "/-");
        String collectedAmount = etCollected.getText().toString();
        if (selectedPartyModel != null) {
            rlPartyCurrentBalance.setVisibility(View.VISIBLE);
            if (selPaymentMethodModel != null) {
                double amount = !collectedAmount.isEmpty() && !collectedAmount.equals(".") ? Double.parseDouble(collectedAmount) : 0;
                if (isReturn)
                    txtPartyCurrentBalance.setText(defaultCurrency + decimalFormat.format(balance - netTotal) + "/-");
                else
                    txtPartyCurrentBalance.setText(defaultCurrency + decimalFormat.format(balance + netTotal - amount) + "/-");
            }
        } else
            rlPartyCurrentBalance.setVisibility(View.GONE);

    }

    /**
     * Dispatches taps by view id. Continue submits only with a non-empty cart and otherwise shows
     * an error.
     */
    private final View.OnClickListener _click = new View.OnClickListener() {
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_continue:
                    if (cartedItems.size() > 0 && partyModelList != null && payMethodList != null)
                        validateAndSubmit();
                    else
                        snackBar(rlMainLayout, getString(R.string.error_message_something_went_wrong));
                    break;

                case R.id.txt_date:
                    // The pickers report back through _dataPorter with this view id as key, so the
                    // result lands in the field that was tapped.
                    AppDateUtils.getInstance().showDatePickerBy(ConfirmationActivity.this, null, null, R.id.txt_date, _dataPorter);
                    break;

                case R.id.txt_time:
                    AppDateUtils.getInstance().showTimePicker(ConfirmationActivity.this, R.id.txt_time, _dataPorter);
                    break;

                case R.id.txt_npurchase_date:
                    AppDateUtils.getInstance().showDatePickerBy(ConfirmationActivity.this, null, null, R.id.txt_npurchase_date, _dataPorter);
                    break;

                case R.id.txt_discount:
                    // Opens the sheet holding etDiscount; the totals update as the user types
                    // there.
                    bottomSheetDialog.show();
                    break;

                case R.id.iv_popup_menu:
                    // The add product and add party items follow the add_product and add_party
                    // preferences read in initView.
                    PopupMenu popupMenu = new PopupMenu(ConfirmationActivity.this, view, Gravity.RIGHT, R.attr.actionOverflowMenuStyle, 0);
                    popupMenu.setOnMenuItemClickListener(ConfirmationActivity.this);
                    popupMenu.inflate(R.menu.main_activity_toolbar);
                    popupMenu.getMenu().findItem(R.id.it_add_product).setVisible(itAddProductVisible);
                    popupMenu.getMenu().findItem(R.id.it_add_party).setVisible(itAddPartyVisible);
                    popupMenu.show();
                    break;

            }
        }
    };

    /**
     * Shared by the party, note, discount and collected fields. Each callback first sets the party
     * field's end icon, whichever field changed, then uses the Editable's identity to handle the
     * discount and collected fields.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // A non-empty party field gets the clear icon and an empty one gets the filter icon;
            // _touch relies on this icon for its hit test.
            if (!TextUtils.isEmpty(acTxtPartyName.getText())) {
                acTxtPartyName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            } else {
                acTxtPartyName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);

            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(acTxtPartyName.getText())) {
                acTxtPartyName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            } else {
                acTxtPartyName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
                // An empty party field drops the chosen party and hides the current balance, and
                // this happens on a change to any of the four fields while it is empty.
                selectedPartyModel = null;
                setPartyBalance(0);
            }
            // A leading "." gets a "0" put in front and the cursor is moved to the end. That insert
            // fires this watcher again with the valid text, which then updates the discount.
            if (s == etDiscount.getEditableText()) {
                String amount = etDiscount.getText().toString();
                // Clearing the discount field resets discountAmount to zero.
                if (!TextUtils.isEmpty(etDiscount.getText())) {
                    // Example: typing ".5" becomes "0.5".
                    if ((amount.charAt(0) + "").equals(".")) {
                        s.insert(0, "0");
                        etDiscount.setSelection(etDiscount.getText().toString().length());
                    } else {
                        // Example: "10" sets discountAmount to 10 and recomputes all totals; text
                        // Double.valueOf rejects throws from this callback.
                        discountAmount = !TextUtils.isEmpty(etDiscount.getText()) ? Double.valueOf(etDiscount.getText().toString()) : 0;
                        updateDataBasedOnCart();
                    }
                } else {
                    discountAmount = 0;
                    updateDataBasedOnCart();
                }
            }
            // A new collected amount only redraws the projected balance; the totals are unchanged.
            if (s == etCollected.getEditableText()) {
                if (selectedPartyModel != null)
                    setPartyBalance(selectedPartyModel.balanceAmt);
                else
                    setPartyBalance(0);
            }
        }
    };

    /**
     * Treats an ACTION_UP on the right-hand compound drawable as a button: on the party field it
     * clears the text and the chosen party, and on the discount field it closes the sheet.
     * Returning true consumes that touch; any other touch returns false and is handled normally.
     */
    private final View.OnTouchListener _touch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (v.getId() == R.id.ac_txt_party) {
                    // Index 2 of getCompoundDrawables() is the right-side icon set by textWatcher;
                    // the touch counts when it falls within that icon's width from the field's
                    // right edge.
                    if (event.getRawX() >= (acTxtPartyName.getRight() - acTxtPartyName.getCompoundDrawables()[2].getBounds().width())) {
                        acTxtPartyName.setText("");
                        acTxtPartyName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
                        selectedPartyModel = null;
                        setPartyBalance(0);
                        return true;
                    }
                } else if (v.getId() == R.id.et_discount) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (event.getRawX() >= (etDiscount.getRight() - etDiscount.getCompoundDrawables()[2].getBounds().width())) {
                            bottomSheetDialog.cancel();
                            // The icon is set to a check mark after the sheet is closed.
                            etDiscount.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_check,0);
                            AppUtils.hideKeyboard(ConfirmationActivity.this);
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    };


    /**
     * Only successData(String, int, Object) acts. object names the picker kind, key is the view id
     * passed to the picker, and date is the picked value, read as yyyy-MM-dd for dates and HH:mm
     * for times.
     */
    private final DataPorter _dataPorter = new DataPorter() {
        public void onSuccess(int dataKey, String key, String data) {

        }

        public void successData(String key, KeyValueModel model) {

        }

        public void successData(int key, KeyValueModel model) {

        }

        public void successData(final String date, int key, Object object) {

            // A date goes into the field whose id matches key, converted to the dd-MM-yyyy pattern
            // used on screen.
            if ("datePicker".equalsIgnoreCase(object.toString()))
                if (key == R.id.txt_date)
                    txtDate.setText(AppDateUtils.getInstance().convertDateToOtherFormat(date, "yyyy-MM-dd", "dd-MM-yyyy"));
                else if (key == R.id.txt_npurchase_date)
                    txtnPurchaseDate.setText(AppDateUtils.getInstance().convertDateToOtherFormat(date, "yyyy-MM-dd", "dd-MM-yyyy"));

            // Example: a picked 14:30 is shown as 02:30 PM.
            if ("timePicker".equalsIgnoreCase(object.toString()))
                if (key == R.id.txt_time)
                    txtTime.setText(AppDateUtils.getInstance().convertDateToOtherFormat(date, "HH:mm", "hh:mm aa"));
        }

        public void onError(String date, String data) {

        }

        public void onError(int date, String errorMsg) {

        }
    };

    /**
     * Receives ProductModel messages from the list adapter. what 1 adds one unit, what 2 removes
     * one or drops the line at quantity 1 or less, and what 3 drops the line; a model not yet in
     * the cart is added with quantity 1 whatever the code. When the cart empties, the screen
     * returns RESULT_OK and closes.
     */
    private final Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AppLogger.log("CLICKED >>>> ");
            if (msg.obj instanceof ProductModel) {
                ProductModel model = (ProductModel) msg.obj;
                if (cartedItems.contains(model)) {
                    // Example for what 1: price 20, tax 1.5 and quantity 2 become quantity 3,
                    // priceTotal 60, taxTotal 4.5 and netTotal 64.5.
                    double quantity = cartedItems.get(cartedItems.indexOf(model)).quantity;
                    if (msg.what == 1) {
                        cartedItems.get(cartedItems.indexOf(model)).quantity = quantity + 1;
                        cartedItems.get(cartedItems.indexOf(model)).priceTotal = cartedItems.get(cartedItems.indexOf(model)).price * cartedItems.get(cartedItems.indexOf(model)).quantity;
                        cartedItems.get(cartedItems.indexOf(model)).buyPriceTotal = cartedItems.get(cartedItems.indexOf(model)).buyPrice * cartedItems.get(cartedItems.indexOf(model)).quantity;
                        cartedItems.get(cartedItems.indexOf(model)).taxTotal = cartedItems.get(cartedItems.indexOf(model)).quantity * cartedItems.get(cartedItems.indexOf(model)).tax;
                        cartedItems.get(cartedItems.indexOf(model)).subTotal = cartedItems.get(cartedItems.indexOf(model)).priceTotal;
                        cartedItems.get(cartedItems.indexOf(model)).netTotal = cartedItems.get(cartedItems.indexOf(model)).priceTotal + cartedItems.get(cartedItems.indexOf(model)).taxTotal;
                    } else if (msg.what == 2) {
                        if (quantity > 1) {
                            cartedItems.get(cartedItems.indexOf(model)).quantity = quantity - 1;
                            cartedItems.get(cartedItems.indexOf(model)).priceTotal = cartedItems.get(cartedItems.indexOf(model)).price * cartedItems.get(cartedItems.indexOf(model)).quantity;
                            cartedItems.get(cartedItems.indexOf(model)).buyPriceTotal = cartedItems.get(cartedItems.indexOf(model)).buyPrice * cartedItems.get(cartedItems.indexOf(model)).quantity;
                            cartedItems.get(cartedItems.indexOf(model)).taxTotal = cartedItems.get(cartedItems.indexOf(model)).quantity * cartedItems.get(cartedItems.indexOf(model)).tax;
                            cartedItems.get(cartedItems.indexOf(model)).subTotal = cartedItems.get(cartedItems.indexOf(model)).priceTotal;
                            cartedItems.get(cartedItems.indexOf(model)).netTotal = cartedItems.get(cartedItems.indexOf(model)).priceTotal + cartedItems.get(cartedItems.indexOf(model)).taxTotal;
                        } else {
                            // Only this path decrements numberOfItems; updateDataBasedOnCart
                            // resets it to the line count anyway.
                            numberOfItems--;
                            cartedItems.remove(model);
                        }
                    } else if (msg.what == 3) {
                        cartedItems.remove(model);
                    }

                    // Either count reaching zero ends the screen with RESULT_OK and an empty
                    // intent.
                    if (cartedItems.size() <= 0 || numberOfItems <= 0) {
                        setResult(RESULT_OK, new Intent());
                        finish();
                    }

                } else {
                    // A new line starts at quantity 1, so its totals equal the unit values.
                    model.quantity = 1;
                    model.priceTotal = model.quantity * model.price;
                    model.buyPriceTotal = model.quantity * model.buyPrice;
                    model.taxTotal = model.quantity * model.tax;

                    model.subTotal = model.priceTotal;
                    model.netTotal = model.priceTotal + model.taxTotal;
                    cartedItems.add(model);
                    numberOfItems++;
                }
                // Runs after every change, including right after finish() is called.
                updateDataBasedOnCart();
            }
        }
    };


    /**
     * Falls back to "en" when LOCAL_LANGUAGE is unset, and applies the language each time the
     * screen comes to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String locLang = "en";

        if (prefGetString("LOCAL_LANGUAGE") != null)
            locLang = prefGetString("LOCAL_LANGUAGE");

        localLang = locLang;

        changeLocalLanguage(locLang);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Both add screens start with request code 1, so onActivityResult reloads the lists when
        // they return RESULT_OK; settings starts without waiting for a result.
        switch (menuItem.getItemId()) {
            case R.id.it_add_product:
                startActivityForResult(new Intent(ConfirmationActivity.this, AddProductActivity.class), 1);
                break;
            case R.id.it_add_party:
                startActivityForResult(new Intent(ConfirmationActivity.this, AddPartyActivity.class), 1);
                break;
            case R.id.it_settings:
                startActivity(new Intent(ConfirmationActivity.this, SettingsActivity.class));
                break;
        }
        return true;
    }

    /**
     * Any RESULT_OK reloads parties and payment methods. The payment pick is cleared first, so the
     * rebuilt spinner falls back to its first entry unless masterInfo preselects one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            selPaymentMethodModel = null;
            fetchData();
        }

    }

}
