/*
 * Shows a combined sales and purchase summary for a date range. initView binds the views, puts
 * today in both date fields and calls fetchData, which sends the dates to GeneralService with
 * _callBack as the receiver. _callBack either shows the error layout or hands the "values" object
 * to setData, which fills the sales, return, total, profit and percentage views. A date field
 * opens a picker whose choice comes back through _dataPorter and only updates that field's text. A
 * new request is sent by tapping fl_search or by an OK activity result, and the search icon
 * switches between the filter row and the search row.
 */
package com.sydevia.caproerp.activities.reports;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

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

public class SalesAndPurchaseCombinedReportActivity extends SuperActivity {

    /**
     * Records which row is shown: false shows the date filter row, true the search row. It starts
     * false to match the search icon set in initView.
     */
    private boolean showSearchBox=false;
    private EditText etSearch,etStartDate,etEndDate;
    private ImageView ivSearch;
    private String pageCode="";
    private View liSummaryView,liErrorLayout,rlMainLayout,liSearch,liFilter,flSearch;
    private TextView txtPercentage,txtProfit,txtProfit2,txtTotalPurchase,txtTotalSales,txtPurchase,txtSales,txtPurchaseReturn,txtSalesReturn;
    private ProgressBar pbPercentage;
    /**
     * Put in front of every amount in setData, read once from preferences in initView.
     */
    private String currencyCode = "";
    /**
     * Built from the stored decimal_format preference, and setData formats every amount with it.
     * It is set before fetchData, so it is ready when a response reaches setData.
     */
    private DecimalFormat decimalFormat=null;
    private String defDecimalFormat="";
    private String localLang = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView looks up every view by id, so the layout must be inflated before it runs.
        setContentView(R.layout.activity_sales_and_purchase_combined_report);

