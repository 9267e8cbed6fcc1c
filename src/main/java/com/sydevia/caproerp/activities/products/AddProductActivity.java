/*
 * Runs a form that adds a new product or, when a ProductModel arrives as the "product" extra,
 * edits that product, then posts it through GeneralService.addEditProduct. onCreate reads the
 * extra, and initView binds the views, reads feature flags and formats from shared preferences,
 * requests the filter lists and prefills the fields in edit mode. The shared _callBack handles a
 * service id 511 response by filling the category, brand, unit type and tax spinners, preselecting
 * items whose ids match the product, and handles id 512 as the save result. Spinner and radio
 * listeners, text watchers and calculateTax keep the sel* models, selectedTaxType,
 * selectedProductType and productTax current, and validateAndSubmit reads them together with
 * multiUnitModelList to build the request.
 */
package com.sydevia.caproerp.activities.products;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.sydevia.caproerp.activities.utils.ScannerActivity;
import com.sydevia.caproerp.adapters.MultiUnitListAdapter;
import com.sydevia.caproerp.dialogs.MultiUnitsDialog;
import com.sydevia.caproerp.models.KeyValueModel;
import com.sydevia.caproerp.models.MultiUnitModel;
import com.sydevia.caproerp.models.ProductModel;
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
 * Form state lives in fields that the view listeners, the network callbacks and validateAndSubmit
 * all read and write.
 */
public class AddProductActivity extends SuperActivity {

    private EditText etProductName, etProductNameLocal, etBarcode, etHsnCode, etSerialNo, etCurrencyCode1, etPrice,
            etCurrencyCode2, etBuyPrice, etStock, etTax;
    private RadioGroup rgTaxType, rgProductType;
    private RadioButton rbTaxExclusive, rbTaxInclusive, rbProTypeAll, rbProTypeSales, rbProTypePurchase;
    private Spinner spCategories, spBrands, spUnitTypes, spTaxPercentage;
    private TextView txtAddMoreUnits;
    private CircleImageView civProductImage;
    private Button btnSave;
    private View rlMainLayout, liMultiUnits;

    private ArrayAdapter<KeyValueModel> categoryListAdapter, brandListAdapter, unitTypeListAdapter, taxPercentageListAdapter;
    private RecyclerView rvMultiUnits;
    private MultiUnitListAdapter multiUnitListAdapter;

    /**
     * Currency code from preferences, shown beside both price fields and put in front of the tax
     * text.
     */
    private String defaultCurrency;
    /**
     * Passed to the filter-list request; it is read with Integer.valueOf, so a stored value that
     * is not an integer throws in initView.
     */
    private long countryId;
    /**
     * Encoded form of the picked photo; it stays null until a photo is picked, and only a non-null
     * value is sent as product_image.
     */
    private String image64 = null;
    private Uri outputFileUri = null;
    /**
     * Null in add mode. When set, its ids choose the preselected spinner items, its fields prefill
     * the form and its productId goes into the save request.
     */
    private ProductModel productModel;

    /**
     * Current spinner choices, written by the item-selected listeners and by the list response;
     * validateAndSubmit reads them directly. A category or unit type value of "0" marks the
     * placeholder and fails validation.
     */
    private KeyValueModel selCategoryModel = null, selBrandModel = null, selUnitTypeModel = null, selTaxPercentageModel = null;
    private ArrayList<KeyValueModel> categoryList = new ArrayList<>(), brandList = new ArrayList<>(),
            unitTypeList = new ArrayList<>(), taxPercentageList = new ArrayList<>();

    private ArrayList<MultiUnitModel> multiUnitModelList = new ArrayList<>();

    /**
     * Placeholder first entries for the category, brand and unit type lists, assigned at the end
     * of initView from the edited product's names and ids or from the choose strings with value
     * "0".
     */
    private KeyValueModel sCategory = null, sBrand = null, sUnitType = null;

    /**
     * Tax amount from the latest calculateTax call, or 0.00 after the price is cleared or a zero
     * rate is picked; sent as tax.
     */
    private double productTax = 0.00;
    /**
     * 1 means tax inclusive and 0 exclusive; it chooses the AppUtils formula in calculateTax and
     * is sent as tax_include.
     */
    private long selectedTaxType = 0;
    /**
     * Built from the decimal_format preference in initView; formats the prefilled prices and the
     * tax amount.
     */
    private DecimalFormat decimalFormat = null;
    private String defDecimalFormat = "";
    /**
     * One of "all", "sales" or "purchase", set by the product type radio group and sent as
     * product_type.
     */
    private String selectedProductType = "all";
    private String localLang = "";

    /**
     * Target and source values handed to the translator options; initView sets them to 1 and 11.
     */
    private int toLanguageCode = 0;
    private int fromLanguageCode;

    /**
     * Feature flags read from preferences as integers in initView: automatic translation of the
     * name, the product type selector and the extra units section.
     */
    private boolean autoTranslation = false, productType = false, multiUnit = false;

