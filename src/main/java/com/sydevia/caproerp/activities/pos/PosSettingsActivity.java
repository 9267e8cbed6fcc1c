/*
 * Runs a point-of-sale settings screen with two actions, data sync and logout. Sync calls
 * GeneralService and gets its replies in _callBack: the 513 branch turns the "values" array into
 * products, computes each one's net price and tax from globalTaxType and replaces the local
 * product and multi-unit tables. Only after that does it request parties and payment methods, and
 * the 524 branch stores parties, payment methods and invoice numbers. Logout first shows a
 * confirmation dialog whose result comes back through confirmCallBack. globalTaxType is read once
 * in initView, and every product parse after that uses it.
 */
package com.sydevia.caproerp.activities.pos;

import android.content.Intent;
import com.sydevia.caproerp.cons.AppCons;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.activities.auth.SplashScreenActivity;
import com.sydevia.caproerp.database.DatabaseHandler;
import com.sydevia.caproerp.models.MultiUnitModel;
import com.sydevia.caproerp.models.PartyModel;
import com.sydevia.caproerp.models.PaymentMethodModel;
import com.sydevia.caproerp.models.ProductModel;
import com.sydevia.caproerp.services.GeneralService;
import com.sydevia.caproerp.services.base.CallBack;
import com.sydevia.caproerp.services.base.ReqRes;
import com.sydevia.caproerp.utils.AppLogger;
import com.sydevia.caproerp.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PosSettingsActivity extends SuperActivity {

    private View rlMainLayout;
    private EditText etSearch;
    private View rlSync;
    private View rlLogout;

    /**
     * Language code reapplied on every onResume; it falls back to "en" when no preference is
     * stored.
     */
    private String localLang = "";

    /**
     * Decides which tax branch makeProductListFromJsonArray takes for every product; it is set in
     * initView, so a changed setting only takes effect once the activity is created again.
     */
    private String globalTaxType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_settings);
        initView();
    }

    /**
     * Binds the layout views, reads the tax mode and attaches the same click listener to both
     * action rows; _click tells them apart by view id.
     */
    private void initView() {

        rlMainLayout = findViewById(R.id.rl_main_layout);

        etSearch = findViewById(R.id.et_search);

        rlSync = findViewById(R.id.rl_sync);
        rlLogout = findViewById(R.id.rl_logout);

        // Read here, before any sync can be started, so the parser always sees a tax mode when
        // responses arrive.
        globalTaxType = getValuesFromSharedPref("global_tax_type") != "" ?
                getValuesFromSharedPref("global_tax_type") :
                "based_on_product";

        rlSync.setOnClickListener(_click);
        rlLogout.setOnClickListener(_click);
    }

    /**
     * Starts the sync chain; nothing is written here, because all parsing and storage happens when
     * _callBack receives the response.
     */
    private void syncData() {
        GeneralService.getInstance(_callBack).getProductList(this, true, 0, "", 0);
    }

    /**
     * Builds ProductModel objects from the server array and, when storeInLocalDb is true, replaces
     * the local product and multi-unit tables with them. A product whose parsing throws is logged
     * and left out, while the rest of the array is still processed.
     */
    private List<ProductModel> makeProductListFromJsonArray(JSONArray arr, boolean storeInLocalDb) {
        List<ProductModel> items = new ArrayList<>();
        if (arr!=null&&arr.length()>0) {
            for(int i=0; i<arr.length(); i++) {
                try {
                    ProductModel item = new ProductModel();
                    JSONObject obj = arr.getJSONObject(i);
                    AppLogger.log(obj.toString());

                    item.productId = AppUtils.getLongValueFromJson(obj, "product_id");
                    item.productName = AppUtils.getStringValueFromJson(obj, "product_name");
                    item.productNameLocal = AppUtils.getStringValueFromJson(obj, "product_name_local");
                    item.barcode = AppUtils.getStringValueFromJson(obj, "barcode");
                    item.hsnSacCode = AppUtils.getStringValueFromJson(obj, "hsn_sac_code");
                    item.serialNo = AppUtils.getStringValueFromJson(obj, "serial_no");
                    item.categoryId = AppUtils.getLongValueFromJson(obj, "category_id");
                    item.categoryName = AppUtils.getStringValueFromJson(obj, "category_name");
                    item.brandId = AppUtils.getLongValueFromJson(obj, "brand_id");
                    item.brandName = AppUtils.getStringValueFromJson(obj, "brand_name");
                    item.unitTypeId = AppUtils.getLongValueFromJson(obj, "unit_type_id");
                    item.unitTypeName = AppUtils.getStringValueFromJson(obj, "unit_type_name");
                    // stock and tempStockUserWise are both filled from the same "stock_user_wise"
                    // key.
                    item.stock = AppUtils.getDoubleValueFromJson(obj, "stock_user_wise");
                    item.openingStock = AppUtils.getDoubleValueFromJson(obj, "opening_stock");
                    item.productType = AppUtils.getStringValueFromJson(obj, "product_type");
                    item.entityType = AppUtils.getStringValueFromJson(obj, "entity_type");

                    item.taxPercentage = AppUtils.getDoubleValueFromJson(obj, "tax_percentage");
                    item.discountValue = AppUtils.getDoubleValueFromJson(obj, "discount_value");
                    item.discountType = AppUtils.getStringValueFromJson(obj, "discount_type");

                    item.haveTax = AppUtils.getIntegerValueFromJson(obj, "have_tax").intValue();
                    item.taxInclude = AppUtils.getIntegerValueFromJson(obj, "tax_include").intValue();

                    item.tempPurchasePriceUserWise = AppUtils.getDoubleValueFromJson(obj, "purchase_price_user_wise");
                    item.tempSalePriceUserWise = AppUtils.getDoubleValueFromJson(obj, "sale_price_user_wise");
                    item.tempPartyPrice = AppUtils.getDoubleValueFromJson(obj, "party_price");
                    item.tempStockUserWise = AppUtils.getDoubleValueFromJson(obj, "stock_user_wise");

                    item.buyPrice = AppUtils.getDoubleValueFromJson(obj, "buy_price");       /**For POS*/
                    item.exactPrice = AppUtils.getDoubleValueFromJson(obj, "price"); /**For POS*/

                    /**For POS*/
                    double priceWithoutTax = 0, taxsPart = 0;
                    // The percentage is turned into a fraction before it is passed to the AppUtils
                    // tax helpers, so a tax_percentage of 18 is passed as 0.18.
                    double taxPercent = item.taxPercentage / 100;
                    // Only haveTax equal to 1 enables tax; any other value leaves taxsPart at 0
                    // and uses the raw price as the net price.
                    if (item.haveTax == 1){
                        // A failure here skips the whole product
                        if (globalTaxType.equals("based_on_product")) {
                            if (item.taxInclude == 1){
                                priceWithoutTax = AppUtils.getInstance().calculatePriceFromTaxIncludedPrice(item.exactPrice, taxPercent);
                                taxsPart = AppUtils.getInstance().calculateInclusiveTax(item.exactPrice, taxPercent);
                            } else {
                                priceWithoutTax = item.exactPrice;
                                taxsPart = AppUtils.getInstance().calculateExclusiveTax(item.exactPrice, taxPercent);
                            }
                        } else if (globalTaxType.equals("tax_exclude")) {
                            priceWithoutTax = AppUtils.getInstance().calculatePriceFromTaxIncludedPrice(item.exactPrice, taxPercent);
                            taxsPart = AppUtils.getInstance().calculateInclusiveTax(item.exactPrice, taxPercent);
                        } else if (globalTaxType.equals("tax_include")) {
                            priceWithoutTax = item.exactPrice;
                            taxsPart = AppUtils.getInstance().calculateExclusiveTax(item.exactPrice, taxPercent);
                        }
                    } else {
                        priceWithoutTax = item.exactPrice;
                    }
                    // item.price holds the net amount and item.tax the tax portion, while
                    // exactPrice keeps the server price unchanged.
                    item.tax = taxsPart;
                    item.price = priceWithoutTax;

                    // The currency code comes from shared preferences rather than the server, so
                    // every product and multi-unit gets the code that was stored at sync time.
                    item.currencyCode = getValuesFromSharedPref("currency_code");
                    item.nImageUrl = AppUtils.getStringValueFromJson(obj, "product_image");
                    // imageUrl is only set when the server sends a non-empty image path; otherwise
                    // it keeps the ProductModel default.
                    if (!item.nImageUrl.isEmpty()) {
                        item.imageUrl = AppCons.BASE_URL + item.nImageUrl;
                    }
                    item.statusId = AppUtils.getLongValueFromJson(obj, "product_status");

                    item.isMultiUnit = AppUtils.getLongValueFromJson(obj, "is_multi_unit");
                    // Every product starts with a pieces count of 1, whether or not it has
                    // multiple units.
                    item.piecesCount = 1;

                    // Multi-unit rows are parsed only when is_multi_unit is exactly 1; a missing
                    // or empty "multi_units" array leaves the list empty.
                    if (item.isMultiUnit == 1) {
                        JSONArray multiUnitsArr = null;
                        try {
                            if (obj.has("multi_units")) {
                                multiUnitsArr = obj.getJSONArray("multi_units");
                            }
                            if (multiUnitsArr != null && multiUnitsArr.length() > 0) {
                                // The unit list is emptied before filling, so the product holds
                                // only the units from this response.
                                item.multiUnitsList.clear();
                                for (int j=0; j<multiUnitsArr.length(); j++) {
                                    MultiUnitModel muItem = new MultiUnitModel();
                                    JSONObject unitObj = multiUnitsArr.getJSONObject(j);
                                    muItem.multiUnitId = AppUtils.getLongValueFromJson(unitObj, "multi_unit_id");
                                    muItem.productId = AppUtils.getLongValueFromJson(unitObj, "product_id");
                                    muItem.productName = AppUtils.getStringValueFromJson(unitObj, "product_name");
                                    muItem.unitTypeId = AppUtils.getLongValueFromJson(unitObj, "unit_type_id");
                                    muItem.unitTypeName = AppUtils.getStringValueFromJson(unitObj, "unit_type_name");
                                    muItem.quantity = AppUtils.getDoubleValueFromJson(unitObj, "quantity");
                                    muItem.cost = AppUtils.getDoubleValueFromJson(unitObj, "cost");
                                    muItem.price = AppUtils.getDoubleValueFromJson(unitObj, "price");
                                    muItem.isDefault = AppUtils.getLongValueFromJson(unitObj, "is_default");
                                    muItem.currencyCode = getValuesFromSharedPref("currency_code");
                                    item.multiUnitsList.add(muItem);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    items.add(item);

                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The tables are cleared no matter how many products were parsed, so if every entry fails,
        // the local product and multi-unit tables end up empty. Multi-units are cleared here and
        // are expected to be written back by the bulk product insert.
        if (storeInLocalDb) {
            DatabaseHandler.getInstance(this).clearProductTable();
            DatabaseHandler.getInstance(this).clearMultiUnitTable();
            DatabaseHandler.getInstance(this).insertBulkDataToProductTable(items);
        }

        return items;
    }

    /**
     * Parses each party entry through makePartyModelFromJsonObj and, when asked, replaces the
     * whole local party table with the result; an entry that throws is skipped.
     */
    private List<PartyModel> makeListFromJsonArray(JSONArray arr, boolean storeInLocalDb) {

        ArrayList<PartyModel> list = new ArrayList<>();
        if (arr!=null&&arr.length()>0) {
            for(int i=0; i<arr.length(); i++) {
                try {
                    PartyModel item = makePartyModelFromJsonObj(arr.getJSONObject(i));
                    list.add(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (storeInLocalDb) {
            DatabaseHandler.getInstance(this).clearPartyTable();
            DatabaseHandler.getInstance(this).insertBulkDataToPartyTable(list);
        }
        return list;
    }

    /**
     * Maps payment method fields one to one from JSON; an entry that throws is skipped, and the
     * local table is wiped before the bulk insert.
     */
    private List<PaymentMethodModel> makePaymentMethodListJsonArray(JSONArray arr, boolean storeInLocalDb) {
        ArrayList<PaymentMethodModel> list = new ArrayList<>();
        if (arr != null && arr.length() > 0) {
            for(int i=0; i<arr.length(); i++) {
                try {
                    JSONObject obj = arr.getJSONObject(i);
                    PaymentMethodModel item = new PaymentMethodModel();
                    item.paymentMethodId = AppUtils.getLongValueFromJson(obj, "pay_method_id");
                    item.paymentMethodName = AppUtils.getStringValueFromJson(obj, "pay_method_name");
                    item.paymentMethodNameLocal = AppUtils.getStringValueFromJson(obj, "pay_method_name_local");
                    item.paymentMethodStatus = AppUtils.getLongValueFromJson(obj, "pay_method_status");
                    list.add(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (storeInLocalDb) {
            DatabaseHandler.getInstance(this).clearPaymentMethodTable();
            DatabaseHandler.getInstance(this).insertBulkDataToPaymentMethodTable(list);
        }
        return list;
    }

    /**
     * Shared listener for the sync and logout rows; logout goes through a confirmation dialog,
     * while sync starts at once.
     */
    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.rl_logout) {
                // The request code 11 given to showConfirm is the value confirmCallBack checks, so
                // both must change together.
                AppUtils.getInstance().showConfirm(
                        11,
                        getString(R.string.warning_logout_text),
                        getString(R.string.warning_message_logout),
                        confirmCallBack,
                        PosSettingsActivity.this
                );
            } else if (id == R.id.rl_sync) {
                syncData();
            }
        }
    };

    /**
     * Handles the dialog result; only a result carrying request code 11 logs the user out.
     */
    private final CallBack confirmCallBack = new CallBack() {
        @Override
        public void onSuccess(int requestCode, ReqRes response) {
            if (requestCode == 11) {
                // The session is cleared before the splash screen starts, so the new screen never
                // sees the old login state.
                logOut();
                Intent intent = new Intent(PosSettingsActivity.this, SplashScreenActivity.class);
                intent.putExtra("success_message", getString(R.string.success_message_logout));
                // CLEAR_TASK together with NEW_TASK removes every activity in the current task, so
                // Back cannot return to this screen after logout.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
        @Override
        public void onError(int requestCode, String error) {
        }
    };

    /**
     * Receives both sync responses and tells them apart by request code; 513 carries products and
     * 524 carries parties, payment methods and invoice numbers.
     */
    private final CallBack _callBack = new CallBack() {
        @Override
        public void onSuccess(int requestCode, ReqRes response) {
            if (requestCode==513) {
                try {
                    if (response.errorCode == 0) {
                        JSONArray dataArray = null;
                        if (response.resBody.has("values")) {
                            dataArray = response.resBody.getJSONArray("values");
                        }
                        if (dataArray != null && dataArray.length() > 0) {
                            AppLogger.log("Product List : " + dataArray);
                            // Products are written to the local database before the next request
                            // is sent, so a failure later in the chain still leaves the new
                            // product data in place.
                            makeProductListFromJsonArray(dataArray, true);
                            etSearch.setText("");

                            // The party and payment method request is only sent when the product
                            // array is non-empty; an empty or missing "values" array ends the sync
                            // after the snackbar.
                            GeneralService.getInstance(_callBack).getPartyAndPaymentMethods(PosSettingsActivity.this, 0L);
                        }
                        else {
                            snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                        }
                    } else if(response.errorCode == 2500){
                        DatabaseHandler.getInstance(PosSettingsActivity.this).clearProductTable();
                        DatabaseHandler.getInstance(PosSettingsActivity.this).clearMultiUnitTable();
                        snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                    } else {
                        snackBar(rlMainLayout, getString(R.string.error_message_something_went_wrong));
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    snackBar(rlMainLayout, e.getMessage());
                }
            } else if (requestCode==524) {
                try {
                    if (response.errorCode == 0) {

                        JSONArray partiesArray = null;
                        if (response.resBody.has("values")) {
                            partiesArray = response.resBody.getJSONArray("values");
                        }
                        // An empty party list only shows a snackbar; payment methods and invoice
                        // numbers are still processed afterwards.
                        if (partiesArray != null && partiesArray.length() > 0) {
                            AppLogger.log("Party List : " + partiesArray);
                            makeListFromJsonArray(partiesArray, true);
                        } else {
                            snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                        }

                        // Payment methods come from "values1" in the same response body; if the
                        // array is missing or empty, the stored table is left as it was.
                        JSONArray paymentMethodsArray = null;
                        if (response.resBody.has("values1")) {
                            paymentMethodsArray = response.resBody.getJSONArray("values1");
                        }

                        if (paymentMethodsArray != null && paymentMethodsArray.length() > 0) {
                            AppLogger.log("Payment Method List : " + paymentMethodsArray);
                            makePaymentMethodListJsonArray(paymentMethodsArray, true);
                        }

                        JSONArray invoiceNosArray = null;
                        if (response.resBody.has("values2")) {
                            invoiceNosArray = response.resBody.getJSONArray("values2");
                        }

                        if (invoiceNosArray != null && invoiceNosArray.length() > 0) {
                            AppLogger.log("Invoice No List : " + invoiceNosArray);
                            // Invoice numbers are written only while the local table is empty, so
                            // later syncs never overwrite counters already kept on the device.
                            if (DatabaseHandler.getInstance(PosSettingsActivity.this).getCountInInvoiceNoGeneratorTable() <= 0) {
                                DatabaseHandler.getInstance(PosSettingsActivity.this).clearInvoiceNoGeneratorTable();
                                DatabaseHandler.getInstance(PosSettingsActivity.this).insertBulkDataToInvoiceNoGeneratorTable(invoiceNosArray);
                            }
                        }

                    } else if(response.errorCode == 2500){
                        DatabaseHandler.getInstance(PosSettingsActivity.this).clearPartyTable();
                        snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                    } else {
                        snackBar(rlMainLayout, getString(R.string.error_message_something_went_wrong));
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    snackBar(rlMainLayout, e.getMessage());
                }
            }
        }

        @Override
        public void onError(int requestCode, String error) {
            // Network errors for either request end here, are logged, and are shown to the user as
            // they are; the chain is not retried.
            AppLogger.log(error);
            snackBar(rlMainLayout, error);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The stored language is reapplied on every resume, so a change made elsewhere shows up
        // when the user returns to this screen.
        localLang = prefGetString("LOCAL_LANGUAGE") != null ? prefGetString("LOCAL_LANGUAGE") : "en";
        changeLocalLanguage(localLang);
    }
}
