/*
 * Lets the user add a product category, or edit one passed in under the "category" intent extra,
 * with a required name, an optional local-language name and an optional picked image. onCreate
 * reads the extra, and initView pre-fills the form and shares one click listener between the image
 * and the save button. The image tap starts ImagePicker; onActivityResult reads the picked file
 * and stores its encoded form in image64, which validateAndSubmit adds to the JSON body it sends
 * through GeneralService. _callBack then shows a message and, on success, finishes with RESULT_OK.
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

public class AddProductCategoryActivity extends SuperActivity {

    /**
     * The first field must be filled before saving; the local one is optional and omitted from the
     * body when empty.
     */
    private EditText etCategoryName,
            etCategoryNameLocal;
    private CircleImageView civCategoryImage;
    private Button btnSave;
    private View rlMainLayout;

    /**
     * Null until a pick is read; while null no "category_image" key is sent, so editing without a
     * new pick sends no image.
     */
    private String image64 = null;
    /**
     * URI of the last picked image, displayed in civCategoryImage and read again to produce
     * image64.
     */
    private Uri outputFileUri = null;
    /**
     * Filled in onResume from the "LOCAL_LANGUAGE" preference, falling back to "en".
     */
    private String localLang = "";
    /**
     * Null in add mode; when present it supplies "category_id" and selects the "updated" success
     * message.
     */
    private ItemFilterModel itemFilterModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product_category);

        // Null when no "category" extra was sent, which means a new category is being added.
        itemFilterModel = (ItemFilterModel) getIntent().getSerializableExtra("category");

        initView();
    }

    private void initView() {
        etCategoryName = (EditText) findViewById(R.id.et_category_name);
        etCategoryNameLocal = (EditText) findViewById(R.id.et_category_name_local);
        civCategoryImage = (CircleImageView) findViewById(R.id.civ_category_image);
        btnSave = (Button) findViewById(R.id.btn_save);

        rlMainLayout = findViewById(R.id.rl_main_layout);

        if (itemFilterModel != null) {
            AppLogger.log("Category >> " + itemFilterModel);

            etCategoryName.setText(itemFilterModel.itemFilterName);
            etCategoryNameLocal.setText(itemFilterModel.itemFilterNameLocal);

            // The placeholder drawable shows while Glide loads the category's stored image.
            Glide.with(AddProductCategoryActivity.this)
                    .load(itemFilterModel.itemFilterImage)
                    .placeholder(getResources().getDrawable(R.drawable.img_no_image))
                    .into(civCategoryImage);
        }

        civCategoryImage.setOnClickListener(_click);
        btnSave.setOnClickListener(_click);
    }

    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.civ_category_image: {
                    // The library crops the image, limits it to 1080 x 1080 pixels and compresses
                    // it to the given size in KB; the result returns through onActivityResult.
                    ImagePicker.with(AddProductCategoryActivity.this)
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
     * Same steps for add and edit; only the "category_id" key differs.
     */
    public void validateAndSubmit() {
        // Reset errors.
        etCategoryName.setError(null);
        etCategoryNameLocal.setError(null);

        boolean cancel = false;
        View focusView = null;
        JSONObject param = new JSONObject();

        try {
            // Check for a valid name.
            if (TextUtils.isEmpty(etCategoryName.getText().toString())) {
                etCategoryName.setError(getString(R.string.error_field_required));
                focusView = etCategoryName;
                snackBar(rlMainLayout, getString(R.string.error_field_category_name_required));
                cancel = true;
            } else etCategoryName.setError(null);

            // Empty values are left out, e.g. editing a category with a new picture and an empty
            // local name sends "category_name", "category_image" and "category_id".
            if (!TextUtils.isEmpty(etCategoryName.getText().toString()))
                param.put("category_name", etCategoryName.getText().toString());
            if (!TextUtils.isEmpty(etCategoryNameLocal.getText().toString()))
                param.put("category_name_local", etCategoryNameLocal.getText().toString());

            if (image64 != null) param.put("category_image", image64);

            if (itemFilterModel != null) param.put("category_id", itemFilterModel.itemFilterId);

            // focusView is always set when cancel is true, so focus moves to the field with the
            // error and no request is made.
            if (cancel) focusView.requestFocus();
            else {
                AppUtils.hideKeyboard(this);
                // The outcome arrives later through _callBack.
                GeneralService.getInstance(_callBack).addEditProductCategory(this, param);
            }

        } catch (JSONException e) {
            // All puts precede the service call, so when this is reached nothing has been sent and
            // no message is shown.
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // The picked URI is shown straight away, then its stream is decoded to a Bitmap and
            // encoded into image64; try-with-resources closes the stream.
            outputFileUri = data.getData();

            civCategoryImage.setImageURI(outputFileUri);

            try (InputStream imgStream = getContentResolver().openInputStream(outputFileUri)) {
                Bitmap imgBitmap = BitmapFactory.decodeStream(imgStream);

                ImageUtils imageUtils = ImageUtils.getInstance();
                image64 = imageUtils.encodeBitmapImage(imgBitmap);
            } catch (IOException e) {
                // If reading fails, image64 keeps its earlier value.
                e.printStackTrace();
            }

            AppLogger.log("BASE 64");
            AppLogger.log(image64);

        } else if (resultCode == ImagePicker.RESULT_ERROR) {
            // ImagePicker carries its error text in the result Intent.
            AppLogger.log(ImagePicker.getError(data));
        } else {
            AppLogger.log("Task Cancelled");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to the foreground, so a language changed on another screen takes
        // effect here.
        localLang = (prefGetString("LOCAL_LANGUAGE") != null ? prefGetString("LOCAL_LANGUAGE") : "en");
        changeLocalLanguage(localLang);
    }

    private final CallBack _callBack = new CallBack() {
        @Override
        public void onSuccess(int serviceId, ReqRes response) {
            // Results carrying any other service id are ignored.
            if (serviceId == 502) {
                // Error code 0 counts as success; otherwise the returned message is shown and the
                // form stays open.
                if (response.errorCode == 0) {
                    if (itemFilterModel != null) {
                        AppLogger.log(getString(R.string.success_message_category_updated_successfully));
                        snackBar(rlMainLayout, getString(R.string.success_message_category_updated_successfully));
                    } else {
                        AppLogger.log(getString(R.string.success_message_category_added_successfully));
                        snackBar(rlMainLayout, getString(R.string.success_message_category_added_successfully));
                    }

                    // The caller gets RESULT_OK with an empty Intent; the saved category is not
                    // passed back.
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
            // The form and its values remain, so save can be tapped again.
            AppLogger.log("Err >>> " + msg);
            snackBar(rlMainLayout, msg);
        }
    };
}
