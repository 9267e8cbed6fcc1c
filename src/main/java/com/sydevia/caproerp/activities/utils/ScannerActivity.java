/*
 * Runs a full-screen camera barcode scanner in one of two modes chosen by the "params" intent
 * extra. In "single" mode the first decoded text is handed back to the caller and the screen
 * closes. In "multiple" mode onCreate requests a product list, the callback parses it into
 * productModelList, and each scan is matched by barcode against that list to open an editing
 * dialog whose result is merged into the cart. The camera starts in onResume and stops in onPause.
 * After each handled scan the preview is resumed only once the match attempt or the dialog is
 * finished, so one barcode is processed at a time.
 */
package com.sydevia.caproerp.activities.utils;

import android.content.Context;
import com.sydevia.caproerp.cons.AppCons;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.zxing.Result;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.dialogs.ActivityScannerDialog;
import com.sydevia.caproerp.models.ProductModel;
import com.sydevia.caproerp.services.GeneralService;
import com.sydevia.caproerp.services.base.CallBack;
import com.sydevia.caproerp.services.base.ReqRes;
import com.sydevia.caproerp.utils.AppLogger;
import com.sydevia.caproerp.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScannerActivity  extends SuperActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView mScannerView;
    /**
     * scanningType is read once in onCreate and picks the branch in handleResult; taxPercentage is
     * the branch tax rate from shared preferences, parsed per product only when that product has
     * tax.
     */
    private String scanningType,taxPercentage;
    /**
     * Filled only by the product-list response; until it arrives, scans in multiple mode find no
     * match and the preview simply resumes.
     */
    private List<ProductModel> productModelList =new ArrayList<>();

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        mScannerView = new ZXingScannerView(this);   // Programmatically initialize the scanner view
        setContentView(mScannerView);                // Set the scanner view as the content view
        taxPercentage=getValuesFromSharedPref("branch_tax_percentage");
        // The caller must supply the "params" extra, because equals is called on it directly
        // below.
        scanningType=getIntent().getStringExtra("params");
        // Only multiple mode needs the product list, so single mode sends no request.
        if(scanningType.equals("multiple"))
        {
            fetchData();
        }

    }
    @Override
    public void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();          // Start camera on resume
    }
    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();           // Stop camera on pause
    }
    @Override
    public void handleResult(final Result rawResult) {
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(300); // Vibrate for 300 milliseconds
        AppLogger.log(rawResult.toString());
        toast(rawResult.toString());

        // Single mode returns the decoded text under "result" with result code 1 and closes the
        // activity, so the preview is never resumed.
        if(scanningType.equals("single"))
        {
            Intent intent=new Intent();
            intent.putExtra("result",rawResult.toString());
            setResult(1,intent);
            finish();
        }

        else
        {
            //product list from server
            boolean matched=false;
            // Linear search on the exact barcode string; the first matching product wins and break
            // ends the loop, so duplicate barcodes in the list never open a second dialog.
            for(int i=0;i< productModelList.size();i++)
                if(productModelList.get(i).barcode.equals(rawResult.toString()))
                {
                    //product matched from result
                    ProductModel productModel= (ProductModel) productModelList.get(i);
                    // The preview stays paused while this dialog is open; it resumes only from the
                    // apply or cancel listener below.
                    ActivityScannerDialog activityScannerDialog=new ActivityScannerDialog(ScannerActivity.this,productModel,"sales");
                    activityScannerDialog.setOnApplyClickListener(new ActivityScannerDialog.onApplyClickListener() {
                        @Override
                        public void onApplyClickListener(ProductModel nProductModel) {
                            AppLogger.log(nProductModel.toString());
                            // Cart membership is decided by List.contains, so it depends on
                            // ProductModel's equals; an existing entry gets the new quantity and
                            // the three totals copied onto it, while a new product is appended and
                            // counted in numberOfItems.
                            if (cartedItems.contains(nProductModel)) {
                                cartedItems.get(cartedItems.indexOf(productModel)).quantity = nProductModel.quantity;
                                cartedItems.get(cartedItems.indexOf(productModel)).priceTotal = nProductModel.priceTotal;
                                cartedItems.get(cartedItems.indexOf(productModel)).buyPriceTotal = nProductModel.buyPriceTotal;
                                cartedItems.get(cartedItems.indexOf(productModel)).taxTotal=nProductModel.taxTotal;
                            } else {
                                cartedItems.add(nProductModel);
                                numberOfItems++;
                            }
                            // Resuming here, on cancel and on no match keeps the scanner from
                            // delivering the next barcode while a dialog is still showing.
                            mScannerView.resumeCameraPreview(ScannerActivity.this); // Register ourselves as a handler for scan results.

                        }
                    });
                    activityScannerDialog.setOnCancelClickListener(new ActivityScannerDialog.onCancelClickListener() {
                        @Override
                        public void onCancelClickListener(ProductModel nProductModel) {
                            mScannerView.resumeCameraPreview(ScannerActivity.this); // Register ourselves as a handler for scan results.

                        }
                    });
                    activityScannerDialog.show(getFragmentManager(),null);
                    matched=true;
                    break;
                }
            // An unknown barcode gets only the toast above, and scanning continues.
            if(!matched)
            {
                mScannerView.resumeCameraPreview(ScannerActivity.this); // Register ourselves as a handler for scan results.
            }
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    //method to hide  keyboard
    public static void hideKeyboardFrom(Context context, View view) {
        // The view's window token is used, so the view must be attached to a window; flag 0 asks
        // for no special hide behaviour.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    //method for data fetching

    private void fetchData() {
        // The response arrives asynchronously through _callBack, so productModelList is not yet
        // filled when this returns.
        GeneralService.getInstance(_callBack).getBarcodeWiseProductList(ScannerActivity.this, true, 1, 0);
    }
    private final CallBack _callBack = new CallBack() {

        @Override
        public void onSuccess(final int what, final ReqRes result) {

            switch (what) {
                // Only code 567 is parsed; a body without "values" leaves the previous list
                // untouched, while a present array replaces it completely because the list is
                // cleared first.
                case 567: {
                    try {

                        JSONArray jsonArray=null;
                        if (result.resBody.has("values")) {
                            jsonArray = result.resBody.getJSONArray("values");
                        }

                        if(jsonArray != null) {
                            AppLogger.log("Product List : " + jsonArray);
                            productModelList.clear();
                            makeListFromJsonArray(jsonArray);
                        }
                    } catch (Exception ex) {
                        // getJSONArray can fail here, before the clear, so the old list survives;
                        // errors on single products are caught inside makeListFromJsonArray
                        // instead.
                        ex.printStackTrace();
                        AppLogger.log(ex.getMessage());
                    }
                }
            }
        }
        @Override
        public void onError(final int what, String msg) {
            // Failures of request 513 are logged and failures of 567 are shown; others pass silently.
            if(what== 513)
            {
                AppLogger.log(msg);
            }
            else if(what== 567)
            {
                toast(msg);
            }
        }
    };
    //builds product models from the server response and adds them to the product list
    private List<ProductModel> makeListFromJsonArray(JSONArray jsonResult) {

        ProductModel model;
        // A null or empty array adds nothing and leaves the list as it is.
        if (jsonResult != null && jsonResult.length() > 0) {
            for (int i = 0; i < jsonResult.length(); i++) {
                // The per-item try means a malformed object, or a tax percentage that
                // Double.valueOf cannot parse, skips only that product.
                try {

                    model = new ProductModel();
                    JSONObject curObj = jsonResult.getJSONObject(i);

                    model.productId = AppUtils.getLongValueFromJson(curObj, "product_id");

                    model.productName = AppUtils.getStringValueFromJson(curObj, "product_name");
                    model.productNameLocal = AppUtils.getStringValueFromJson(curObj, "product_name_local");
                    model.barcode = AppUtils.getStringValueFromJson(curObj, "barcode");
                    model.categoryId = AppUtils.getLongValueFromJson(curObj, "category_id");
                    model.categoryName =AppUtils.getStringValueFromJson(curObj, "category_name");
                    model.brandId = AppUtils.getLongValueFromJson(curObj, "brand_id");
                    model.brandName = AppUtils.getStringValueFromJson(curObj, "brand_name");
                    model.unitTypeId = AppUtils.getLongValueFromJson(curObj, "unit_type_id");
                    model.unitTypeName =AppUtils.getStringValueFromJson(curObj, "unit_type_name");
                    model.stock = AppUtils.getDoubleValueFromJson(curObj, "stock_user_wise");
                    model.openingStock = AppUtils.getDoubleValueFromJson(curObj, "opening_stock");
                    model.productType = AppUtils.getStringValueFromJson(curObj, "product_type");
                    model.haveTax = AppUtils.getIntegerValueFromJson(curObj, "have_tax").intValue();
                    model.taxInclude= AppUtils.getIntegerValueFromJson(curObj, "tax_include").intValue();
                    // Falls back to buy_price only when the user-wise purchase price is zero; for
                    // example, 0 and 40 give a buyPrice of 40.
                    model.buyPrice=AppUtils.getDoubleValueFromJson(curObj,"purchase_price_user_wise");
                    if(model.buyPrice==0)
                    {
                        model.buyPrice = AppUtils.getDoubleValueFromJson(curObj, "buy_price");
                    }
                    // Sale price fallback works the same way: sale_price_user_wise first, then
                    // "price" if that is still zero; for example, 0 and 120 give 120.
                    if( model.exactPrice==0)
                        model.exactPrice=AppUtils.getDoubleValueFromJson(curObj, "sale_price_user_wise");
                    if( model.exactPrice==0)
                        model.exactPrice = AppUtils.getDoubleValueFromJson(curObj, "price");
                    //formula to calculate price including tax:

                    double price=0.0,taxPrice=0.0;
                    // For a taxed product with tax included, the stored price is split into a net
                    // price and its tax; for tax excluded, the price is kept and tax is computed
                    // on top; untaxed products keep the price with no tax.
                    if (model.haveTax == 1) {
                        if (model.taxInclude ==1) {
                            price=AppUtils.getInstance().calculatePriceFromTaxIncludedPrice(model.exactPrice,Double.valueOf(taxPercentage));
                            taxPrice=AppUtils.getInstance().calculateInclusiveTax(model.exactPrice,Double.valueOf(taxPercentage));

                        } else {
                            price=model.exactPrice;
                            taxPrice=AppUtils.getInstance().calculateExclusiveTax(model.exactPrice,Double.valueOf(taxPercentage));
                        }
                    } else {
                        price=model.exactPrice;
                        model.tax = 0.0;

                    }
                    // taxPrice stays 0.0 on the untaxed path, so tax ends up zero there.
                    model.tax = taxPrice;
                    model.price=price;
                    model.currencyCode = getValuesFromSharedPref("currency_code");

                    String imageuurl=AppUtils.getStringValueFromJson(curObj, "product_image");
                    // Only a non-empty image path gets the base URL prefix; otherwise imageUrl
                    // keeps its default.
                    if(!"".equals(imageuurl))
                    {
                        model.imageUrl=AppCons.BASE_URL + imageuurl;
                    }

                    model.statusId = AppUtils.getLongValueFromJson(curObj, "product_status");
                    model.isMultiUnit = AppUtils.getLongValueFromJson(curObj, "is_multi_unit");
                    model.selectedMultiUnitId = 0L;
                    // Every parsed product starts at quantity 1 with no multi-unit selection,
                    // which the dialog can then change.
                    model.quantity = 1.0;
                    model.piecesCount = AppUtils.getDoubleValueFromJson(curObj, "pieces_count");

                    productModelList.add(model);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        }
        // Returns the same shared list it appended to, not a new one.
        return productModelList;
    }
}
