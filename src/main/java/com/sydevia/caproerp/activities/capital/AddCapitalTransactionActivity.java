/*
 * Collects a capital transaction (date, currency, amount, note and payment method) and sends it
 * through GeneralService, prefilling the form when a MasterModel arrives in the "master_info"
 * extra. onCreate reads that extra before initView, which fills the fields, requests the payment
 * method list and wires the listeners. The shared _callBack handles both the list response, which
 * builds the spinner and preselects the record's method, and the save response, which returns
 * RESULT_OK and closes the screen. Submit needs selectedPayMethodModel, which only the spinner
 * listener or the list response set, so saving is blocked until a method is known.
 */
package com.sydevia.caproerp.activities.capital;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.adapters.autocomplete.AutoCompleteKeyValueAdapter;
import com.sydevia.caproerp.models.KeyValueModel;
import com.sydevia.caproerp.models.MasterModel;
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

public class AddCapitalTransactionActivity extends SuperActivity {

    /**
     * Compared with "edit" at submit to add payment_id and activity_id of 0; it starts empty, and
     * only the value "edit" changes the request.
     */
    private String type = "";
    private ArrayAdapter<KeyValueModel> paymentMethodAdapter;
    /**
     * Filled from the list response; entries are appended rather than replaced, and spinner
     * positions index into this list.
     */
    private ArrayList<KeyValueModel> paymentMethodModelList = new ArrayList<>();
    /**
     * Null until the spinner reports a selection or the list response matches the record's
     * payMethodId; submit refuses to proceed while it is null.
     */
    private KeyValueModel selectedPayMethodModel = null;
    private EditText etDate, etCurrency, etAmount, etNote;
    private AutoCompleteKeyValueAdapter autoCompleteKeyValueAdapter;
    private String localLang = "";
    /**
     * Record read from the "master_info" intent extra; null means a new transaction, and non-null
     * prefills the form and adds capital_id to the request.
     */
    private MasterModel selMasterModel = null;
    private Spinner spPaymentMethod;
    private Button btnSave;
    private View rlMainLayout;
    /**
     * Currency code from shared preferences under "currency_code"; it is the starting value and is
     * overwritten by the record's currency when one is passed.
     */
    private String defaultCurrency;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_capital_transaction);
        // Read before initView because initView uses selMasterModel to decide whether to prefill.
        selMasterModel = (MasterModel) getIntent().getSerializableExtra("master_info");
        initView();
    }

    private void initView() {
        etDate = findViewById(R.id.et_date);
        etCurrency = findViewById(R.id.et_currency);
        etAmount = findViewById(R.id.et_amount);
        etNote = findViewById(R.id.et_note);
        spPaymentMethod = findViewById(R.id.sp_payment_method);
        btnSave = findViewById(R.id.btn_save);
        rlMainLayout = findViewById(R.id.rl_main_layout);

        defaultCurrency = getValuesFromSharedPref("currency_code");
        etCurrency.setText(defaultCurrency);
        // Today's date is the default and is overwritten by a passed record; the field holds
        // dd-MM-yyyy because submit converts from that pattern.
        etDate.setText(AppDateUtils.getInstance().getCurrentDateAndTime("dd-MM-yyyy"));
        if (selMasterModel != null) {
            // makedDate is placed as is, so it must already be in the dd-MM-yyyy form that submit
            // parses.
            etDate.setText(selMasterModel.makedDate);
            etCurrency.setText(selMasterModel.currencyCode);
            etAmount.setText(selMasterModel.netTotal + "");
            etNote.setText(selMasterModel.note);
            // The amount is set before the amount watcher is attached at the end of initView, so
            // the watcher would not reveal the spinner; it is shown here directly.
            spPaymentMethod.setVisibility(View.VISIBLE);

        }

        // Asynchronous; the result arrives in _callBack, where the spinner adapter is built.
        fetchData();
        spPaymentMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps the adapter item itself so submit can read both its value and its key
                // name.
                selectedPayMethodModel = ((KeyValueModel) parent.getSelectedItem());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        btnSave.setOnClickListener(_click);
        etDate.setOnClickListener(_click);
        etAmount.addTextChangedListener(textWatcherForAmount);
    }

    public void fetchData() {
        GeneralService.getInstance(_callBack).getCapitalFilterLists(this);
    }

    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves both the save button and the date field, dispatched by view id.
            switch (v.getId()) {
                case R.id.btn_save:
                    validateAndSubmit();
                    break;
                case R.id.et_date:
                    // Passes R.id.et_date as the value type so _dataPorter can tell which field
                    // the picked date belongs to.
                    AppDateUtils.getInstance().showDatePickerBy(AddCapitalTransactionActivity.this, null,
                            null, R.id.et_date, _dataPorter);
                    break;
            }
        }
    };

    private void validateAndSubmit() {

        View focusView = null;
        boolean cancel = false;
        // Old errors are cleared first so only the error from this attempt remains visible.
        etCurrency.setError(null);
        etAmount.setError(null);
        etDate.setError(null);
        etNote.setError(null);
        // The spinner has no selected view until payment methods are loaded
        View selectedView = spPaymentMethod.getSelectedView();
        if (selectedView instanceof TextView) {
            ((TextView) selectedView).setError(null);
        }

        JSONObject params = new JSONObject();

        try {
            // Checks stop at the first empty field so only one error and one snack bar are shown
            // at a time, in the order currency, date, amount, payment method.
            if (TextUtils.isEmpty(etCurrency.getText().toString())) {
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

            if (cancel) {
                // Every branch that sets cancel also sets focusView, so it is non-null here.
                focusView.requestFocus();
            } else {
                AppUtils.hideKeyboard(this);
                if (type != null && type.equals("edit")) {
                    params.put("payment_id", 0);
                    params.put("activity_id", 0);
                }
                if (!TextUtils.isEmpty(etNote.getText().toString())) {
                    params.put("note", etNote.getText());
                }
                if (selMasterModel != null) {
                    // Only a passed record sends capital_id; a new transaction omits it.
                    params.put("capital_id", selMasterModel.masterId);
                }
                params.put("currency_code", etCurrency.getText());
                params.put("amount", etAmount.getText().toString());
                // selectedPayMethodModel is known to be non-null here because the checks above
                // cancel the submit when no payment method is selected.
                params.put("pay_method_id", selectedPayMethodModel.getValue());
                params.put("pay_method_name", selectedPayMethodModel.getKeyName());
                String selDate = etDate.getText().toString();
                // Turns the day-month-year display text into the year-month-day form sent as
                // "date".
                selDate = AppDateUtils.getInstance().convertDateToOtherFormat(selDate, "dd-MM-yyyy", "yyyy-MM-dd");
                // The user picks only a day, so the current clock time is appended to build
                // date_time as "yyyy-MM-dd HH:mm:ss".
                String time = AppDateUtils.getInstance().getCurrentDateAndTime("HH:mm:ss");
                String dateTime = selDate + " " + time;
                params.put("date", selDate);
                params.put("date_time", dateTime);

                GeneralService.getInstance(_callBack).addEditCapital(AddCapitalTransactionActivity.this, params);
            }
        } catch (Exception e) {
            // A JSON failure while building params is only printed; the user sees no message and
            // nothing is sent.
            e.printStackTrace();
        }

    }

    private final CallBack _callBack = new CallBack() {
        @Override
        public void onSuccess(int serviceID, ReqRes reqRes) {
            JSONArray jsonArray = null;
            // Responses with service ID 571 are parsed as the payment method list; any other ID
            // falls through to the save check.
            if (serviceID == 571) {
                try {
                    // Without "values" jsonArray stays null, yet the spinner still gets an adapter
                    // over the current, possibly empty, list.
                    if (reqRes.resBody.has("values")) {
                        jsonArray = reqRes.resBody.getJSONArray("values");
                    }
                    if (jsonArray != null) {
                        AppLogger.log("Payment Method List : " + jsonArray);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String keyName = AppUtils.getStringValueFromJson(jsonObject, "pay_method_name");
                            String value = AppUtils.getStringValueFromJson(jsonObject, "pay_method_id");
                            KeyValueModel keyValueModel = new KeyValueModel(keyName, value);
                            paymentMethodModelList.add(keyValueModel);
                            // value must parse as an integer; a non-numeric pay_method_id throws,
                            // stopping the loop, and the catch below shows the message.
                            if (selMasterModel != null && Integer.parseInt(value) == selMasterModel.payMethodId) {
                                selectedPayMethodModel = keyValueModel;
                            }
                        }
                    }
                    paymentMethodAdapter = new ArrayAdapter<>(AddCapitalTransactionActivity.this,
                            android.R.layout.simple_spinner_item, paymentMethodModelList);
                    paymentMethodAdapter.setDropDownViewResource(android.R.layout.simple_selectable_list_item);
                    spPaymentMethod.setAdapter(paymentMethodAdapter);
                    if (selectedPayMethodModel != null) {
                        // Example: with methods whose ids are 1, 2 and 3 and a record whose
                        // payMethodId is 2, indexOf returns 1 and that entry is selected.
                        spPaymentMethod.setSelection(paymentMethodModelList.indexOf(selectedPayMethodModel));
                    } else {
                        // Without a matching record the first entry becomes the default selection.
                        spPaymentMethod.setSelection(0);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    snackBar(rlMainLayout, ex.getMessage());
                }
            } else {
                if (serviceID == 568) {
                    // errorCode 0 means success; any other value shows reqRes.errorMessage and
                    // keeps the screen open for another try.
                    if (reqRes.errorCode == 0) {
                        AppLogger.log(getString(R.string.success_message_capital_added_successfully));
                        snackBar(rlMainLayout, getString(R.string.success_message_capital_added_successfully));
                        Intent intent = new Intent();
                        // RESULT_OK tells the calling activity that the save went through before
                        // finish closes this one.
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        AppLogger.log(reqRes.errorMessage);
                        snackBar(rlMainLayout, reqRes.errorMessage);
                    }
                }
            }
        }

        @Override
        public void onError(int serviceID, String error) {
            // Failures of both the list request and the save request end here and are only logged
            // and shown.
            AppLogger.log(error);
            snackBar(rlMainLayout, error);

        }
    };


    private final DataPorter _dataPorter = new DataPorter() {
        @Override
        public void successData(String success, int valueType, Object customDataItem) {
            // Acts only on date picker results for et_date; the picker gives yyyy-MM-dd, which is
            // turned back into the dd-MM-yyyy display form.
            if ("datePicker".equalsIgnoreCase(customDataItem.toString())) {
                if (valueType == R.id.et_date) {
                    etDate.setText(AppDateUtils.getInstance().convertDateToOtherFormat(success, "yyyy-MM-dd", "dd-MM-yyyy"));
                }
            }
        }

        // The remaining DataPorter methods do nothing for this screen.
        @Override
        public void onError(int errorCode, String errorMessage) {

        }

        @Override
        public void onError(String key, String value) {

        }

        @Override
        public void onSuccess(int indexNo, String valueKey, String value) {

        }

        @Override
        public void successData(int indexNo, KeyValueModel selItem) {

        }

        @Override
        public void successData(String customCase, KeyValueModel itemResult) {

        }

    };

    @Override
    protected void onResume() {
        super.onResume();
        // The stored language is re-applied on every resume, with "en" when nothing is stored.
        localLang = prefGetString("LOCAL_LANGUAGE") != null ? prefGetString("LOCAL_LANGUAGE") : "en";
        changeLocalLanguage(localLang);
    }

    // Shows the payment method picker only once an amount has been entered
    TextWatcher textWatcherForAmount = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any text shows the spinner; clearing the field hides it but keeps
            // selectedPayMethodModel, so a hidden selection still passes validation.
            if (!s.toString().equals("")) {
                spPaymentMethod.setVisibility(View.VISIBLE);
            } else {
                spPaymentMethod.setVisibility(View.GONE);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

}
