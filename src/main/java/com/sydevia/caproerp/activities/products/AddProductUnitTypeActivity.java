/*
 * Lets the user add a product unit type, or edit one passed in under the "unit_type" intent extra,
 * with a required name and an optional local-language name; there is no image. onCreate reads the
 * extra, and initView pre-fills the fields and wires the save button. validateAndSubmit builds a
 * JSON body and sends it through GeneralService, and _callBack shows the result, closing the
 * screen with RESULT_OK on success.
 */
package com.sydevia.caproerp.activities.products;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.models.ItemFilterModel;
import com.sydevia.caproerp.services.GeneralService;
import com.sydevia.caproerp.services.base.CallBack;
import com.sydevia.caproerp.services.base.ReqRes;
import com.sydevia.caproerp.utils.AppLogger;
import com.sydevia.caproerp.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AddProductUnitTypeActivity extends SuperActivity {

    /**
     * The first name is required; the local name is sent only when non-empty.
     */
    private EditText etUnitTypeName,
            etUnitTypeNameLocal;
    private Button btnSave;
    private View rlMainLayout;

    /**
     * Set in onResume from the "LOCAL_LANGUAGE" preference, defaulting to "en".
     */
    private String localLang = "";
    /**
     * Null when adding; when set it adds "unit_type_id" to the body and picks the "updated"
     * message.
     */
    private ItemFilterModel itemFilterModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product_unit_type);

        // Null when the caller gave no "unit_type" extra.
        itemFilterModel = (ItemFilterModel) getIntent().getSerializableExtra("unit_type");

        initView();
    }

    private void initView() {
        etUnitTypeName = (EditText) findViewById(R.id.et_unit_type_name);
        etUnitTypeNameLocal = (EditText) findViewById(R.id.et_unit_type_name_local);

        btnSave = (Button) findViewById(R.id.btn_save);

        rlMainLayout = findViewById(R.id.rl_main_layout);

        if (itemFilterModel != null) {
            AppLogger.log("Unit Type >> " + itemFilterModel);

            etUnitTypeName.setText(itemFilterModel.itemFilterName);
            etUnitTypeNameLocal.setText(itemFilterModel.itemFilterNameLocal);
        }

        btnSave.setOnClickListener(_click);
    }

    /**
     * Only the save button is handled; clicks from any other view id do nothing.
     */
    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_save: {
                    validateAndSubmit();
                    break;
                }
            }
        }
    };

    /**
     * Add and edit share this path; they differ only in the "unit_type_id" key.
     */
    public void validateAndSubmit() {
        // Reset errors.
        etUnitTypeName.setError(null);
        etUnitTypeNameLocal.setError(null);

        boolean cancel = false;
        View focusView = null;
        JSONObject param = new JSONObject();

        try {
            // Check for a valid name.
            if (TextUtils.isEmpty(etUnitTypeName.getText().toString())) {
                etUnitTypeName.setError(getString(R.string.error_field_required));
                focusView = etUnitTypeName;
                snackBar(rlMainLayout, getString(R.string.error_field_unit_type_name_required));
                cancel = true;
            } else etUnitTypeName.setError(null);

            // Empty values are skipped, e.g. adding "Box" with no local name sends
            // {"unit_type_name":"Box"}.
            if (!TextUtils.isEmpty(etUnitTypeName.getText().toString()))
                param.put("unit_type_name", etUnitTypeName.getText().toString());
            if (!TextUtils.isEmpty(etUnitTypeNameLocal.getText().toString()))
                param.put("unit_type_name_local", etUnitTypeNameLocal.getText().toString());

            if (itemFilterModel != null) param.put("unit_type_id", itemFilterModel.itemFilterId);

            // cancel is true only after focusView has been set, so focus always lands on a real
            // field.
            if (cancel) focusView.requestFocus();
            else {
                AppUtils.hideKeyboard(this);
                GeneralService.getInstance(_callBack).addEditProductUnitType(this, param);
            }

        } catch (JSONException e) {
            // The puts all come before the service call, so nothing has been sent when this runs.
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so a language change made elsewhere is picked
        // up.
        localLang = (prefGetString("LOCAL_LANGUAGE") != null ? prefGetString("LOCAL_LANGUAGE") : "en");
        changeLocalLanguage(localLang);
    }

    private final CallBack _callBack = new CallBack() {
        @Override
        public void onSuccess(int serviceId, ReqRes response) {
            // Responses for other service ids are ignored.
            if (serviceId == 508) {
                // Error code 0 means success; other codes show the returned message and keep the
                // form open.
                if (response.errorCode == 0) {
                    if (itemFilterModel != null) {
                        AppLogger.log(getString(R.string.success_message_unit_type_updated_successfully));
                        snackBar(rlMainLayout, getString(R.string.success_message_unit_type_updated_successfully));
                    } else {
                        AppLogger.log(getString(R.string.success_message_unit_type_added_successfully));
                        snackBar(rlMainLayout, getString(R.string.success_message_unit_type_added_successfully));
                    }

                    // RESULT_OK is returned with an empty Intent before the screen closes.
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                } else {
                    AppLogger.log(response.errorMessage);
                    snackBar(rlMainLayout, response.errorMessage);
                }
            }
        }

        @Override
        public void onError(int serviceId, String msg) {
            // The form stays open with its values, ready for another save.
            AppLogger.log("Err >>> " + msg);
            snackBar(rlMainLayout, msg);
        }
    };
}
