/*
 * Shows a form that adds a new employee or, when an "employee" extra is passed, edits that
 * employee with its fields filled in. Startup requests the country list. The country response
 * fills the country spinner and seeds the state spinner. Picking a real country requests that
 * country's states. Save checks the fields one at a time and sends one add/edit request. On
 * success the screen returns RESULT_OK and closes. The network results for all three requests come
 * back through the single _callBack, which tells them apart by option key and shares the list and
 * selection fields with the spinner listeners.
 */
package com.sydevia.caproerp.activities.employee;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.models.EmployeeModel;
import com.sydevia.caproerp.models.KeyValueModel;
import com.sydevia.caproerp.services.GeneralService;
import com.sydevia.caproerp.services.base.CallBack;
import com.sydevia.caproerp.services.base.DataPorter;
import com.sydevia.caproerp.services.base.ReqRes;
import com.sydevia.caproerp.utils.AppDateUtils;
import com.sydevia.caproerp.utils.AppLogger;
import com.sydevia.caproerp.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddEmployeeActivity extends SuperActivity {

    private Button btnSave;
    private EditText etEmployeeName, etEmployeeNameLocal, etDob, etCountryCode1, etCountryCode2, etContactNo,
            etWhatsappNo, etCurrencyCode, etBaseSalary, etEmail, etLocation, etAddress;
    private Spinner spCountry, spState;
    private View rlMainLayout;

    /**
     * countryModel and stateModel hold the item the user currently has selected in each spinner.
     * They stay null until a spinner reports a selection, and validation treats null the same as
     * the "0" placeholder.
     */
    private KeyValueModel countryModel = null;
    private KeyValueModel stateModel = null;
    /**
     * sCountry and sState are the entries placed at index 0 of the spinner lists. In edit mode
     * they are the employee's saved country and state; in add mode they are "choose" placeholders
     * whose value is "0".
     */
    private KeyValueModel sCountry = null;
    private KeyValueModel sState = null;
    private EmployeeModel employeeModel;

    /**
     * These lists back the spinner adapters. countryList is only appended to, while stateList is
     * cleared each time a state response arrives.
     */
    private ArrayList<KeyValueModel> countryList = new ArrayList<>();
    private ArrayList<KeyValueModel> stateList = new ArrayList<>();
    private String defaultCurrency, defaultCountryCode;
    private String localLang = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_employee);

        // getSerializableExtra gives null when the extra is absent, which puts the screen in add
        // mode; every later employeeModel != null branch depends on this.
        employeeModel = (EmployeeModel) getIntent().getSerializableExtra("employee");
        initView();
    }

    private void initView() {
        etEmployeeName = findViewById(R.id.et_employee_name);
        etEmployeeNameLocal = findViewById(R.id.et_employee_name_local);
        etDob = findViewById(R.id.et_dob);
        etCountryCode1 = findViewById(R.id.et_country_code_1);
        etCountryCode2 = findViewById(R.id.et_country_code_2);
        etContactNo = findViewById(R.id.et_contact_no);
        etWhatsappNo = findViewById(R.id.et_whatsapp_no);
        etCurrencyCode = findViewById(R.id.et_currency);
        etBaseSalary = findViewById(R.id.et_base_salary);
        etEmail = findViewById(R.id.et_email);
        etLocation = findViewById(R.id.et_location);
        etAddress = findViewById(R.id.et_address);
        spCountry = findViewById(R.id.sp_country);
        spState = findViewById(R.id.sp_state);
        btnSave = findViewById(R.id.btn_save);
        rlMainLayout = findViewById(R.id.rl_main_layout);

        // Both views share one listener, which dispatches on the clicked view's id.
        btnSave.setOnClickListener(_click);
        etDob.setOnClickListener(_click);

        fetchData();

        spCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The value is parsed as an int, so the "0" placeholder sends no state request and
                // the state spinner keeps its current entries. A non-numeric value would throw
                // NumberFormatException here.
                countryModel = (KeyValueModel) parent.getSelectedItem();
                if (Integer.parseInt(countryModel.getValue()) > 0) {
                    // In edit mode the saved state id is passed along with the country id; in add
                    // mode 0L is passed instead.
                    if (employeeModel != null)
                        GeneralService.getInstance(_callBack).getAllStateList(AddEmployeeActivity.this, countryModel.getValue(), employeeModel.stateId);
                    else
                        GeneralService.getInstance(_callBack).getAllStateList(AddEmployeeActivity.this, countryModel.getValue(), 0L);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only records the choice; the state is checked later, in validateAndSubmit.
                stateModel = (KeyValueModel) parent.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if (employeeModel != null) {

            AppLogger.log("Employee >> " + employeeModel.toString());

            etEmployeeName.setText(employeeModel.employeeName);
            etEmployeeNameLocal.setText(employeeModel.employeeNameLocal);
            // Dates are kept as yyyy-MM-dd and shown as dd-MM-yyyy, so "1990-05-21" displays as
            // "21-05-1990". The save path converts them back.
            etDob.setText(AppDateUtils.getInstance().convertDateToOtherFormat(employeeModel.employeeDOB, "yyyy-MM-dd", "dd-MM-yyyy"));
            etCountryCode1.setText(employeeModel.countryCode);
            // Both country-code fields show the same code, but only etCountryCode1 is sent when
            // saving.
            etCountryCode2.setText(employeeModel.countryCode);
            etContactNo.setText(employeeModel.contactNo);
            etWhatsappNo.setText(employeeModel.whatsappNo);
            etCurrencyCode.setText(employeeModel.currencyCode);
            // Concatenating with "" turns baseSalary into text whatever its numeric type.
            etBaseSalary.setText(employeeModel.baseSalary + "");
            etEmail.setText(employeeModel.email);
            etLocation.setText(employeeModel.location);
            etAddress.setText(employeeModel.address);

            // The country and state ids are stored as strings so they match the string values that
            // come from the JSON list items.
            sCountry = new KeyValueModel(employeeModel.countryName, String.valueOf(employeeModel.countryId));
            sState = new KeyValueModel(employeeModel.stateName, String.valueOf(employeeModel.stateId));
        } else {
            // The "0" value is what makes validation reject a save when no real country or state
            // has been picked.
            sCountry = new KeyValueModel(getString(R.string.choose_country_text), "0");
            sState = new KeyValueModel(getString(R.string.choose_state_text), "0");

            // Defaults come from shared preferences only in add mode; edit mode keeps the
            // employee's own currency and code.
            defaultCurrency = getValuesFromSharedPref("currency_code");
            defaultCountryCode = getValuesFromSharedPref("country_code");
            etCountryCode1.setText(defaultCountryCode);
            etCountryCode2.setText(defaultCountryCode);
            etCurrencyCode.setText(defaultCurrency);
        }
    }

    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_save:
                    validateAndSubmit();
                    break;

                case R.id.et_dob:
                    // The picked date comes back through _dataPorter.successData, tagged with
                    // R.id.et_dob as the ui id.
                    AppDateUtils.getInstance().showDatePickerBy(AddEmployeeActivity.this, null, null, R.id.et_dob, _dataPorter);
                    break;
                default:
                    break;
            }
        }
    };

    public void fetchData() {
        // The second argument is the employee's country id in edit mode and 0L otherwise.
        if (employeeModel != null)
            GeneralService.getInstance(_callBack).getAllCountryList(this, employeeModel.countryId);
        else
            GeneralService.getInstance(_callBack).getAllCountryList(this, 0L);
    }


    private final DataPorter _dataPorter = new DataPorter() {
        @Override
        public void successData(String optionKey, int uiID, Object stringData) {
            // Only picker results tagged "datePicker" (compared ignoring case) are handled; the
            // date itself arrives in optionKey as yyyy-MM-dd.
            if ("datePicker".equalsIgnoreCase(stringData.toString())) {
                if (uiID == R.id.et_dob) {
                    etDob.setText(AppDateUtils.getInstance().convertDateToOtherFormat(optionKey, "yyyy-MM-dd", "dd-MM-yyyy"));
                }
            }
        }

        // The remaining DataPorter callbacks are not used by this screen and do nothing.
        @Override
        public void onError(int optionKey, String error) {

        }

        @Override
        public void successData(String optionKey, KeyValueModel selItem) {

        }

        @Override
        public void successData(int optionKey, KeyValueModel selItem) {

        }

        @Override
        public void onError(String optionKey, String error) {

        }

        @Override
        public void onSuccess(int optionKey, String selItem, String result) {

        }
    };

    private final CallBack _callBack = new CallBack() {
        @Override
        public void onSuccess(int optionKey, ReqRes result) {
            ArrayAdapter<KeyValueModel> countryListAdapter, stateListAdapter;
            JSONArray mDataArr = null;

            // 534: country list, 519: state list, 535: add/edit employee
            if (optionKey == 534) {
                if (result.errorCode == 0) {
                    try {
                        // If the response has no "values" array, mDataArr stays null. In that case
                        // the country spinner gets countryList without a new sCountry entry, but
                        // the state spinner is still seeded below.
                        if (result.resBody.has("values"))
                            mDataArr = result.resBody.getJSONArray("values");

                        if (mDataArr != null) {
                            AppLogger.log("Country List : " + mDataArr);
                            // sCountry goes first, so the spinner opens on either the placeholder
                            // or the employee's saved country. Android spinners normally report
                            // this initial selection to their listener, which in edit mode
                            // requests the saved country's states.
                            countryList.add(sCountry);
                            for (int i = 0; i < mDataArr.length(); i++) {

                                JSONObject jObj = mDataArr.getJSONObject(i);

                                String name = AppUtils.getStringValueFromJson(jObj, "country_name");
                                String id = AppUtils.getStringValueFromJson(jObj, "country_id");

                                KeyValueModel model = new KeyValueModel(name, id);
                                countryList.add(model);
                            }
                        }

                        countryListAdapter = new ArrayAdapter<KeyValueModel>(AddEmployeeActivity.this, android.R.layout.simple_spinner_item, countryList);
                        countryListAdapter.setDropDownViewResource(android.R.layout.simple_selectable_list_item);
                        spCountry.setAdapter(countryListAdapter);

                        // Seeds the state spinner with sState so it shows the saved state or a
                        // placeholder before any state response arrives.
                        stateList.add(sState);
                        stateListAdapter = new ArrayAdapter<KeyValueModel>(AddEmployeeActivity.this, android.R.layout.simple_spinner_item, stateList);
                        stateListAdapter.setDropDownViewResource(android.R.layout.simple_selectable_list_item);
                        spState.setAdapter(stateListAdapter);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        snackBar(rlMainLayout, ex.getMessage());
                    }
                } else {
                    snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                }
            } else if (optionKey == 519) {
                if (result.errorCode == 0) {
                    try {
                        // Clearing stops the states of several countries piling up as the user
                        // switches countries.
                        stateList.clear();

                        if (result.resBody.has("values"))
                            mDataArr = result.resBody.getJSONArray("values");

                        if (mDataArr != null) {
                            AppLogger.log("State List : " + mDataArr);
                            // The saved state is kept at the top only while the chosen country
                            // matches sCountry. For example, when editing an employee from country
                            // 5, switching to country 7 inserts a fresh "0" placeholder and forces
                            // a new state choice, and switching back to 5 restores the saved
                            // state. In add mode sCountry's value is "0", which never triggers a
                            // request, so the placeholder is always used.
                            stateList.add(countryModel != null && countryModel.getValue().equals(sCountry.getValue()) ? sState : new KeyValueModel(getString(R.string.choose_state_text), "0"));
                            for (int i = 0; i < mDataArr.length(); i++) {
                                JSONObject jObj = mDataArr.getJSONObject(i);
                                String name = AppUtils.getStringValueFromJson(jObj, "state_name");
                                String id = AppUtils.getStringValueFromJson(jObj, "state_id");

                                KeyValueModel model = new KeyValueModel(name, id);
                                stateList.add(model);
                            }
                        }
                        // If "values" was absent, stateList is now empty and the state spinner
                        // shows no items.
                        stateListAdapter = new ArrayAdapter<KeyValueModel>(AddEmployeeActivity.this, android.R.layout.simple_spinner_item, stateList);
                        stateListAdapter.setDropDownViewResource(android.R.layout.simple_selectable_list_item);
                        spState.setAdapter(stateListAdapter);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        snackBar(rlMainLayout, ex.getMessage());
                    }
                } else {
                    AppLogger.log(result.errorMessage);
                    snackBar(rlMainLayout, result.errorMessage);
                }
            } else if (optionKey == 535) {
                if (result.errorCode == 0) {
                    // The same request code handles both modes, so the success message is chosen
                    // by whether an employee was passed in.
                    if (employeeModel != null) {
                        AppLogger.log(getString(R.string.success_message_employee_updated_successfully));
                        snackBar(rlMainLayout, getString(R.string.success_message_employee_updated_successfully));
                    } else {
                        AppLogger.log(getString(R.string.success_message_employee_added_successfully));
                        snackBar(rlMainLayout, getString(R.string.success_message_employee_added_successfully));
                    }
                    // Returns RESULT_OK with an empty intent and closes the screen, so the caller
                    // only learns that a save succeeded.
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    AppLogger.log(result.errorMessage);
                    snackBar(rlMainLayout, result.errorMessage);
                }
            }
        }

        @Override
        public void onError(int optionKey, String message) {
            AppLogger.log(message);
            snackBar(rlMainLayout, message);
        }
    };

    /**
     * Checks the fields in a fixed order through an else-if chain: name, DOB, contact, WhatsApp,
     * salary, email, location, address, country, then state. It stops at the first failure, so
     * each tap flags at most one field. It builds and sends the request only when every check
     * passes.
     */
    public void validateAndSubmit() {
        // Reset errors.
        etEmployeeName.setError(null);
        etEmployeeNameLocal.setError(null);
        etContactNo.setError(null);
        etWhatsappNo.setError(null);
        etCurrencyCode.setError(null);
        etBaseSalary.setError(null);
        etEmail.setError(null);
        etLocation.setError(null);
        etAddress.setError(null);
        // The selected spinner view is cast to TextView because the adapters use
        // android.R.layout.simple_spinner_item. It can be null when the spinner has no items.
        if (spCountry.getSelectedView() != null)
            ((TextView) spCountry.getSelectedView()).setError(null);
        if (spState.getSelectedView() != null)
            ((TextView) spState.getSelectedView()).setError(null);

        JSONObject reqJsonObj = new JSONObject();

        View focusView = null;
        boolean cancel = false;

        try {
            if (TextUtils.isEmpty(etEmployeeName.getText().toString())) {
                etEmployeeName.setError(getString(R.string.error_field_required));
                focusView = etEmployeeName;
                snackBar(rlMainLayout, getString(R.string.error_field_employee_name_required));
                cancel = true;
            } else if (TextUtils.isEmpty(etDob.getText().toString())) {
                etDob.setError(getString(R.string.error_field_required));
                focusView = etDob;
                snackBar(rlMainLayout, getString(R.string.error_field_dob_required));
                cancel = true;
            } else if (TextUtils.isEmpty(etContactNo.getText().toString())) {
                etContactNo.setError(getString(R.string.error_field_required));
                focusView = etContactNo;
                snackBar(rlMainLayout, getString(R.string.error_field_contact_no_required));
                cancel = true;
            } else if (etContactNo.getText().toString().length() < 10 || etContactNo.getText().toString().length() > 10) {
                etContactNo.setError(getString(R.string.error_field_required));
                focusView = etContactNo;
                snackBar(rlMainLayout, getString(R.string.error_field_mobile_number_invalid));
                cancel = true;
            } else if (TextUtils.isEmpty(etWhatsappNo.getText().toString())) {
                etWhatsappNo.setError(getString(R.string.error_field_required));
                focusView = etWhatsappNo;
                snackBar(rlMainLayout, getString(R.string.error_field_whatsapp_no_required));
                cancel = true;
            } else if (etWhatsappNo.getText().toString().length() < 10 || etWhatsappNo.getText().toString().length() > 10) {
                etWhatsappNo.setError(getString(R.string.error_field_required));
                focusView = etWhatsappNo;
                snackBar(rlMainLayout, getString(R.string.error_field_mobile_number_invalid));
                cancel = true;
            } else if (TextUtils.isEmpty(etBaseSalary.getText().toString())) {
                etBaseSalary.setError(getString(R.string.error_field_required));
                focusView = etBaseSalary;
                snackBar(rlMainLayout, getString(R.string.error_field_base_salary_required));
                cancel = true;
            } else if (!TextUtils.isEmpty(etEmail.getText().toString()) && !AppUtils.isValidEmail(etEmail.getText().toString())) {
                etEmail.setError(getString(R.string.error_field_required));
                focusView = etEmail;
                snackBar(rlMainLayout, getString(R.string.error_field_please_enter_valid_email));
                cancel = true;
            } else if (TextUtils.isEmpty(etLocation.getText().toString())) {
                etLocation.setError(getString(R.string.error_field_required));
                focusView = etLocation;
                snackBar(rlMainLayout, getString(R.string.error_field_location_required));
                cancel = true;
            } else if (TextUtils.isEmpty(etAddress.getText().toString())) {
                etAddress.setError(getString(R.string.error_field_required));
                focusView = etAddress;
                snackBar(rlMainLayout, getString(R.string.error_field_address_required));
                cancel = true;
            } else if (countryModel == null || "0".equals(countryModel.getValue())) {
                if (spCountry.getSelectedView() != null)
                    ((TextView) spCountry.getSelectedView()).setError(getString(R.string.error_field_required));
                // focusView can end up null here; the focus step below checks for that.
                focusView = spCountry.getSelectedView();
                snackBar(rlMainLayout, getString(R.string.error_field_country_required));
                cancel = true;
            } else if (stateModel == null || "0".equals(stateModel.getValue())) {
                if (spState.getSelectedView() != null)
                    ((TextView) spState.getSelectedView()).setError(getString(R.string.error_field_required));
                focusView = spState.getSelectedView();
                snackBar(rlMainLayout, getString(R.string.error_field_state_required));
                cancel = true;
            }

            if (cancel) {
                // There was an error; focus the first form field with an error.
                if (focusView != null) {
                    focusView.requestFocus();
                }
            } else {

                AppUtils.hideKeyboard(this);

                // DOB is converted back from the displayed dd-MM-yyyy to yyyy-MM-dd. Salary and
                // phone numbers are sent as the raw text that was entered.
                reqJsonObj.put("employee_name", etEmployeeName.getText().toString());
                reqJsonObj.put("emp_dob", AppDateUtils.getInstance().convertDateToOtherFormat(etDob.getText().toString(), "dd-MM-yyyy", "yyyy-MM-dd"));
                reqJsonObj.put("currency_code", etCurrencyCode.getText().toString());
                reqJsonObj.put("base_salary", etBaseSalary.getText().toString());
                reqJsonObj.put("emp_contact_no", etContactNo.getText().toString());
                reqJsonObj.put("country_code", etCountryCode1.getText().toString());
                reqJsonObj.put("emp_whatsapp_no", etWhatsappNo.getText().toString());
                reqJsonObj.put("emp_location", etLocation.getText().toString());
                reqJsonObj.put("emp_address", etAddress.getText().toString());

                // countryModel and stateModel are non-null here because the last two checks
                // passed.
                reqJsonObj.put("country_id", countryModel.getValue());
                reqJsonObj.put("country_name", countryModel.getKeyName());
                reqJsonObj.put("state_id", stateModel.getValue());
                reqJsonObj.put("state_name", stateModel.getKeyName());

                // Optional fields are left out of the request entirely when empty rather than sent
                // as empty strings.
                if (!TextUtils.isEmpty(etEmployeeNameLocal.getText().toString()))
                    reqJsonObj.put("employee_name_local", etEmployeeNameLocal.getText().toString());
                if (!TextUtils.isEmpty(etEmail.getText().toString()))
                    reqJsonObj.put("emp_email", etEmail.getText().toString());

                // The presence of employee_id is the only difference between an edit request and
                // an add request, which both go out under the same call.
                if (employeeModel != null) {
                    reqJsonObj.put("employee_id", String.valueOf(employeeModel.employeeId));
                }

                GeneralService.getInstance(_callBack).addEditEmployee(this, reqJsonObj);

            }
        } catch (JSONException ex) {
            // A JSONException from building the request is only printed. No request is sent and
            // the user sees no message.
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a language change made elsewhere takes effect when returning
        // here. It falls back to "en" when the preference is null.
        localLang = prefGetString("LOCAL_LANGUAGE") != null ? prefGetString("LOCAL_LANGUAGE") : "en";
        changeLocalLanguage(localLang);
    }
}
