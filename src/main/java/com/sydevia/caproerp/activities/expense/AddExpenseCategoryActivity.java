/*
 * Lets the user add a new expense category or edit an existing one, depending on whether a
 * category was passed in the launching intent. In edit mode the form fields are prefilled. Tapping
 * the image opens a picker, and its result is decoded and encoded into a string kept in image64.
 * Saving checks the name, builds a JSON request from the fields, the image string and, when
 * editing, the category id, and sends it through GeneralService. A successful response sets
 * RESULT_OK and finishes, and the list screen reloads when it sees that result.
 */
package com.sydevia.caproerp.activities.expense;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

public class AddExpenseCategoryActivity extends SuperActivity {

    private EditText etCategoryName, etCategoryNameLocal;
    private CircleImageView civCategoryImage;
    private Button btnSave;
    private View rlMainLayout;

    /**
     * Holds the encoded picked image. It stays null until onActivityResult encodes one, and it is
     * sent as category_image only when it is not null.
     */
    private String image64 = null;
    private Uri outputFileUri = null;
    /**
     * Non-null only when the activity is launched with a 'party_type' extra. Its presence switches
     * the screen to edit mode, which prefills the fields, adds category_id to the request and
     * picks the "updated" success message.
     */
    private ItemFilterModel itemFilterModel;
    private String localLang = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_expense_category);

        // The add button on the list screen starts this activity without the extra, so this yields
        // null in that case.
        itemFilterModel = (ItemFilterModel) getIntent().getSerializableExtra("party_type");
        initView();
    }

    private void initView() {
        etCategoryName = findViewById(R.id.et_category_name);
        etCategoryNameLocal = findViewById(R.id.et_category_name_local);
        civCategoryImage = findViewById(R.id.civ_category_image);
        btnSave = findViewById(R.id.btn_save);
        rlMainLayout = findViewById(R.id.rl_main_layout);

        if (itemFilterModel != null){
            AppLogger.log("Category >> " + itemFilterModel);
            etCategoryName.setText(itemFilterModel.itemFilterName);
            etCategoryNameLocal.setText(itemFilterModel.itemFilterNameLocal);
        }

        civCategoryImage.setOnClickListener(_click);
        btnSave.setOnClickListener(_click);
    }

    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.btn_save:
                    validateAndSubmit();
                    break;
                case R.id.civ_category_image:
                    // The picker crops the image, compresses it and caps it at 1080 by 1080
                    // pixels. The picked image comes back through onActivityResult, not here.
                    ImagePicker.with(AddExpenseCategoryActivity.this)
                            .crop()
                            .compress(1024)
                            .maxResultSize(1080, 1080)
                            .start();
                    break;
            }
        }
    };

    /**
     * Clears old errors, then requires the category name. The local name and the image are
     * optional and are left out of the request when empty or null. The request is sent only if no
     * check set cancel; otherwise focus moves to the failing field.
     */
    public void validateAndSubmit(){
        etCategoryName.setError(null);
        etCategoryNameLocal.setError(null);
        EditText focusView = null;
        boolean cancel = false;
        JSONObject requestObject = new JSONObject();
        try {
            if (TextUtils.isEmpty(etCategoryName.getText().toString())){
                etCategoryName.setError(getString(R.string.error_field_required));
                focusView = etCategoryName;
                snackBar(rlMainLayout, getString(R.string.error_field_category_name_required));
                cancel = true;
            } else {
                etCategoryName.setError(null);
                requestObject.put("category_name", etCategoryName.getText().toString());
            }

            if (!TextUtils.isEmpty(etCategoryNameLocal.getText().toString())){
                requestObject.put("category_name_local", etCategoryNameLocal.getText().toString());
            }

            if (image64 != null){
                requestObject.put("category_image", image64);
            }

            // category_id is sent only in edit mode, so a request for a new category carries no
            // id.
            if (itemFilterModel != null){
                requestObject.put("category_id", itemFilterModel.itemFilterId);
            }

            if (cancel){
                // focusView is always set whenever cancel is true, because the name check is the
                // only one that sets either.
                focusView.requestFocus();
            } else {
                AppUtils.hideKeyboard(this);
                GeneralService.getInstance(_callBack).addEditExpenseCategory(this, requestObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private final CallBack _callBack = new CallBack() {
        @Override
        public void onSuccess(int serviceId, ReqRes response) {
            // Responses with any other service id are ignored.
            if (serviceId == 556){
                if (response.errorCode == 0){
                    if (itemFilterModel != null){
                        AppLogger.log(getString(R.string.success_message_category_updated_successfully));
                        snackBar(rlMainLayout, getString(R.string.success_message_category_updated_successfully));
                    } else {
                        AppLogger.log(getString(R.string.success_message_category_added_successfully));
                        snackBar(rlMainLayout, getString(R.string.success_message_category_added_successfully));
                    }
                    // RESULT_OK makes ExpenseCategoryActivity refetch its list in its
                    // onActivityResult.
                    setResult(RESULT_OK, new Intent());
                    finish();
                } else {
                    AppLogger.log(response.errorMessage);
                    snackBar(rlMainLayout, response.errorMessage);
                }
            }
        }

        @Override
        public void onError(int serviceId, String error) {
            AppLogger.log("Err >>> " + error);
            snackBar(rlMainLayout, error);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Falls back to English when no language preference is stored. The language is reapplied
        // on every resume, so a change made elsewhere takes effect here.
        localLang = (prefGetString("LOCAL_LANGUAGE") != null ? prefGetString("LOCAL_LANGUAGE") : "en");
        changeLocalLanguage(localLang);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK is either a picker error or a cancellation, and in both cases
        // image64 keeps its previous value.
        if (resultCode == RESULT_OK) {
            Uri uri = data.getData();
            civCategoryImage.setImageURI(uri);
            Bitmap bitmap = null;
            // try-with-resources closes the stream. If opening the stream throws, the preview has
            // already been set but image64 keeps its old value.
            try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(inputStream);
                image64 = ImageUtils.getInstance().encodeBitmapImage(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
            AppLogger.log("BASE 64");
            AppLogger.log(image64);
        } else if (resultCode == ImagePicker.RESULT_ERROR) {
            AppLogger.log(ImagePicker.getError(data));
        } else {
            AppLogger.log("Task Cancelled");
        }
    }

}