        initView();
    }

    private void initView(){
        liSummaryView = findViewById(R.id.li_summary_view);
        liErrorLayout = findViewById(R.id.li_error_layout);
        rlMainLayout = findViewById(R.id.rl_main_layout);
        etSearch = findViewById(R.id.et_search);
        etStartDate = findViewById(R.id.et_start_date);
        etEndDate = findViewById(R.id.et_end_date);
        flSearch = findViewById(R.id.fl_search);
        ivSearch = findViewById(R.id.iv_search);
        liSearch =  findViewById(R.id.li_search);
        liFilter = findViewById(R.id.li_filter);
        txtProfit = findViewById(R.id.txt_profit);
        txtPercentage = findViewById(R.id.txt_percentage);
        txtPurchase = findViewById(R.id.txt_purchase);
        txtSales = findViewById(R.id.txt_sales);
        txtProfit2 = findViewById(R.id.txt_profit2);
        txtPurchaseReturn = findViewById(R.id.txt_purchase_return);
        txtSalesReturn = findViewById(R.id.txt_sales_return);
        txtTotalPurchase = findViewById(R.id.txt_total_purchase);
        txtTotalSales = findViewById(R.id.txt_total_sales);
        pbPercentage = findViewById(R.id.pb_percentage);

        // Both the number format and the currency come from preferences before the first request,
        // so the first response can be formatted.
        defDecimalFormat = getValuesFromSharedPref("decimal_format");
        decimalFormat = changeDecimalFormat(defDecimalFormat);

        // Start and end both begin at today in dd-MM-yyyy, the display format that fetchData
        // converts from.
        etStartDate.setText(AppDateUtils.getInstance().getCurrentDateAndTime("dd-MM-yyyy"));
        etEndDate.setText(AppDateUtils.getInstance().getCurrentDateAndTime("dd-MM-yyyy"));
        // The search icon goes with showSearchBox being false, which is the filter row showing.
        ivSearch.setBackground(getResources().getDrawable(R.drawable.ic_search));

        currencyCode = getValuesFromSharedPref("currency_code");

        fetchData();

        etStartDate.setOnClickListener(_click);
        etEndDate.setOnClickListener(_click);
        flSearch.setOnClickListener(_click);
        ivSearch.setOnClickListener(_click);
        etSearch.setOnTouchListener(_touch);

    }

    /**
     * Reads whatever the fields show at call time. Picking a date changes only the text, and
     * nothing is sent until fetchData runs again.
     */
    public void fetchData(){
        String strStartDate = etStartDate.getText().toString();
        String strEndDate = etEndDate.getText().toString();

        // The fields show day-month-year, and the request takes year-month-day, so each date is
        // rearranged before sending.
        strStartDate = AppDateUtils.getInstance().convertDateToOtherFormat(strStartDate, "dd-MM-yyyy", "yyyy-MM-dd");
        strEndDate = AppDateUtils.getInstance().convertDateToOtherFormat(strEndDate, "dd-MM-yyyy", "yyyy-MM-dd");

        GeneralService.getInstance(_callBack).getProfitAndLoseReport(this, strStartDate, strEndDate, 0L);
    }

    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){

                case R.id.iv_search:

                    // Each tap flips the flag, and the branch below shows one row and hides the
                    // other. The icon shows the calendar while the search row is open and the
                    // search glass while the filter row is open.
                    showSearchBox = !showSearchBox;

                    if (!showSearchBox) {
                        AppLogger.log("FALSE");
                        liFilter.setVisibility(View.VISIBLE);
                        liSearch.setVisibility(View.GONE);
                        ivSearch.setBackground(getResources().getDrawable(R.drawable.ic_search));
                    }
                    else {
                        AppLogger.log("TRUE");
                        liFilter.setVisibility(View.GONE);
                        liSearch.setVisibility(View.VISIBLE);
                        ivSearch.setBackground(getResources().getDrawable(R.drawable.ic_calendar));
                    }

                    break;

                case R.id.fl_search:
                    fetchData();
                    break;

                case R.id.et_start_date:
                    // The field's id is passed to the picker, and _dataPorter compares its val
                    // with the two ids to know which field gets the chosen date.
                    AppDateUtils.getInstance().showDatePickerBy(SalesAndPurchaseCombinedReportActivity.this, null, null, R.id.et_start_date, _dataPorter);
                    break;

                case R.id.et_end_date:
                    AppDateUtils.getInstance().showDatePickerBy(SalesAndPurchaseCombinedReportActivity.this, null, null, R.id.et_end_date, _dataPorter);
                    break;
            }
        }
    };

    private final DataPorter _dataPorter=new DataPorter() {
        @Override
        public void successData(String optionKey, int val, Object obj) {

            // Only results whose obj text is datePicker are used. optionKey carries the date as
            // yyyy-MM-dd and is turned back into the dd-MM-yyyy display format.
            if("datePicker".equalsIgnoreCase(obj.toString())) {
                if(val == R.id.et_start_date)
                    etStartDate.setText(AppDateUtils.getInstance().convertDateToOtherFormat(optionKey,"yyyy-MM-dd","dd-MM-yyyy"));
                else if(val == R.id.et_end_date)
                    etEndDate.setText(AppDateUtils.getInstance().convertDateToOtherFormat(optionKey, "yyyy-MM-dd", "dd-MM-yyyy"));
            }
        }
        // The other callbacks are left empty; this activity only acts on date picker results.
        @Override
        public void successData(int optionKey, KeyValueModel selItem) {

        }

        @Override
        public void successData(String optionKey, KeyValueModel selItem) {

        }

        @Override
        public void onError(int optionKey, String error) {

        }

        @Override
        public void onSuccess(int uiID, String key, String resStr) {

        }

        @Override
        public void onError(String optionKey, String error) {

        }
    };


    private final CallBack _callBack = new CallBack() {
        @Override
        public void onSuccess(int serviceId, ReqRes response) {
            // Responses with any other service id are ignored here.
            if (serviceId==555){
                try {

                    // errorCode 0 with data fills the report; errorCode 0 without data and
                    // errorCode 2500 both show the no-records message, and any other code shows
                    // the generic error.
                    if(response.errorCode == 0){
                        JSONObject data = null;
                        if (response.resBody.has("values"))
                            data = response.resBody.getJSONObject("values");

                        // A missing "values" key leaves data null, so an absent object and an
                        // empty one both count as no records.
                        if (data != null && data.length()>0) {
                            liErrorLayout.setVisibility(View.GONE);
                            AppLogger.log("Report : "+data);
                            setData(data);
                        }
                        else  {
                            liErrorLayout.setVisibility(View.VISIBLE);
                            snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                        }
                    }else if(response.errorCode == 2500){
                        liErrorLayout.setVisibility(View.VISIBLE);
                        snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                    }else {
                        liErrorLayout.setVisibility(View.VISIBLE);
                        snackBar(rlMainLayout, getString(R.string.error_message_something_went_wrong));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    liErrorLayout.setVisibility(View.VISIBLE);
                    snackBar(rlMainLayout, e.getMessage());
                }
            }
        }

        @Override
        public void onError(int uiID, String error) {
            // Failures report only the error text, and the summary views keep their last values.
            AppLogger.log(error);
            liErrorLayout.setVisibility(View.VISIBLE);
            snackBar(rlMainLayout, error);
        }
    };

    // Tapping the right-hand drawable of the search field clears its text
    private final View.OnTouchListener _touch=new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            // Only the finger lift is checked. The touch counts as a tap on the right drawable
            // when its raw x is within that drawable's width of the field's right edge.
            if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if (motionEvent.getRawX() >= (etSearch.getRight() - etSearch.getCompoundDrawables()[2].getBounds().width())) {
                    etSearch.setText("");
                    // The field is emptied and the right drawable is set back to the filter icon.
                    // Returning true consumes the event, while false lets the field handle other
                    // touches as usual.
                    etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
                    return true;
                }
            }
            return false;
        }
    };

    private void setData(JSONObject data){

        // Each total stays 0 when its section is absent. A missing section therefore counts as
        // zero below, while its row keeps whatever text it had before.
        double purchaseTotal=0,purchaseReturnTotal=0,salesTotal=0,salesReturnTotal=0;
        // The callback only calls this with a non-empty object, so this check passes on that path.
        if (data.length()>0){
            try {
                JSONObject salesObject = data.has("sales") ? data.getJSONObject("sales") : null;
                if (salesObject != null) {
                    salesTotal = AppUtils.getDoubleValueFromJson(salesObject, "net_total");
                    txtSales.setText("+ "+currencyCode + decimalFormat.format(salesTotal));
                }
                JSONObject salesReturnObject = data.has("sales_return") ? data.getJSONObject("sales_return") : null;
                if (salesReturnObject != null)  {
                    salesReturnTotal = AppUtils.getDoubleValueFromJson(salesReturnObject, "net_total");
                    txtSalesReturn.setText("- "+currencyCode + decimalFormat.format(salesReturnTotal));
                }

                JSONObject purchaseObject =  data.has("purchase") ? data.getJSONObject("purchase") : null;
                if (purchaseObject != null) {
                    purchaseTotal = AppUtils.getDoubleValueFromJson(purchaseObject, "net_total");
                    txtPurchase.setText("- "+currencyCode + decimalFormat.format(purchaseTotal));
                }
                JSONObject purchaseReturnObject = data.has("purchase_return") ? data.getJSONObject("purchase_return") : null;
                if (purchaseReturnObject != null)  {
                    purchaseReturnTotal = AppUtils.getDoubleValueFromJson(purchaseReturnObject, "net_total");
                    txtPurchaseReturn.setText("+ "+currencyCode + decimalFormat.format(purchaseReturnTotal));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Purchase returns are taken off purchases, as the plus sign of their row says.
        double grandTotalPurchase = purchaseTotal-purchaseReturnTotal;

        // Example: sales 1000 and sales returns 150 give grand sales 850; with purchases 500 and
        // purchase returns 50 the grand purchase is 450 and the profit is 400.
        double grandTotalSales = salesTotal-salesReturnTotal;

        // Profit is sales net of returns minus purchases net of returns, and it is negative when
        // purchases exceed sales.
        double profit = grandTotalSales-grandTotalPurchase;
        double percentage = AppUtils.getInstance().calculateDifferencePercentage(grandTotalSales, grandTotalPurchase);

        txtTotalPurchase.setText("- "+ currencyCode + decimalFormat.format(grandTotalPurchase));
        txtTotalSales.setText("+ "+ currencyCode +decimalFormat.format( grandTotalSales));
        txtProfit.setText(currencyCode + decimalFormat.format(profit)+"/-");
        txtProfit2.setText(currencyCode + decimalFormat.format(profit));
        // The percentage is cut to an int for both the label and the progress bar, so 88.9 shows
        // as 88%.
        txtPercentage.setText((int)percentage + "%");
        pbPercentage.setProgress((int)percentage,true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Falls back to en when no language is stored. It is applied on every resume, so a
        // language change made on another screen shows on return.
        if (prefGetString("LOCAL_LANGUAGE")!=null)
            localLang=prefGetString("LOCAL_LANGUAGE");
        else
            localLang="en";


        changeLocalLanguage(localLang);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result from a started activity reloads the report for the dates now in the
        // fields; other results change nothing.
        if (resultCode == Activity.RESULT_OK) {
            fetchData();
        }
    }
}
