/*
 * Collects one expense entry from the user and sends it to the server as a new record, or as an
 * update when an existing record is passed in. On creation it fills the form, either with defaults
 * or with the passed-in record, and asks the service for the category, party, employee and
 * payment-method lists. The response callback turns each list into suggestions for the
 * autocomplete fields and items for the payment spinner. Picking an entry stores the matching
 * model in a field. On save the fields are checked and a JSON body is built from the form and
 * those models. A success reply then closes the screen with RESULT_OK.
 */
package com.sydevia.caproerp.activities.expense;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.adapters.autocomplete.AutoCompleteEmployeeAdapter;
import com.sydevia.caproerp.adapters.autocomplete.AutoCompleteKeyValueAdapter;
import com.sydevia.caproerp.adapters.autocomplete.AutoCompletePartyAdapter;
import com.sydevia.caproerp.models.EmployeeModel;
import com.sydevia.caproerp.models.KeyValueModel;
import com.sydevia.caproerp.models.MasterModel;
import com.sydevia.caproerp.models.PartyModel;
import com.sydevia.caproerp.services.GeneralService;
import com.sydevia.caproerp.services.base.CallBack;
import com.sydevia.caproerp.services.base.DataPorter;
import com.sydevia.caproerp.services.base.ReqRes;
import com.sydevia.caproerp.utils.AppDateUtils;
import com.sydevia.caproerp.utils.AppLogger;
import com.sydevia.caproerp.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddExpenseActivity extends SuperActivity {

    private EditText   etDate, etCurrency, etAmount, etNote;
    private AutoCompleteTextView acTxtCategory, acTxtParty, acTxtEmployee;
    private Spinner    spPaymentMethod;
    private Button     btnSave;
    private View       rlMainLayout;
    /**
     * Compared against "edit" when building the request; the shown code assigns it nothing beyond
     * this initial empty value.
     */
    private String     type                       = "";
    /**
     * The four lists below are created once in onCreate and refilled in place by the list
     * response, so the adapters built over them hold the same instances.
     */
    private ArrayList<KeyValueModel> expenseCategoryModelList;
    private ArrayList<PartyModel> partyModelList;
    private ArrayList<EmployeeModel> employeeModelList;
    private ArrayList<KeyValueModel> paymentMethodModelList;
    /**
     * Set only by a click on a suggestion and read at submit; while null, the matching id and name
     * keys are left out of the request.
     */
    private PartyModel partyModel                 = null;
    private EmployeeModel employeeModel = null;
    private KeyValueModel expenseCategoryModel = null;
    /**
     * Set either by the spinner listener or, when editing, by matching the record's payMethodId
     * while parsing the list; submit stops with a message while it is null.
     */
    private KeyValueModel selectedPayMethodModel = null;
    private ArrayAdapter<KeyValueModel> paymentMethodAdapter = null;
    private String                   localLang     = "";
    //Auto Complete TextView
    private AutoCompleteKeyValueAdapter autoCompleteKeyValueAdapter                      = null;
    private AutoCompletePartyAdapter    autoCompletePartyAdapter                         = null;
    private AutoCompleteEmployeeAdapter autoCompleteEmployeeAdapter = null;
    private String     defaultCurrency;
    /**
     * Non-null only when the launching Intent carried a "master_info" extra; this switches the
     * form into prefilled update mode and adds expense_id to the request.
     */
    private MasterModel selMasterModel                = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_expense);
        // The lists must exist before fetchData runs, because the callback clears and fills them
        // instead of replacing them.
        expenseCategoryModelList = new ArrayList<>();
        partyModelList = new ArrayList<>();
        employeeModelList = new ArrayList<>();
        paymentMethodModelList = new ArrayList<>();
        selMasterModel = (MasterModel) getIntent().getSerializableExtra("master_info");
        initView();
    }

    private void initView() {
        etDate = findViewById(R.id.et_date);
        etCurrency = findViewById(R.id.et_currency);
        etAmount = findViewById(R.id.et_amount);
        etNote = findViewById(R.id.et_note);
        acTxtCategory = findViewById(R.id.ac_txt_category);
        acTxtParty = findViewById(R.id.ac_txt_party);
        acTxtEmployee = findViewById(R.id.ac_txt_employee);
        spPaymentMethod = findViewById(R.id.sp_payment_method);
        btnSave = findViewById(R.id.btn_save);
        rlMainLayout = findViewById(R.id.rl_main_layout);
        // Currency and today's date are the defaults; the block below overwrites them when an
        // existing record was passed in.
        defaultCurrency = getValuesFromSharedPref("currency_code");
        etCurrency.setText(defaultCurrency);
        etDate.setText(AppDateUtils.getInstance().getCurrentDateAndTime("dd-MM-yyyy"));
        if (selMasterModel != null) {
            acTxtCategory.setText(selMasterModel.partyName);
            etDate.setText(selMasterModel.makedDate);
            etCurrency.setText(selMasterModel.currencyCode);
            etAmount.setText(selMasterModel.netTotal + "");
            etNote.setText(selMasterModel.note);
            // The amount is set here before textWatcherForAmount is attached, so the watcher does
            // not fire for it; the spinner is shown directly for that reason.
            spPaymentMethod.setVisibility(View.VISIBLE);
        }
        // Starts the list request straight away; the results reach _callBack on a later callback
        // while the listeners below are attached now.
        fetchData();

        acTxtCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any later edit to the text clears this model again through textWatcher.
                expenseCategoryModel = (KeyValueModel) parent.getItemAtPosition(position);
            }
        });
        acTxtParty.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                partyModel = (PartyModel) parent.getItemAtPosition(position);
            }
        });
        acTxtEmployee.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                employeeModel = (EmployeeModel) parent.getItemAtPosition(position);
            }
        });
        spPaymentMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Reads the spinner's current item instead of using position; setSelection calls
                // made in the callback also reach here and overwrite the value.
                selectedPayMethodModel = (KeyValueModel) spPaymentMethod.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
        //Events
        btnSave.setOnClickListener(_click);
        etDate.setOnClickListener(_click);
        etAmount.addTextChangedListener(textWatcherForAmount);
        acTxtCategory.addTextChangedListener(textWatcher);
        acTxtCategory.setOnTouchListener(_touch);
        acTxtParty.addTextChangedListener(partyTextWatcher);
        acTxtEmployee.addTextChangedListener(partyTextWatcher);
    }

    /**
     * Any edit to the party or employee text drops the one picked before; picking a suggestion
     * sets it again after its text is written.
     */
    TextWatcher partyTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s == acTxtParty.getEditableText()) partyModel = null;
            if (s == acTxtEmployee.getEditableText()) employeeModel = null;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public void fetchData() {
        // Uses _callBack, so both this request and the later save request are answered by the same
        // listener, told apart by serviceId.
        GeneralService.getInstance(_callBack).getExpenseFilterLists(this);
    }

    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener is shared by several views and dispatches on the view id.
            int id = v.getId();
            if (id == R.id.btn_save) {
                validateAndSubmit();
            } else if (id == R.id.et_date) {
                // The picked date comes back through _dataPorter.successData with this field's id
                // as uiID.
                AppDateUtils.getInstance().showDatePickerBy(
                        AddExpenseActivity.this, null, null, R.id.et_date, _dataPorter
                );
            }
        }
    };

    private final CallBack _callBack = new CallBack() {
        @Override
        public void onSuccess(int serviceId, ReqRes reqRes) {
            // Branch for the list response: each array key is optional, and a missing key leaves
            // its local array null so that block is skipped.
            if (serviceId == 562) {
                try {
                    // These locals shadow the activity fields of the same name; the fields are
                    // reached through AddExpenseActivity.this.
                    JSONArray expenseCategoryModelList = null;
                    JSONArray partyModelList = null;
                    JSONArray employeeList = null;
                    JSONArray paymentMethodList = null;
                    if (reqRes.resBody.has("values")) {
                        expenseCategoryModelList = reqRes.resBody.getJSONArray("values");
                    }
                    if (expenseCategoryModelList != null) {
                        AppLogger.log("Expense Category List : " + expenseCategoryModelList);
                        ArrayList<KeyValueModel> categoryList = AddExpenseActivity.this.expenseCategoryModelList;
                        // Cleared before refilling so a repeated response replaces entries instead
                        // of appending them.
                        categoryList.clear();
                        for (int i = 0; i < expenseCategoryModelList.length(); i++) {
                            JSONObject jResObj = expenseCategoryModelList.getJSONObject(i);
                            String keyName = AppUtils.getStringValueFromJson(jResObj, "expense_category_name");
                            String key = AppUtils.getStringValueFromJson(jResObj, "expense_category_id");
                            KeyValueModel categoryModel = new KeyValueModel(keyName, key);
                            categoryList.add(categoryModel);
                        }
                        autoCompleteKeyValueAdapter = new AutoCompleteKeyValueAdapter(AddExpenseActivity.this, categoryList);
                        // A threshold of 1 makes suggestions appear after the first typed
                        // character.
                        acTxtCategory.setThreshold(1);
                        acTxtCategory.setAdapter(autoCompleteKeyValueAdapter);
                    }
                    if (reqRes.resBody.has("values1")) {
                        partyModelList = reqRes.resBody.getJSONArray("values1");
                    }
                    if (partyModelList != null) {
                        AppLogger.log("Party List : " + partyModelList);
                        ArrayList<PartyModel> modelList = AddExpenseActivity.this.partyModelList;
                        modelList.clear();
                        for (int i = 0; i < partyModelList.length(); i++) {
                            PartyModel model = new PartyModel();
                            JSONObject jResObj = partyModelList.getJSONObject(i);
                            model.partyName = AppUtils.getStringValueFromJson(jResObj, "party_name");
                            model.partyId = AppUtils.getLongValueFromJson(jResObj, "party_id");
                            model.partyNameLocal = AppUtils.getStringValueFromJson(jResObj, "party_name_local");
                            model.balanceAmt = AppUtils.getDoubleValueFromJson(jResObj, "balance_amount");
                            model.accountTypeId = AppUtils.getLongValueFromJson(jResObj, "account_type");
                            // Every party gets the currency stored in shared preferences rather
                            // than one from the JSON.
                            model.currencyCode = getValuesFromSharedPref("currency_code");
                            modelList.add(model);
                        }
                        autoCompletePartyAdapter = new AutoCompletePartyAdapter(AddExpenseActivity.this, modelList);
                        acTxtParty.setThreshold(1);
                        acTxtParty.setAdapter(autoCompletePartyAdapter);
                    }
                    if (reqRes.resBody.has("values2")) {
                        employeeList = reqRes.resBody.getJSONArray("values2");
                    }
                    if (employeeList != null) {
                        AppLogger.log("Employee List : " + employeeList);
                        ArrayList<EmployeeModel> modelList = AddExpenseActivity.this.employeeModelList;
                        modelList.clear();
                        for (int i = 0; i < employeeList.length(); i++) {
                            EmployeeModel model = new EmployeeModel();
                            JSONObject jResObj = employeeList.getJSONObject(i);
                            model.employeeName = AppUtils.getStringValueFromJson(jResObj, "employee_name");
                            model.employeeId = AppUtils.getLongValueFromJson(jResObj, "employee_id");
                            modelList.add(model);
                        }
                        autoCompleteEmployeeAdapter = new AutoCompleteEmployeeAdapter(AddExpenseActivity.this, modelList);
                        acTxtEmployee.setThreshold(1);
                        acTxtEmployee.setAdapter(autoCompleteEmployeeAdapter);
                    }
                    if (reqRes.resBody.has("values3")) {
                        paymentMethodList = reqRes.resBody.getJSONArray("values3");
                    }
                    if (paymentMethodList != null) {
                        AppLogger.log("Payment Method List : " + paymentMethodList);
                        // Unlike the lists above, this one is not cleared before entries are
                        // added.
                        ArrayList<KeyValueModel> categoryList = AddExpenseActivity.this.paymentMethodModelList;
                        for (int i = 0; i < paymentMethodList.length(); i++) {
                            JSONObject jResObj = paymentMethodList.getJSONObject(i);
                            String keyName = AppUtils.getStringValueFromJson(jResObj, "pay_method_name");
                            String key = AppUtils.getStringValueFromJson(jResObj, "pay_method_id");
                            KeyValueModel categoryModel = new KeyValueModel(keyName, key);
                            categoryList.add(categoryModel);
                           // Integer.parseInt throws on a non-numeric pay_method_id; the catch
                           // below then shows the message and the spinner adapter is never set.
                           if (selMasterModel != null && Integer.parseInt(key) == selMasterModel.payMethodId) {
                                selectedPayMethodModel = categoryModel;
                            }

                        }
                    }

                    // Built even when "values3" was absent, in which case the spinner gets an
                    // empty list.
                    paymentMethodAdapter = new ArrayAdapter<KeyValueModel>(AddExpenseActivity.this, android.R.layout.simple_spinner_item, paymentMethodModelList);
                    paymentMethodAdapter.setDropDownViewResource(android.R.layout.simple_selectable_list_item);
                    spPaymentMethod.setAdapter(paymentMethodAdapter);
                    if (selectedPayMethodModel != null) {
                        // indexOf finds the record's method because selectedPayMethodModel is the
                        // same instance that was added to the list; otherwise the first item is
                        // selected.
                        spPaymentMethod.setSelection(paymentMethodModelList.indexOf(selectedPayMethodModel));
                    } else {
                        spPaymentMethod.setSelection(0);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse failure stops the remaining lists from loading and shows the
                    // exception text in a snackbar.
                    snackBar(rlMainLayout, e.getMessage());
                }
            } else if (serviceId == 559) {
                // Branch for the save response; errorCode 0 means the server accepted the expense.
                if (reqRes.errorCode == 0) {
                    AppLogger.log(getString(R.string.success_message_expense_added_successfully));
                    snackBar(rlMainLayout, getString(R.string.success_message_expense_added_successfully));
                    Intent intent = new Intent();
                    // Lets the caller detect the success through onActivityResult; an empty Intent
                    // is sent because no data is passed back.
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // On a rejected save the screen stays open with the form intact, so the user
                    // can retry.
                    AppLogger.log(reqRes.errorMessage);
                    snackBar(rlMainLayout, reqRes.errorMessage);
                }
            }
        }

        @Override
        public void onError(int serviceId, String errorMessage) {
            // Transport failures for either request are only logged and shown; no state is reset.
            AppLogger.log(errorMessage);
            snackBar(rlMainLayout, errorMessage);
        }
    };

    private final DataPorter _dataPorter = new DataPorter() {


        @Override
        public void successData(String key, int uiID, Object reqTag) {
            // Handles only replies tagged "datePicker" for the date field; the other DataPorter
            // callbacks are intentionally empty here.
            if ("datePicker".equalsIgnoreCase(reqTag.toString())) {
                if (uiID == R.id.et_date) {
                    // The picker hands back yyyy-MM-dd and the field displays dd-MM-yyyy;
                    // validateAndSubmit converts it back before sending.
                    etDate.setText(AppDateUtils.getInstance()
                            .convertDateToOtherFormat(key, "yyyy-MM-dd", "dd-MM-yyyy"));
                }
            }
        }

        @Override
        public void successData(int uiID, KeyValueModel keyValueModel) {

        }

        @Override
        public void successData(String key, KeyValueModel keyValueModel) {

        }

        @Override
        public void onError(int uiID, String error) {

        }

        @Override
        public void onError(String key, String error) {

        }

        @Override
        public void onSuccess(int statusCode, String key, String resStr) {

        }


    };

    /**
     * Any edit to the category text switches its trailing icon to the clear icon that _touch looks
     * for.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            expenseCategoryModel = null;
            acTxtCategory.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.drawable.ic_clear, 0);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            acTxtCategory.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.drawable.ic_clear, 0);
        }
    };

    TextWatcher textWatcherForAmount = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // The spinner is visible only while an amount is typed; deleting all digits hides it
            // again.
            if (!s.toString().equals("")) {
                spPaymentMethod.setVisibility(View.VISIBLE);
            } else {
                spPaymentMethod.setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    private final View.OnTouchListener _touch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Acts only on ACTION_UP so a single tap triggers the reset once, not on both press
            // and release.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                int id = view.getId();
                // The hit test treats a touch whose x lies within the trailing drawable's width of
                // the view's right edge as a tap on the icon.
                if (id == R.id.ac_txt_category) {
                    // Touch on the trailing (clear) drawable resets the field
                    if (event.getX() >= (acTxtCategory.getWidth() -
                            acTxtCategory.getCompoundDrawables()[2].getBounds().width())) {
                        expenseCategoryModel = null;
                        // setText fires textWatcher, which sets the clear icon; the next call runs
                        // afterwards and so leaves the filter icon showing.
                        acTxtCategory.setText("");
                        acTxtCategory.setCompoundDrawablesWithIntrinsicBounds(
                                0, 0, R.drawable.ic_filter, 0);
                        // Returning true consumes the tap so the field does not also take it as a
                        // normal touch; every other touch returns false and is handled as usual.
                        return true;
                    }
                }

            }
            return false;
        }
    };

    private void validateAndSubmit() {
        // Errors from an earlier attempt are cleared first, so only problems found in this pass
        // stay visible.
        acTxtCategory.setError(null);
        acTxtEmployee.setError(null);
        acTxtParty.setError(null);
        etCurrency.setError(null);
        etAmount.setError(null);
        etDate.setError(null);
        etNote.setError(null);
        // The spinner's selected view can be null, for example when it has no items, hence the
        // check.
        TextView tv = (TextView) spPaymentMethod.getSelectedView();
        if (tv != null) {
            tv.setError(null);
        }
        JSONObject postData = new JSONObject();
        try {
            boolean cancel = false;
            View focusView = null;
            // The checks form an else-if chain in the order category, currency, date, amount,
            // payment method, so only the first empty field is flagged and focused per attempt.
            if (this.acTxtCategory.getText().toString().equals("")) {
                this.acTxtCategory.setError(getString(R.string.error_field_required));
                focusView = this.acTxtCategory;
                cancel = true;
                snackBar(rlMainLayout, getString(R.string.error_field_category_name_required));
            } else if (TextUtils.isEmpty(etCurrency.getText().toString())) {
                etCurrency.setError(getString(R.string.error_field_required));
                focusView = etCurrency;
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
            } else if (selectedPayMethodModel == null) {
                focusView = spPaymentMethod;
                cancel = true;
                snackBar(rlMainLayout, getString(R.string.error_field_required));
            }
            // focusView is always set whenever cancel is true, so requestFocus cannot hit null
            // here.
            if (cancel) {
                focusView.requestFocus();
            } else {
                AppUtils.hideKeyboard(this);
                // The typed category text is sent by default; if a suggestion was picked, the
                // block further down overwrites it with the model's name and adds its id.
                postData.put("category_name", this.acTxtCategory.getText().toString());
                // Because type stays empty in the shown code, this edit block does not run here.
                if (type != null && type.equals("edit")) {
                    postData.put("payment_id", 0);
                    postData.put("activity_id", 0);
                }
                if (partyModel != null) {
                    postData.put("party_id", partyModel.partyId);
                    postData.put("party_name", partyModel.partyName);
                }
                if (employeeModel != null) {
                    postData.put("employee_id", employeeModel.employeeId);
                    postData.put("employee_name", employeeModel.employeeName);
                }
                if (expenseCategoryModel != null) {

                    postData.put("category_id", expenseCategoryModel.getValue());
                    postData.put("category_name", expenseCategoryModel.getKeyName());

                }
                // Sending expense_id is what marks the request as an update to an existing record.
                if (selMasterModel != null) {
                    postData.put("expense_id", selMasterModel.masterId);
                }
                if (!TextUtils.isEmpty(etNote.getText().toString())) {
                    postData.put("note", etNote.getText());
                }
                postData.put("currency_code", etCurrency.getText());
                postData.put("amount", etAmount.getText().toString());

                // A payment method is always selected here, as the checks above ensure.
                postData.put("pay_method_id", selectedPayMethodModel.getValue());
                postData.put("pay_method_name", selectedPayMethodModel.getKeyName());
                // Converts the displayed day-month-year text to year-month-day, the reverse of the
                // picker conversion in _dataPorter.
                String date = AppDateUtils.getInstance().convertDateToOtherFormat(etDate.getText().toString(), "dd-MM-yyyy", "yyyy-MM-dd");
                String time = AppDateUtils.getInstance().getCurrentDateAndTime("HH:mm:ss");
                postData.put("date", date);
                // The stored timestamp combines the chosen date with the current clock time, since
                // the form has no time field.
                postData.put("date_time", date + " " + time);
                // The reply arrives in _callBack with the save response id handled in the 559
                // branch.
                GeneralService.getInstance(_callBack).addEditExpense(this, postData);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the stored language on every resume so a change made on another screen takes
        // effect on return; "en" is the fallback when none is stored.
        localLang = prefGetString("LOCAL_LANGUAGE") != null ?
                prefGetString("LOCAL_LANGUAGE") :
                "en";
        changeLocalLanguage(localLang);
    }
}
