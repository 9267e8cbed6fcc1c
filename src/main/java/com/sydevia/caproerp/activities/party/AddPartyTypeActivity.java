/*
 * Lets the user create a new party type, or edit one passed in through the "party_type" intent
 * extra, by filling its fields and image. Tapping the image opens an image picker. The picked file
 * comes back through onActivityResult, is shown as a preview, and is encoded into image64. Saving
 * checks the name, builds a JSON body and sends it through GeneralService with _callBack. On
 * success the callback sets RESULT_OK and finishes. Each onResume reapplies the language stored in
 * preferences.
 */
package com.sydevia.caproerp.activities.party;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bumptech.glide.Glide;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.models.ItemFilterModel;
import com.sydevia.caproerp.services.GeneralService;
import com.sydevia.caproerp.services.base.CallBack;
import com.sydevia.caproerp.services.base.ReqRes;
import com.sydevia.caproerp.utils.AppLogger;
import com.sydevia.caproerp.utils.AppUtils;
import com.sydevia.caproerp.utils.ImageUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: This Activity is to create and update party type from Parties
 */
public class AddPartyTypeActivity extends SuperActivity {
    private EditText etPartyTypeName, etPartyTypeNameLocal;
    private CircleImageView civPartyTypeImage;
    private Button btnSave;
    private View rlMainLayout;

