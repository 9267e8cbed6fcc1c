/*
 * Shows a form for recording a payment against a party, sends it to a service, and on success
 * opens the details screen for the saved record. onCreate reads an optional MasterModel and a
 * "params" mode from the intent. initView then wires the views, fills defaults from shared
 * preferences and calls fetchData, which loads parties, payment types and payment methods either
 * from the local database or from one service call answered in _callBack. Each make...List method
 * rebuilds its list, marks the entry matching masterInfo as selected and, when offline billing is
 * on, copies server data into the database; the matching initialise...Adapter then binds that list
 * to its view. validateAndSubmit checks the fields in a fixed order and posts a JSON object whose
 * reply also arrives in _callBack.
 */
package com.sydevia.caproerp.activities.payment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.activities.party.PartiesActivity;
import com.sydevia.caproerp.activities.products.ProductsActivity;
import com.sydevia.caproerp.activities.settings.SettingsActivity;
import com.sydevia.caproerp.adapters.autocomplete.AutoCompletePartyAdapter;
import com.sydevia.caproerp.database.DatabaseHandler;
import com.sydevia.caproerp.models.KeyValueModel;
import com.sydevia.caproerp.models.MasterModel;
import com.sydevia.caproerp.models.PartyModel;
import com.sydevia.caproerp.models.PaymentMethodModel;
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
 * Implements the PopupMenu listener so taps on items of the toolbar popup built in _click reach
 * onMenuItemClick.
 */
