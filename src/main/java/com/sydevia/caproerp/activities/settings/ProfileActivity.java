/*
 * Shows the signed-in employee's profile from shared preferences, lets the user edit it, and shows
 * product, party and employee counts fetched through GeneralService. onCreate inflates the layout
 * and initView binds the views, fills the fields, wires the listeners and then asks for the
 * counts. Both the counts request and the profile update answer through the one _callBack, which
 * tells responses apart by task id: 528 is handled as profile data and 540 as counts. Any edit
 * enables the update button, and validateAndSubmit sends only when every required field passes.
 * onResume reapplies the stored language each time the screen comes to the foreground.
 */
package com.sydevia.caproerp.activities.settings;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.activities.employee.EmployeeActivity;
import com.sydevia.caproerp.activities.party.PartiesActivity;
import com.sydevia.caproerp.activities.products.ProductsActivity;
import com.sydevia.caproerp.services.GeneralService;
import com.sydevia.caproerp.services.base.CallBack;
import com.sydevia.caproerp.services.base.ReqRes;
import com.sydevia.caproerp.utils.AppLogger;
import com.sydevia.caproerp.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends SuperActivity {

    /**
     * Set in onResume, never here; falls back to "en" when no language is stored.
     */
    private String localLang = "";

    private EditText etName, etContactNo, etWhatsappNo, etEmail, etLocation, etAddress;
    private Button btnUpdate;
    private ScrollView svMailLayout;
    /**
     * Loading animations for the three count cards; each is hidden, and its count text shown, only
     * when a counts response with "values" arrives.
     */
    private LottieAnimationView lottieWaveLoaderProduct, lottieWaveLoaderParty, lottieWaveLoaderUser;

    private CardView cvProductCount, cvPartyCount, cvUserCount;

    private TextView txtUsername, txtProductCount, txtPartyCount, txtUserCount, txtBranchName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        initView();
    }

    private void initView() {
        txtBranchName = findViewById(R.id.txt_branch_name);
        txtUsername = findViewById(R.id.txt_username);
        txtProductCount = findViewById(R.id.txt_products_count);
        txtPartyCount = findViewById(R.id.txt_party_count);
        txtUserCount = findViewById(R.id.txt_user_count);

        etName = findViewById(R.id.et_name);
        etContactNo = findViewById(R.id.et_contact_no);
        etWhatsappNo = findViewById(R.id.et_whatsapp_no);
        etEmail = findViewById(R.id.et_email);
        etLocation = findViewById(R.id.et_location);
        etAddress = findViewById(R.id.et_address);

        btnUpdate = findViewById(R.id.btn_update);
        // Starts disabled so nothing can be submitted until the user edits a field.
        btnUpdate.setEnabled(false);

        svMailLayout = findViewById(R.id.sv_main_layout);

        lottieWaveLoaderProduct = findViewById(R.id.lottie_wave_loader_product);
        lottieWaveLoaderParty = findViewById(R.id.lottie_wave_loader_party);
        lottieWaveLoaderUser = findViewById(R.id.lottie_wave_loader_user);

        cvProductCount = findViewById(R.id.cv_product_count);
        cvPartyCount = findViewById(R.id.cv_party_count);
        cvUserCount = findViewById(R.id.cv_user_count);

        // Must run before the text watchers are attached below, otherwise these programmatic
        // setText calls would fire the watcher and enable the update button at once.
        setProfileInfo();

        btnUpdate.setOnClickListener(_click);
        cvProductCount.setOnClickListener(_click);
        cvPartyCount.setOnClickListener(_click);
        cvUserCount.setOnClickListener(_click);

        etName.addTextChangedListener(textWatcher);
        etContactNo.addTextChangedListener(textWatcher);
        etWhatsappNo.addTextChangedListener(textWatcher);
        etEmail.addTextChangedListener(textWatcher);
        etLocation.addTextChangedListener(textWatcher);
        etAddress.addTextChangedListener(textWatcher);

        // Called last because the callback writes to the count views and loaders, which must
        // already be bound.
        fetchData();
    }

    private void fetchData() {
        GeneralService.getInstance(_callBack).getCounts(this);
    }

    /**
     * Fills the header and the edit fields from saved preference values, not from the typed text.
     * It runs on start and again after a profile response is stored, which overwrites any unsaved
     * edits.
     */
    private void setProfileInfo() {
        txtBranchName.setText(getValuesFromSharedPref("branch_name"));
        // Greeting is the "hi" string, a space, then the stored name.
        txtUsername.setText(getString(R.string.hi_text) + " " + getValuesFromSharedPref("employee_name"));
        etName.setText(getValuesFromSharedPref("employee_name"));
        etContactNo.setText(getValuesFromSharedPref("employee_contact_no"));
        etWhatsappNo.setText(getValuesFromSharedPref("employee_whatsapp_no"));
        etEmail.setText(getValuesFromSharedPref("employee_email"));
        etLocation.setText(getValuesFromSharedPref("employee_location"));
        etAddress.setText(getValuesFromSharedPref("employee_address"));
    }

    /**
     * Shared by all six edit fields, so a change in any one of them enables the update button.
     * Nothing here disables it again, even if the text is changed back.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            btnUpdate.setEnabled(true);
        }

        @Override
        public void afterTextChanged(Editable s) {
            btnUpdate.setEnabled(true);
        }
    };

    /**
     * One listener for the button and the three count cards, dispatched by view id. Each card
     * opens its list screen; passing null as the shared element gives a plain scene transition
     * with no shared views.
     */
    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.btn_update:
                    validateAndSubmit();
                    break;
                case R.id.cv_product_count: {
                    Intent intent = new Intent(ProfileActivity.this, ProductsActivity.class);
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(ProfileActivity.this, null);
                    // The startActivity overload taking an options Bundle is only available from
                    // API 16 (Jelly Bean), so older devices start the screen without options.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // Apply activity transition
                        startActivity(intent, options.toBundle());
                    } else {
                        // Swap without transition
                        startActivity(intent);
                    }
                }
                break;
                case R.id.cv_party_count: {
                    Intent intent = new Intent(ProfileActivity.this, PartiesActivity.class);
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(ProfileActivity.this, null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // Apply activity transition
                        startActivity(intent, options.toBundle());
                    } else {
                        // Swap without transition
                        startActivity(intent);
                    }
                }
                break;
                case R.id.cv_user_count: {
                    Intent intent = new Intent(ProfileActivity.this, EmployeeActivity.class);
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(ProfileActivity.this, null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // Apply activity transition
                        startActivity(intent, options.toBundle());
                    } else {
                        // Swap without transition
                        startActivity(intent);
                    }
                }
                break;
            }
        }
    };

    /**
     * Checks the fields in a fixed order and stops at the first failure, so only one error and one
     * snackbar show at a time. Order: name, contact number present, contact number length,
     * WhatsApp number present, its length, location, address. Email is never required.
     */
    public void validateAndSubmit() {
        etName.setError(null);
        etContactNo.setError(null);
        etWhatsappNo.setError(null);
        etLocation.setError(null);
        etAddress.setError(null);
        // Set in every failing branch alongside cancel, so it is never null when requestFocus is
        // called below.
        View focusView = null;
        JSONObject params = new JSONObject();
        boolean cancel = false;
        try {
            if (TextUtils.isEmpty(etName.getText().toString())) {
                etName.setError(getString(R.string.error_field_required));
                focusView = etName;
                cancel = true;
                snackBar(svMailLayout, getString(R.string.error_field_name_required));
            } else if (TextUtils.isEmpty(etContactNo.getText().toString())) {
                etContactNo.setError(getString(R.string.error_field_required));
                focusView = etContactNo;
                cancel = true;
                snackBar(svMailLayout, getString(R.string.error_field_contact_no_required));
            } else if ((etContactNo.getText().toString().length() < 10)
                    || ((etContactNo.getText().toString().length() > 10))) {
                etContactNo.setError(getString(R.string.error_field_required));
                focusView = etContactNo;
                cancel = true;
                snackBar(svMailLayout, getString(R.string.error_field_mobile_number_invalid));

            } else if (TextUtils.isEmpty(etWhatsappNo.getText().toString())) {
                etWhatsappNo.setError(getString(R.string.error_field_required));
                focusView = etWhatsappNo;
                cancel = true;
                snackBar(svMailLayout, getString(R.string.error_field_whatsapp_no_required));
            } else if ((etWhatsappNo.getText().toString().length() < 10)
                    || ((etWhatsappNo.getText().toString().length() > 10))) {
                etWhatsappNo.setError(getString(R.string.error_field_required));
                focusView = etWhatsappNo;
                cancel = true;
                snackBar(svMailLayout, getString(R.string.error_field_mobile_number_invalid));
            } else if (TextUtils.isEmpty(etLocation.getText().toString())) {
                etLocation.setError(getString(R.string.error_field_required));
                focusView = etLocation;
                cancel = true;
                snackBar(svMailLayout, getString(R.string.error_field_location_required));
            } else if (TextUtils.isEmpty(etAddress.getText().toString())) {
                etAddress.setError(getString(R.string.error_field_required));
                focusView = etAddress;
                cancel = true;
                snackBar(svMailLayout, getString(R.string.error_field_address_required));
            }
            if (cancel) {
                focusView.requestFocus();
            } else {
                // Keyboard is hidden only on a valid submit, so on failure it stays open for the
                // focused field.
                AppUtils.hideKeyboard(ProfileActivity.this);
                params.put("employee_name", etName.getText().toString());
                params.put("employee_contact_no", etContactNo.getText().toString());
                params.put("employee_whatsapp_no", etWhatsappNo.getText().toString());
                params.put("employee_location", etLocation.getText().toString());
                params.put("employee_address", etAddress.getText().toString());
                // The email key is left out of the request entirely when the field is empty,
                // rather than sent as an empty value.
                if (!TextUtils.isEmpty(etEmail.getText().toString())) {
                    params.put("employee_email", etEmail.getText().toString());
                }
                // The result arrives asynchronously in _callBack, not as a return value.
                GeneralService.getInstance(_callBack).updateProfile(ProfileActivity.this, params);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private final CallBack _callBack = new CallBack() {
        @Override
        public void onSuccess(final int taskId, final ReqRes reqRes) {
            JSONObject resObject = null;
            // Profile response: the "values" object is saved in two forms under two preference
            // keys, then the screen is refilled from preferences.
            if (taskId == 528) {
                if (reqRes.errorCode == 0) {
                    try {
                        // Without a "values" key, resObject stays null and the response is ignored
                        // with no message to the user.
                        if (reqRes.resBody.has("values")) {
                            resObject = reqRes.resBody.getJSONObject("values");
                        }
                        if (resObject != null) {
                            AppLogger.log("Profile Info : " + resObject);
                            // The parsed form and the raw response are stored under separate keys.
                            JSONObject profileObj = parseProfileJsonFromMasterData(resObject);
                            prefSetObject("USER_PROFILE_INVOICE_SHARED_PREFERENCE_KEY", profileObj);
                            prefSetObject("USER_RESPONSE_SHARED_PREFERENCE_KEY", resObject);
                            setProfileInfo();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        snackBar(svMailLayout, e.getMessage());
                    }
                } else {
                    // A non-zero errorCode is reported as "no records found" whatever the cause.
                    snackBar(svMailLayout, getString(R.string.error_message_no_records_found));
                }
            } else if (taskId == 540) {
                if (reqRes.errorCode == 0) {
                    try {
                        if (reqRes.resBody.has("values")) {
                            resObject = reqRes.resBody.getJSONObject("values");
                        }
                        if (resObject != null) {
                            AppLogger.log("Counts : " + resObject);
                            // All three loaders and texts switch together, even though each count
                            // is read separately below.
                            lottieWaveLoaderProduct.setVisibility(View.GONE);
                            txtProductCount.setVisibility(View.VISIBLE);
                            lottieWaveLoaderParty.setVisibility(View.GONE);
                            txtPartyCount.setVisibility(View.VISIBLE);
                            lottieWaveLoaderUser.setVisibility(View.GONE);
                            txtUserCount.setVisibility(View.VISIBLE);
                            txtProductCount.setText(AppUtils.getStringValueFromJson(resObject, "total_products"));
                            txtPartyCount.setText(AppUtils.getStringValueFromJson(resObject, "total_parties"));
                            txtUserCount.setText(AppUtils.getStringValueFromJson(resObject, "total_employees"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        snackBar(svMailLayout, e.getMessage());
                    }
                } else {
                    // On a non-zero errorCode the loaders stay visible, since the swap above never
                    // runs.
                    snackBar(svMailLayout, getString(R.string.error_message_no_records_found));
                }
            }
        }

        @Override
        public void onError(final int taskId, final String errorMsg) {
            // Transport or service errors for either task are logged and shown as they are, with
            // no retry.
            AppLogger.log(errorMsg);
            snackBar(svMailLayout, errorMsg);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the preference twice; only null falls back to "en", so a stored empty string is
        // passed through unchanged.
        localLang = prefGetString("LOCAL_LANGUAGE") != null ? prefGetString("LOCAL_LANGUAGE") : "en";
        changeLocalLanguage(localLang);
    }
}