    /**
     * Null means add mode and non-null means edit mode; this decides whether an id is sent and
     * which success message is shown.
     */
    private ItemFilterModel itemFilterModel;
    /**
     * Holds the encoded picked image and stays null until a pick succeeds, so an edit without a
     * new image sends no image key.
     */
    private String image64 = null;
    private Uri outputFileUri = null;
    private String localLang = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_party_type);
        // When the extra is absent the cast yields null and the screen runs in add mode.
        itemFilterModel = (ItemFilterModel) getIntent().getSerializableExtra("party_type");
        initView();
    }

    /**
     * InitView Function is used to initialize all renderings resource with click listeners.
     */
    private void initView() {
        etPartyTypeName = (EditText) findViewById(R.id.et_par_type_name);
        etPartyTypeNameLocal = (EditText) findViewById(R.id.et_par_type_name_local);
        civPartyTypeImage = (CircleImageView) findViewById(R.id.civ_par_type_image);
        btnSave = (Button) findViewById(R.id.btn_save);

        rlMainLayout = findViewById(R.id.rl_main_layout);

        // In edit mode the fields are pre-filled, and Glide shows the placeholder until the stored
        // image loads.
        if (itemFilterModel != null) {
            AppLogger.log("Category >> " + itemFilterModel);
            etPartyTypeName.setText(itemFilterModel.itemFilterName);
            etPartyTypeNameLocal.setText(itemFilterModel.itemFilterNameLocal);
            Glide.with(this)
                    .load(itemFilterModel.itemFilterImage)
                    .placeholder(getResources().getDrawable(R.drawable.img_no_image))
                    .into(civPartyTypeImage);
        }

        // Both views share one listener, which switches on the clicked view's id.
        civPartyTypeImage.setOnClickListener(_click);
        btnSave.setOnClickListener(_click);
    }

    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.civ_par_type_image:
                    // Opens the picker with cropping, a 1024 compression limit and a maximum size
                    // of 1080 by 1080; the chosen file is delivered to onActivityResult.
                    ImagePicker.with(AddPartyTypeActivity.this)
                            .crop()
                            .compress(1024)
                            .maxResultSize(1080, 1080)
                            .start();
                    break;

                case R.id.btn_save:
                    validateAndSubmit();
                    break;
            }
        }
    };

    public void validateAndSubmit() {
        // Clears errors left from an earlier attempt so only current problems are marked.
        etPartyTypeName.setError(null);
        etPartyTypeNameLocal.setError(null);

        JSONObject partyTypeJson = new JSONObject();
        boolean cancel = false;
        View focusView = null;
        try {
            // The name is required: an empty value marks the field, records it for focus, shows a
            // snackbar and blocks submission, while the remaining keys are still built.
            if (TextUtils.isEmpty(etPartyTypeName.getText().toString())) {
                etPartyTypeName.setError(getString(R.string.error_field_required));
                focusView = etPartyTypeName;
                cancel = true;
                snackBar(rlMainLayout,getString(R.string.error_field_party_type_name_required));
            } else {
                etPartyTypeName.setError(null);
                partyTypeJson.put("party_type_name", etPartyTypeName.getText().toString());
            }

            // The local name is optional, and its key is left out entirely when the field is
            // empty.
            if (!TextUtils.isEmpty(etPartyTypeNameLocal.getText().toString())) {
                partyTypeJson.put("party_type_name_local", etPartyTypeNameLocal.getText().toString());
            }

            if (image64 != null) {
                partyTypeJson.put("party_type_image", image64);
            }
            // The id goes into the body only when editing an existing type.
            if (itemFilterModel != null) {
                partyTypeJson.put("party_type_id", itemFilterModel.itemFilterId);
            }
            // focusView is set in the same branch that sets cancel, so it is non-null here.
            if (cancel) {
                // There was an error; don't submit and focus the first
                // form field with an error
                focusView.requestFocus();
            } else {
                //hide keyboard
                AppUtils.hideKeyboard(AddPartyTypeActivity.this);
                // Add or update the party type
                GeneralService.getInstance(_callBack).addEditPartyType(this, partyTypeJson);
            }
        } catch (JSONException e) {
            // A JSON failure is only printed, and nothing is submitted.
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On success the preview is set straight from the URI, and the stream is then decoded and
        // encoded; an IOException keeps whatever image64 held before.
        if (resultCode == RESULT_OK) {
            Uri fileUri = data.getData();
            civPartyTypeImage.setImageURI(fileUri);
            try (InputStream inputStream = getContentResolver().openInputStream(fileUri)) {
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                image64 = ImageUtils.getInstance().encodeBitmapImage(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
            AppLogger.log("BASE 64");
            AppLogger.log(image64);
        } else if (resultCode == 64) {
            AppLogger.log(ImagePicker.getError(data));
        } else {
            AppLogger.log("Task Cancelled");
        }
    }

    private final CallBack _callBack = new CallBack() {
        @Override
        public void onSuccess(int serviceId, ReqRes reqRes) {
            switch (serviceId) {
                // Only service id 515 is handled, and results for any other id are ignored.
                case 515:
                    // An errorCode of 0 counts as saved; any other value shows the server's
                    // errorMessage and keeps the form open for another try.
                    if (reqRes.errorCode == 0) {
                        // Party type saved; return to the caller
                        if (itemFilterModel != null) {
                            AppLogger.log(getString(R.string.success_message_party_type_updated_successfully));
                            snackBar(rlMainLayout,getString(R.string.success_message_party_type_updated_successfully));
                        } else {
                            AppLogger.log(getString(R.string.success_message_party_type_added_successfully));
                            snackBar(rlMainLayout,getString(R.string.success_message_party_type_added_successfully));
                        }
                        // The caller receives only RESULT_OK with an empty intent, so no saved
                        // data is handed back.
                        setResult(RESULT_OK, new Intent());
                        finish();
                    } else {
                        AppLogger.log(reqRes.errorMessage);
                        snackBar(rlMainLayout,reqRes.errorMessage);
                    }
                    break;
            }
        }

        @Override
        public void onError(int serviceId, String errMsg) {
            // A transport failure only shows the message, and the activity stays open so the user
            // can save again.
            AppLogger.log("Err >>> " + errMsg);
            snackBar(rlMainLayout,errMsg);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Set local level for string
        localLang = prefGetString("LOCAL_LANGUAGE") != null ? prefGetString("LOCAL_LANGUAGE") : "en";
        changeLocalLanguage(localLang);
    }
}
