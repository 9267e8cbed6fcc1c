/*
 * Shows a date-bounded list of sales or sales-return records fetched from a remote service,
 * together with summary totals, per-payment-method totals, text filtering, bookmarking, and export
 * to PDF or XLS. onCreate reads the page code and initView wires the views, then fetchData sends
 * the request whose reply arrives in _callBack. _callBack passes the JSON array to
 * makeListFromJsonArray, which refills salesModelList and the total fields, and only after that
 * calls setCalculation to print the totals and cancelShimmer to switch views. The click handler,
 * the adapter's Handler messages and both exporters all read the shared salesModelList, so each
 * one reflects the last successful fetch.
 */
package com.sydevia.caproerp.activities.reports;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.itextpdf.kernel.colors.DeviceRgb;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.layout.Document;
import com.itextpdf.layout.borders.Border;
import com.itextpdf.layout.borders.SolidBorder;
import com.itextpdf.layout.element.Cell;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.element.Table;
import com.itextpdf.layout.property.TextAlignment;
import com.itextpdf.layout.property.VerticalAlignment;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.MasterDetailsActivity;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.adapters.RecentActivityAdapter;
import com.sydevia.caproerp.bottomsheet.BottomSheetShare;
import com.sydevia.caproerp.database.DatabaseHandler;
import com.sydevia.caproerp.models.KeyValueModel;
import com.sydevia.caproerp.models.MasterModel;
import com.sydevia.caproerp.services.GeneralService;
import com.sydevia.caproerp.services.base.CallBack;
import com.sydevia.caproerp.services.base.DataPorter;
import com.sydevia.caproerp.services.base.ReqRes;
import com.sydevia.caproerp.utils.AppDateUtils;
import com.sydevia.caproerp.utils.AppLogger;
import com.sydevia.caproerp.utils.AppUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the popup menu listener, so the toolbar overflow choices arrive in
 * onMenuItemClick.
 */
public class SalesReportActivity extends SuperActivity implements PopupMenu.OnMenuItemClickListener {

    private RecyclerView rvSalesList;
    private RecentActivityAdapter recentActivityAdapter;
    /**
     * Holds the parsed records of the last fetch. makeListFromJsonArray appends to it, _callBack
     * and cancelShimmer clear it, and the bookmark handler, createPdf and createExcel read from
     * it.
     */
    private List<MasterModel> salesModelList = new ArrayList<>();
    /**
     * Records which of the two filter rows is visible: false means the date range row and true
     * means the text search row.
     */
    private boolean showSearchBox = false;
    /**
     * Set from the page_code extra. The exact value SALES selects the sales report, and any other
     * value selects the sales return report.
     */
    private String pageCode = "";
    private ImageView ivSearch, ivToolbar;
    private EditText etSearch, etStartDate, etEndDate;
    private View liSearch, liFilter;

    private View rlMainLayout;
    /**
     * Prefixed directly onto each formatted total, with no separator in between.
     */
    private String currencyCode = "";
    private View flSearch, liSummaryView;
    private View liCash, liCard, liCredit, liErrorLayout;
    private TextView txtSubTotal, txtTaxTotal, txtNetTotal, txtDiscountTotal, txtAppName, txtCashTotal, txtCardTotal, txtCreditTotal;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Accumulators filled by makeListFromJsonArray, reset by clearCalculation and printed by
     * setCalculation. They cover the whole fetched list, not the rows the adapter filter currently
     * shows.
     */
    private double totalSubTotal = 0;
    private double totalTax = 0;
    private double totalDiscount = 0;
    private double totalNetTotal = 0;
    /**
     * Net totals split by payment method. A credit record adds its paid part to cash and the rest
     * to credit, so cash plus card plus credit equals the net total of the records whose method id
     * is 1, 2 or 3.
     */
    private double totalCash = 0;
    private double totalCard = 0;
    private double totalCredit = 0;