    /**
     * One listener serves the save button, the product image and the add-units link. The image
     * picker crops, compresses and caps the image at 1080 by 1080, then returns through
     * onActivityResult.
     */
    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_save:
                    validateAndSubmit();
                    break;
                case R.id.civ_product_image:
                    ImagePicker.with(AddProductActivity.this)
                            .crop()
                            .compress(1024)
                            .maxResultSize(1080, 1080)
                            .start();
                    break;
                case R.id.txt_add_more_units:
                    // A null model, position 0 and isEdit false make the dialog's result get
                    // appended as a new unit.
                    openMultiUnitModel(null, 0, false);
                    break;
            }
        }
    };

    private final CallBack _callBack = new CallBack() {
        @Override
        public void onSuccess(int serviceId, ReqRes reqRes) {
            // Every list is cleared first, so a repeat request, such as the one clearForm makes,
            // rebuilds the spinners instead of adding duplicates.
            if (serviceId == 511) {
                if (reqRes.errorCode == 0) {
                    categoryList.clear();
                    brandList.clear();
                    unitTypeList.clear();
                    taxPercentageList.clear();
                    try {
                        // Each key is optional; a missing key leaves its array null, and that
                        // section then adds no server entries.
                        JSONArray categories = null, brands = null, unitTypes = null, percentageList = null;
                        JSONObject barcode = null;

                        if (reqRes.resBody.has("values")) {
                            categories = reqRes.resBody.getJSONArray("values");
                        }
                        if (categories != null) {
                            AppLogger.log("Category List : " + categories);
                            // The category placeholder is added only when the array exists,
                            // whereas the brand placeholder below is added regardless.
                            categoryList.add(sCategory);
                            for (int i = 0; i < categories.length(); i++) {
                                JSONObject category = categories.getJSONObject(i);
                                String name = AppUtils.getStringValueFromJson(category, "category_name");
                                String id = AppUtils.getStringValueFromJson(category, "category_id");
                                KeyValueModel model = new KeyValueModel(name, id);
                                categoryList.add(model);
                                if (productModel != null) {
                                    // Ids arrive as strings and are compared as numbers, so "7"
                                    // matches a categoryId of 7. A non-numeric id throws and falls
                                    // into the catch below, which shows the message in a snackbar.
                                    if (Double.parseDouble(id) == productModel.categoryId) {
                                        selCategoryModel = model;
                                    }
                                }
                            }
                        }
                        categoryListAdapter = new ArrayAdapter<>(AddProductActivity.this, android.R.layout.simple_spinner_item, categoryList);
                        categoryListAdapter.setDropDownViewResource(android.R.layout.simple_selectable_list_item);
                        spCategories.setAdapter(categoryListAdapter);
                        if (selCategoryModel != null) {
                            // indexOf finds the chosen model because it is the same instance that
                            // was added to the list.
                            spCategories.setSelection(categoryList.indexOf(selCategoryModel));
                        }

                        if (reqRes.resBody.has("values1")) {
                            brands = reqRes.resBody.getJSONArray("values1");
                        }
                        brandList.add(sBrand);
                        if (brands != null) {
                            AppLogger.log("Brand List : " + brands);
                            for (int i = 0; i < brands.length(); i++) {
                                JSONObject brand = brands.getJSONObject(i);
                                String name = AppUtils.getStringValueFromJson(brand, "brand_name");
                                String id = AppUtils.getStringValueFromJson(brand, "brand_id");
                                KeyValueModel model = new KeyValueModel(name, id);
                                brandList.add(model);
                                if (productModel != null) {
                                    if (Double.parseDouble(id) == productModel.brandId) {
                                        selBrandModel = model;
                                    }
                                }
                            }
                        }
                        brandListAdapter = new ArrayAdapter<>(AddProductActivity.this, android.R.layout.simple_spinner_item, brandList);
                        brandListAdapter.setDropDownViewResource(android.R.layout.simple_selectable_list_item);
                        spBrands.setAdapter(brandListAdapter);
                        if (selBrandModel != null) {
                            spBrands.setSelection(brandList.indexOf(selBrandModel));
                        }

                        if (reqRes.resBody.has("values2")) {
                            unitTypes = reqRes.resBody.getJSONArray("values2");
                        }
                        if (unitTypes != null) {
                            AppLogger.log("Unit Type List : " + unitTypes);
                            unitTypeList.add(sUnitType);
                            for (int i = 0; i < unitTypes.length(); i++) {
                                JSONObject unitType = unitTypes.getJSONObject(i);
                                String name = AppUtils.getStringValueFromJson(unitType, "unit_type_name");
                                String id = AppUtils.getStringValueFromJson(unitType, "unit_type_id");
                                KeyValueModel model = new KeyValueModel(name, id);
                                unitTypeList.add(model);
                                if (productModel != null) {
                                    if (Double.parseDouble(id) == productModel.unitTypeId) {
                                        selUnitTypeModel = model;
                                    }
                                }
                            }
                        }
                        unitTypeListAdapter = new ArrayAdapter<>(AddProductActivity.this, android.R.layout.simple_spinner_item, unitTypeList);
                        unitTypeListAdapter.setDropDownViewResource(android.R.layout.simple_selectable_list_item);
                        spUnitTypes.setAdapter(unitTypeListAdapter);
                        if (selUnitTypeModel != null) {
                            spUnitTypes.setSelection(unitTypeList.indexOf(selUnitTypeModel));
                        }

                        if (reqRes.resBody.has("values3")) {
                            barcode = reqRes.resBody.getJSONObject("values3");
                        }
                        if (barcode != null) {
                            // A barcode is suggested only in add mode, as the stored number plus
                            // one, so 1005 gives "1006". Edit mode keeps the product's own
                            // barcode.
                            if (productModel == null) {
                                AppLogger.log("Barcode : " + barcode);
                                long barCode = AppUtils.getLongValueFromJson(barcode, "barcode");
                                etBarcode.setText("" + (barCode + 1));
                            }
                        }

                        if (reqRes.resBody.has("values4")) {
                            percentageList = reqRes.resBody.getJSONArray("values4");
                        }

                        // In add mode the tax choice resets to a fresh None entry of 0.0. In edit
                        // mode it becomes the server entry whose value equals the product's tax
                        // percentage, when one matches.
                        if (productModel == null) {
                            selTaxPercentageModel = new KeyValueModel("None", "0.0");
                        }
                        if (percentageList != null) {
                            AppLogger.log("Tax Perc List : " + percentageList);
                            for (int i = 0; i < percentageList.length(); i++) {
                                JSONObject taxPercentage = percentageList.getJSONObject(i);
                                String name = AppUtils.getStringValueFromJson(taxPercentage, "tax_percentage_name");
                                String id = AppUtils.getStringValueFromJson(taxPercentage, "tax_percentage_value");
                                KeyValueModel model = new KeyValueModel(name, id);
                                taxPercentageList.add(model);
                                if (productModel != null) {
                                    if (Double.parseDouble(id) == productModel.taxPercentage) {
                                        selTaxPercentageModel = model;
                                    }
                                }
                            }
                        }
                        // This entry is appended after the server entries unless it is already one
                        // of them. For a new product it is the "None" / 0.0 entry.
                        if (!taxPercentageList.contains(selTaxPercentageModel)) {
                            taxPercentageList.add(selTaxPercentageModel);
                        }
                        taxPercentageListAdapter = new ArrayAdapter<>(AddProductActivity.this, android.R.layout.simple_spinner_item, taxPercentageList);
                        taxPercentageListAdapter.setDropDownViewResource(android.R.layout.simple_selectable_list_item);
                        spTaxPercentage.setAdapter(taxPercentageListAdapter);
                        if (selTaxPercentageModel != null) {
                            spTaxPercentage.setSelection(taxPercentageList.indexOf(selTaxPercentageModel));
                        } else {
                            spTaxPercentage.setSelection(0);
                        }

                    } catch (Exception e) {
                        // A failure part way stops the remaining lists, while spinners already
                        // filled keep their new adapters.
                        e.printStackTrace();
                        snackBar(rlMainLayout, e.getMessage());
                    }
                } else {
                    snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                }
            } else if (serviceId == 512) {
                if (reqRes.errorCode == 0) {
                    if (productModel != null) {
                        AppLogger.log(getString(R.string.success_message_product_updated_successfully));
                        snackBar(rlMainLayout, getString(R.string.success_message_product_updated_successfully));
                        Intent data = new Intent();
                        setResult(RESULT_OK, data);
                        finish();
                    } else {
                        AppLogger.log(getString(R.string.success_message_product_added_successfully));
                        snackBar(rlMainLayout, getString(R.string.success_message_product_added_successfully));
                        AppUtils.getInstance().showConfirm(10, getString(R.string.success_message), getString(R.string.warning_message_want_to_add_more_entries), confirmCallBack, AddProductActivity.this);
                    }
                } else {
                    AppLogger.log(reqRes.errorMessage);
                    snackBar(rlMainLayout, reqRes.errorMessage);
                }
            }
        }

        @Override
        public void onError(int serviceId, String error) {
            // Errors for either request show up only as a log line and a snackbar, and the form
            // stays as it was.
            AppLogger.log(error);
            snackBar(rlMainLayout, error);
        }
    };

    /**
     * Shared by the price and buy price fields. afterTextChanged tells them apart by comparing the
     * Editable with each field's own, and only the sale price drives the tax figure.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s == etPrice.getEditableText()) {
                if (!TextUtils.isEmpty(etPrice.getText())) {
                    // A leading "." gets a "0" put in front so Double.valueOf always gets a digit
                    // first. The insert fires this watcher again, and that second pass takes the
                    // calculateTax branch with the full value.
                    if (!("" + etPrice.getText().charAt(0)).equals(".")) {
                        calculateTax(Double.valueOf(etPrice.getText().toString()));
                    } else {
                        s.insert(0, "0");
                        // Moves the cursor to the end so typing continues after it.
                        etPrice.setSelection(etPrice.getText().toString().length());
                    }
                } else {
                    // Clearing the price clears the tax text and resets productTax, so no stale
                    // tax stays behind.
                    etTax.setText("");
                    productTax = 0.00;
                }
            }
            if (s == etBuyPrice.getEditableText()) {
                if (!TextUtils.isEmpty(etBuyPrice.getText())) {
                    // The buy price gets the same leading zero insert as the price but no tax
                    // work.
                    if (("" + etBuyPrice.getText().charAt(0)).equals(".")) {
                        s.insert(0, "0");
                        etBuyPrice.setSelection(etBuyPrice.getText().toString().length());
                    }
                }
            }
        }
    };
    /**
     * Receives row actions from MultiUnitListAdapter, which initView gave this handler: what 1
     * opens the dialog to edit that unit, and what 2 removes it. Messages without a MultiUnitModel
     * in obj are ignored.
     */
    private final Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AppLogger.log("CLICKED >>>> " + msg.what);

            if (msg.obj instanceof MultiUnitModel) {
                MultiUnitModel model = (MultiUnitModel) msg.obj;
                if (msg.what == 1) {
                    // The index comes from multiUnitModelList and becomes the slot that the
                    // dialog's result overwrites.
                    int pos = multiUnitModelList.indexOf(model);
                    openMultiUnitModel(model, pos, true);
                } else if (msg.what == 2) {
                    multiUnitModelList.remove(model);
                    multiUnitListAdapter.updateData(multiUnitModelList);
                }
            }
        }
    };
    /**
     * Answers the confirm dialog opened after a successful add. A success for id 10 resets the
     * form for another entry, while an error callback ends the activity with RESULT_OK.
     */
    private final CallBack confirmCallBack = new CallBack() {
        @Override
        public void onSuccess(int serviceId, ReqRes reqRes) {
            if (serviceId == 10) {
                clearForm();
                etProductName.requestFocus();
            }
        }

        @Override
        public void onError(int serviceId, String error) {
            Intent data = new Intent();
            setResult(RESULT_OK, data);
            finish();
        }
    };

    /**
     * Each change that leaves the name non-empty starts a new translation when automatic
     * translation is on, and each finished translation overwrites the local name field.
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
            if (!TextUtils.isEmpty(etProductName.getText())) {
                if (autoTranslation) {
                    translateText();
                }
            }
        }
    };
    // A tap on the right-hand drawable of the barcode field opens the scanner.
    private final View.OnTouchListener _touch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Index 2 of getCompoundDrawables is the right drawable. The touch counts when its
                // raw x lies within that drawable's width of the field's right edge.
                if (event.getRawX() >= (etBarcode.getRight() - etBarcode.getCompoundDrawables()[2].getBounds().width())) {
                    Intent i = new Intent(AddProductActivity.this, ScannerActivity.class);
                    i.putExtra("params", "single");
                    // Request code 1 with the "single" mode. The scanned text comes back through
                    // onActivityResult, which picks it out by result code 1 and the "result"
                    // extra.
                    startActivityForResult(i, 1);
                    return true;
                }
            }
            // Other touches return false, so the field still handles them normally.
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product);
        // A missing extra leaves productModel null, which puts the whole screen in add mode.
        productModel = (ProductModel) getIntent().getSerializableExtra("product");
        initView();
    }

    private void initView() {
        rvMultiUnits = findViewById(R.id.rv_multi_units);
        // The adapter starts with null data and sends row actions to _handler.
        multiUnitListAdapter = new MultiUnitListAdapter(this, null, _handler);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        rvMultiUnits.setLayoutManager(manager);
        rvMultiUnits.setAdapter(multiUnitListAdapter);

        etProductName = findViewById(R.id.et_product_name);
        etProductNameLocal = findViewById(R.id.et_product_name_local);
        etBarcode = findViewById(R.id.et_barcode);
        etHsnCode = findViewById(R.id.et_hsn_code);
        etSerialNo = findViewById(R.id.et_serial_no);
        etCurrencyCode1 = findViewById(R.id.et_country_code_1);
        etPrice = findViewById(R.id.et_price);
        etCurrencyCode2 = findViewById(R.id.et_country_code_2);
        etBuyPrice = findViewById(R.id.et_buy_price);
        etStock = findViewById(R.id.et_stock);
        etTax = findViewById(R.id.et_tax);
        civProductImage = findViewById(R.id.civ_product_image);
        spCategories = findViewById(R.id.sp_categories);
        spBrands = findViewById(R.id.sp_brands);
        spUnitTypes = findViewById(R.id.sp_unit_types);
        spTaxPercentage = findViewById(R.id.sp_tax_percentage);
        btnSave = findViewById(R.id.btn_save);
        txtAddMoreUnits = findViewById(R.id.txt_add_more_units);
        rlMainLayout = findViewById(R.id.rl_main_layout);
        rgTaxType = findViewById(R.id.rg_tax_type);
        rbTaxExclusive = findViewById(R.id.rb_tax_exclusive);
        rbTaxInclusive = findViewById(R.id.rb_tax_inclusive);
        rgProductType = findViewById(R.id.rg_product_type);
        rbProTypeAll = findViewById(R.id.rb_pro_type_all);
        rbProTypeSales = findViewById(R.id.rb_pro_type_sales);
        rbProTypePurchase = findViewById(R.id.rb_pro_type_purchase);
        liMultiUnits = findViewById(R.id.li_multi_unit);

        // Fixed language values for the translator; translateText reads them each time it runs.
        fromLanguageCode = 11;
        toLanguageCode = 1;

        defaultCurrency = getValuesFromSharedPref("currency_code");
        // The flags are stored as integer strings and turned into booleans; a missing or
        // non-numeric value makes parseInt throw here.
        countryId = Integer.valueOf(getValuesFromSharedPref("country_id"));
        autoTranslation = AppUtils.getInstance().convertIntToBool(Integer.parseInt(getValuesFromSharedPref("auto_translation")));
        productType = AppUtils.getInstance().convertIntToBool(Integer.parseInt(getValuesFromSharedPref("product_type")));
        multiUnit = AppUtils.getInstance().convertIntToBool(Integer.parseInt(getValuesFromSharedPref("multi_unit")));

        etCurrencyCode1.setText(defaultCurrency);
        etCurrencyCode2.setText(defaultCurrency);

        defDecimalFormat = getValuesFromSharedPref("decimal_format");
        decimalFormat = changeDecimalFormat(defDecimalFormat);

        // Starts the tax choice at a None entry of 0.0 before any list arrives, so calculateTax
        // and validateAndSubmit have a model even without a tax list.
        selTaxPercentageModel = new KeyValueModel("None", "0.0");
        // fetchData runs before sCategory, sBrand and sUnitType are assigned at the end of this
        // method; the list response puts those placeholders first in each list.
        fetchData();

        if (productType) {
            rgProductType.setVisibility(View.VISIBLE);
        } else {
            rgProductType.setVisibility(View.GONE);
        }

        if (multiUnit) {
            liMultiUnits.setVisibility(View.VISIBLE);
        } else {
            liMultiUnits.setVisibility(View.GONE);
        }

        civProductImage.setOnClickListener(_click);
        btnSave.setOnClickListener(_click);
        txtAddMoreUnits.setOnClickListener(_click);

        // Both price fields share textWatcher, while the name field has its own watcher for
        // translation.
        etBuyPrice.addTextChangedListener(textWatcher);
        etPrice.addTextChangedListener(textWatcher);
        etProductName.addTextChangedListener(textNameWatcher);

        etBarcode.setOnTouchListener(_touch);

        spTaxPercentage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The chosen KeyValueModel holds the rate as text in its value, such as "18.0".
                selTaxPercentageModel = (KeyValueModel) parent.getSelectedItem();
                // A positive rate shows the inclusive or exclusive choice, recomputes tax for the
                // current price and rechecks the radio that matches selectedTaxType. A zero rate
                // hides the choice and clears the tax.
                if (Double.parseDouble(selTaxPercentageModel.getValue()) > 0) {
                    rgTaxType.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(etPrice.getText())) {
                        calculateTax(Double.valueOf(etPrice.getText().toString()));
                    }
                    if (selectedTaxType == 1l) {
                        rbTaxInclusive.setChecked(true);
                    } else {
                        rbTaxExclusive.setChecked(true);
                    }
                } else {
                    rgTaxType.setVisibility(View.GONE);
                    etTax.setText("");
                    productTax = 0.00;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spCategories.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selCategoryModel = (KeyValueModel) parent.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spBrands.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selBrandModel = (KeyValueModel) parent.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spUnitTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selUnitTypeModel = (KeyValueModel) parent.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        rgTaxType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The tax mode is updated before recomputing, because calculateTax reads
                // selectedTaxType.
                if (checkedId == R.id.rb_tax_inclusive) {
                    selectedTaxType = 1l;
                } else if (checkedId == R.id.rb_tax_exclusive) {
                    selectedTaxType = 0l;
                }
                if (!TextUtils.isEmpty(etPrice.getText())) {
                    calculateTax(Double.valueOf(etPrice.getText().toString()));
                }
            }
        });
        rgProductType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_pro_type_all) {
                    selectedProductType = "all";
                } else if (checkedId == R.id.rb_pro_type_sales) {
                    selectedProductType = "sales";
                } else if (checkedId == R.id.rb_pro_type_purchase) {
                    selectedProductType = "purchase";
                }
            }
        });

        // Edit mode copies the product into the form. Setting these texts fires the watchers, so
        // the price field recomputes tax and, with automatic translation on, the name field starts
        // a translation.
        if (productModel != null) {
            AppLogger.log("Product >> " + productModel);

            etProductName.setText(productModel.productName);
            etProductNameLocal.setText(productModel.productNameLocal);
            etBarcode.setText(productModel.barcode);
            etHsnCode.setText(productModel.hsnSacCode);
            etSerialNo.setText(productModel.serialNo);

            // selectedTaxType is set before the radios are checked; checking a radio also fires
            // the tax type listener, which writes a value for the same choice.
            selectedTaxType = productModel.taxInclude;
            if (productModel.taxInclude == 1l) {
                rbTaxInclusive.setChecked(true);
            } else {
                rbTaxExclusive.setChecked(true);
            }
            // A product type other than the three known values leaves the radios as they are, and
            // selectedProductType stays "all".
            switch (productModel.productType) {
                case "all":
                    rbProTypeAll.setChecked(true);
                    break;
                case "sales":
                    rbProTypeSales.setChecked(true);
                    break;
                case "purchase":
                    rbProTypePurchase.setChecked(true);
                    break;
            }

            // Prices are shown through the decimal format from preferences.
            etPrice.setText(decimalFormat.format(productModel.exactPrice));
            etBuyPrice.setText(decimalFormat.format(productModel.buyPrice));

            // A haveTax of 1 recomputes tax from the stored exact price, using the tax model that
            // is current at this point.
            if (productModel.haveTax == 1l) {
                calculateTax(productModel.exactPrice);
            }

            etStock.setText(String.valueOf(productModel.stock));
            etProductNameLocal.setText(productModel.productNameLocal);

            // The product's own names and ids become the placeholder entries. A brandId of 0 or
            // less gets the choose-brand text with value "0" instead.
            sCategory = new KeyValueModel(productModel.categoryName, String.valueOf(productModel.categoryId));
            if (productModel.brandId > 0) {
                sBrand = new KeyValueModel(productModel.brandName, String.valueOf(productModel.brandId));
            } else {
                sBrand = new KeyValueModel(getString(R.string.choose_brand_text), "0");
            }
            sUnitType = new KeyValueModel(productModel.unitTypeName, String.valueOf(productModel.unitTypeId));

            Glide.with(AddProductActivity.this)
                    .load(productModel.imageUrl).placeholder(getResources().getDrawable(R.drawable.img_no_image))
                    .into(civProductImage);
            // Existing extra units are copied into multiUnitModelList, which the adapter shows.
            // Edits and removals change this list, not the product's own list.
            if (productModel.multiUnitsList.size() > 0) {
                multiUnitListAdapter.isShimmer = false;
                rvMultiUnits.setVisibility(View.VISIBLE);
                multiUnitModelList.addAll(productModel.multiUnitsList);
                multiUnitListAdapter.updateData(multiUnitModelList);
            } else {
                rvMultiUnits.setVisibility(View.GONE);
            }
        } else {
            // Add mode starts with the units list hidden and choose placeholders with value "0",
            // which validation treats as no choice.
            rvMultiUnits.setVisibility(View.GONE);
            sCategory = new KeyValueModel(getString(R.string.choose_category_text), "0");
            sBrand = new KeyValueModel(getString(R.string.choose_brand_text), "0");
            sUnitType = new KeyValueModel(getString(R.string.choose_unit_type_text), "0");
        }
    }

    /**
     * Requests the filter lists with zero for the first three arguments and the stored country id;
     * the response lands in _callBack.
     */
    public void fetchData() {
        GeneralService.getInstance(_callBack).getAllProductFilterLists(this, 0, 0, 0, countryId);
    }

    /**
     * Resets the form after a successful add. The barcode, prices and stock go to "0", the
     * spinners to their first entry and the units list is emptied. fetchData then rebuilds the
     * lists and, since productModel is null on this path, suggests the next barcode.
     */
    private void clearForm() {
        etProductName.setText("");
        etProductNameLocal.setText("");
        etBarcode.setText("0");
        rbTaxExclusive.setChecked(true);
        selectedTaxType = 0;
        etBuyPrice.setText("0");
        etPrice.setText("0");
        etStock.setText("0");
        rbProTypeAll.setChecked(true);
        selectedProductType = "all";
        spCategories.setSelection(0);
        spBrands.setSelection(0);
        spUnitTypes.setSelection(0);
        spTaxPercentage.setSelection(0);
        multiUnitModelList.clear();
        multiUnitListAdapter.updateData(multiUnitModelList);
        fetchData();
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure: name, barcode, price, buy
     * price, stock, category and unit type. Brand, tax and local name are optional. On success it
     * builds the JSON body and posts it with addEditProduct, whose response _callBack handles.
     */
    public void validateAndSubmit() {
        // Reset errors.
        etProductName.setError(null);
        etProductNameLocal.setError(null);
        etBarcode.setError(null);
        etPrice.setError(null);
        etBuyPrice.setError(null);
        etTax.setError(null);
        etStock.setError(null);
        // simple_spinner_item rows are TextViews, so the selected row can carry an error icon; the
        // row is null when nothing is shown.
        TextView sCat = (TextView) spCategories.getSelectedView();
        if (sCat != null) {
            sCat.setError(null);
        }
        TextView sBr = (TextView) spBrands.getSelectedView();
        if (sBr != null) {
            sBr.setError(null);
        }
        TextView sUT = (TextView) spUnitTypes.getSelectedView();
        if (sUT != null) {
            sUT.setError(null);
        }

        boolean cancel = false;
        View focusView = null;
        JSONObject params = new JSONObject();

        try {
            if (TextUtils.isEmpty(etProductName.getText().toString())) {
                etProductName.setError(getString(R.string.error_field_required));
                focusView = etProductName;
                cancel = true;
                snackBar(rlMainLayout, getString(R.string.error_field_product_name_required));
            } else if (TextUtils.isEmpty(etBarcode.getText().toString())) {
                etBarcode.setError(getString(R.string.error_field_required));
                focusView = etBarcode;
                cancel = true;
                snackBar(rlMainLayout, getString(R.string.error_field_barcode_required));
            } else if (TextUtils.isEmpty(etPrice.getText().toString())) {
                etPrice.setError(getString(R.string.error_field_required));
                focusView = etPrice;
                cancel = true;
                snackBar(rlMainLayout, getString(R.string.error_field_price_required));
            } else if (TextUtils.isEmpty(etBuyPrice.getText().toString())) {
                etBuyPrice.setError(getString(R.string.error_field_required));
                focusView = etBuyPrice;
                cancel = true;
                snackBar(rlMainLayout, getString(R.string.error_field_buy_price_required));
            } else if (TextUtils.isEmpty(etStock.getText().toString())) {
                etStock.setError(getString(R.string.error_field_required));
                focusView = etStock;
                cancel = true;
                snackBar(rlMainLayout, getString(R.string.error_field_stock_required));
            } else if (selCategoryModel == null || "0".equals(selCategoryModel.getValue())) {
                if (sCat != null) {
                    sCat.setError(getString(R.string.error_field_required));
                }
                // Falls back to the spinner itself when there is no row view to focus.
                focusView = sCat != null ? sCat : spCategories;
                cancel = true;
                snackBar(rlMainLayout, getString(R.string.error_field_category_required));
            } else if (selUnitTypeModel == null || "0".equals(selUnitTypeModel.getValue())) {
                if (sUT != null) {
                    sUT.setError(getString(R.string.error_field_required));
                }
                focusView = sUT != null ? sUT : spUnitTypes;
                cancel = true;
                snackBar(rlMainLayout, getString(R.string.error_field_unit_type_required));
            }

            if (cancel) {
                // Focus the first field with an error.
                focusView.requestFocus();
            } else {
                AppUtils.hideKeyboard(AddProductActivity.this);
                params.put("product_name", etProductName.getText().toString());
                params.put("barcode", etBarcode.getText().toString());
                params.put("hsn_sac_code", etHsnCode.getText().toString());
                params.put("serial_no", etSerialNo.getText().toString());
                // Prices and stock are sent as the raw field text, while tax is sent as the
                // computed productTax number.
                params.put("tax_include", selectedTaxType);
                params.put("product_type", selectedProductType);
                params.put("price", etPrice.getText().toString());
                params.put("buy_price", etBuyPrice.getText().toString());
                params.put("tax", productTax);
                params.put("stock", etStock.getText().toString());
                // The stock field fills both stock and opening_stock.
                params.put("opening_stock", etStock.getText().toString());
                params.put("category_id", selCategoryModel.getValue());
                params.put("category_name", selCategoryModel.getKeyName());
                params.put("unit_type_id", selUnitTypeModel.getValue());
                params.put("unit_type_name", selUnitTypeModel.getKeyName());
                // have_tax comes from the rate: "18.0" gives 1 and "0.0" gives 0.
                if (selTaxPercentageModel != null) {
                    if (Double.parseDouble(selTaxPercentageModel.getValue()) > 0) {
                        params.put("have_tax", 1);
                    } else {
                        params.put("have_tax", 0);
                    }
                    params.put("tax_percentage", selTaxPercentageModel.getValue());
                }
                if (selBrandModel != null && selBrandModel.getValue() != "0") {
                    params.put("brand_id", selBrandModel.getValue());
                    params.put("brand_name", selBrandModel.getKeyName());
                }
                if (!TextUtils.isEmpty(etProductNameLocal.getText().toString())) {
                    params.put("product_name_local", etProductNameLocal.getText().toString());
                }
                if (image64 != null) {
                    params.put("product_image", image64);
                }
                // Only edit mode sends product_id.
                if (productModel != null) {
                    params.put("product_id", productModel.productId);
                }

                // The base unit comes first, followed by the additional units.
                JSONArray array = new JSONArray();
                // The base unit is built from the main fields with quantity 1 and is_default 1.
                // With two extra units the array holds three entries, and only the first is marked
                // default.
                JSONObject object = new JSONObject();
                object.put("barcode", etBarcode.getText().toString());
                object.put("unit_type_id", selUnitTypeModel.getValue());
                object.put("unit_type_name", selUnitTypeModel.getKeyName());
                object.put("quantity", 1);
                object.put("cost", etBuyPrice.getText().toString());
                object.put("price", etPrice.getText().toString());
                object.put("is_default", 1);
                array.put(object);

                for (MultiUnitModel model : multiUnitModelList) {
                    JSONObject object1 = new JSONObject();
                    object1.put("barcode", model.barcode);
                    object1.put("unit_type_id", model.unitTypeId);
                    object1.put("unit_type_name", model.unitTypeName);
                    object1.put("quantity", model.quantity);
                    object1.put("cost", model.cost);
                    object1.put("price", model.price);
                    object1.put("is_default", 0);
                    array.put(object1);
                }
                params.put("multi_units", array);

                GeneralService.getInstance(_callBack).addEditProduct(AddProductActivity.this, params);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the rate text to a fraction before calling AppUtils, so "18.0" becomes 0.18, and
     * selectedTaxType picks the formula. The tax field then shows the currency code, the formatted
     * amount and " (18.0%)". With no tax model nothing changes.
     */
    private void calculateTax(double price) {
        if (selTaxPercentageModel != null) {
            double per = Double.parseDouble(selTaxPercentageModel.getValue());

            if (selectedTaxType == 1l) {
                productTax = AppUtils.getInstance().calculateInclusiveTax(price, (per / 100.00));
            } else {
                productTax = AppUtils.getInstance().calculateExclusiveTax(price, (per / 100.00));
            }
            etTax.setText(defaultCurrency + decimalFormat.format(productTax) + " (" + per + "%)");
        }
    }

    /**
     * Builds a translator from fromLanguageCode to toLanguageCode and downloads its model if
     * needed under default conditions. It then translates the name as it reads when the download
     * finishes. The result replaces the local name, and failures at either step are only logged.
     */
    private void translateText() {
        AppLogger.log("Translating..");
        FirebaseTranslatorOptions options = new FirebaseTranslatorOptions.Builder()
                .setSourceLanguage(fromLanguageCode)
                .setTargetLanguage(toLanguageCode)
                .build();
        FirebaseTranslator firebaseTranslator = FirebaseNaturalLanguage.getInstance().getTranslator(options);
        FirebaseModelDownloadConditions conditions = new FirebaseModelDownloadConditions.Builder().build();
        firebaseTranslator.downloadModelIfNeeded(conditions).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void v) {
                AppLogger.log("Translation Started..");
                firebaseTranslator.translate(etProductName.getText().toString())
                        .addOnSuccessListener(
                                new OnSuccessListener<String>() {
                                    @Override
                                    public void onSuccess(String translatedText) {
                                        AppLogger.log("Translation finished..");
                                        etProductNameLocal.setText(translatedText);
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
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                AppLogger.log("Failed to translate.." + e);
            }
        });
    }

    /**
     * Handles both the image picker and the scanner: RESULT_OK is taken as a picked image,
     * RESULT_ERROR as a picker error and result code 1 as a scanned barcode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            final Uri resultUri = data.getData();
            civProductImage.setImageURI(resultUri);
            Bitmap thumbnail = null;
            // try-with-resources closes the stream. If opening or reading fails, image64 keeps its
            // earlier value even though the view already shows the new picture.
            try (InputStream inputStream = getContentResolver().openInputStream(resultUri)) {
                thumbnail = BitmapFactory.decodeStream(inputStream);
                image64 = ImageUtils.getInstance().encodeBitmapImage(thumbnail);
            } catch (IOException e) {
                e.printStackTrace();
            }
            AppLogger.log("BASE 64");
            AppLogger.log(image64);
        } else if (resultCode == ImagePicker.RESULT_ERROR) {
            AppLogger.log(ImagePicker.getError(data));
        } else if (resultCode == 1) {
            // The scanner's text arrives in the "result" extra and replaces the barcode.
            String contents = data.getStringExtra("result");
            etBarcode.setText(contents);
        } else {
            AppLogger.log("Task Cancelled");
        }
    }


    /**
     * Opens MultiUnitsDialog over unitTypeList, prefilled from the given unit or from null when
     * adding. On apply, a new MultiUnitModel replaces slot pos when editing or is appended
     * otherwise; the adapter is then refreshed and the list shown.
     */
    private void openMultiUnitModel(MultiUnitModel model, int pos, boolean isEdit) {
        MultiUnitsDialog multiUnits = new MultiUnitsDialog(AddProductActivity.this, unitTypeList, model);
        multiUnits.setOnApplyClickListener(new MultiUnitsDialog.onApplyClickListener() {
            @Override
            public void onApplyClickListener(KeyValueModel unitTypeKey, String barcode, String quantity, String cost, String price) {
                MultiUnitModel money = new MultiUnitModel();
                // The dialog's values arrive as text, and parseInt and parseDouble throw on
                // anything that is not numeric, such as an empty quantity.
                money.unitTypeId = Integer.parseInt(unitTypeKey.getValue());
                money.unitTypeName = unitTypeKey.getKeyName();
                money.barcode = barcode;
                money.quantity = Double.parseDouble(quantity);
                money.cost = Double.parseDouble(cost);
                money.price = Double.parseDouble(price);
                money.currencyCode = getValuesFromSharedPref("currency_code");
                if (!isEdit) {
                    multiUnitModelList.add(money);
                } else {
                    // The old model at pos is replaced by the new one, not changed in place.
                    multiUnitModelList.set(pos, money);
                }
                if (multiUnitModelList.size() > 0) {
                    multiUnitListAdapter.isShimmer = false;
                    rvMultiUnits.setVisibility(View.VISIBLE);
                    multiUnitListAdapter.updateData(multiUnitModelList);
                }
            }
        });
        multiUnits.show(getFragmentManager(), null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        localLang = (prefGetString("LOCAL_LANGUAGE") != null) ? prefGetString("LOCAL_LANGUAGE") : "en";
        changeLocalLanguage(localLang);
    }
}
