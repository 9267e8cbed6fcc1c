/*
 * Lets the user add a product brand, or edit one passed in under the "brand" intent extra, with a
 * required name, an optional local-language name and an optional picked image. onCreate reads the
 * extra, and initView pre-fills the fields and wires one click listener to the image and the save
 * button. A tap on the image starts ImagePicker, and onActivityResult turns the picked file into
 * an encoded string kept in image64. Save runs validateAndSubmit, which builds a JSON body from
 * the fields, image64 and the brand id and passes it to GeneralService along with _callBack, which
 * reports the outcome and on success closes the screen with RESULT_OK.
 */
package com.sydevia.caproerp.activities.products;

import android.app.Activity;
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

public class AddProductBrandActivity extends SuperActivity {

    /**
     * The first field is required on save; the local one is optional and is sent only when
     * non-empty.
     */
    private EditText etBrandName,
            etBrandNameLocal;
    private CircleImageView civBrandImage;
    private Button btnSave;
    private View rlMainLayout;

    /**
     * Stays null until a pick is read; while null no "brand_image" key is sent, so an edit without
     * a new pick sends no image.
     */
    private String image64 = null;
    /**
     * URI of the last picked image, shown in civBrandImage and read again to build image64.
     */
    private Uri outputFileUri = null;
    /**
     * Set in onResume from the "LOCAL_LANGUAGE" preference, or "en" when none is stored.
     */
    private String localLang = "";
    /**
     * Null in add mode; when set, it adds "brand_id" to the request and selects the "updated"
     * success message.
     */
    private ItemFilterModel itemFilterModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product_brand);

        // Null when the caller sent no "brand" extra, which puts the screen in add mode.
        itemFilterModel = (ItemFilterModel) getIntent().getSerializableExtra("brand");

        initView();
    }

    private void initView() {
        etBrandName = (EditText) findViewById(R.id.et_brand_name);
        etBrandNameLocal = (EditText) findViewById(R.id.et_brand_name_local);
        civBrandImage = (CircleImageView) findViewById(R.id.civ_brand_image);
        btnSave = (Button) findViewById(R.id.btn_save);

        rlMainLayout = findViewById(R.id.rl_main_layout);

        if (itemFilterModel != null) {
            AppLogger.log("Brand >> " + itemFilterModel);

            etBrandName.setText(itemFilterModel.itemFilterName);
            etBrandNameLocal.setText(itemFilterModel.itemFilterNameLocal);


            // The placeholder drawable is shown in the circle view while Glide loads the brand's
            // stored image.
            Glide.with(AddProductBrandActivity.this)
                    .load(itemFilterModel.itemFilterImage)
                    .placeholder(getResources().getDrawable(R.drawable.img_no_image))
                    .into(civBrandImage);
        }

        civBrandImage.setOnClickListener(_click);
        btnSave.setOnClickListener(_click);
    }

    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.civ_brand_image: {
                    // The library crops the image, limits it to 1080 x 1080 pixels and compresses
                    // it to the given size in KB; its result comes back through onActivityResult.
                    ImagePicker.with(AddProductBrandActivity.this)
                            //Crop Square image(Optional)
                            .crop()
                            .compress(1024)
                            .maxResultSize(1080, 1080)
                            .start();
                    break;
                }

                case R.id.btn_save: {
                    validateAndSubmit();
                    break;
                }
            }
        }
    };

    /**
     * Runs the same way for add and edit; the only difference is whether "brand_id" goes into the
     * body.
     */
    public void validateAndSubmit() {
        // Reset errors.
        etBrandName.setError(null);
        etBrandNameLocal.setError(null);

        boolean cancel = false;
        View focusView = null;
        JSONObject param = new JSONObject();

        try {
            // Check for a valid name.
            if (TextUtils.isEmpty(etBrandName.getText().toString())) {
                etBrandName.setError(getString(R.string.error_field_required));
                focusView = etBrandName;
                snackBar(rlMainLayout, getString(R.string.error_field_brand_name_required));
                cancel = true;
            } else etBrandName.setError(null);

            // Only non-empty values are put, e.g. adding "Acme" with no local name and no image
            // sends just {"brand_name":"Acme"}.
            if (!TextUtils.isEmpty(etBrandName.getText().toString()))
                param.put("brand_name", etBrandName.getText().toString());

            if (!TextUtils.isEmpty(etBrandNameLocal.getText().toString()))
                param.put("brand_name_local", etBrandNameLocal.getText().toString());

            if (image64 != null) param.put("brand_image", image64);

            if (itemFilterModel != null) param.put("brand_id", itemFilterModel.itemFilterId);

            // focusView is set whenever cancel is true, so the field with the error gets focus and
            // nothing is sent.
            if (cancel) focusView.requestFocus();
            else {
                AppUtils.hideKeyboard(this);
                // The result comes back through _callBack, not as a return value.
                GeneralService.getInstance(_callBack).addEditProductBrand(this, param);
            }

        } catch (JSONException e) {
            // Every put comes before the service call, so after this exception no request has been
            // sent and the user sees no message.
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        if (resultCode == Activity.RESULT_OK) {
            // The new URI is shown at once, then its stream is decoded to a Bitmap and encoded
            // into image64; try-with-resources closes the stream.
            outputFileUri = data.getData();

            civBrandImage.setImageURI(outputFileUri);

            try (InputStream inputStream = getContentResolver().openInputStream(outputFileUri)) {
                Bitmap imgBitmap = BitmapFactory.decodeStream(inputStream);

                ImageUtils imageUtils = ImageUtils.getInstance();
                image64 = imageUtils.encodeBitmapImage(imgBitmap);
            } catch (IOException e) {
                // On a read failure image64 is left as it was.
                e.printStackTrace();
            }

            AppLogger.log("BASE 64");
            AppLogger.log(image64);

        } else if (resultCode == ImagePicker.RESULT_ERROR) {
            // ImagePicker puts its error text in the result Intent.
            AppLogger.log(ImagePicker.getError(data));
        } else {
            AppLogger.log("Task Cancelled");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so a language changed elsewhere is applied here
        // too.
        localLang = (prefGetString("LOCAL_LANGUAGE") != null ? prefGetString("LOCAL_LANGUAGE") : "en");
        changeLocalLanguage(localLang);
    }

    private final CallBack _callBack = new CallBack() {
        @Override
        public void onSuccess(int serviceId, ReqRes response) {
            // Responses for any other service id are ignored.
            if (serviceId == 505) {
                // An error code of 0 means success; any other code shows the returned message and
                // leaves the form open with its values.
                if (response.errorCode == 0) {
                    if (itemFilterModel != null) {
                        AppLogger.log(getString(R.string.success_message_brand_updated_successfully));
                        snackBar(rlMainLayout, getString(R.string.success_message_brand_updated_successfully));
                    } else {
                        AppLogger.log(getString(R.string.success_message_brand_added_successfully));
                        snackBar(rlMainLayout, getString(R.string.success_message_brand_added_successfully));
                    }

                    // The caller receives RESULT_OK with an empty Intent; no brand data is passed
                    // back.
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
            // The screen stays open with its fields intact, so the user can tap save again.
            AppLogger.log("Err >>> " + msg);
            snackBar(rlMainLayout, msg);
        }
    };
}
