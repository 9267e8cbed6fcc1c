/*
 * Screen for creating a party, or for editing one passed in the launching intent under "party"; a
 * null party means add mode. On start it fills the form and seeds each spinner with a first entry:
 * the party's current type, account type, country and state, or a "choose" placeholder with id
 * "0". It then asks GeneralService for the filter lists, and serviceCallBack builds the type,
 * country and account spinners from reply 518. Choosing a country with an id above 0 requests its
 * states, which reply 519 loads into the state spinner. Saving validates the form and sends a JSON
 * object through addEditParty, and reply 520 closes the screen with RESULT_OK.
 */
package com.sydevia.caproerp.activities.party;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.ml.common.modeldownload.FirebaseModelDownloadConditions;
import com.google.firebase.ml.naturallanguage.FirebaseNaturalLanguage;
import com.google.firebase.ml.naturallanguage.translate.FirebaseTranslator;
import com.google.firebase.ml.naturallanguage.translate.FirebaseTranslatorOptions;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.models.KeyValueModel;
import com.sydevia.caproerp.models.PartyModel;
import com.sydevia.caproerp.services.GeneralService;
import com.sydevia.caproerp.services.base.CallBack;
import com.sydevia.caproerp.services.base.ReqRes;
import com.sydevia.caproerp.utils.AppLogger;
import com.sydevia.caproerp.utils.AppUtils;
import com.sydevia.caproerp.utils.ImageUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every service reply for this screen comes back through serviceCallBack, which decides what to do
 * from the request code. The add/edit mode is fixed once, in onCreate, by whether the intent
 * carried a party.
 */
public class AddPartyActivity extends SuperActivity {

    /**
     * Source and target ids for the on-device translator; initView sets them before any
     * translation can start.
     */
    private int fromLanguageCode = 0;
    private int toLanguageCode = 0;

    /**
     * Rebuilt from scratch on every reply that changes its list, and handed to the matching
     * spinner.
     */
    private ArrayAdapter<KeyValueModel> partyTypeListAdapter;
    private ArrayAdapter<KeyValueModel> accountTypesAdapter;
    private ArrayAdapter<KeyValueModel> countryListAdapter;
    private ArrayAdapter<KeyValueModel> stateListAdapter;

    /**
     * Null in add mode. Many later branches test it: which lists to request, whether party_id is
     * sent, and which success message is shown.
     */
    private PartyModel partyModel;

    private EditText etPartyName;
    private EditText etPartyNameLocal;
    private EditText etPartyCode;
    private EditText etContactPerson;
    private EditText etCurrencyCode;
    private EditText etBalanceAmt;
    private EditText etCountryCode1;
    private EditText etCountryCode2;
    private EditText etContactNo;
    private EditText etWhatsappNo;
    private EditText etVatNo;
    private EditText etEmail;
    private EditText etLicenseNo;
    private EditText etLocation;

    private Spinner spPartyType;
    private Spinner spAccountType;
    private Spinner spCountry;
    private Spinner spState;

    private Button btnSave;

    private CircleImageView civPartyImage;

    private View rlMainLayout;

    /**
     * Built in initView from the stored decimal format. It is only used to show an edited party's
     * balance.
     */
    private DecimalFormat decimalFormat = null;
    private String defDecimalFormat = "";
    /**
     * Derived from the "auto_translation" preference. When false, the name watcher never starts a
     * translation.
     */
    private boolean autoTranslation = false;
    private String localLang = "";

    /**
     * Base64 form of the image picked in this session, or null. Only a non-null value is sent as
     * party_image, and only a non-null value lets a long press offer removal.
     */
    private String image64 = null;
    private String defaultCurrency;
    private String defaultCountryCode;

    private Uri outputFileUri = null;

    /**
     * Current selection of each spinner, kept up to date by the item-selected listeners.
     * Validation and the JSON payload read these fields, not the spinners.
     */
    private KeyValueModel partyTypeModel = null;
    private KeyValueModel accountTypesModel = null;
    private KeyValueModel countryModel = null;
    private KeyValueModel stateModel = null;
    /**
     * Seed entries that the list builders put at position 0, so each spinner first shows the
     * party's stored value or a placeholder. Their value is an id string, and "0" counts as no
     * choice.
     */
    private KeyValueModel sPartyType = null;
    private KeyValueModel sAccountTypes = null;
    private KeyValueModel sCountry = null;
    private KeyValueModel sState = null;

