/*
 * Shows a combined tax summary for a chosen date range: it requests totals for sales, sales
 * returns, purchases and purchase returns, then displays each net and tax total plus the derived
 * differences. initView binds the views, reads the decimal format and currency code from shared
 * preferences, sets both date fields to today and triggers the first fetch. fetchData sends the
 * converted dates to GeneralService, whose response comes back through _callBack, which hands the
 * "values" object to setData or shows the error layout. Picked dates return through _dataPorter
 * and only change the date fields, so a new fetch happens only on a search tap or after an
 * activity result with RESULT_OK.
 */
package com.sydevia.caproerp.activities.reports;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.models.KeyValueModel;
import com.sydevia.caproerp.services.GeneralService;
import com.sydevia.caproerp.services.base.CallBack;
import com.sydevia.caproerp.services.base.DataPorter;
import com.sydevia.caproerp.services.base.ReqRes;
import com.sydevia.caproerp.utils.AppDateUtils;
import com.sydevia.caproerp.utils.AppLogger;
import com.sydevia.caproerp.utils.AppUtils;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class CombinedTaxReportActivity extends SuperActivity {

    private ImageView ivSearch;
    private EditText etStartDate, etEndDate;
    private View liSearch, liFilter, liSummaryView;
    private TextView txtSales, txtSalesReturn, txtSalesTax, txtSalesReturnTax;
    private TextView txtPurchase, txtPurchaseReturn, txtPurchaseTax, txtPurchaseReturnTax;
    private TextView txtTaxableAmtDifference, txtTaxAmtDifference, txtNetTax;

    private View flSearch, rlMainLayout, liErrorLayout;
    private EditText etSearch;
    /**
     * Toggled by the iv_search tap; false means the date filter row is the visible one.
     */
    private boolean showSearchBox = false;
    private String pageCode = "";
    private String currencyCode = "";
    /**
     * Stays null until initView sets it, and setData formats every amount with it, so it must be
     * set before any response arrives.
     */
    private DecimalFormat decimalFormat = null;
    private String defDecimalFormat = "";
    private String localLang = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_combined_tax_report);
        initView();
    }

    private void initView() {

        txtSales = findViewById(R.id.txt_sales);
        txtSalesTax = findViewById(R.id.txt_sales_tax);
        txtSalesReturn = findViewById(R.id.txt_sales_return);
        txtSalesReturnTax = findViewById(R.id.txt_sales_return_tax);
        txtPurchase = findViewById(R.id.txt_purchase);
        txtPurchaseTax = findViewById(R.id.txt_purchase_tax);
        txtPurchaseReturn = findViewById(R.id.txt_purchase_return);
        txtPurchaseReturnTax = findViewById(R.id.txt_purchase_return_tax);
        txtTaxableAmtDifference = findViewById(R.id.txt_taxable_amt_difference);
        txtTaxAmtDifference = findViewById(R.id.txt_tax_amt_difference);
        txtNetTax = findViewById(R.id.txt_net_tax);

        liSummaryView = findViewById(R.id.li_summary_view);
        liErrorLayout = findViewById(R.id.li_error_layout);
        rlMainLayout = findViewById(R.id.rl_main_layout);
        etSearch = findViewById(R.id.et_search);
        etStartDate = findViewById(R.id.et_start_date);
        etEndDate = findViewById(R.id.et_end_date);
        flSearch = findViewById(R.id.fl_search);
        ivSearch = findViewById(R.id.iv_search);
        liSearch = findViewById(R.id.li_search);
        liFilter = findViewById(R.id.li_filter);
        txtPurchase = findViewById(R.id.txt_purchase);
        txtSales = findViewById(R.id.txt_sales);
        txtPurchaseReturn = findViewById(R.id.txt_purchase_return);
        txtSalesReturn = findViewById(R.id.txt_sales_return);

        // Must run before fetchData below, because setData formats every amount with the resulting
        // DecimalFormat.
        defDecimalFormat = getValuesFromSharedPref("decimal_format");
        decimalFormat = changeDecimalFormat(defDecimalFormat);

        // Both fields default to the same current day, so the first request covers a single day.
        etStartDate.setText(AppDateUtils.getInstance().getCurrentDateAndTime("dd-MM-yyyy"));
        etEndDate.setText(AppDateUtils.getInstance().getCurrentDateAndTime("dd-MM-yyyy"));
        // Starts with the search icon, which matches showSearchBox being false.
        ivSearch.setBackground(getResources().getDrawable(R.drawable.ic_search));

        // Prepended to each displayed amount as a plain prefix with no separator.
        currencyCode = getValuesFromSharedPref("currency_code");


        // The request is sent before the listeners are attached; its result is handled later in
        // _callBack.
        fetchData();

        /* CLICK EVENTS */
        etStartDate.setOnClickListener(_click);
        etEndDate.setOnClickListener(_click);
        flSearch.setOnClickListener(_click);
        ivSearch.setOnClickListener(_click);
        etSearch.setOnTouchListener(_touch);
    }


    /**
     * Reused by the search tap and by onActivityResult, and always reads the current text of both
     * date fields. The displayed dd-MM-yyyy text is converted to yyyy-MM-dd before being sent.
     */
    public void fetchData() {
        String startDate = etStartDate.getText().toString();
        String endDate = etEndDate.getText().toString();
        String startDateStr = AppDateUtils.getInstance().convertDateToOtherFormat(startDate, "dd-MM-yyyy", "yyyy-MM-dd");
        String endDateStr = AppDateUtils.getInstance().convertDateToOtherFormat(endDate, "dd-MM-yyyy", "yyyy-MM-dd");

        // The result arrives asynchronously in _callBack, not as a return value here.
        GeneralService.getInstance(_callBack).getProfitAndLoseReport(this, startDateStr, endDateStr, 0L);
    }


    /**
     * Each of the four sections is optional: a missing one leaves its net and tax at 0.0 for the
     * differences and does not touch its text views, so they keep whatever they showed before. An
     * empty object changes nothing. Any exception, such as a key holding a non-object, is printed;
     * views written before it keep their new text and later ones stay unchanged.
     */
    private void setData(JSONObject httpResponse) {
        if (httpResponse.length() > 0) {
            try {
                JSONObject sales = null, purchase = null, purchaseReturn = null, salesReturn = null;

                double sNt = 0.0, purchaseNt = 0.0, salesReturnNt = 0.0, purchaseReturnNt = 0.0;
                double salesTax = 0.0, purchaseTax = 0.0, salesReturnTax = 0.0, purchaseReturnTax = 0.0;

                if (httpResponse.has("sales")) {
                    sales = httpResponse.getJSONObject("sales");
                }

                if (sales != null) {
                    sNt = AppUtils.getDoubleValueFromJson(sales, "net_total");
                    salesTax = AppUtils.getDoubleValueFromJson(sales, "tax_total");

                    txtSales.setText(currencyCode + decimalFormat.format(sNt));
                    txtSalesTax.setText(currencyCode + decimalFormat.format(salesTax));
                }

                if (httpResponse.has("sales_return")) {
                    salesReturn = httpResponse.getJSONObject("sales_return");
                }

                if (salesReturn != null) {
                    salesReturnNt = AppUtils.getDoubleValueFromJson(salesReturn, "net_total");
                    salesReturnTax = AppUtils.getDoubleValueFromJson(salesReturn, "tax_total");

                    txtSalesReturn.setText(currencyCode + decimalFormat.format(salesReturnNt));
                    txtSalesReturnTax.setText(currencyCode + decimalFormat.format(salesReturnTax));
                }

                if (httpResponse.has("purchase")) {
                    purchase = httpResponse.getJSONObject("purchase");
                }

                if (purchase != null) {
                    purchaseNt = AppUtils.getDoubleValueFromJson(purchase, "net_total");
                    purchaseTax = AppUtils.getDoubleValueFromJson(purchase, "tax_total");

                    txtPurchase.setText(currencyCode + decimalFormat.format(purchaseNt));
                    txtPurchaseTax.setText(currencyCode + decimalFormat.format(purchaseTax));
                }

                if (httpResponse.has("purchase_return")) {
                    purchaseReturn = httpResponse.getJSONObject("purchase_return");
                }

                if (purchaseReturn != null) {
                    purchaseReturnNt = AppUtils.getDoubleValueFromJson(purchaseReturn, "net_total");
                    purchaseReturnTax = AppUtils.getDoubleValueFromJson(purchaseReturn, "tax_total");

                    txtPurchaseReturn.setText(currencyCode + decimalFormat.format(purchaseReturnNt));
                    txtPurchaseReturnTax.setText(currencyCode + decimalFormat.format(purchaseReturnTax));
                }

                // Returns are subtracted from their own side first. Example: sales 1000, sales
                // return 100, purchase 600, purchase return 50 gives (1000 - 100) - (600 - 50) =
                // 350.
                Double taxAbleAmtDifference = (sNt - salesReturnNt) - (purchaseNt - purchaseReturnNt);

                // Same shape for tax. Example: sales tax 180, sales return tax 18, purchase tax
                // 108, purchase return tax 9 gives 162 - 99 = 63.
                Double taxDifference = (salesTax - salesReturnTax) - (purchaseTax - purchaseReturnTax);

                txtTaxableAmtDifference.setText(currencyCode + decimalFormat.format(taxAbleAmtDifference));
                txtTaxAmtDifference.setText(currencyCode + decimalFormat.format(taxDifference));

                // Net tax shows the same value as the tax difference field.
                txtNetTax.setText(currencyCode + decimalFormat.format(taxDifference));




            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Dispatches on the clicked view's id; ids without a case are ignored.
     */
    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.et_start_date:
                    // The field id is passed as the picker key so _dataPorter can tell which field
                    // the picked date belongs to.
                    AppDateUtils.getInstance().showDatePickerBy(CombinedTaxReportActivity.this, null, null, R.id.et_start_date, _dataPorter);
                    break;

                case R.id.et_end_date:
                    AppDateUtils.getInstance().showDatePickerBy(CombinedTaxReportActivity.this, null, null, R.id.et_end_date, _dataPorter);
                    break;

                // Refetches with whatever dates the fields hold now.
                case R.id.fl_search:
                    fetchData();
                    break;

                case R.id.iv_search:
                    // The flag flips before the check. When it becomes true, the search row is
                    // shown and the icon switches to the calendar. When it becomes false, the date
                    // filter row is shown with the search icon.
                    showSearchBox = !showSearchBox;
                    if (showSearchBox) {
                        AppLogger.log("TRUE");
                        liFilter.setVisibility(View.GONE);
                        liSearch.setVisibility(View.VISIBLE);
                        ivSearch.setBackground(getResources().getDrawable(R.drawable.ic_calendar));
                    } else {
                        AppLogger.log("FALSE");
                        liFilter.setVisibility(View.VISIBLE);
                        liSearch.setVisibility(View.GONE);
                        ivSearch.setBackground(getResources().getDrawable(R.drawable.ic_search));
                    }
                    break;

            }
        }
    };


    private final CallBack _callBack = new CallBack() {
        @Override
        public void onSuccess(int uId, ReqRes reqRes) {

            // Only responses tagged 555 are handled; any other id is ignored without feedback.
            if (uId == 555) {
                try {
                    if (reqRes.errorCode == 0) {

                        JSONObject values = null;
                        // A body without "values" leaves values null and falls through to the
                        // no-records branch.
                        if (reqRes.resBody.has("values")) {
                            values = reqRes.resBody.getJSONObject("values");
                        }

                        if (values != null && values.length() > 0) {
                            // The error layout is hidden only on this path; every other path shows
                            // it without clearing previously displayed figures.
                            liErrorLayout.setVisibility(View.GONE);
                            AppLogger.log("Report : " + values);
                            setData(values);


                        } else {
                            liErrorLayout.setVisibility(View.VISIBLE);
                            snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                        }
                    } else if (reqRes.errorCode == 2500) {
                        liErrorLayout.setVisibility(View.VISIBLE);
                        snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                    } else {
                        liErrorLayout.setVisibility(View.VISIBLE);
                        snackBar(rlMainLayout, getString(R.string.error_message_something_went_wrong));

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    liErrorLayout.setVisibility(View.VISIBLE);
                    // The exception's own message is shown to the user in the snackbar.
                    snackBar(rlMainLayout, e.getMessage());
                }
            }
        }

        // Unlike onSuccess, this does not check uId, so every error reported to this callback
        // reaches the screen.
        @Override
        public void onError(int uId, String eMsg) {
            AppLogger.log(eMsg);
            liErrorLayout.setVisibility(View.VISIBLE);
            snackBar(rlMainLayout, eMsg);
        }
    };


    /* ON TOUCH EVENT: tapping the right drawable clears the search text */
    private final View.OnTouchListener _touch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // getCompoundDrawables()[2] is the right-hand drawable, so this checks whether the
                // tap lands within its width from the right edge. Example: a 300px wide field with
                // a 48px drawable clears on taps at x of 252 or more.
                if (event.getX() >= (etSearch.getWidth() - etSearch.getCompoundDrawables()[2].getBounds().width())) {
                    etSearch.setText("");
                    // Resets the right-hand drawable to the filter icon after clearing.
                    etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
                    // Consuming only this up event keeps normal text editing for taps elsewhere.
                    return true;
                }
            }
            return false;
        }
    };


    /**
     * Only the three-argument successData has behavior; the other callbacks are empty, so their
     * results are dropped.
     */
    private final DataPorter _dataPorter = new DataPorter() {
        @Override
        public void onSuccess(int uiID, String key, String value) {

        }

        @Override
        public void successData(String optionKey, KeyValueModel selItem) {

        }

        @Override
        public void successData(int optionKey, KeyValueModel selItem) {

        }

        @Override
        public void onError(String optionKey, String errorMsg) {

        }

        @Override
        public void onError(int optionKey, String errorMsg) {

        }

        @Override
        public void successData(String optionKey, int keyID, Object flag) {
            // The flag must read "datePicker", compared case-insensitively; optionKey carries the
            // picked date in yyyy-MM-dd, converted back to the display format.
            if ("datePicker".equalsIgnoreCase(flag.toString())) {
                // keyID is the field id passed to showDatePickerBy, which selects the field to
                // update. Changing a date does not refetch; the search tap does.
                if (keyID == R.id.et_start_date) {
                    etStartDate.setText(AppDateUtils.getInstance().convertDateToOtherFormat(optionKey, "yyyy-MM-dd", "dd-MM-yyyy"));
                } else if (keyID == R.id.et_end_date) {
                    etEndDate.setText(AppDateUtils.getInstance().convertDateToOtherFormat(optionKey, "yyyy-MM-dd", "dd-MM-yyyy"));
                }
            }
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        // Falls back to "en" when no language is stored, and is reapplied on every resume.
        localLang = (prefGetString("LOCAL_LANGUAGE") != null) ? prefGetString("LOCAL_LANGUAGE") : "en";
        changeLocalLanguage(localLang);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any request code with RESULT_OK triggers a refetch with the current date fields.
        if (resultCode == RESULT_OK) {
            fetchData();
        }
    }
}