public class PaymentActivity extends SuperActivity implements
        PopupMenu.OnMenuItemClickListener {

    private Button btnSave;
    private EditText etBillNo, etCurrencyCode, etAmount, etNote, etDate;
    private Spinner spPaymentType, spPaymentMethod;
    private AutoCompleteTextView acTxtParty;
    private View rlMainLayout;
    private ImageView ivPopupMenu;
    private AutoCompletePartyAdapter autoCompletePartyAdapter;
    private ArrayAdapter<KeyValueModel> paymentTypeAdapter, paymentMethodAdapter;
    /**
     * Counts as a valid pick only when taken from the suggestion list; the text watcher resets it
     * to null on every edit of the party field.
     */
    private PartyModel selectedPartyModel = null;
    /**
     * Spinner choices read by validateAndSubmit; a null value or one whose value is "0" is
     * rejected there.
     */
    private KeyValueModel selectedPayTypeModel = null, selectedPayMethodModel = null;
    private ArrayList<PartyModel> partyModelList = new ArrayList<>();
    private ArrayList<KeyValueModel> paymentTypeModelList = new ArrayList<>();
    private ArrayList<KeyValueModel> payMethodList = new ArrayList<>();
    /**
     * Filled in step with payMethodList and used only to write the full method rows to the local
     * database.
     */
    private ArrayList<PaymentMethodModel> paymentMethodModelList = new ArrayList<>();
    /**
     * Placeholder entries with value "0", built in initView from string resources.
     */
    private KeyValueModel sPaymentType = null, sPaymentMethod = null;
    private DecimalFormat decimalFormat=null;
    private String defDecimalFormat = "", defaultCurrency;
    /**
     * Record passed in through the intent; null for a new payment. Its ids preselect the party,
     * type and method, and its invoice number prefills the bill field.
     */
    private MasterModel masterInfo = null;
    /**
     * The "params" intent extra; the value "edit" turns on edit mode, which prefills more fields
     * and sends the record ids on submit.
     */
    private String type = "";
    private String localLang = "";
    /**
     * Read from preferences in initView; decides whether fetchData may use the database and
     * whether server lists are copied into it.
     */
    private boolean offlineBilling = false;

    //Calling the Call Back for Success and Error for Services..
    private final CallBack _callBack = new CallBack() {
        // Branches on serviceId: 531 replies carry up to three lookup arrays, and 532 replies are
        // treated as the result of saving the payment.
        @Override
        public void onSuccess(int serviceId, ReqRes objData) {
            if (serviceId == 531) {
                try {
                    JSONArray itemArray = null, paymentItemArray = null, paymentMethodItemArray = null;
                    // Each key is optional. When one is missing, its make...List call is skipped,
                    // but the adapter is still rebuilt from whatever that list already holds.
                    if (objData.resBody.has("values")) {
                        itemArray = objData.resBody.getJSONArray("values");
                    }
                    if (itemArray != null) {
                        AppLogger.log("Party List : " + itemArray);
                        makePartyListFromJsonArray(itemArray, true);
                    }
                    // The party list is built before the adapter is made, so the adapter gets the
                    // refreshed entries and any matching party has already been written to the
                    // field.
                    initialisePartyAdapter();
                    if (objData.resBody.has("values1")) {
                        paymentItemArray = objData.resBody.getJSONArray("values1");
                    }
                    if (paymentItemArray != null) {
                        AppLogger.log("Payment Type List : " + paymentItemArray);
                        makePaymentTypeListFromJsonArray(paymentItemArray, true);
                    }
                    // The type list is built first so that selectedPayTypeModel from a matching
                    // record is known when the adapter chooses its selection.
                    initialisePaymentTypeAdapter();
                    //Payment Method Item
                    if (objData.resBody.has("values2")) {
                        paymentMethodItemArray = objData.resBody.getJSONArray("values2");
                    }
                    if (paymentMethodItemArray != null) {
                        AppLogger.log("Payment Method List : " + paymentMethodItemArray);
                        makePaymentMethodListFromJsonArray(paymentMethodItemArray, true);
                    }
                    initialisePaymentMethodAdapter();
                } catch (Exception e) {
                    e.printStackTrace();
                    snackBar(rlMainLayout, e.getMessage());
                }
            }
            else if(serviceId == 532){
                // Only errorCode 0 counts as success; any other code leaves the form open and
                // shows the server's errorMessage.
                if (objData.errorCode == 0) {
                    AppLogger.log(getString(R.string.success_message_payment_successful));
                    snackBar(rlMainLayout, getString(R.string.success_message_payment_successful));
                    try {
                        JSONObject paidItemArray = null;
                        if (objData.resBody.has("values")) {
                            paidItemArray = objData.resBody.getJSONObject("values");
                        }
                        // Becomes null when "values" is absent or cannot be parsed, and that null
                        // is still passed on as the extra.
                        MasterModel masterModel = getMasterInfoFormJSONArray(paidItemArray);
                        AppLogger.log("Payment Info >> " + masterModel);
                        Intent intent = new Intent(PaymentActivity.this, PaymentDetailsActivity.class);
                        intent.putExtra("master_info", masterModel);
                        startActivity(intent);
                        // Finishing here means the back button from the details screen does not
                        // return to the filled form.
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                        snackBar(rlMainLayout, e.getMessage());
                    }
                }
                else {
                    //Failed
                    AppLogger.log(objData.errorMessage);
                    snackBar(rlMainLayout, objData.errorMessage);
                }
            }
        }

        @Override
        public void onError(int serviceId, String errorMsg) {
            // A transport or service failure only reports the message; the form keeps its input so
            // the user can retry.
            AppLogger.log(errorMsg);
            snackBar(rlMainLayout, errorMsg);
        }
    };

    //Click Listeners
    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // One listener serves the save button, the date field and the popup icon; initView
            // registers it on all three.
            switch (view.getId()) {
                case R.id.btn_save: {
                    validateAndSubmit();
                    break;
                }
                case R.id.et_date: {
                    // The picked date comes back asynchronously through _dataPorter.successData,
                    // tagged with R.id.et_date.
                    AppDateUtils.getInstance().showDatePickerBy(PaymentActivity.this, null, null, R.id.et_date, _dataPorter);
                    break;
                }
                case R.id.iv_popup_menu: {
                    //Creating the instance of PopupMenu
                    PopupMenu popup = new PopupMenu(PaymentActivity.this, view, Gravity.RIGHT,
                            R.attr.actionOverflowMenuStyle, 0);
                    // A new popup is built on every tap, anchored to the icon and aligned right.
                    popup.setOnMenuItemClickListener(PaymentActivity.this);
                    //Inflating the Popup using xml file
                    popup.inflate(R.menu.main_activity_toolbar);
                    popup.show();
                    break;
                }
            }
        }
    };
    private final DataPorter _dataPorter = new DataPorter() {
        @Override
        public void onSuccess(int uiID, String key, String resStr) {

        }

        @Override
        public void successData(String optionKey, int uiId, Object objData) {
            // The string "datePicker" marks a date picker result. optionKey holds the date as
            // yyyy-MM-dd and is shown as dd-MM-yyyy, which validateAndSubmit converts back before
            // sending.
            if ("datePicker".equalsIgnoreCase(objData.toString())) {
                switch (uiId) {
                    case R.id.et_date: {
                        etDate.setText(AppDateUtils.getInstance()
                                .convertDateToOtherFormat(optionKey, "yyyy-MM-dd", "dd-MM-yyyy"));
                        break;
                    }
                }
            }
        }

        @Override
        public void successData(String optionKey, KeyValueModel keyValueModel) {

        }

        @Override
        public void successData(int optionKey, KeyValueModel valueModel) {

        }


        @Override
        public void onError(int s1, String objData) {

        }

        @Override
        public void onError(String s, String objData) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        // Both extras may be missing. A null masterInfo means a blank form, and a null type is
        // treated as not editing.
        masterInfo = (MasterModel) getIntent().getSerializableExtra("master_info");
        type = getIntent().getStringExtra("params");
        initView();
    }


    //Initiating the Views and Data..
    private void initView() {
        etBillNo = findViewById(R.id.et_bill_no);
        etCurrencyCode = findViewById(R.id.et_currency);
        etAmount = findViewById(R.id.et_amount);
        etNote = findViewById(R.id.et_note);
        etDate = findViewById(R.id.et_date);
        spPaymentType = findViewById(R.id.sp_payment_type);
        spPaymentMethod = findViewById(R.id.sp_payment_method);
        acTxtParty = findViewById(R.id.ac_txt_party);
        rlMainLayout = findViewById(R.id.rl_main_layout);
        btnSave = findViewById(R.id.btn_save);
        ivPopupMenu = findViewById(R.id.iv_popup_menu);
        // The stored flag must be an integer string, because Integer.parseInt throws on anything
        // else, including a missing value.
        offlineBilling = AppUtils.getInstance().convertIntToBool(
                Integer.parseInt(getValuesFromSharedPref("offline_billing")));
        defDecimalFormat = getValuesFromSharedPref("decimal_format");
        decimalFormat=changeDecimalFormat(defDecimalFormat);
        defaultCurrency = getValuesFromSharedPref("currency_code");
        sPaymentType = new KeyValueModel(getString(R.string.payment_type_text), "0");
        sPaymentMethod = new KeyValueModel(getString(R.string.payment_method_text), "0");
        etCurrencyCode.setText(defaultCurrency);
        // Today's date is the default; edit mode overwrites it below with the record's date.
        etDate.setText(AppDateUtils.getInstance().getCurrentDateAndTime("dd-MM-yyyy"));
        // Runs before the text watcher is added at the next lines. When data comes from the
        // database, the setText done in makePartyListFromJsonArray therefore does not clear the
        // preselected party.
        fetchData();
        btnSave.setOnClickListener(_click);
        etDate.setOnClickListener(_click);
        ivPopupMenu.setOnClickListener(_click);
        acTxtParty.addTextChangedListener(textWatcher);
        // Edit mode fills amount, date, note and bill number from the record; any other mode with
        // a record only copies its invoice number.
        if (masterInfo != null) {
            if (type != null && type.equals("edit")) {
                etAmount.setText("" + masterInfo.netTotal);
                // Converts the record's stored date-time into the dd-MM-yyyy form used by the date
                // field.
                etDate.setText(AppDateUtils.getInstance().convertDateToOtherFormat(masterInfo.makedDateTime, "yyyy-MM-dd hh:mm:ss","dd-MM-yyyy"));
                etNote.setText(masterInfo.note);
                etBillNo.setText(masterInfo.invoiceNo + "");
            }
            else {
                etBillNo.setText(masterInfo.invoiceNo + "");
            }
        }
        acTxtParty.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a suggestion is the only place besides list loading that sets
                // selectedPartyModel, which is what validateAndSubmit requires.
                selectedPartyModel = (PartyModel) parent.getItemAtPosition(position);
                AppLogger.log("ACC TYPE "+selectedPartyModel.accountTypeId);
                // Position choice depends on the order of the type list: account type 1 selects
                // the first row, 2 the second, and any other value leaves the spinner unchanged.
                if (selectedPartyModel.accountTypeId == 1) {
                    spPaymentType.setSelection(0);
                }
                else  if (selectedPartyModel.accountTypeId == 2) {
                    spPaymentType.setSelection(1);
                }
            }
        });
        spPaymentType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Also fires after the adapter's own setSelection, so the field tracks whatever
                // row the spinner shows, including the default first row.
                selectedPayTypeModel = (KeyValueModel) adapterView.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        spPaymentMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                selectedPayMethodModel = (KeyValueModel) adapterView.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        acTxtParty.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Detects a tap on the right drawable by position. For example, with a field 600
                // px wide and a 48 px drawable, any lift at x of 552 or more counts.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getX() >= (acTxtParty.getWidth()
                            - acTxtParty.getCompoundDrawables()[2].getBounds().width())) {

                        // Tapping the right drawable clears the party text
                        acTxtParty.setText("");
                        // setText("") fires the text watcher, which switches to the clear icon, so
                        // the filter icon has to be set after it.
                        acTxtParty.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
                        // Consuming the event keeps the tap from also opening the field for
                        // typing.
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Uses the database only when offline billing is on and all three tables already hold rows;
     * otherwise it makes one service call whose reply fills all three lists.
     */
    public void fetchData() {
        long countParty = DatabaseHandler.getInstance(this).getCountInPartyTable(true, 1);
        long countPayMethod = DatabaseHandler.getInstance(this).getCountInPaymentMethodTable();
        long countPayType = DatabaseHandler.getInstance(this).getCountInPaymentTypeTable();

        if (offlineBilling && countParty > 0 && countPayMethod > 0 && countPayType > 0) {
            //Call Data from database
            JSONArray partyItemArray = DatabaseHandler.getInstance(this).getAllDataInPartyTableBy(" WHERE party_status=1 ORDER BY party_name ASC");
            if (partyItemArray != null && partyItemArray.length() > 0) {
                // Passes false so that rows just read from the database are not written back to
                // it.
                makePartyListFromJsonArray(partyItemArray, false);
                initialisePartyAdapter();
            }
            //Call Data from database For Payment Method and Payment Type
            JSONArray pMethodItemArray = DatabaseHandler.getInstance(this).getAllDataInPaymentMethodTableBy(" ORDER BY id ASC");
            if (pMethodItemArray != null && pMethodItemArray.length() > 0) {
                makePaymentMethodListFromJsonArray(pMethodItemArray, false);
                initialisePaymentMethodAdapter();
            }
            JSONArray pTypeItemArray = DatabaseHandler.getInstance(this).getAllDataInPaymentTypeTableBy(" ORDER BY id ASC");
            if (pTypeItemArray != null && pTypeItemArray.length() > 0) {
                makePaymentTypeListFromJsonArray(pTypeItemArray, false);
                initialisePaymentTypeAdapter();
            }
        } else {
            GeneralService.getInstance(_callBack).getPaymentMethodAndType(this);
        }
    }

    private void initialisePartyAdapter() {
        autoCompletePartyAdapter = new AutoCompletePartyAdapter(this, partyModelList);
        // A threshold of 1 shows suggestions as soon as one character is typed.
        acTxtParty.setThreshold(1);
        acTxtParty.setAdapter(autoCompletePartyAdapter);
    }

    private void initialisePaymentTypeAdapter() {
        paymentTypeAdapter =
                new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, paymentTypeModelList);
        // Specify the layout to use when the list of choices appears
        paymentTypeAdapter.setDropDownViewResource(android.R.layout.simple_selectable_list_item);
        // Apply the adapter to the spinner
        spPaymentType.setAdapter(paymentTypeAdapter);
        // selectedPayTypeModel may come from a record matched in makePaymentTypeListFromJsonArray
        // or from an earlier spinner pick; with neither, the first row is chosen.
        if (selectedPayTypeModel != null) {
            spPaymentType.setSelection(paymentTypeModelList.indexOf(selectedPayTypeModel));
        }
        else {
            spPaymentType.setSelection(0);
        }
    }

    private void initialisePaymentMethodAdapter() {
        // Same pattern as the type adapter, over payMethodList with selectedPayMethodModel.
        paymentMethodAdapter =
                new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, payMethodList);
        // Specify the layout to use when the list of choices appears
        paymentMethodAdapter.setDropDownViewResource(android.R.layout.simple_selectable_list_item);
        // Apply the adapter to the spinner
        spPaymentMethod.setAdapter(paymentMethodAdapter);
        if (selectedPayMethodModel != null) {
            spPaymentMethod.setSelection(payMethodList.indexOf(selectedPayMethodModel));
        }
        else {
            spPaymentMethod.setSelection(0);
        }
    }


    //Getting the Master Info From Json Array
    private MasterModel getMasterInfoFormJSONArray(JSONObject paymentItemArray) {
        // Returns null for a null object or when makeMasterModelFromJsonObj throws; the error is
        // only printed.
        if (paymentItemArray != null) {
            try {
                return makeMasterModelFromJsonObj(paymentItemArray);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    //Gets Party List...
    private List<PartyModel> makePartyListFromJsonArray(JSONArray partyItemArray, boolean storeInLocalDb) {
        // The same list object is reused and cleared on each call, so its contents are fully
        // replaced rather than merged.
        partyModelList.clear();
        if (partyItemArray != null && partyItemArray.length() > 0) {
            for (int i = 0; i < partyItemArray.length(); i++) {
                try {
                    JSONObject partyItemObj = partyItemArray.getJSONObject(i);
                    PartyModel partyModel = makePartyModelFromJsonObj(partyItemObj);
                    // The text is set before the assignment because setText can fire the watcher,
                    // which clears selectedPartyModel; reversing the two lines would lose the
                    // preselection.
                    if (masterInfo != null && masterInfo.partyId == partyModel.partyId) {
                        acTxtParty.setText(partyModel.partyName);
                        selectedPartyModel = partyModel;
                    }
                    partyModelList.add(partyModel);
                } catch (Exception e) {
                    // A row that fails to parse is skipped, and the rest still load.
                    e.printStackTrace();
                }
            }
        }
        // Replaces the party table with the freshly parsed list, but only for server data with
        // offline billing on.
        if (offlineBilling && storeInLocalDb) {
            DatabaseHandler.getInstance(this).clearPartyTable();
            DatabaseHandler.getInstance(this).insertBulkDataToPartyTable(partyModelList);
        }
        return partyModelList;
    }

    //Getting PaymentTypeList
    private List<KeyValueModel> makePaymentTypeListFromJsonArray(JSONArray paymentItemArray, boolean storeInLocalDb) {
        paymentTypeModelList.clear();
        if (paymentItemArray != null && paymentItemArray.length() > 0) {
            for (int i = 0; i < paymentItemArray.length(); i++) {
                try {
                    JSONObject paidItemArray = paymentItemArray.getJSONObject(i);
                    String keyName = AppUtils.getStringValueFromJson(paidItemArray, "pay_type_name");
                    String keyValue = AppUtils.getStringValueFromJson(paidItemArray, "pay_type_id");
                    KeyValueModel model = new KeyValueModel(keyName, keyValue);
                    paymentTypeModelList.add(model);
                    // The list entry whose id matches the opened record's payTypeId becomes
                    // selectedPayTypeModel. initialisePaymentTypeAdapter then moves the spinner to
                    // it with indexOf, which relies on KeyValueModel equality.
                    if (masterInfo != null && (Integer.parseInt(keyValue) == masterInfo.payTypeId)) {
                        selectedPayTypeModel = model;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Same replace-on-refresh rule as the party table, applied to payment types.
        if (offlineBilling && storeInLocalDb) {
            DatabaseHandler.getInstance(this).clearPaymentTypeTable();
            DatabaseHandler.getInstance(this).insertBulkDataToPaymentTypeTable(paymentTypeModelList);
        }
        return paymentTypeModelList;
    }

    //Getting PaymentMethodList
    private List<KeyValueModel> makePaymentMethodListFromJsonArray(JSONArray paymentMethodItemArray, boolean storeInLocalDb) {
        // Both lists are cleared together and added together at the end of each iteration, so a
        // row that throws is left out of both.
        payMethodList.clear();
        paymentMethodModelList.clear();
        if (paymentMethodItemArray != null && paymentMethodItemArray.length() > 0) {
            for (int i = 0; i < paymentMethodItemArray.length(); i++) {
                try {
                    KeyValueModel model = new KeyValueModel();
                    JSONObject paidItemArray = paymentMethodItemArray.getJSONObject(i);
                    PaymentMethodModel pModel = new PaymentMethodModel();
                    pModel.paymentMethodId = AppUtils.getLongValueFromJson(paidItemArray, "pay_method_id");
                    pModel.paymentMethodName = AppUtils.getStringValueFromJson(paidItemArray, "pay_method_name");
                    pModel.paymentMethodNameLocal = AppUtils.getStringValueFromJson(paidItemArray, "pay_method_name_local");
                    pModel.paymentMethodStatus = AppUtils.getLongValueFromJson(paidItemArray, "pay_method_status");

                    String keyName = pModel.paymentMethodName;
                    String keyValue = String.valueOf(pModel.paymentMethodId);
                    model = new KeyValueModel(keyName, keyValue);
                    // keyValue is the text form of the long id, so parseInt matches it against the
                    // record's payMethodId.
                    if (masterInfo != null && (Integer.parseInt(keyValue) == masterInfo.payMethodId)) {
                        selectedPayMethodModel = model;
                    }
                    payMethodList.add(model);
                    paymentMethodModelList.add(pModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Stores the full PaymentMethodModel rows rather than the spinner's key-value pairs.
        if (offlineBilling && storeInLocalDb) {
            DatabaseHandler.getInstance(this).clearPaymentMethodTable();
            DatabaseHandler.getInstance(this).insertBulkDataToPaymentMethodTable(paymentMethodModelList);
        }
        return payMethodList;
    }

    //Validating and Submitting to API...
    public void validateAndSubmit() {
        View focusView = null;
        boolean cancel = false;
        // Reset errors.
        acTxtParty.setError(null);
        etCurrencyCode.setError(null);
        etAmount.setError(null);
        etDate.setError(null);
        // The spinner's shown row is cast to TextView so it can carry an error icon; it is null
        // when the spinner shows nothing.
        TextView errorText = (TextView) spPaymentType.getSelectedView();
        if (errorText != null) errorText.setError(null);
        TextView errorTextPay = (TextView) spPaymentMethod.getSelectedView();
        if (errorTextPay != null) errorTextPay.setError(null);
        JSONObject paymentInfoObj = new JSONObject();
        try {


            // The checks form an else-if chain, so only the first failing field is flagged per
            // tap. The order is party, currency, date, amount, type, then method.
            if (selectedPartyModel == null || selectedPartyModel.getPartyId() == 0) {
                AppLogger.log(acTxtParty.getText().toString());
                // Separates an empty field from typed text that was never picked from the
                // suggestions, which the watcher leaves as null.
                if (acTxtParty.getText().toString().equals("")) {
                    acTxtParty.setError(getString(R.string.error_field_required));
                    focusView = acTxtParty;
                    cancel = true;
                    snackBar(rlMainLayout, getString(R.string.error_field_please_choose_party));

                } else {
                    acTxtParty.setError(getString(R.string.error_field_required));
                    focusView = acTxtParty;
                    cancel = true;
                    snackBar(rlMainLayout, getString(R.string.error_field_must_choose_party_in_list));
                }

            } else if (TextUtils.isEmpty(etCurrencyCode.getText().toString())) {
                etCurrencyCode.setError(getString(R.string.error_field_required));
                focusView = etCurrencyCode;
                cancel = true;
                snackBar(rlMainLayout, getString(R.string.error_field_currency_required));
            } else if (TextUtils.isEmpty(etDate.getText().toString())) {
                etDate.setError(getString(R.string.error_field_required));
                focusView = etDate;
                cancel = true;
                snackBar(rlMainLayout, getString(R.string.error_field_date_required));
            } else if (TextUtils.isEmpty(etAmount.getText().toString())) {
                etAmount.setError(getString(R.string.error_field_required));
                focusView = etAmount;
                cancel = true;
                snackBar(rlMainLayout, getString(R.string.error_field_amount_required));

            } else if (selectedPayTypeModel == null || "0".equals(selectedPayTypeModel.getValue())) {
                //required
                if (errorText != null) errorText.setError(getString(R.string.error_field_required));
                // Falls back to the spinner itself when no row view exists, so focusView is never
                // null when cancel is true.
                focusView = errorText != null ? errorText : spPaymentType;
                cancel = true;
                snackBar(rlMainLayout, getString(R.string.error_field_please_choose_payment_type));
            } else if (selectedPayMethodModel == null || "0".equals(selectedPayMethodModel.getValue())) {
                //required
                if (errorTextPay != null) errorTextPay.setError(getString(R.string.error_field_required));
                focusView = errorTextPay != null ? errorTextPay : spPaymentMethod;
                cancel = true;
                snackBar(rlMainLayout, getString(R.string.error_field_please_choose_payment_method));
            }

            // cancel is only set together with focusView in each branch above, so requestFocus has
            // a target.
            if (cancel) {
                // There was an error; focus the first form field with an error.
                focusView.requestFocus();
            } else {
                AppUtils.hideKeyboard(PaymentActivity.this);
                // Edit mode adds the record's ids; this relies on masterInfo being present
                // whenever type is "edit".
                if (type != null && type.equals("edit")) {
                    paymentInfoObj.put("payment_id", masterInfo.masterId);
                    paymentInfoObj.put("activity_id", masterInfo.activityId);
                }
                // master_req_id and invoice_no are sent only when a bill number was entered.
                if (!TextUtils.isEmpty(etBillNo.getText().toString())) {
                    paymentInfoObj.put("master_req_id", "");
                    paymentInfoObj.put("invoice_no", etBillNo.getText());
                }
                paymentInfoObj.put("party_id", selectedPartyModel.partyId);
                paymentInfoObj.put("party_name", selectedPartyModel.partyName);
                // The party balance is sent as text formatted by the pattern loaded from the
                // decimal_format preference.
                paymentInfoObj.put("party_balance", decimalFormat.format(selectedPartyModel.balanceAmt));
                paymentInfoObj.put("currency_code", etCurrencyCode.getText());
                paymentInfoObj.put("payment_amount", etAmount.getText().toString());
                // The form's dd-MM-yyyy date is turned back into yyyy-MM-dd, and payment_date_time
                // joins it with the current time of day in 24-hour HH:mm:ss.
                String convertedDate = AppDateUtils.getInstance().convertDateToOtherFormat(etDate.getText().toString(),"dd-MM-yyyy", "yyyy-MM-dd");
                String currentTime=AppDateUtils.getInstance().getCurrentDateAndTime("HH:mm:ss");
                paymentInfoObj.put("payment_date", convertedDate);
                paymentInfoObj.put("payment_date_time", convertedDate +" "+currentTime);
                paymentInfoObj.put("pay_type_id", selectedPayTypeModel.getValue());
                paymentInfoObj.put("pay_type_name", selectedPayTypeModel.getKeyName());
                paymentInfoObj.put("pay_method_id", selectedPayMethodModel.getValue());
                paymentInfoObj.put("pay_method_name", selectedPayMethodModel.getKeyName());
                if (!TextUtils.isEmpty(etNote.getText().toString())) {
                    paymentInfoObj.put("note", etNote.getText());
                }
                // The reply arrives in _callBack with serviceId 532 on success, or in its onError.
                GeneralService.getInstance(_callBack).makePayment(PaymentActivity.this, paymentInfoObj);
            }
        } catch (Exception e) {
            // A failure while building the JSON is only printed, so nothing is sent and no message
            // is shown.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Each item opens another screen on top of this one without finishing it, so the form
        // stays behind it.
        switch (item.getItemId()) {
            case R.id.it_add_party: {
                startActivity(new Intent(PaymentActivity.this, PartiesActivity.class));
                break;
            }
            case R.id.it_add_product: {
                startActivity(new Intent(PaymentActivity.this, ProductsActivity.class));
                break;
            }
            case R.id.it_settings: {
                Intent intent = new Intent(PaymentActivity.this, SettingsActivity.class);
                startActivity(intent);
                break;
            }
        }
        // Returns true for every item, including unhandled ids, so the click is always marked as
        // handled.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The language is read again on every resume, defaulting to "en", and passed to
        // changeLocalLanguage.
        localLang = (prefGetString("LOCAL_LANGUAGE") != null ?
                prefGetString("LOCAL_LANGUAGE") : "en");
        changeLocalLanguage(localLang);
    }

    /**
     * Any edit of the party field, typed or set in code, drops the selected party and shows the
     * clear icon, so a stale pick cannot be submitted with changed text.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            acTxtParty.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            selectedPartyModel = null;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Re-applies the clear icon after each change, repeating the call made in
            // onTextChanged.
            acTxtParty.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
        }
    };
}