    /**
     * Built from the stored decimal_format preference in initView, and used for every on-screen
     * and PDF amount.
     */
    private DecimalFormat decimalFormat = null;
    private String defDecimalFormat = "";
    /**
     * Language tag that onResume reads from preferences and applies.
     */
    private String localLang = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_report);
        // The extra has to be present, because initView, fetchData and createPdf call equals on
        // this value.
        pageCode = getIntent().getStringExtra("page_code");
        initView();
    }

    private void initView() {
        rvSalesList = findViewById(R.id.rv_sales_list);
        // The adapter starts with no data and receives _handler, so taps on a row come back as
        // messages to that Handler.
        recentActivityAdapter = new RecentActivityAdapter(SalesReportActivity.this, null, _handler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(SalesReportActivity.this);
        rvSalesList.setLayoutManager(linearLayoutManager);
        rvSalesList.setAdapter(recentActivityAdapter);
        liSummaryView = findViewById(R.id.li_summary_view);

        txtAppName = findViewById(R.id.txt_app_name);
        mSwipeRefreshLayout = findViewById(R.id.swipe_to_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        liErrorLayout = findViewById(R.id.li_error_layout);
        rlMainLayout = findViewById(R.id.rl_main_layout);

        liCash = findViewById(R.id.li_cash);
        liCard = findViewById(R.id.li_card);
        liCredit = findViewById(R.id.li_credit);
        etSearch = findViewById(R.id.et_search);
        etStartDate = findViewById(R.id.et_start_date);
        etEndDate = findViewById(R.id.et_end_date);
        flSearch = findViewById(R.id.fl_search);
        ivSearch = findViewById(R.id.iv_search);
        ivToolbar = findViewById(R.id.iv_toolbar);
        liSearch = findViewById(R.id.li_search);
        liFilter = findViewById(R.id.li_filter);

        txtNetTotal = findViewById(R.id.txt_net_total);
        txtSubTotal = findViewById(R.id.txt_sub_total);
        txtTaxTotal = findViewById(R.id.txt_tax_total);
        txtDiscountTotal = findViewById(R.id.txt_discount_total);

        txtCashTotal = findViewById(R.id.txt_cash_total);
        txtCardTotal = findViewById(R.id.txt_card_total);
        txtCreditTotal = findViewById(R.id.txt_credit_total);


        // Any value other than SALES, including a return code, shows the return report title.
        if (pageCode.equals("SALES")) {
            txtAppName.setText(getString(R.string.sales_report_text));
        } else {
            txtAppName.setText(getString(R.string.sales_return_report_text));
        }

        // The format has to exist before the first reply arrives, since setCalculation and
        // createPdf both format with it.
        defDecimalFormat = getValuesFromSharedPref("decimal_format");
        decimalFormat = changeDecimalFormat(defDecimalFormat);

        // Both fields default to today in dd-MM-yyyy, so the first request covers a single day.
        // fetchData converts the text to yyyy-MM-dd before sending.
        etStartDate.setText(AppDateUtils.getInstance().getCurrentDateAndTime("dd-MM-yyyy"));
        etEndDate.setText(AppDateUtils.getInstance().getCurrentDateAndTime("dd-MM-yyyy"));
        // Matches the initial false value of showSearchBox. The iv_search case swaps this icon on
        // each tap.
        ivSearch.setBackground(getResources().getDrawable(R.drawable.ic_search));

        currencyCode = getValuesFromSharedPref("currency_code");

        // A swipe repeats the fetch with whatever dates the two fields currently hold.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchData();
            }
        });
        // The first request goes out here with today's range, before the click listeners below are
        // attached.
        fetchData();

        // Tapping a date field opens a picker. The picked value returns through _dataPorter along
        // with the field id.
        etStartDate.setOnClickListener(_click);
        etEndDate.setOnClickListener(_click);
        // fl_search is the explicit run button. Picking a date only changes the field text and
        // does not refetch.
        flSearch.setOnClickListener(_click);
        ivSearch.setOnClickListener(_click);
        ivToolbar.setOnClickListener(_click);
        // Each payment row narrows the list through the adapter filter, using a fixed word.
        liCash.setOnClickListener(_click);
        liCredit.setOnClickListener(_click);

        // Tapping the net total resets the payment-method or text filter.
        txtNetTotal.setOnClickListener(_click);

        // The watcher filters on every edit, and the touch listener turns the right-hand icon into
        // a clear button.
        etSearch.addTextChangedListener(textWatcher);
        etSearch.setOnTouchListener(_touch);


    }

    /**
     * One listener serves every tappable view and dispatches on the view id.
     */
    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_toolbar:
                    // Anchors the overflow popup to the toolbar icon, aligned right. Menu clicks
                    // go to onMenuItemClick on this activity.
                    PopupMenu popup = new PopupMenu(SalesReportActivity.this, v, Gravity.RIGHT,
                            R.attr.actionOverflowMenuStyle, 0);
                    popup.setOnMenuItemClickListener(SalesReportActivity.this);
                    popup.inflate(R.menu.report_toolbar);
                    popup.show();
                    break;

                case R.id.et_start_date:
                    // The field id is passed through and handed back in successData, so the picked
                    // date lands in the field that was tapped.
                    AppDateUtils.getInstance().

                            showDatePickerBy(SalesReportActivity.this, null, null, R.id.et_start_date, _dataPorter);
                    break;
                case R.id.et_end_date:
                    AppDateUtils.getInstance().

                            showDatePickerBy(SalesReportActivity.this, null, null, R.id.et_end_date, _dataPorter);
                    break;
                case R.id.fl_search:
                    // Runs the report again with the dates currently shown in both fields.
                    fetchData();
                    break;
                case R.id.iv_search:
                    // The flag is flipped before it is tested. When the result is true the text
                    // search row is shown with a calendar icon, and when it is false the date
                    // filter row is shown with a search icon. The first tap therefore opens the
                    // text search, because the field starts false and the date filter shows first.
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
                case R.id.li_cash:
                    // Which rows match the word depends on the adapter's own filter rules.
                    recentActivityAdapter.getFilter().filter("Cash");
                    break;
                case R.id.li_credit:
                    recentActivityAdapter.getFilter().filter("Credit");
                    break;


                case R.id.txt_net_total:
                    // An empty query is the same one the search box sends after it is cleared.
                    recentActivityAdapter.getFilter().filter("");
                    break;
            }
        }
    };


    /**
     * Reloads the user's bookmark rows, converts the displayed dates, and starts the report
     * request. The reply comes back asynchronously in _callBack, which acts only on service codes
     * 530 and 550.
     */
    public void fetchData() {
        // While the adapter still shows placeholder rows, the layout is frozen so the list cannot
        // scroll. cancelShimmer unfreezes it in each handled branch of _callBack.
        if (recentActivityAdapter.isShimmer)
            rvSalesList.setLayoutFrozen(true);
        // Integer.parseInt throws NumberFormatException if the stored user_id is empty or not
        // numeric.
        int userId = Integer.parseInt(getValuesFromSharedPref("user_id"));
        String whereCondition = " WHERE user_id=" + userId;
        bookmarkModelList = DatabaseHandler.getInstance(SalesReportActivity.this).getAllDataInBookmarkTableBy(whereCondition);

        String startDateT = etStartDate.getText().toString();
        String endDateT = etEndDate.getText().toString();
        // Turns the displayed dd-MM-yyyy text into yyyy-MM-dd for the request. The end date goes
        // through the same conversion.
        String startDate = AppDateUtils.getInstance().convertDateToOtherFormat(startDateT, "dd-MM-yyyy", "yyyy-MM-dd");
        String endDate = AppDateUtils.getInstance().convertDateToOtherFormat(endDateT, "dd-MM-yyyy", "yyyy-MM-dd");

        // Both calls pass the same range, two zero longs and the desc order. They differ in the
        // service method and in the trailing boolean flags.
        if (pageCode.equals("SALES")) {
            GeneralService.getInstance(_callBack).getSalesReport(SalesReportActivity.this, startDate, endDate, 0L, 0L, "desc", true, false);
        } else {
            GeneralService.getInstance(_callBack).getSalesReturnReport(SalesReportActivity.this, startDate, endDate, 0L, 0L, "desc", false);
        }

    }

    /**
     * Turns the service reply into list rows, totals and view state. Each handled path ends in
     * cancelShimmer, which reports success only when at least one record arrived.
     */
    private final CallBack _callBack = new CallBack() {
        @Override
        public void onSuccess(int uwsSvc, ReqRes response) {
            // A reply with any other service code is ignored, so the spinner and placeholder state
            // stay as they were.
            if (uwsSvc == 530 || uwsSvc == 550) {
                try {
                    if (response.errorCode == 0) {
                        // A reply without a values key is handled like an empty array.
                        JSONArray salesArrays = response.resBody.has("values") ? response.resBody.getJSONArray("values") : null;

                        if (salesArrays != null && salesArrays.length() > 0) {
                            AppLogger.log("Sales List : " + salesArrays);
                            // Cleared first because makeListFromJsonArray appends to this list.
                            // Without the clear, a refresh would repeat every row.
                            salesModelList.clear();
                            recentActivityAdapter.updateData(makeListFromJsonArray(salesArrays));
                            // Has to follow makeListFromJsonArray, which computes the totals
                            // printed here.
                            setCalculation();
                            cancelShimmer(true);
                        } else {
                            // An empty result clears the list and totals and shows the error
                            // layout.
                            cancelShimmer(false);
                            snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                        }

                    } else if (response.errorCode == 2500) {
                        cancelShimmer(false);
                        snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));

                    } else {
                        cancelShimmer(false);
                        snackBar(rlMainLayout, getString(R.string.error_message_something_went_wrong));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    cancelShimmer(false);
                    snackBar(rlMainLayout, ex.getMessage());
                }
            }
        }

        @Override
        public void onError(int uwsSvc, String message) {
            AppLogger.log(message);
            cancelShimmer(false);
            snackBar(rlMainLayout, message);
        }
    };

    /**
     * Ends the loading state by stopping the swipe spinner, leaving placeholder mode and
     * unfreezing the layout. On failure it also empties the list, zeroes the totals, hands the
     * empty list to the adapter, and replaces the list and summary with the error layout.
     */
    private void cancelShimmer(boolean isSuccess) {
        mSwipeRefreshLayout.setRefreshing(false);
        recentActivityAdapter.isShimmer = false;
        rvSalesList.setLayoutFrozen(false);
        if (isSuccess) {
            rvSalesList.setVisibility(View.VISIBLE);
            liSummaryView.setVisibility(View.VISIBLE);
            liErrorLayout.setVisibility(View.GONE);
        } else {
            salesModelList.clear();
            clearCalculation();
            recentActivityAdapter.updateData(salesModelList);
            rvSalesList.setVisibility(View.GONE);
            liSummaryView.setVisibility(View.GONE);
            liErrorLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Writes the seven totals as the currency code followed by the formatted amount. For example,
     * with currencyCode USD and a format that gives 12.50, the text reads USD12.50.
     */
    private void setCalculation() {
        txtSubTotal.setText(currencyCode + decimalFormat.format(totalSubTotal));
        txtTaxTotal.setText(currencyCode + decimalFormat.format(totalTax));
        txtNetTotal.setText(currencyCode + decimalFormat.format(totalNetTotal));
        txtDiscountTotal.setText(currencyCode + decimalFormat.format(totalDiscount));

        txtCashTotal.setText(currencyCode + decimalFormat.format(totalCash));
        txtCardTotal.setText(currencyCode + decimalFormat.format(totalCard));
        txtCreditTotal.setText(currencyCode + decimalFormat.format(totalCredit));
    }

    /**
     * Zeroes only the fields. The total text views keep their old text until setCalculation runs
     * again.
     */
    private void clearCalculation() {
        totalSubTotal = 0;
        totalTax = 0;
        totalDiscount = 0;
        totalNetTotal = 0;
        totalCredit = 0;
        totalCard = 0;
        totalCash = 0;
    }


    /**
     * Receives row events from the adapter: what 1 opens the record and what 2 toggles its
     * bookmark. Messages whose obj is not a MasterModel are ignored. The no-argument Handler binds
     * to the looper of the thread constructing the activity.
     */
    private final Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AppLogger.log("CLICKED >>>> " + msg.what);
            if (msg.obj instanceof MasterModel) {
                MasterModel masterModel = (MasterModel) msg.obj;
                if (msg.what == 1) {
                    Intent intent = new Intent(SalesReportActivity.this, MasterDetailsActivity.class);
                    intent.putExtra("master_info", masterModel);
                    // Maps the record's table code to the page code the details screen expects.
                    // Any other code starts the screen without a page_code extra.
                    if (masterModel.tableCode.equals("PR006")) {
                        intent.putExtra("page_code", "PURSE");
                    } else if (masterModel.tableCode.equals("PR006R")) {
                        intent.putExtra("page_code", "PURSE_RETURN");
                    } else if (masterModel.tableCode.equals("SL007")) {
                        intent.putExtra("page_code", "SALES");
                    } else if (masterModel.tableCode.equals("SL007R")) {
                        intent.putExtra("page_code", "SALES_RETURN");
                    }
                    // Request code 1. onActivityResult refetches on RESULT_OK without checking the
                    // request code.
                    startActivityForResult(intent, 1);
                } else if (msg.what == 2) {
                    // Only records whose isSynced equals 1 can be bookmarked. Any other value
                    // shows a warning and changes nothing.
                    if (masterModel.isSynced == 1) {
                        // A positive result means a bookmark row already exists, so this branch
                        // deletes it and the else branch inserts one.
                        long bItem = DatabaseHandler.getInstance(SalesReportActivity.this).checkingBookmarkAlreadyExistOrNot(masterModel.activityId);
                        if (bItem > 0) {
                            DatabaseHandler.getInstance(SalesReportActivity.this).deleteDataInBookmarkTableBy(masterModel.activityId);
                            // Finds the entry in salesModelList with indexOf and sets its flag, so
                            // the row icon changes on the redraw below.
                            int position = salesModelList.indexOf(masterModel);
                            salesModelList.get(position).isBookmark = false;
                        } else {
                            DatabaseHandler.getInstance(SalesReportActivity.this).insertDataToBookmarksTable(SalesReportActivity.this, masterModel);
                            int position = salesModelList.indexOf(masterModel);
                            salesModelList.get(position).isBookmark = true;
                        }
                        recentActivityAdapter.notifyDataSetChanged();
                    } else {
                        snackBar(rlMainLayout, getString(R.string.warning_message_bookmark_failed));
                    }
                }
            }
        }
    };


    /**
     * Both menu items lead here. The sheet reports the chosen format as a string, and PDF and
     * EXCEL each build a file from salesModelList and pass it to the share helper.
     */
    public void openShareBottomSheet() {
        BottomSheetShare bottomSheetShare = new BottomSheetShare(SalesReportActivity.this, true, true, false);
        bottomSheetShare.setOnApplyClickListener(new BottomSheetShare.onApplyClickListener() {
            @Override
            public void onApplyClickListener(String shareType) {
                try {
                    switch (shareType) {
                        case "PDF":
                            createPdf();
                            break;
                        case "EXCEL": {
                            // The Excel export takes the dates as displayed, so they appear in the
                            // file name in dd-MM-yyyy form.
                            String startDate = etStartDate.getText().toString();
                            String endDate = etEndDate.getText().toString();
                            String sheetName = "Sales Report";
                            createExcel(sheetName, startDate, endDate);
                            break;
                        }
                        case "IMAGE":
                            break;
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        bottomSheetShare.show(getSupportFragmentManager(), null);
    }


    /**
     * Resets the totals, then parses each element, adds its amounts to the totals, appends it to
     * salesModelList and returns that same list. An element that fails to parse is skipped with a
     * stack trace, while the totals already added from earlier elements remain. The caller clears
     * salesModelList first.
     */
    private List<MasterModel> makeListFromJsonArray(JSONArray salesArrays) {
        clearCalculation();
        if (salesArrays != null && salesArrays.length() > 0) {
            for (int i = 0; i < salesArrays.length(); i++) {
                try {
                    JSONObject salesJson = salesArrays.getJSONObject(i);
                    MasterModel salesModel = makeMasterModelFromJsonObj(salesJson);
                    totalSubTotal += salesModel.subTotal;
                    totalTax += salesModel.taxTotal;
                    totalDiscount += salesModel.discountAmt;
                    totalNetTotal += salesModel.netTotal;
                    // Payment method ids: 1 = cash, 3 = card, 2 = credit
                    if (String.valueOf(salesModel.payMethodId).equals("1")) {
                        totalCash += salesModel.netTotal;
                    } else if (String.valueOf(salesModel.payMethodId).equals("3")) {
                        totalCard += salesModel.netTotal;
                    } else if (String.valueOf(salesModel.payMethodId).equals("2")) {
                        totalCash += salesModel.paymentAmt;
                        totalCredit += (salesModel.netTotal - salesModel.paymentAmt);
                    }
                    // Appended after its amounts are counted, so a record that throws while
                    // parsing contributes to neither.
                    salesModelList.add(salesModel);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        return salesModelList;
    }


    /**
     * Each edit reruns the adapter filter with the full text and sets the right-hand icon: a clear
     * icon while text exists, and a filter icon when the field is empty.
     */
    TextWatcher textWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // onTextChanged and afterTextChanged pick the same icon for a single edit, so the
            // result does not depend on which one runs last.
            if (!TextUtils.isEmpty(etSearch.getText())) {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            } else {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
            }
        }

        public void afterTextChanged(Editable s) {
            // Filters with the complete current text, not the changed part. An empty text passes
            // an empty query.
            recentActivityAdapter.getFilter().filter(s);
            if (!TextUtils.isEmpty(etSearch.getText())) {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            } else {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
            }
        }
    };

    /**
     * Treats a finger lift over the right-hand drawable as a clear button. For example, in a 600
     * px wide field with a 48 px icon, a lift at x 552 or more empties the text, and the watcher
     * then resets the filter. Returning true consumes that event, while other touches go on to
     * normal editing.
     */
    private final View.OnTouchListener _touch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Index 2 of getCompoundDrawables is the right-hand drawable. The x position is
            // measured from the field's left edge.
            if (event.getAction() == MotionEvent.ACTION_UP && event.getX() >= (etSearch.getWidth() -
                    etSearch.getCompoundDrawables()[2].getBounds().width())) {
                etSearch.setText("");
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
                return true;
            }
            return false;
        }

    };


    /**
     * Both items open the same share sheet. Returning true marks every click as handled, including
     * unmatched ids.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.it_download:
                openShareBottomSheet();
                break;
            case R.id.it_share:
                openShareBottomSheet();
                break;
        }
        return true;
    }

    /**
     * Builds a four-table PDF from salesModelList: a branch header, a heading row, one row per
     * record and a totals row. It then closes the document and passes the file to
     * AppUtils.sharePDFFile. Branch details come from shared preferences, and amounts use
     * decimalFormat without the currency code. It throws FileNotFoundException when the file
     * cannot be opened for writing.
     */
    private void createPdf() throws FileNotFoundException {
        String startDate = etStartDate.getText().toString();
        String endDate = etEndDate.getText().toString();
        String reportName = pageCode.equals("SALES") ? getString(R.string.sales_report_text) : getString(R.string.sales_return_report_text);

        Calendar now = Calendar.getInstance();
        // Uses a 12-hour clock with an am/pm marker. The formatted text becomes part of the file
        // name, so exports made in different minutes get different names.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");
        String currentDateTime = sdf.format(now.getTime());

        // Get the directory path for the application's external files directory
        String directoryPath = getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + getString(R.string.folder_name) + "/Documents";
        // Create the directory if it doesn't exist
        File directory = new File(directoryPath);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File file = new File(directoryPath, "tax_report_" + currentDateTime + ".pdf");


        // Define some colors
        com.itextpdf.kernel.colors.Color greenColor = new DeviceRgb(51, 204, 51); // R, G, B
        com.itextpdf.kernel.colors.Color grayColor = new DeviceRgb(229, 229, 229); // R, G, B
        // myColor tints the branch name and the thick rule above the headings. lightGrayColor
        // draws the thin rule under each row and the rule above the totals.
        com.itextpdf.kernel.colors.Color myColor = new DeviceRgb(161, 121, 76); // R, G, B
        com.itextpdf.kernel.colors.Color lightGrayColor = new DeviceRgb(234, 234, 234); // R, G, B

        // Create a PdfWriter instance
        PdfWriter writer = new PdfWriter(file);
        // Create a PdfDocument instance
        PdfDocument pdfDoc = new PdfDocument(writer);
        // Create a Document instance
        Document document = new Document(pdfDoc);

        // Fourteen equal columns let the header split in halves: one full-width row for the branch
        // name, then two rows of 7 plus 7 cells. The left cells hold address and contact, and the
        // right cells hold the report name and date range.
        Table table = new Table(new float[]{40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40}); // Set column widths
        table.setTextAlignment(TextAlignment.LEFT);
        table.setVerticalAlignment(VerticalAlignment.MIDDLE);
        table.setMarginTop(0);

        table.addCell(new Cell(1, 14).add(new Paragraph(getValuesFromSharedPref("branch_name")).setBold().setFontSize(15).setFontColor(myColor)).setTextAlignment(TextAlignment.LEFT).setBorder(Border.NO_BORDER));
        table.addCell(new Cell(1, 7).add(new Paragraph(getValuesFromSharedPref("branch_address") + ", " + getValuesFromSharedPref("state_name") + ", " + getValuesFromSharedPref("country_name")).setFontSize(11).setPaddingTop(0f).setPaddingBottom(0f)).setTextAlignment(TextAlignment.LEFT).setBorder(Border.NO_BORDER));
        table.addCell(new Cell(1, 7).add(new Paragraph(reportName).setFontSize(11).setPaddingTop(0f).setPaddingBottom(0f)).setTextAlignment(TextAlignment.RIGHT).setBorder(Border.NO_BORDER));
        table.addCell(new Cell(1, 7).add(new Paragraph(getString(R.string.mob_text) + getValuesFromSharedPref("branch_contact_no") + " " + getString(R.string.vat_no_col_text) + getValuesFromSharedPref("branch_gst_in")).setFontSize(11).setPaddingTop(0f).setPaddingBottom(0f)).setTextAlignment(TextAlignment.LEFT).setBorder(Border.NO_BORDER));
        table.addCell(new Cell(1, 7).add(new Paragraph(startDate + " - To - " + endDate).setFontSize(11).setPaddingTop(0f).setPaddingBottom(0f)).setTextAlignment(TextAlignment.RIGHT).setBorder(Border.NO_BORDER));

        // The heading, record and totals tables share these seven widths, so their columns line up
        // vertically.
        Table table2 = new Table(new float[]{40, 60, 90, 110, 90, 80, 90}); // Set column widths
        SolidBorder solidBorder = new SolidBorder(myColor, 4); // color, border width
        SolidBorder solidBorder2 = new SolidBorder(lightGrayColor, 4); // color, border width
        // A 4-point colored rule above the headings and a 4-point light gray rule below them.
        table2.setMarginTop(5).setBorderTop(solidBorder).setBorderBottom(solidBorder2);
        table2.addCell(new Cell().add(new Paragraph(getString(R.string.sl_no_cap_text)).setFontSize(8).setBold().setPaddingTop(3).setPaddingBottom(3)).setBorder(Border.NO_BORDER));
        table2.addCell(new Cell().add(new Paragraph(getString(R.string.invoice_no_cap_text)).setFontSize(8).setBold().setPaddingTop(3).setPaddingBottom(3)).setTextAlignment(TextAlignment.LEFT).setBorder(Border.NO_BORDER));
        table2.addCell(new Cell().add(new Paragraph(getString(R.string.date_cap_text)).setFontSize(8).setBold().setPaddingTop(3).setPaddingBottom(3)).setBorder(Border.NO_BORDER));
        table2.addCell(new Cell().add(new Paragraph(getString(R.string.party_text).toUpperCase()).setFontSize(8).setBold().setPaddingTop(3).setPaddingBottom(3)).setTextAlignment(TextAlignment.LEFT).setBorder(Border.NO_BORDER));
        table2.addCell(new Cell().add(new Paragraph(getString(R.string.sub_total_cap_text)).setFontSize(8).setBold().setPaddingTop(3).setPaddingBottom(3)).setTextAlignment(TextAlignment.CENTER).setBorder(Border.NO_BORDER));
        table2.addCell(new Cell().add(new Paragraph(getString(R.string.tax_cap_text)).setFontSize(8).setBold().setPaddingTop(3).setPaddingBottom(3)).setTextAlignment(TextAlignment.CENTER).setBorder(Border.NO_BORDER));
        table2.addCell(new Cell().add(new Paragraph(getString(R.string.total_cap_text)).setFontSize(8).setBold().setPaddingTop(3).setPaddingBottom(3)).setTextAlignment(TextAlignment.CENTER).setBorder(Border.NO_BORDER));


        Table table3 = new Table(new float[]{40, 60, 90, 110, 90, 80, 90}); // Set column widths
        SolidBorder sb = new SolidBorder(lightGrayColor, 1); // color, border width
        // The figures for the totals row are summed here from salesModelList rather than taken
        // from the total fields.
        double taxTotal = 0;
        double subTotal = 0;
        double totalAmount = 0;
        int count = 0;
        for (int i = 0; i < salesModelList.size(); ++i) {
            MasterModel model = salesModelList.get(i);
            String taxNo = "";
            if (model.partyTaxNo != null && model.partyTaxNo != "") {
                taxNo = model.partyTaxNo;
            }

            subTotal += model.subTotal;
            taxTotal += model.taxTotal;
            totalAmount += model.netTotal;
            // count is the 1-based serial number shown in the first column.
            count = i + 1;

            table3.addCell(new Cell().add(new Paragraph(String.valueOf(count)).setFontSize(8).setPaddingTop(3).setPaddingBottom(3)).setBorder(Border.NO_BORDER).setBorderBottom(sb));
            // Falls back to masterId when invoiceNo is an empty string. The + "" binds only to the
            // invoiceNo branch.
            table3.addCell(new Cell().add(new Paragraph(model.invoiceNo.equals("") ? model.masterId : model.invoiceNo + "").setFontSize(8).setPaddingTop(3).setPaddingBottom(3)).setTextAlignment(TextAlignment.LEFT).setBorder(Border.NO_BORDER).setBorderBottom(sb));
            // Expects makedDateTime in yyyy-MM-dd hh:mm:ss and prints only the dd-MM-yyyy date
            // part.
            table3.addCell(new Cell().add(new Paragraph(AppDateUtils.getInstance().convertDateToOtherFormat(model.makedDateTime, "yyyy-MM-dd hh:mm:ss", "dd-MM-yyyy")).setFontSize(8).setPaddingTop(3).setPaddingBottom(3)).setBorder(Border.NO_BORDER).setBorderBottom(sb));
            table3.addCell(new Cell().add(new Paragraph(model.partyName).setFontSize(8).setPaddingTop(3).setPaddingBottom(3)).setTextAlignment(TextAlignment.LEFT).setBorder(Border.NO_BORDER).setBorderBottom(sb));
            table3.addCell(new Cell().add(new Paragraph(decimalFormat.format(model.subTotal) + "").setFontSize(8).setPaddingTop(3).setPaddingBottom(3)).setTextAlignment(TextAlignment.CENTER).setBorder(Border.NO_BORDER).setBorderBottom(sb));
            table3.addCell(new Cell().add(new Paragraph(decimalFormat.format(model.taxTotal) + "").setFontSize(8).setPaddingTop(3).setPaddingBottom(3)).setTextAlignment(TextAlignment.CENTER).setBorder(Border.NO_BORDER).setBorderBottom(sb));
            table3.addCell(new Cell().add(new Paragraph(decimalFormat.format(model.netTotal) + "").setFontSize(8).setPaddingTop(3).setPaddingBottom(3)).setTextAlignment(TextAlignment.CENTER).setBorder(Border.NO_BORDER).setBorderBottom(sb));
        }


        Table table4 = new Table(new float[]{40, 60, 90, 110, 90, 80, 90}); // Set column widths
        table4.setMarginTop(5).setBorderTop(solidBorder2);

        // Four empty cells pad under the serial, invoice, date and party columns, so the three
        // totals sit under their own headings.
        table4.addCell(new Cell().add(new Paragraph().setFontSize(8).setBold().setPaddingTop(3).setPaddingBottom(3)).setBorder(Border.NO_BORDER));
        table4.addCell(new Cell().add(new Paragraph().setFontSize(8).setBold().setPaddingTop(3).setPaddingBottom(3)).setBorder(Border.NO_BORDER));
        table4.addCell(new Cell().add(new Paragraph().setFontSize(8).setBold().setPaddingTop(3).setPaddingBottom(3)).setBorder(Border.NO_BORDER));
        table4.addCell(new Cell().add(new Paragraph().setFontSize(8).setBold().setPaddingTop(3).setPaddingBottom(3)).setBorder(Border.NO_BORDER));
        table4.addCell(new Cell().add(new Paragraph(decimalFormat.format(subTotal) + "").setFontSize(8).setBold().setPaddingTop(3).setPaddingBottom(3)).setTextAlignment(TextAlignment.CENTER).setBorder(Border.NO_BORDER));
        table4.addCell(new Cell().add(new Paragraph(decimalFormat.format(taxTotal) + "").setFontSize(8).setBold().setPaddingTop(3).setPaddingBottom(3)).setTextAlignment(TextAlignment.CENTER).setBorder(Border.NO_BORDER));
        table4.addCell(new Cell().add(new Paragraph(decimalFormat.format(totalAmount) + "").setFontSize(8).setBold().setPaddingTop(3).setPaddingBottom(3)).setTextAlignment(TextAlignment.CENTER).setBorder(Border.NO_BORDER));


        // Tables are added top to bottom in this order, and iText lays them out one after another
        // down the page.
        document.add(table);
        document.add(table2);
        document.add(table3);
        document.add(table4);

        // Closing flushes and closes the writer. The file is complete only after this, so sharing
        // has to come after it.
        document.close();
        AppUtils.sharePDFFile(SalesReportActivity.this, file);


    }


    /**
     * Writes an XLS workbook with a header row and one row per record from salesModelList. It
     * saves the workbook under the app's external Downloads folder and passes it to the same share
     * helper as the PDF. Unlike the PDF, amounts go in as numeric cells without decimalFormat, and
     * the date comes from makedDate as stored. Errors on a row skip that row, and errors while
     * saving only print a stack trace.
     */
    public void createExcel(String sheetName, String startDate, String endDate) {
        // Create a new HSSFWorkbook instance
        HSSFWorkbook workbook = new HSSFWorkbook();
        HSSFSheet sheet = workbook.createSheet(sheetName);

        // Create a row and put some cells in it. Rows are 0 based.
        HSSFRow headerRow = sheet.createRow(0);

        // Create cells for column headers
        headerRow.createCell(0).setCellValue("Invoice No".toUpperCase(Locale.ROOT));
        // Locale.ROOT keeps the upper-casing the same whatever language the device uses.
        headerRow.createCell(1).setCellValue("Date".toUpperCase(Locale.ROOT));
        headerRow.createCell(2).setCellValue("Party".toUpperCase(Locale.ROOT));
        headerRow.createCell(3).setCellValue("Payment Method".toUpperCase(Locale.ROOT));
        headerRow.createCell(4).setCellValue("Sub Total".toUpperCase(Locale.ROOT));
        headerRow.createCell(5).setCellValue("Tax Total".toUpperCase(Locale.ROOT));
        headerRow.createCell(6).setCellValue("Net Total".toUpperCase(Locale.ROOT));


        // An empty list leaves a sheet that holds only the header row.
        if (salesModelList != null && salesModelList.size() > 0) {
            for (int i = 0; i < salesModelList.size(); i++) {
                try {
                    MasterModel model = salesModelList.get(i);
                    // Row 0 holds the headers, so record i goes to row i + 1.
                    HSSFRow rows = sheet.createRow(i + 1);
                    rows.createCell(0).setCellValue(model.invoiceNo.equals("") ? model.masterId + "" : model.invoiceNo);
                    rows.createCell(1).setCellValue(model.makedDate);
                    rows.createCell(2).setCellValue(model.partyName);
                    rows.createCell(3).setCellValue(model.payMethodName);
                    // The double overload stores a number, so spreadsheet programs can sum these
                    // columns.
                    rows.createCell(4).setCellValue(model.subTotal);
                    rows.createCell(5).setCellValue(model.taxTotal);
                    rows.createCell(6).setCellValue(model.netTotal);

                    // Formatting the columns
                    sheet.setColumnWidth(0, 4000);
                    // POI widths are in 1/256 of a character, so 4000 is about 15 characters and
                    // the party column's 6000 is about 23.
                    sheet.setColumnWidth(1, 4000);
                    sheet.setColumnWidth(2, 6000);
                    sheet.setColumnWidth(3, 4000);
                    sheet.setColumnWidth(4, 4000);
                    sheet.setColumnWidth(5, 4000);
                    sheet.setColumnWidth(6, 4000);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            // Get the directory path for the application's external files directory
            String directoryPath = getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + getString(R.string.folder_name) + "/Documents";
            // Create the directory if it doesn't exist
            File directory = new File(directoryPath);
            if (!directory.exists()) {
                directory.mkdirs();
            }

            // Save the workbook to a file
            File file = new File(directoryPath, sheetName + " " + startDate + " To " + endDate + ".xls");
            // The name joins the sheet name and both displayed dates, as in Sales Report
            // DD-MM-YYYY To DD-MM-YYYY.xls. Exporting the same range again overwrites the earlier
            // file.
            FileOutputStream fileOut = new FileOutputStream(file);
            workbook.write(fileOut);
            // The stream is flushed and closed before sharing, so the file on disk is complete.
            fileOut.flush();
            fileOut.close();

            AppUtils.sharePDFFile(SalesReportActivity.this, file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Receives the date picker's result. The picked date arrives in tag as yyyy-MM-dd with the
     * marker datePicker in obj, and id names the field that opened the picker. Choosing a date
     * only rewrites that field. The report is fetched again only on fl_search, a swipe, or a
     * returning RESULT_OK.
     */
    private final DataPorter _dataPorter = new DataPorter() {
        @Override
        public void successData(String tag, int id, Object obj) {
            // Compares without regard to case, so any casing of datePicker is accepted. Both
            // branches turn the date back into the dd-MM-yyyy display form.
            if ("datePicker".equalsIgnoreCase(obj.toString())) {
                if (id == R.id.et_start_date)
                    etStartDate.setText(AppDateUtils.getInstance().convertDateToOtherFormat(tag, "yyyy-MM-dd", "dd-MM-yyyy"));
                else if (id == R.id.et_end_date)
                    etEndDate.setText(AppDateUtils.getInstance().convertDateToOtherFormat(tag, "yyyy-MM-dd", "dd-MM-yyyy"));
            }
        }

        @Override
        public void onError(String message, String error) {

        }

        @Override
        public void onError(int id, String error) {

        }

        @Override
        public void successData(int id, KeyValueModel obj) {

        }

        @Override
        public void successData(String message, KeyValueModel response) {

        }

        @Override
        public void onSuccess(int id, String message, String response) {

        }
    };

    /**
     * Refetches whenever a screen started for a result returns RESULT_OK, for example after the
     * details screen reports a change.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            fetchData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Falls back to en when no language is stored. It is applied on every resume, so a change
        // made on another screen takes effect when the user returns.
        localLang = prefGetString("LOCAL_LANGUAGE") != null ? prefGetString("LOCAL_LANGUAGE") : "en";
        changeLocalLanguage(localLang);
    }
}
