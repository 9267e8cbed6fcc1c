/*
 * Shows a profit and loss summary for a date range. Both date fields start at today in dd-MM-yyyy.
 * fetchData turns them into yyyy-MM-dd and asks GeneralService for the report, and the answer
 * comes back to _callBack. A non-empty "values" object goes to setData, which reads each section's
 * amount, works out totals, profit, cash in hand and a percentage, and writes them to text views
 * and a progress bar; any other outcome shows the error layout with a snackbar. Date pickers hand
 * the chosen date back through _dataPorter, which only fills the field, so the report is fetched
 * again only from the search frame or when a started activity returns RESULT_OK.
 */
package com.sydevia.caproerp.activities.reports;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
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

/**
 * Views and display settings are kept in fields because the listeners and the service callback are
 * field initializers that reach them after initView has run.
 */
public class ProfitAndLossReportActivity extends SuperActivity
{
    private View  liErrorLayout;
    private View  rlMainLayout;
    private EditText etSearch;
    private EditText etStartDate;
    private EditText etEndDate;
    private View flSearch;
    private ImageView ivSearch;
    private View liFilter, liSearch;
    /**
     * False shows the date filter row and true shows the search row; each tap on the search icon
     * flips it.
     */
    private boolean showSearchBox = false;
    private String pageCode = "";
    /**
     * Put in front of every amount the screen shows; it is read from shared preferences in
     * initView before the first request.
     */
    private String currencyCode = "";
    /**
     * Built once in initView from the stored pattern; setData formats every amount with it, so it
     * must be set before any response reaches setData.
     */
    private DecimalFormat decimalFormat = null;
    private String defDecimalFormat = "";
    /**
     * Holds the language code that onResume last applied.
     */
    private String localLang = "";
    private TextView txtProfit, txtPercentage, txtCapital, txtPurchase, txtPayment, txtCapitalUsed, txtCapitalBalance;
    private TextView txtExpense, txtSales, txtReceipt, txtBalance, txtProfit2, txtCashInHand, txtPurchaseReturn, txtSalesReturn;
    private TextView txtTotalPurchase, txtTotalSales;
    private ProgressBar pbPercentage;
    private View liSummaryView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profit_and_loss_report);
        // View lookup, default values, the first request and listener setup all happen in
        // initView, which needs the layout set on the line before.
        initView();
    }

    //---------------------------------------------------------
    // VIEW IDs
    //---------------------------------------------------------
    private void initView() {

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
        txtProfit = findViewById(R.id.txt_profit);
        txtPercentage = findViewById(R.id.txt_percentage);
        txtCapital = findViewById(R.id.txt_capital);
        txtPurchase = findViewById(R.id.txt_purchase);
        txtPayment = findViewById(R.id.txt_payment);
        txtCapitalUsed = findViewById(R.id.txt_capital_used);
        txtCapitalBalance = findViewById(R.id.txt_capital_balance);
        txtExpense = findViewById(R.id.txt_expense);
        txtSales = findViewById(R.id.txt_sales);
        txtReceipt = findViewById(R.id.txt_receipt);
        txtBalance = findViewById(R.id.txt_balance);
        txtProfit2 = findViewById(R.id.txt_profit2);
        txtCashInHand = findViewById(R.id.txt_cash_in_hand);
        txtPurchaseReturn = findViewById(R.id.txt_purchase_return);
        txtSalesReturn = findViewById(R.id.txt_sales_return);
        txtTotalPurchase = findViewById(R.id.txt_total_purchase);
        txtTotalSales = findViewById(R.id.txt_total_sales);
        pbPercentage = findViewById(R.id.pb_percentage);

        //---------------------------------------------------------
        // DECIMAL FORMAT
        //---------------------------------------------------------
        defDecimalFormat = getValuesFromSharedPref("decimal_format");
        // The pattern is read only here, so a changed preference takes effect only when the
        // activity is created again.
        decimalFormat = changeDecimalFormat(defDecimalFormat);

        //---------------------------------------------------------
        // DATE TIME
        //---------------------------------------------------------
        etStartDate.setText(AppDateUtils.getInstance().getCurrentDateAndTime("dd-MM-yyyy"));
        // Both ends start at today, just like the start field above, so the first request covers
        // one day; this dd-MM-yyyy pattern must match the one fetchData parses and the one the
        // picker result is turned back into.
        etEndDate.setText(AppDateUtils.getInstance().getCurrentDateAndTime("dd-MM-yyyy"));
        // The search icon matches showSearchBox starting false, with the date filter row visible.
        ivSearch.setBackground(getResources().getDrawable(R.drawable.ic_search));

        //---------------------
        // Currency Code
        //---------------------
        currencyCode = getValuesFromSharedPref("currency_code");

        // setData uses decimalFormat and currencyCode, which are set above, so this first request
        // must stay after them.
        fetchData();

        //-----------------------------------
        // CALL LISTENERS
        //-----------------------------------
        etStartDate.setOnClickListener(_click);
        // One shared click listener picks its action by view id; the search field gets a touch
        // listener for its right-hand icon instead.
        etEndDate.setOnClickListener(_click);
        flSearch.setOnClickListener(_click);
        ivSearch.setOnClickListener(_click);
        etSearch.setOnTouchListener(_touch);

    }
    /**
     * Reads both date fields as they are shown, converts each from dd-MM-yyyy to yyyy-MM-dd and
     * passes them to the report request, which answers through _callBack.
     */
    public void fetchData()
    {
            String startDate = etStartDate.getText().toString();
            String endDate = etEndDate.getText().toString();

            startDate = AppDateUtils.getInstance().convertDateToOtherFormat(startDate, "dd-MM-yyyy", "yyyy-MM-dd");
            // The server gets yyyy-MM-dd, while the fields keep dd-MM-yyyy for display; the date
            // picker callback converts the other way.
            endDate = AppDateUtils.getInstance().convertDateToOtherFormat(endDate, "dd-MM-yyyy", "yyyy-MM-dd");

            //-----------------------------------------------------
            // REST SERVICE CALL FOR PROFIT/LOSS REPORT
            //-----------------------------------------------------
            GeneralService.getInstance(_callBack).getProfitAndLoseReport(this,startDate,endDate,0L);

    }