    /**
     * Backing lists for the spinner adapters. The 518 handler appends to the first three, while
     * the state list is cleared and rebuilt by the 519 handler.
     */
    private ArrayList<KeyValueModel> partyTypeList = new ArrayList<>();
    private ArrayList<KeyValueModel> accountTypesList = new ArrayList<>();
    private ArrayList<KeyValueModel> countryList = new ArrayList<>();
    private ArrayList<KeyValueModel> stateList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The party must be read from the intent before initView, because initView and fetchData
        // both branch on it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_party);
        partyModel = (PartyModel) getIntent().getSerializableExtra("party");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Falls back to "en" when no local language has been stored. It runs on every resume, so a
        // language changed elsewhere is applied when the user returns.
        localLang = (prefGetString("LOCAL_LANGUAGE") != null) ? prefGetString("LOCAL_LANGUAGE") : "en";
        changeLocalLanguage(localLang);
    }

    private void initView() {

        etPartyName = (EditText) findViewById(R.id.et_party_name);
        etPartyNameLocal = (EditText) findViewById(R.id.et_party_name_local);
        etPartyCode = (EditText) findViewById(R.id.et_party_code);
        etContactPerson = (EditText) findViewById(R.id.et_contact_person);
        etCurrencyCode = (EditText) findViewById(R.id.et_currency);
        etBalanceAmt = (EditText) findViewById(R.id.et_balance_amount);
        etCountryCode1 = (EditText) findViewById(R.id.et_country_code_1);
        etCountryCode2 = (EditText) findViewById(R.id.et_country_code_2);
        etContactNo = (EditText) findViewById(R.id.et_contact_no);
        etWhatsappNo = (EditText) findViewById(R.id.et_whatsapp_no);
        etVatNo = (EditText) findViewById(R.id.et_vat_no);
        etEmail = (EditText) findViewById(R.id.et_email);
        etLicenseNo = (EditText) findViewById(R.id.et_license_no);
        etLocation = (EditText) findViewById(R.id.et_location);

        spCountry = (Spinner) findViewById(R.id.sp_country);
        spPartyType = (Spinner) findViewById(R.id.sp_party_type);
        spAccountType = (Spinner) findViewById(R.id.sp_account_type);
        spState = (Spinner) findViewById(R.id.sp_state);

        btnSave = (Button) findViewById(R.id.btn_save);

        civPartyImage = (CircleImageView) findViewById(R.id.civ_party_image);

        rlMainLayout = (View) findViewById(R.id.rl_main_layout);

        defDecimalFormat = getValuesFromSharedPref("decimal_format");
        // The stored "auto_translation" value must parse as an integer; the utility then turns it
        // into a boolean.
        autoTranslation = AppUtils.getInstance().convertIntToBool(Integer.parseInt(getValuesFromSharedPref("auto_translation")));

        decimalFormat = changeDecimalFormat(defDecimalFormat);

        // FirebaseTranslateLanguage ids
        fromLanguageCode = 11;
        toLanguageCode = 1;

        // New parties start with 0 for balance and VAT so the required-field checks pass without
        // typing. In edit mode both fields are overwritten further down with the party's values.
        etBalanceAmt.setText("0");
        etVatNo.setText("0");

        btnSave.setOnClickListener(clickListener);
        civPartyImage.setOnClickListener(clickListener);

        // The name watcher drives automatic translation into the local-name field.
        etPartyName.addTextChangedListener(textNameWatcher);

        etLocation.setOnTouchListener(touchListener);

        // Sends the party's account type, party type, country and state ids when editing, or zeros
        // when adding. The lists come back in reply 518.
        fetchData();

        civPartyImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The check is on image64, not on what the view shows. An image loaded from the
                // server for an edited party cannot be removed this way until a new one has been
                // picked in this session.
                if (image64 != null) {
                    // Confirm request code 11 must match the code that confirmCallBack checks
                    // before clearing the image.
                    AppUtils.getInstance().showConfirm(
                            11,
                            getString(R.string.remove_image_text),
                            getString(R.string.warning_field_remove_selected_image),
                            confirmCallBack,
                            AddPartyActivity.this
                    );
                }

                return true;
            }
        });

        spPartyType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Only the selection is stored; the account type is checked at save, while party
                // type, country and state are optional.
                partyTypeModel = (KeyValueModel) adapterView.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spAccountType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                accountTypesModel = (KeyValueModel) adapterView.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Android calls this once for position 0 after the adapter is set, so the seed
                // country is handled here as well as later user choices.
                countryModel = (KeyValueModel) adapterView.getSelectedItem();
                // A placeholder or any id of 0 or less skips the state request. For example,
                // editing a party with countryId 5 requests the states of country 5, while "Choose
                // country" with "0" requests nothing. The value must be a numeric string.
                if (Integer.parseInt(countryModel.getValue()) > 0) {
                    if (partyModel != null) {
                        // Passes the party's stored state id along with the chosen country, even
                        // when the user has moved to a different country.
                        GeneralService.getInstance(serviceCallBack).getAllStateList(
                                AddPartyActivity.this,
                                countryModel.getValue(),
                                partyModel.stateId
                        );
                    } else {
                        GeneralService.getInstance(serviceCallBack).getAllStateList(
                                AddPartyActivity.this,
                                countryModel.getValue(),
                                0L
                        );
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                stateModel = (KeyValueModel) adapterView.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Read in both modes and used for the currency and country-code fields. The saved JSON
        // also takes currency_code and country_code from these values, not from the edit boxes.
        defaultCurrency = getValuesFromSharedPref("currency_code");
        defaultCountryCode = getValuesFromSharedPref("country_code");

        if (partyModel != null) {

            AppLogger.log("Party >> " + partyModel);

            //set text fields
            etPartyName.setText(partyModel.partyName);
            etPartyNameLocal.setText(partyModel.partyNameLocal);
            etPartyCode.setText(partyModel.partyCode);
            etContactPerson.setText(partyModel.contactPerson);
            // Both country-code boxes show the stored default country code, even when editing a
            // party.
            etCountryCode1.setText(defaultCountryCode);
            etCountryCode2.setText(defaultCountryCode);
            etCurrencyCode.setText(partyModel.currencyCode);
            // In edit mode the balance is shown through the decimal format and locked, so the
            // formatted text is what gets sent back as balance_amount.
            etBalanceAmt.setEnabled(false);
            etBalanceAmt.setText("" + decimalFormat.format(partyModel.balanceAmt));
            etContactNo.setText(partyModel.contactNo);
            etWhatsappNo.setText(partyModel.whatsappNo);
            // If the party has no tax number, the field ends up empty and the VAT check blocks
            // saving until one is typed.
            etVatNo.setText(partyModel.taxNo);
            etEmail.setText(partyModel.email);
            etLicenseNo.setText(partyModel.licenseNo);
            etLocation.setText(partyModel.location);

            //set to spinners
            sPartyType = new KeyValueModel(partyModel.partyTypeName, String.valueOf(partyModel.partyTypeId));
            sAccountTypes = new KeyValueModel(partyModel.accountTypeName, String.valueOf(partyModel.accountTypeId));
            sCountry = new KeyValueModel(partyModel.countryName, String.valueOf(partyModel.countryId));
            sState = new KeyValueModel(partyModel.stateName, String.valueOf(partyModel.stateId));

            //set profile pic
            Glide.with(this)
                    .load(partyModel.partyImage)
                    .placeholder(getResources().getDrawable(R.drawable.img_no_image))
                    .into(civPartyImage);

        } else {
            //set text fields as default
            sAccountTypes = new KeyValueModel(getString(R.string.choose_account_type_text), "0");
            sPartyType = new KeyValueModel(getString(R.string.choose_party_type_text), "0");
            sCountry = new KeyValueModel(getString(R.string.choose_country_text), "0");
            sState = new KeyValueModel(getString(R.string.choose_state_text), "0");

            etCountryCode1.setText(defaultCountryCode);
            etCountryCode2.setText(defaultCountryCode);
            etCurrencyCode.setText(defaultCurrency);
        }

    }

    /**
     * Request results arrive in serviceCallBack under code 518. With a party, its four ids are
     * sent; otherwise four zeros are sent.
     */
    public void fetchData() {
        if (partyModel != null) {
            GeneralService.getInstance(serviceCallBack).getAllPartyFilterLists(
                    AddPartyActivity.this,
                    partyModel.accountTypeId,
                    partyModel.partyTypeId,
                    partyModel.countryId,
                    partyModel.stateId
            );
        } else {
            GeneralService.getInstance(serviceCallBack).getAllPartyFilterLists(
                    AddPartyActivity.this,
                    0L,
                    0L,
                    0L,
                    0L
            );
        }
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves both the save button and the image. The branch is chosen by the
            // clicked view's id.
            switch (v.getId()) {
                case R.id.btn_save:
                    validateAndSubmit();
                    break;
                case R.id.civ_party_image:
                    // The picked image comes back through onActivityResult, which turns it into
                    // image64.
                    ImagePicker.with(AddPartyActivity.this)
                            .crop()                    //Crop image
                            .compress(1024)            //Final image size will be less than 1 MB
                            .maxResultSize(1080, 1080)    //Final image resolution will be less than 1080 x 1080
                            .start();
                    break;
            }
        }
    };

    /**
     * Clears every earlier error, checks the required fields in a fixed order, and either focuses
     * the first failing field or builds the payload and calls addEditParty. The reply arrives as
     * request code 520.
     */
    public void validateAndSubmit() {

        View focusView = null;

        boolean cancel = false;

        etPartyName.setError(null);
        etPartyNameLocal.setError(null);
        etPartyCode.setError(null);
        etContactPerson.setError(null);
        etBalanceAmt.setError(null);
        etContactNo.setError(null);
        etWhatsappNo.setError(null);
        etEmail.setError(null);
        etLicenseNo.setError(null);
        etLocation.setError(null);
        etVatNo.setError(null);

        // getSelectedView is cast to TextView because the spinner rows use simple_spinner_item. If
        // a spinner has no adapter or no items yet, this returns null and there is no error to reset.
        TextView errorText = (TextView) spAccountType.getSelectedView();
        if (errorText != null) errorText.setError(null);

        TextView errorText1 = (TextView) spPartyType.getSelectedView();
        if (errorText1 != null) errorText1.setError(null);

        TextView errorText2 = (TextView) spCountry.getSelectedView();
        if (errorText2 != null) errorText2.setError(null);

        TextView errorText3 = (TextView) spState.getSelectedView();
        if (errorText3 != null) errorText3.setError(null);


        JSONObject dataObject = new JSONObject();

        try {

            // The checks form one else-if chain, so only the first failure is reported. For
            // example, with an empty name and an empty contact number, only the name error shows.
            // Email is checked only after every required field passes.
            if (TextUtils.isEmpty(etPartyName.getText().toString())) {
                etPartyName.setError(getString(R.string.error_field_required));
                focusView = etPartyName;
                cancel = true;
                snackBar(rlMainLayout, getString(R.string.error_field_party_name_required));
            } else if (accountTypesModel == null || "0".equals(accountTypesModel.getValue())) {
                if (errorText != null) {
                    errorText.setError(getString(R.string.error_field_required));
                }
                // The error text is put on the account type spinner, and the focus goes there too.
                focusView = errorText != null ? errorText : spAccountType;
                cancel = true;
                snackBar(rlMainLayout, getString(R.string.error_field_account_type_required));
            } else if (TextUtils.isEmpty(etBalanceAmt.getText().toString())) {
                etBalanceAmt.setError(getString(R.string.error_field_required));
                focusView = etBalanceAmt;
                cancel = true;
                snackBar(rlMainLayout, getString(R.string.error_field_balance_amount_required));
            } else if (TextUtils.isEmpty(etContactNo.getText().toString())) {
                etContactNo.setError(getString(R.string.error_field_required));
                focusView = etContactNo;
                cancel = true;
                snackBar(rlMainLayout, getString(R.string.error_field_contact_no_required));
            } else if (TextUtils.isEmpty(etVatNo.getText().toString())) {
                etVatNo.setError(getString(R.string.error_field_required));
                focusView = etVatNo;
                cancel = true;
                snackBar(rlMainLayout, getString(R.string.error_field_vat_no_required));
            } else {
                // An empty email is allowed. A non-empty one must pass AppUtils.isValidEmail; when
                // it fails, the field is marked with the required-field text and the snackbar
                // explains it.
                if (!TextUtils.isEmpty(etEmail.getText().toString()) && !AppUtils.isValidEmail(etEmail.getText().toString())) {
                    etEmail.setError(getString(R.string.error_field_required));
                    focusView = etEmail;
                    cancel = true;
                    snackBar(rlMainLayout, getString(R.string.error_field_please_enter_valid_email));
                }
            }

            // Every branch that sets cancel also sets focusView, so focusView is never null here.
            if (cancel) {
                focusView.requestFocus();
            } else {

                AppUtils.hideKeyboard(this);

                dataObject.put("party_name", etPartyName.getText().toString());
                // Required keys are always sent. The optional ones below are added only when their
                // field is non-empty, so blank optional fields are left out rather than sent
                // empty.
                dataObject.put("currency_code", defaultCurrency);
                dataObject.put("balance_amount", etBalanceAmt.getText().toString());
                dataObject.put("account_type_id", accountTypesModel.getValue());
                dataObject.put("account_type_name", accountTypesModel.getKeyName());
                dataObject.put("country_code", defaultCountryCode);
                dataObject.put("contact_no", etContactNo.getText().toString());
                dataObject.put("tax_no", etVatNo.getText().toString());

                if (!TextUtils.isEmpty(etPartyNameLocal.getText().toString())) {
                    dataObject.put("party_name_local", etPartyNameLocal.getText().toString());
                }
                if (!TextUtils.isEmpty(etPartyCode.getText().toString())) {
                    dataObject.put("party_code", etPartyCode.getText().toString());
                }
                if (!TextUtils.isEmpty(etContactPerson.getText().toString())) {
                    dataObject.put("contact_person", etContactPerson.getText().toString());
                }
                if (!TextUtils.isEmpty(etWhatsappNo.getText().toString())) {
                    dataObject.put("whatsapp_no", etWhatsappNo.getText().toString());
                }
                if (!TextUtils.isEmpty(etLocation.getText().toString())) {
                    dataObject.put("location", etLocation.getText().toString());
                }
                if (!TextUtils.isEmpty(etEmail.getText().toString())) {
                    dataObject.put("email", etEmail.getText().toString());
                }
                if (!TextUtils.isEmpty(etLicenseNo.getText().toString())) {
                    dataObject.put("license_no", etLicenseNo.getText().toString());
                }

                if (image64 != null) {
                    dataObject.put("party_image", image64);
                }

                // party_id is present only when editing. The 520 handler uses the same partyModel
                // test to pick the updated or added message.
                if (partyModel != null) {
                    dataObject.put("party_id", partyModel.partyId);
                }

                // An optional spinner left on a placeholder with id "0" sends neither its id nor
                // its name.
                if (partyTypeModel != null && !partyTypeModel.getValue().equals("0")) {
                    dataObject.put("party_type_id", partyTypeModel.getValue());
                    dataObject.put("party_type", partyTypeModel.getKeyName());
                }

                if (countryModel != null && !countryModel.getValue().equals("0")) {
                    dataObject.put("country_id", countryModel.getValue());
                    dataObject.put("country_name", countryModel.getKeyName());
                }

                if (stateModel != null && !stateModel.getValue().equals("0")) {
                    dataObject.put("state_id", stateModel.getValue());
                    dataObject.put("state_name", stateModel.getKeyName());
                }

                GeneralService.getInstance(serviceCallBack).addEditParty(AddPartyActivity.this, dataObject);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Request codes map to replies: 518 fills the party type, country and account type spinners;
     * 519 fills the state spinner; 520 is the result of a save. Any errorCode other than 0 is
     * shown to the user instead.
     */
    private final CallBack serviceCallBack = new CallBack() {
        @Override
        public void onSuccess(int reqCode, ReqRes response) {
            ReqRes reqRes = response;
            if (reqCode == 518) {
                if ((reqRes.errorCode == 0)) {
                    try {

                        JSONArray resBodyClickValues = null;
                        // A missing key leaves the array null. The adapter is still built below,
                        // possibly over an empty list, which is why validation null-checks
                        // getSelectedView.
                        if (reqRes.resBody.has("values")) {
                            resBodyClickValues = reqRes.resBody.getJSONArray("values");
                        }

                        if (resBodyClickValues != null) {
                            AppLogger.log("Party Type List : " + resBodyClickValues);

                            AppLogger.log("000 + " + String.valueOf(sPartyType));
                            // The seed goes in first, so position 0, which the spinner selects
                            // first, shows the stored party type or the placeholder.
                            partyTypeList.add(sPartyType);

                            for (int i = 0; i < resBodyClickValues.length(); i++) {

                                JSONObject object = resBodyClickValues.getJSONObject(i);
                                String keyName = AppUtils.getStringValueFromJson(object, "party_type_name");
                                String id = AppUtils.getStringValueFromJson(object, "party_type_id");

                                KeyValueModel keyValue = new KeyValueModel(keyName, id);
                                partyTypeList.add(keyValue);
                            }
                        }

                        partyTypeListAdapter = new ArrayAdapter<KeyValueModel>(
                                AddPartyActivity.this,
                                android.R.layout.simple_spinner_item,
                                partyTypeList
                        );
                        partyTypeListAdapter.setDropDownViewResource(
                                android.R.layout.simple_selectable_list_item
                        );
                        // Setting the adapter makes the spinner report position 0, which copies
                        // the seed into partyTypeModel.
                        spPartyType.setAdapter(partyTypeListAdapter);


                        JSONArray countryListArray = null;
                        if (reqRes.resBody.has("values1")) {
                            countryListArray = reqRes.resBody.getJSONArray("values1");
                        }

                        if (countryListArray != null) {
                            AppLogger.log("Country List : " + countryListArray);

                            countryList.add(sCountry);

                            for (int i = 0; i < countryListArray.length(); i++) {

                                JSONObject object = countryListArray.getJSONObject(i);
                                String keyName = AppUtils.getStringValueFromJson(object, "country_name");
                                String id = AppUtils.getStringValueFromJson(object, "country_id");

                                KeyValueModel keyValue = new KeyValueModel(keyName, id);
                                countryList.add(keyValue);
                            }
                        }

                        countryListAdapter = new ArrayAdapter<KeyValueModel>(
                                AddPartyActivity.this,
                                android.R.layout.simple_spinner_item,
                                countryList
                        );
                        countryListAdapter.setDropDownViewResource(
                                android.R.layout.simple_selectable_list_item
                        );
                        // Setting the country adapter triggers the country listener for the seed.
                        // When editing a party with a country id above 0, this starts the state
                        // request.
                        spCountry.setAdapter(countryListAdapter);

                        // Until a state reply arrives, the state spinner holds only the seed
                        // entry.
                        stateList.add(sState);

                        stateListAdapter = new ArrayAdapter<KeyValueModel>(
                                AddPartyActivity.this,
                                android.R.layout.simple_spinner_item,
                                stateList
                        );
                        stateListAdapter.setDropDownViewResource(
                                android.R.layout.simple_selectable_list_item
                        );
                        spState.setAdapter(stateListAdapter);

                        JSONArray accountListArray = null;
                        if (reqRes.resBody.has("values2")) {
                            accountListArray = reqRes.resBody.getJSONArray("values2");
                        }

                        if (accountListArray != null) {
                            AppLogger.log("Account Type : " + accountListArray);

                            accountTypesList.add(sAccountTypes);

                            for (int i = 0; i < accountListArray.length(); i++) {

                                JSONObject object = accountListArray.getJSONObject(i);
                                String keyName = AppUtils.getStringValueFromJson(object, "account_type_name");
                                String id = AppUtils.getStringValueFromJson(object, "account_type_id");

                                KeyValueModel keyValue = new KeyValueModel(keyName, id);
                                accountTypesList.add(keyValue);
                            }
                        }

                        accountTypesAdapter = new ArrayAdapter<KeyValueModel>(
                                AddPartyActivity.this,
                                android.R.layout.simple_spinner_item,
                                accountTypesList
                        );
                        accountTypesAdapter.setDropDownViewResource(
                                android.R.layout.simple_selectable_list_item
                        );
                        spAccountType.setAdapter(accountTypesAdapter);

                    } catch (Exception e) {
                        e.printStackTrace();
                        snackBar(rlMainLayout, e.getMessage());
                    }
                } else {
                    snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                }
            } else if (reqCode == 519) {

                if ((reqRes.errorCode == 0)) {
                    try {

                        // The state list is cleared on each reply, so switching countries replaces
                        // the states instead of adding to them.
                        stateList.clear();

                        JSONArray stateListArray = null;
                        if (reqRes.resBody.has("values")) {
                            stateListArray = reqRes.resBody.getJSONArray("values");
                        }

                        if (stateListArray != null) {

                            AppLogger.log("State List : " + stateListArray);

                            // The stored state seed is kept only while the chosen country is still
                            // the seed country. For example, with seed country "5" and state "12",
                            // picking country "7" puts "Choose state" with id "0" first instead.
                            stateList.add(countryModel != null && countryModel.getValue().equals(sCountry.getValue()) ? sState : new KeyValueModel(getString(R.string.choose_state_text), "0"));

                            for (int i = 0; i < stateListArray.length(); i++) {

                                JSONObject object = stateListArray.getJSONObject(i);
                                String keyName = AppUtils.getStringValueFromJson(object, "state_name");
                                String id = AppUtils.getStringValueFromJson(object, "state_id");

                                KeyValueModel keyValue = new KeyValueModel(keyName, id);
                                stateList.add(keyValue);
                            }
                        }
                        stateListAdapter = new ArrayAdapter<KeyValueModel>(
                                AddPartyActivity.this,
                                android.R.layout.simple_spinner_item,
                                stateList
                        );
                        stateListAdapter.setDropDownViewResource(
                                android.R.layout.simple_selectable_list_item
                        );
                        spState.setAdapter(stateListAdapter);

                    } catch (Exception e) {
                        e.printStackTrace();
                        snackBar(rlMainLayout, e.getMessage());
                    }
                } else {
                    AppLogger.log(reqRes.errorMessage);
                    snackBar(rlMainLayout, reqRes.errorMessage);
                }

            } else if (reqCode == 520) {
                // On success the caller gets RESULT_OK with an empty intent, and the screen
                // closes.
                if ((reqRes.errorCode == 0)) {
                    if (partyModel != null) {
                        AppLogger.log(getString(R.string.success_message_party_updated_successfully));
                        snackBar(rlMainLayout, getString(R.string.success_message_party_updated_successfully));
                    } else {
                        AppLogger.log(getString(R.string.success_message_party_added_successfully));
                        snackBar(rlMainLayout, getString(R.string.success_message_party_added_successfully));
                    }
                    setResult(RESULT_OK, new Intent());
                    finish();
                } else {
                    AppLogger.log(reqRes.errorMessage);
                    snackBar(rlMainLayout, reqRes.errorMessage);
                }
            }
        }

        @Override
        public void onError(int reqCode, String errorMsg) {
            AppLogger.log(errorMsg);
            snackBar(rlMainLayout, errorMsg);
        }
    };

    private final CallBack confirmCallBack = new CallBack() {
        @Override
        public void onSuccess(int reqCode, ReqRes response) {
            // Code 11 is the code used for the remove-image prompt. Clearing image64 means no
            // party_image is sent on the next save.
            if (reqCode == 11) {
                image64 = null;
                civPartyImage.setImageResource(R.drawable.img_no_image);
            }
        }

        @Override
        public void onError(int reqCode, String errorMsg) {

        }
    };

    /**
     * Attached to the party name field in initView.
     */
    TextWatcher textNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every change to a non-empty name starts a new translation, which overwrites the
            // local name. Only a reply for the name currently typed is applied.
            if (!TextUtils.isEmpty(etPartyName.getText())) {
                if (autoTranslation) {
                    translateText();
                }
            }
        }
    };

    /**
     * A new translator is built on each call. The model is downloaded first if needed, and only
     * then is the text taken from the name field, so the text sent is whatever the field holds
     * once the download ends.
     */
    private void translateText() {

        AppLogger.log("Translating..");

        FirebaseTranslatorOptions options =
                new FirebaseTranslatorOptions.Builder()
                        .setSourceLanguage(fromLanguageCode)
                        .setTargetLanguage(toLanguageCode)
                        .build();
        final FirebaseTranslator firebaseTranslator =
                FirebaseNaturalLanguage.getInstance().getTranslator(options);

        firebaseTranslator.downloadModelIfNeeded(new FirebaseModelDownloadConditions.Builder().build())
                .addOnSuccessListener(
                        new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void task) {

                                AppLogger.log("Translation Started..");

                                final String sourceText = etPartyName.getText().toString();
                                firebaseTranslator.translate(sourceText)
                                        .addOnSuccessListener(
                                                new OnSuccessListener<String>() {
                                                    @Override
                                                    public void onSuccess(String translatedText) {

                                                        AppLogger.log("Translation finished..");

                                                        // For example, if "Ab" is sent and the user has
                                                        // typed "Abc" by the time the reply arrives, the
                                                        // reply is dropped and the later request for "Abc"
                                                        // fills the field.
                                                        if (sourceText.equals(etPartyName.getText().toString())) {
                                                            etPartyNameLocal.setText(translatedText);
                                                        }

                                                    }
                                                })
                                        .addOnFailureListener(
                                                new OnFailureListener() {
                                                    @Override
                                                    public void onFailure(Exception e) {
                                                        // Both failure paths only log, so the local name
                                                        // keeps whatever it held before.
                                                        AppLogger.log("Failed to translate.." + e);
                                                    }
                                                });

                            }
                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                AppLogger.log("Failed to translate.." + e);
                            }
                        });
    }

    // Consumes a tap that ends on the location field's right-hand drawable
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Index 2 of getCompoundDrawables is the right-hand drawable. Returning true
                // swallows the release, and the EditText gets no further handling of it.
                if (event.getRawX() >= (etLocation.getRight() - etLocation.getCompoundDrawables()[2].getBounds().width())) {
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * onActivityResult skips results for request code 999. Every other successful result is
     * treated as a picked image.
     */
    private static final int PLACE_PICKER_REQUEST = 999;
    private void openPlacePicker() {
    }

    // This function is responsible for get selected image from
    // camera or gallery
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result code is logged and leaves the current image untouched.
        if (resultCode == RESULT_OK) {
            if (requestCode != PLACE_PICKER_REQUEST) {
                // With a successful result, the intent's data is expected to carry the Uri of the
                // cropped and compressed image.
                Uri imagUri = data.getData();

                InputStream imageStream = null;
                try {
                    imageStream = getContentResolver().openInputStream(imagUri);
                    final Bitmap bm = BitmapFactory.decodeStream(imageStream);
                    // If the stream can't be opened, the exception is caught and image64 and the
                    // view keep their earlier values.
                    image64 = ImageUtils.getInstance().encodeBitmapImage(bm);
                    // The view shows the image from its Uri, while the server gets the Base64 text
                    // built from the decoded bitmap.
                    civPartyImage.setImageURI(imagUri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    snackBar(rlMainLayout, e.getMessage());
                } finally {
                    // The stream is closed whether or not decoding succeeded. A failed close is
                    // only printed.
                    if (imageStream != null) {
                        try {
                            imageStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Logs the current image64, which is the previous value or null if opening the
                // stream failed.
                AppLogger.log("BASE 64");
                AppLogger.log(image64);
            }
        } else if (resultCode == ImagePicker.RESULT_ERROR) {
            // ImagePicker.getError reads the picker's error message out of the result intent.
            AppLogger.log(ImagePicker.getError(data));
        } else {
            AppLogger.log("Task Cancelled");
        }

    }

}