//------------------------------
// MANAGE UI
//------------------------------
private void setData(JSONObject object) {
    // Every amount starts at zero, so a section missing from the response counts as zero in the
    // totals below, and its own row text keeps whatever it showed before.
    double capitalAmount = 0.0, purchaseAmount = 0.0, paymentAmount = 0.0, capitalBalance = 0.0, percentage = 0.0;
    double expenseAmount = 0.0, salesAmount = 0.0, receiptAmount = 0.0, profit = 0.0, balance = 0.0, cashInHand = 0.0;
    double purchaseReturn = 0.0, salesReturn = 0.0, totalPurchase = 0.0;
    double totalSales = 0.0;
    // An empty object skips all parsing and every derived figure below comes out zero.
    if (object.length() > 0) {
        try {

            //---------------------------------------
            // SALES AMOUNT
            //---------------------------------------
            JSONObject salesObject = null;
            // has() guards getJSONObject, which throws for a missing key; a key whose value is not
            // an object still throws, and the catch below stops the remaining sections.
            if (object.has("sales")) {
                salesObject = object.getJSONObject("sales");
            }
            if (null != salesObject) {
                // Sales and both return sections read net_total, while payment, receipt, expense
                // and capital read amount.
                salesAmount = AppUtils.getDoubleValueFromJson(salesObject, "net_total");
                // Sales carry a plus sign and sales returns, purchases and expenses a minus sign,
                // matching how they enter profit below.
                txtSales.setText("+ " + currencyCode + decimalFormat.format(salesAmount));
            }
            //---------------------------------------
            // SALES RETURN AMOUNT
            //---------------------------------------
            JSONObject salesReturnObject = null;
            if (object.has("sales_return")) {
                salesReturnObject = object.getJSONObject("sales_return");
            }
            if (null != salesReturnObject) {
                // Taken off sales in totalSales below.
                salesReturn = AppUtils.getDoubleValueFromJson(salesReturnObject, "net_total");
                txtSalesReturn.setText("- " + currencyCode + decimalFormat.format(salesReturn));
            }
            //---------------------------------------
            // PURCHASE AMOUNT
            //---------------------------------------
            JSONObject purchaseObject = null;
            if (object.has("purchase")) {
                purchaseObject = object.getJSONObject("purchase");
            }
            if (null != purchaseObject) {
                purchaseAmount = AppUtils.getDoubleValueFromJson(purchaseObject, "net_total");
                txtPurchase.setText("- " + currencyCode + decimalFormat.format(purchaseAmount));
            }
            //---------------------------------------
            // PURCHASE RETURN AMOUNT
            //---------------------------------------
            JSONObject purchaseReturnObject = null;
            if (object.has("purchase_return")) {
                purchaseReturnObject = object.getJSONObject("purchase_return");
            }
            if (null != purchaseReturnObject) {
                purchaseReturn = AppUtils.getDoubleValueFromJson(purchaseReturnObject, "net_total");
                txtPurchaseReturn.setText("+ " + currencyCode + decimalFormat.format(purchaseReturn));
            }
            //---------------------------------------
            // PAYMENT AMOUNT
            //---------------------------------------
            JSONObject paymentObject = null;
            if (object.has("payment")) {
                paymentObject = object.getJSONObject("payment");
            }
            if (null != paymentObject) {
                paymentAmount = AppUtils.getDoubleValueFromJson(paymentObject, "amount");
                txtPayment.setText(currencyCode + decimalFormat.format(paymentAmount));
            }
            //---------------------------------------
            // RECEIPT AMOUNT
            //---------------------------------------
            JSONObject receiptObject = null;
            if (object.has("receipt")) {
                receiptObject = object.getJSONObject("receipt");
            }
            if (null != receiptObject) {
                receiptAmount = AppUtils.getDoubleValueFromJson(receiptObject, "amount");
                txtReceipt.setText(currencyCode + decimalFormat.format(receiptAmount));
            }
            //---------------------------------------
            // EXPENSE AMOUNT
            //---------------------------------------
            JSONObject expenseObject = null;
            if (object.has("expense")) {
                expenseObject = object.getJSONObject("expense");
            }
            if (null != expenseObject) {
                expenseAmount = AppUtils.getDoubleValueFromJson(expenseObject, "amount");
                txtExpense.setText("- " + currencyCode + decimalFormat.format(expenseAmount));
            }
            //---------------------------------------
            // CAPITAL AMOUNT
            //---------------------------------------
            JSONObject capitalObject = null;
            if (object.has("capital")) {
                capitalObject = object.getJSONObject("capital");
            }
            if (null != capitalObject) {
                // Capital feeds capitalBalance and is the figure the percentage below compares
                // profit with.
                capitalAmount = AppUtils.getDoubleValueFromJson(capitalObject, "amount");
                txtCapital.setText("+ " + currencyCode + decimalFormat.format(capitalAmount));
            }
        } catch (Exception e) {
            // A failure is only printed; amounts read before it are kept, and the totals below are
            // still worked out and shown.
            e.printStackTrace();
        }
    }
    // Purchase returns are taken off purchases, as the plus sign of their row says. Example:
    // purchase 1000 and purchase return 100 give totalPurchase 900, capital used 900, and capital
    // balance of capital minus 900.
    totalPurchase = purchaseAmount - purchaseReturn;
    capitalBalance  = capitalAmount - totalPurchase;
    totalSales = salesAmount - salesReturn;
    balance = totalSales - expenseAmount;
    // Profit subtracts totalPurchase from balance, and balance is net sales minus expenses.
    // Example: sales 5000, sales return 200, expense 300 and totalPurchase 900 give totalSales
    // 4800, balance 4500 and profit 3600.
    profit = balance - totalPurchase;
    // Cash in hand counts profit plus whatever capital is left after purchases. With capital 2000
    // and the numbers above, capitalBalance is 1100 and cash in hand is 4700. Payment and receipt
    // amounts are shown on screen but never enter any of these totals.
    cashInHand = profit + capitalBalance;

    // Profit and capital go to AppUtils for the percentage; with no capital section, capitalAmount
    // is still 0.0 when it is passed in.
    percentage = AppUtils.getInstance().calculateDifferencePercentage(profit, capitalAmount);

    txtTotalPurchase.setText("- " + currencyCode + decimalFormat.format(totalPurchase));
    // Capital used shows the same figure as total purchase, without the minus sign.
    txtCapitalUsed.setText(currencyCode + decimalFormat.format(totalPurchase));
    txtCapitalBalance.setText(currencyCode + decimalFormat.format(capitalBalance));
    txtTotalSales.setText("+ " + currencyCode + decimalFormat.format(totalSales));
    txtBalance.setText(currencyCode + decimalFormat.format(balance));
    // Profit is shown twice: the headline with a "/-" suffix and the second row without it.
    txtProfit.setText(currencyCode + decimalFormat.format(profit) + "/-");
    txtProfit2.setText(currencyCode + decimalFormat.format(profit));
    txtCashInHand.setText(currencyCode + decimalFormat.format(cashInHand));
    // The int cast drops the fraction toward zero, so 45.9 shows as 45% and -12.7 as -12%; the
    // progress bar gets the same value, animated, and ProgressBar keeps it within the bar's range.
    txtPercentage.setText((int) percentage + "%");
    pbPercentage.setProgress((int)percentage, true);
}
    //---------------------------------------------------------
    // OTHER OVERRIDE METHODS
    //---------------------------------------------------------
    @Override
    protected void onResume()
    {
        super.onResume();
        // Falls back to "en" when no language is stored; it is applied again on every resume, so a
        // language changed on another screen shows on return.
        String localLang = "en";
        if (null != prefGetString("LOCAL_LANGUAGE"))
        {
            localLang = prefGetString("LOCAL_LANGUAGE");
        }
        this.localLang = localLang;
        changeLocalLanguage(localLang);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK reloads the report, whatever requestCode or data came back.
        if (resultCode == Activity.RESULT_OK) {
            fetchData();
        }
    }

    // ======================================================================
    // SERVICE RELATED OBJECTS
    // ======================================================================

    //------------------------------------
    // CLICK EVENT METHODS
    //------------------------------------
    private final View.OnClickListener _click = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Picks the action by the clicked view's id; an id not listed here does nothing.
            switch( view.getId() )
            {
                // The picker reports back to _dataPorter with this view id, which tells it which
                // field to fill.
                case R.id.et_start_date:
                {
                    //---------------------------------------------------------
                    // SHOW DATE PICKER
                    //---------------------------------------------------------
                    AppDateUtils.getInstance().showDatePickerBy(ProfitAndLossReportActivity.this, null, null, R.id.et_start_date, _dataPorter);
                    break;
                }
                case R.id.et_end_date:
                {
                    //---------------------------------------------------------
                    // SHOW DATE PICKER
                    //---------------------------------------------------------
                    AppDateUtils.getInstance().showDatePickerBy(ProfitAndLossReportActivity.this, null, null, R.id.et_end_date, _dataPorter);
                    break;
                }
                // Only this frame sends a new request after the dates change; picking a date alone
                // does not reload.
                case R.id.fl_search:
                {
                    //---------------------------------------------------------
                    // FETCH DATA
                    //---------------------------------------------------------
                    fetchData();
                    break;
                }
                case R.id.iv_search:
                {
                    // The flag starts false, so the first tap makes it true, hides the date filter
                    // and shows the search row.
                    showSearchBox = !showSearchBox;

                    // The filter row and the search row are swapped, and the icon shows the row
                    // the next tap will bring back.
                    if(showSearchBox)
                    {
                        AppLogger.log("TRUE");
                        liFilter.setVisibility(View.GONE);
                        liSearch.setVisibility(View.VISIBLE);
                        ivSearch.setBackground(getResources().getDrawable(R.drawable.ic_calendar));
                    }else
                    {
                        AppLogger.log("FALSE");
                        liFilter.setVisibility(View.VISIBLE);
                        liSearch.setVisibility(View.GONE);
                        ivSearch.setBackground(getResources().getDrawable(R.drawable.ic_search));
                    }
                    break;
                }

            }
        }
    };
    //------------------------------------
    // CALL BACK METHODS
    //------------------------------------
    private final CallBack _callBack = new CallBack()
    {
        @Override
        public void onSuccess( int serviceId, ReqRes response)
        {
            // Only responses for service id 555 are handled; any other id is ignored.
            if( serviceId == 555 )
            {
                try
                {
                    //-----------------------------------
                    // NO ERROR SERVICE RESPONSE
                    //-----------------------------------
                    if( response.errorCode == 0)
                    {
                        // With error code 0 the report sections sit in the "values" object that
                        // setData reads.
                        JSONObject dataObject = null;

                        if( response.resBody.has("values") )
                        {
                            //--------------------------------------
                            // REPORT VALUES OBJECT
                            //--------------------------------------
                            dataObject = response.resBody.getJSONObject("values");
                        }
                        // A missing or empty values object is handled like no records: the error
                        // layout is shown and the previous figures stay on screen.
                        if ( dataObject != null && dataObject.length() > 0 )
                        {
                            // The error layout is hidden only on this path; every other outcome
                            // shows it.
                            liErrorLayout.setVisibility(View.GONE);
                            AppLogger.log("Report : " + dataObject);


                            //--------------------------------------
                            // SET DATA
                            //--------------------------------------
                            setData(dataObject);


                        } else
                        {
                            liErrorLayout.setVisibility(View.VISIBLE);
                            snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                        }
                    }

                    //-----------------------------------
                    // RECORD NOT FOUND ERROR
                    //-----------------------------------
                    else if ( response.errorCode == 2500)
                    {
                        // Code 2500 gets the same no-records message as an empty result.
                        liErrorLayout.setVisibility(View.VISIBLE);
                        snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                    }
                    //-----------------------------------
                    // EVERY OTHER ERROR SERVICE RESPONSE
                    //-----------------------------------
                    else
                    {
                        liErrorLayout.setVisibility(View.VISIBLE);
                        snackBar(rlMainLayout, getString(R.string.error_message_something_went_wrong));
                    }

                } catch (Exception exc)
                {
                    // JSON errors and errors from setData's view updates land here, and the
                    // exception's own message is what the snackbar shows.
                    exc.printStackTrace();
                    liErrorLayout.setVisibility(View.VISIBLE);
                    snackBar(rlMainLayout, exc.getMessage());

                }
            }

        }
        @Override
        public void onError( int serviceId, String errorResponse)
        {
            // The error text is logged and shown as it came, and the figures already on screen are
            // left unchanged.
            AppLogger.log(errorResponse);
            liErrorLayout.setVisibility(View.VISIBLE);
            snackBar(rlMainLayout, errorResponse);
        }
    };

    /**
     * Only the first successData overload does any work, and only when the porter object's text
     * equals "datePicker", ignoring case; the picker's yyyy-MM-dd date is turned back into the
     * dd-MM-yyyy form that fetchData parses.
     */
    private final DataPorter _dataPorter = new DataPorter() {
        @Override
        public void successData(String dateKey, int uiID, Object dataPorter) {

            if( "datePicker".equalsIgnoreCase(dataPorter.toString()) ) {
                //--------------------------------------
                // MANAGE DATE PICKER RESULT
                //--------------------------------------
                if( uiID == R.id.et_start_date){
                    String output = AppDateUtils.getInstance().convertDateToOtherFormat(dateKey, "yyyy-MM-dd", "dd-MM-yyyy");
                    etStartDate.setText(output);
                }else if( uiID == R.id.et_end_date){
                    String output = AppDateUtils.getInstance().convertDateToOtherFormat(dateKey, "yyyy-MM-dd", "dd-MM-yyyy");
                    etEndDate.setText(output);
                }
            }
        }
        // The remaining callbacks are required by DataPorter but have no work to do on this
        // screen.
        @Override
        public void successData(int flag, KeyValueModel selItem) {}

        @Override
        public void successData(String uuid, KeyValueModel selItem) {}

        @Override
        public void onError(int flag, String errorMessage) {}

        @Override
        public void onError(String uuid, String errorMessage) {}

        @Override
        public void onSuccess(int flag, String dateKey, String dataPorter) {}

    };

    /**
     * Acts only on finger-up; returning true there uses up the tap on the icon, and every other
     * touch returns false so the field handles it normally.
     */
    private final View.OnTouchListener _touch = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if(event.getAction() == MotionEvent.ACTION_UP)
            {
                // Touch on the right-hand compound drawable clears the search text
                if(event.getRawX() >= (etSearch.getRight() - etSearch.getCompoundDrawables()[2].getBounds().width()))
                {
                    etSearch.setText("");
                    // Index 2 of getCompoundDrawables is the right-hand drawable measured above;
                    // clearing the text swaps it to the filter icon and does not reload the
                    // report.
                    etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
                    return true;
                }
            }
            return false;
        }
    };

}
