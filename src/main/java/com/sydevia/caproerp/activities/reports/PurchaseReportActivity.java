/*
 * Shows a purchase report, or a purchase return report, for a date range chosen on screen. It can
 * filter the report, bookmark its rows, and export it as a PDF or Excel file. fetchData sends the
 * date range to GeneralService, and _callBack receives the reply. makeListFromJsonArray then turns
 * the JSON rows into MasterModel entries in purchaseModelList and adds their amounts into the
 * total fields. setCalculation must run after that step, because it only formats whatever the
 * totals hold. The adapter, the bookmark handler and both export methods all read the same
 * purchaseModelList, so each successful response replaces what every one of them works on.
 */
package com.sydevia.caproerp.activities.reports;

import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import java.io.OutputStream;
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
 * Receives the toolbar popup's item clicks through onMenuItemClick. The adapter reports row
 * actions back through _handler.
 */
public class PurchaseReportActivity extends SuperActivity implements PopupMenu.OnMenuItemClickListener
{
    private RecyclerView rvPurchaseList;
    private EditText etSearch;

    /**
     * Cleared only on a successful non-empty response and refilled by makeListFromJsonArray. The
     * PDF and Excel exports read it, and bookmark toggling indexes into it.
     */
    private List<MasterModel> purchaseModelList = new ArrayList<>();
    private RecentActivityAdapter recentActivityAdapter;

    private View liSummaryView;
    private TextView txtAppName;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View rlMainLayout, liErrorLayout;
    private View liCash, liCard, liCredit;

    private EditText etStartDate, etEndDate;

    private View liSearch, liFilter, flSearch;
    private ImageView ivSearch, ivToolbar;

    private TextView txtNetTotal, txtSubTotal, txtTaxTotal, txtDiscountTotal, txtCashTotal, txtCardTotal, txtCreditTotal;

    /**
     * False means the date filter is showing and true means the search box is showing. The toggle
     * in _click flips it before applying it.
     */
    private boolean showSearchBox = false;

    /**
     * Taken from the starting intent. "PURSE" selects the purchase report, and any other value
     * selects the purchase return report in the title, the service call and the PDF heading.
     */
    private String pageCode = "";
    private String currencyCode = "";

    /**
     * Running sums across all parsed rows. clearCalculation resets them at the start of each
     * parse, so they never carry over from an earlier response.
     */
    private double totalSubTotal = 0, totalTax = 0, totalDiscount = 0, totalNetTotal = 0;
    /**
     * Split of net totals by payment method. makeListFromJsonArray fills them, and credit rows can
     * feed both cash and credit.
     */
    private double totalCash = 0, totalCard = 0, totalCredit = 0;

    /**
     * Built from the decimal_format preference in initView. Every amount on screen and in the PDF
     * goes through it, so it must be set before the first response arrives.
     */
    private DecimalFormat decimalFormat = null;
    private String defDecimalFormat = "";

    /**
     * Refreshed from preferences on each resume.
     */
    private String localLang = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_report);
        // The intent must carry page_code. Without it this field is null, and the equals checks in
        // initView and fetchData throw.
        pageCode = getIntent().getStringExtra("page_code");
        initView();
    }

    private void initView()
    {
        rvPurchaseList = findViewById(R.id.rv_purchase_list);
        etSearch = findViewById(R.id.et_search);

        // The adapter starts with no data and sends row taps and bookmark taps to _handler as
        // messages.
        recentActivityAdapter = new RecentActivityAdapter(this, null, _handler);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        rvPurchaseList.setLayoutManager(llm);
        rvPurchaseList.setAdapter(recentActivityAdapter);

        liSummaryView = findViewById(R.id.li_summary_view);
        txtAppName = findViewById(R.id.txt_app_name);
        mSwipeRefreshLayout = findViewById(R.id.swipe_to_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        rlMainLayout = findViewById(R.id.rl_main_layout);
        liErrorLayout = findViewById(R.id.li_error_layout);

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

        // Only the exact code "PURSE" gets the purchase title, and every other code falls through
        // to the return report title.
        if (pageCode.equals("PURSE"))
        {
            txtAppName.setText(getString(R.string.purchase_report_text));
        }
        else
        {
            txtAppName.setText(getString(R.string.purchase_return_report_text));
        }
        // The pattern must be read before changeDecimalFormat, since the formatter is built from
        // it.
        defDecimalFormat = getValuesFromSharedPref("decimal_format");
        decimalFormat = changeDecimalFormat(defDecimalFormat);

        // Both dates start as today, so the first load covers a single day. The dd-MM-yyyy text is
        // what fetchData later converts for the API.
        etStartDate.setText(AppDateUtils.getInstance().getCurrentDateAndTime("dd-MM-yyyy"));
        etEndDate.setText(AppDateUtils.getInstance().getCurrentDateAndTime("dd-MM-yyyy"));
        ivSearch.setBackground(getResources().getDrawable(R.drawable.ic_search));
        currencyCode = getValuesFromSharedPref("currency_code");

        // Pulling to refresh reloads the range currently typed in the two date fields.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                fetchData();
            }
        });

        // The first load runs only after the date fields are filled, because fetchData reads them.
        fetchData();

        // The card total row is not given a listener, so only cash, credit and the net total act
        // as quick filters.
        etStartDate.setOnClickListener(_click);
        etEndDate.setOnClickListener(_click);
        flSearch.setOnClickListener(_click);
        ivSearch.setOnClickListener(_click);
        ivToolbar.setOnClickListener(_click);
        liCash.setOnClickListener(_click);
        liCredit.setOnClickListener(_click);
        txtNetTotal.setOnClickListener(_click);
        etSearch.addTextChangedListener(textWatcher);
        etSearch.setOnTouchListener(_touch);
    }

    /**
     * One listener serves every clickable view and branches on the view id.
     */
    @SuppressLint("NonConstantResourceId")
    private final View.OnClickListener _click = new View.OnClickListener()
    {
        @SuppressLint("LongLogTag")
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                // The picker result comes back through _dataPorter with this id, which tells it
                // which field to fill. Picking a date does not reload the report; that waits for
                // the search button.
                case R.id.et_start_date:
                    AppDateUtils.getInstance().showDatePickerBy(PurchaseReportActivity.this, null, null, R.id.et_start_date, _dataPorter);
                    break;
                case R.id.et_end_date:
                    AppDateUtils.getInstance().showDatePickerBy(PurchaseReportActivity.this, null, null, R.id.et_end_date, _dataPorter);
                    break;
                // The search button reloads using whatever dates the two fields hold now.
                case R.id.fl_search:
                    fetchData();
                    break;
                case R.id.iv_search:
                    // The flag is flipped first, so the first tap (flag false to true) hides the
                    // date filter, which the screen opens with, and shows the search box.
                    showSearchBox = !showSearchBox;
                    if (showSearchBox)
                    {
                        //FALSE CONDITION
                        AppLogger.log("TRUE");
                        liFilter.setVisibility(View.GONE);
                        liSearch.setVisibility(View.VISIBLE);
                        ivSearch.setBackground(getResources().getDrawable(R.drawable.ic_calendar));
                    }
                    else
                    {
                        //TRUE CONDITION
                        AppLogger.log("FALSE");
                        liFilter.setVisibility(View.VISIBLE);
                        liSearch.setVisibility(View.GONE);
                        ivSearch.setBackground(getResources().getDrawable(R.drawable.ic_search));
                    }
                    break;
                case R.id.iv_toolbar:
                    // Download and share items from this menu both arrive in onMenuItemClick.
                    PopupMenu popupMenu = new PopupMenu(PurchaseReportActivity.this, v, Gravity.RIGHT, R.attr.actionOverflowMenuStyle, 0);
                    popupMenu.setOnMenuItemClickListener(PurchaseReportActivity.this);
                    popupMenu.inflate(R.menu.report_toolbar);
                    popupMenu.show();
                    break;
                // These pass fixed text to the adapter's filter. The net total passes an empty
                // constraint instead.
                case R.id.li_cash:
                    recentActivityAdapter.getFilter().filter("Cash");
                    break;
                case R.id.li_credit:
                    recentActivityAdapter.getFilter().filter("Credit");
                    break;
                case R.id.txt_net_total:
                    recentActivityAdapter.getFilter().filter("");
                    break;
            }
        }
    };

    /**
     * Starts a report request. The reply arrives asynchronously in _callBack, which owns all the
     * screen updates, so this method changes nothing visible except freezing the list.
     */
    public void fetchData()
    {
        // While placeholder rows are showing, the list is frozen so it cannot scroll.
        // cancelShimmer unfreezes it on every reply path.
        if (recentActivityAdapter.isShimmer)
        {
            rvPurchaseList.setLayoutFrozen(true);
        }

        // The user_id preference must hold integer text, or parseInt throws before any request is
        // made.
        int userId = Integer.parseInt(getValuesFromSharedPref("user_id"));
        // Reloads this user's bookmark rows through a WHERE clause built from the numeric id.
        bookmarkModelList = DatabaseHandler.getInstance(this).getAllDataInBookmarkTableBy(" WHERE user_id=" + userId);

        String startDate = etStartDate.getText().toString();
        String endDate = etEndDate.getText().toString();

        // The fields show dd-MM-yyyy, while the service is sent yyyy-MM-dd.
        String startDateApi = AppDateUtils.getInstance().convertDateToOtherFormat(startDate, "dd-MM-yyyy", "yyyy-MM-dd");
        String endDateApi = AppDateUtils.getInstance().convertDateToOtherFormat(endDate, "dd-MM-yyyy", "yyyy-MM-dd");

        // The same page code that picked the title picks which report endpoint is called.
        if (pageCode.equals("PURSE"))
        {
            GeneralService.getInstance(_callBack).getPurchaseReport(this, startDateApi, endDateApi,
                    0L, 0L, "desc", false, false);
        }
        else
        {
            GeneralService.getInstance(_callBack).getPurchaseReturnReport(this, startDateApi, endDateApi,
                    0L, 0L, "desc", false);
        }
    }


    /**
     * Every reply path calls this, so the refresh spinner and the shimmer state are always reset
     * whatever the outcome.
     */
    private void cancelShimmer(boolean isSuccess)
    {
        mSwipeRefreshLayout.setRefreshing(false);
        recentActivityAdapter.isShimmer = false;
        rvPurchaseList.setLayoutFrozen(false);
        // On success only the visibility changes. The adapter has already received the new list in
        // _callBack.
        if (isSuccess)
        {
            rvPurchaseList.setVisibility(View.VISIBLE);
            liSummaryView.setVisibility(View.VISIBLE);
            liErrorLayout.setVisibility(View.GONE);
        }
        else
        {
            // On failure purchaseModelList has not been cleared, so the adapter gets back the rows
            // from the last successful load while the list itself is hidden.
            recentActivityAdapter.updateData(purchaseModelList);
            rvPurchaseList.setVisibility(View.GONE);
            liSummaryView.setVisibility(View.GONE);
            liErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles replies for both report requests. Replies with any other service id are ignored in
     * onSuccess.
     */
    private final CallBack _callBack = new CallBack()
    {
        @Override
        public void onSuccess(int serviceId, ReqRes reqRes)
        {
            // purchase report and purchase return report responses
            if ((serviceId == 529 || serviceId == 549))
            {
                try
                {
                    // Error code 0 with rows shows the report. Code 0 without rows, and code 2500,
                    // both count as no records. Any other code shows a generic error.
                    if (reqRes.errorCode == 0)
                    {
                        JSONArray jsonArray = null;
                        // A missing values key is treated the same as an empty array.
                        if (reqRes.resBody.has("values"))
                        {
                            jsonArray = reqRes.resBody.getJSONArray("values");
                        }
                        if (jsonArray != null && jsonArray.length() > 0)
                        {
                            AppLogger.log("Purchase List : " + jsonArray);
                            // The list is cleared here and not inside makeListFromJsonArray, which
                            // only appends to it.
                            purchaseModelList.clear();
                            // The parse must run before setCalculation, because it is what fills
                            // the totals that setCalculation formats.
                            recentActivityAdapter.updateData(makeListFromJsonArray(jsonArray));
                            setCalculation();
                            cancelShimmer(true);
                        }
                        else
                        {
                            cancelShimmer(false);
                            snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                        }
                    }
                    else if (reqRes.errorCode == 2500)
                    {
                        // The no-records case keeps the old totals but hides the summary, so stale
                        // totals are not shown.
                        cancelShimmer(false);
                        snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                    }
                    else
                    {
                        cancelShimmer(false);
                        snackBar(rlMainLayout, getString(R.string.error_message_something_went_wrong));
                    }
                } catch (Exception e)
                {
                    // A JSON parse failure ends up here, and the exception message itself is shown
                    // to the user.
                    e.printStackTrace();
                    cancelShimmer(false);
                    snackBar(rlMainLayout, e.getMessage());
                }
            }
        }

        @Override
        public void onError(int serviceId, String errorMessage)
        {
            // Transport failures get the same error layout as an empty report.
            AppLogger.log(errorMessage);
            cancelShimmer(false);
            snackBar(rlMainLayout, errorMessage);
        }
    };

    /**
     * Messages from the adapter: what 1 opens a row's details, what 2 toggles its bookmark. A
     * message is ignored unless obj is a MasterModel.
     */
    @SuppressLint("HandlerLeak")
    private final Handler _handler = new Handler()
    {
        @SuppressLint("LongLogTag")
        @Override
        public void handleMessage(@NonNull Message msg)
        {
            super.handleMessage(msg);

            AppLogger.log("CLICKED >>>> " + msg.what);

            if (msg.obj instanceof MasterModel)
            {
                MasterModel obj = (MasterModel) msg.obj;
                if (msg.what == 1)
                {
                    Intent in = new Intent(PurchaseReportActivity.this, MasterDetailsActivity.class);
                    in.putExtra("master_info", obj);
                    // Maps the row's table code to a page code for the details screen. A code
                    // outside these four leaves page_code unset.
                    if (obj.tableCode.equals("PR006"))
                    {
                        in.putExtra("page_code", "PURSE");
                    }
                    else if (obj.tableCode.equals("PR006R"))
                    {
                        in.putExtra("page_code", "PURSE_RETURN");
                    }
                    else if (obj.tableCode.equals("SL007"))
                    {
                        in.putExtra("page_code", "SALES");
                    }
                    else if (obj.tableCode.equals("SL007R"))
                    {
                        in.putExtra("page_code", "SALES_RETURN");
                    }
                    // When the details screen returns RESULT_OK, onActivityResult reloads the
                    // report.
                    startActivityForResult(in, 1);
                }

                else if (msg.what == 2)
                {
                    // Only rows already synced can be bookmarked. Other rows just get a warning.
                    if (obj.isSynced == 1)
                    {
                        // A positive id means a bookmark already exists for this activity id, so
                        // this tap removes it.
                        long bookMarkId = DatabaseHandler.getInstance(PurchaseReportActivity.this)
                                .checkingBookmarkAlreadyExistOrNot(obj.activityId);

                        if (bookMarkId > 0)
                        {
                            DatabaseHandler.getInstance(PurchaseReportActivity.this)
                                    .deleteDataInBookmarkTableBy(obj.activityId);
                            // obj must be an element of purchaseModelList, since its index is
                            // looked up to flip the flag on that stored entry.
                            purchaseModelList.get(purchaseModelList.indexOf(obj)).isBookmark = false;
                        }
                        else
                        {
                            DatabaseHandler.getInstance(PurchaseReportActivity.this)
                                    .insertDataToBookmarksTable(PurchaseReportActivity.this, obj);
                            purchaseModelList.get(purchaseModelList.indexOf(obj)).isBookmark = true;
                        }

                        // Redraws every row so the bookmark icon reflects the flipped flag.
                        recentActivityAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                         snackBar(rlMainLayout, getString(R.string.warning_message_bookmark_failed));
                    }
                }
            }
        }
    };

    /**
     * Turns each edit of the search box into an adapter filter call. It also swaps the box's right
     * icon between clear (text present) and filter (empty).
     */
    TextWatcher textWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {
            if (!TextUtils.isEmpty(etSearch.getText()))
            {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            }
            else
            {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
            }
        }

        @Override
        public void afterTextChanged(Editable editable)
        {
            // The filter runs on every change, including the empty text left after the clear icon
            // is tapped.
            recentActivityAdapter.getFilter().filter(editable);
            if (!TextUtils.isEmpty(etSearch.getText()))
            {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            }
            else
            {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
            }
        }
    };

    /**
     * Treats a finger lift over the right-hand drawable of the search box as a tap on the clear
     * icon.
     */
    private final View.OnTouchListener _touch = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent)
        {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP)
            {
                // Index 2 of getCompoundDrawables is the right drawable, so the hit zone is that
                // icon's width measured in from the right edge.
                if (motionEvent.getRawX() >= etSearch.getRight() - etSearch.getCompoundDrawables()[2].getBounds().width())
                {
                    // Clearing the text fires the TextWatcher, which filters the adapter with the
                    // empty text. Returning true consumes the touch so the field does not handle
                    // it as well.
                    etSearch.setText("");
                    etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Only the three-argument successData variant is used. It receives date picker results.
     */
    private final DataPorter _dataPorter = new DataPorter()
    {
        @Override
        public void onSuccess(int uiID, String key, String resStr)
        {

        }

        @Override
        public void onError(String optionKey, String message)
        {

        }

        @Override
        public void onError(int optionKey, String m)
        {

        }

        @Override
        public void successData(String optionKey, KeyValueModel selItem)
        {

        }

        @Override
        public void successData(int optionKey, KeyValueModel selItem)
        {

        }

        @Override
        public void successData(String optionKey, int val, Object obj)
        {
            // For date picks, obj is the tag "datePicker", val is the id of the field that opened
            // the picker, and optionKey is the chosen date in yyyy-MM-dd.
            if ("datePicker".equalsIgnoreCase(obj.toString()))
            {
                // The date is converted back to the dd-MM-yyyy format that fetchData expects to
                // read.
                if (val == R.id.et_start_date)
                {
                    etStartDate.setText(AppDateUtils.getInstance().convertDateToOtherFormat(optionKey, "yyyy-MM-dd", "dd-MM-yyyy"));
                }
                else if (val == R.id.et_end_date)
                {
                    etEndDate.setText(AppDateUtils.getInstance().convertDateToOtherFormat(optionKey, "yyyy-MM-dd", "dd-MM-yyyy"));
                }
            }
        }
    };

    /**
     * Formats the accumulated totals into the summary views. It holds valid numbers only after
     * makeListFromJsonArray has run.
     */
    private void setCalculation()
    {
        // The currency code is joined directly with no space. With code USD and a pattern of 0.00,
        // a subtotal of 1234.5 shows as USD1234.50.
        txtSubTotal.setText(currencyCode + decimalFormat.format(totalSubTotal));
        txtTaxTotal.setText(currencyCode + decimalFormat.format(totalTax));
        txtNetTotal.setText(currencyCode + decimalFormat.format(totalNetTotal));
        txtDiscountTotal.setText(currencyCode + decimalFormat.format(totalDiscount));
        txtCashTotal.setText(currencyCode + decimalFormat.format(totalCash));
        txtCardTotal.setText(currencyCode + decimalFormat.format(totalCard));
        txtCreditTotal.setText(currencyCode + decimalFormat.format(totalCredit));
    }

    /**
     * Resets every total so a new parse starts from zero.
     */
    private void clearCalculation()
    {
        totalSubTotal = 0;
        totalTax = 0;
        totalDiscount = 0;
        totalNetTotal = 0;
        totalCredit = 0;
        totalCash = 0;
        totalCard = 0;
    }

    /**
     * Download and share both open the same export sheet. Returning true marks every item as
     * handled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.it_download || id == R.id.it_share)
        {
            openShareBottomSheet();
        }

        return true;
    }

    /**
     * The chosen export format comes back as a string from the sheet's apply callback.
     */
    public void openShareBottomSheet()
    {
        BottomSheetShare bottomSheetShare = new BottomSheetShare(PurchaseReportActivity.this, true, true, false);
        bottomSheetShare.setOnApplyClickListener(new BottomSheetShare.onApplyClickListener()
        {
            @Override
            public void onApplyClickListener(String apply)
            {
                // PDF and EXCEL each build a file and hand it to the share helper. IMAGE does
                // nothing.
                switch (apply)
                {
                    case "PDF":
                        try
                        {
                            // A file that cannot be opened for writing is only logged, so no file
                            // is shared.
                            createPdf();
                        } catch (FileNotFoundException e)
                        {
                            e.printStackTrace();
                        }
                        break;
                    case "EXCEL":
                        // The Excel file name is built from the field text, for example "Purchase
                        // Report <start> To <end>.xls".
                        String startDate = etStartDate.getText().toString();
                        String endDate = etEndDate.getText().toString();
                        createExcel("Purchase Report", startDate, endDate);
                        break;
                    case "IMAGE":
                        break;
                }
            }
        });

        bottomSheetShare.show(getSupportFragmentManager(), null);
    }

    /**
     * Appends one model per JSON row to purchaseModelList and returns that same list. The caller
     * must clear the list first, or rows from the previous load stay in it.
     */
    private List<MasterModel> makeListFromJsonArray(JSONArray jsonArray)
    {
        // Totals reset here even though the list does not, so the sums cover exactly the rows
        // added in this pass.
        clearCalculation();

        if (jsonArray != null && jsonArray.length() > 0)
        {
            for (int i = 0; i < jsonArray.length(); i++)
            {
                try
                {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    MasterModel masterModel = makeMasterModelFromJsonObj(jsonObject);

                    // Subtotal, tax, discount and net are summed for every row, whatever its
                    // payment method.
                    totalSubTotal += masterModel.subTotal;
                    totalTax += masterModel.taxTotal;
                    totalDiscount += masterModel.discountAmt;
                    totalNetTotal += masterModel.netTotal;

                    // pay method ids: 1 = cash, 3 = card, 2 = credit
                    if (String.valueOf(masterModel.payMethodId).equals("1"))
                    {
                        totalCash += masterModel.netTotal;
                    }
                    else if (String.valueOf(masterModel.payMethodId).equals("3"))
                    {
                        totalCard += masterModel.netTotal;
                    }
                    else if (String.valueOf(masterModel.payMethodId).equals("2"))
                    {
                        // For a credit row, the paid part counts as cash and the rest as credit. A
                        // net total of 500 with 200 paid adds 200 to cash and 300 to credit.
                        totalCash += masterModel.paymentAmt;
                        totalCredit += (masterModel.netTotal - masterModel.paymentAmt);
                    }
                    // A row whose model fails to build is skipped, with nothing added to the list
                    // or the totals, and the loop goes on.
                    purchaseModelList.add(masterModel);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        return purchaseModelList;
    }

    /**
     * Builds a PDF from purchaseModelList as four tables stacked in order: header, column labels,
     * one row per record, then a totals row. Closing the document before sharing is what finishes
     * the file.
     */
    private void createPdf() throws FileNotFoundException
    {
        String startDate = etStartDate.getText().toString();
        String endDate = etEndDate.getText().toString();
        // The heading follows the same page code rule as the screen title.
        String reportType = "";

        if (pageCode.equals("PURSE"))
        {
            reportType = getString(R.string.purchase_report_text);
        }
        else
        {
            reportType = getString(R.string.purchase_return_report_text);
        }

        // This timestamp goes into the file name, so a second export in the same minute writes to
        // the same name again.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");
        String currentDateTime = sdf.format(cal.getTime());

        // The app-specific Downloads directory is used, with a fixed subfolder under it.
        String extStore = String.valueOf(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS));

        //Get the appDirectory path and if the path does not exist then first create it and then use it
        String path = extStore  + "/" + getString(R.string.folder_name) + "/Documents";
        File fileWithinMyDir = new File(path);

        // mkdirs creates any missing parent folders, so the FileOutputStream below can open the
        // file.
        if (!fileWithinMyDir.exists())
        {
            fileWithinMyDir.mkdirs();
        }
        // The name follows the pattern tax_report_ plus the dd-MM-yyyy hh:mm aa time, plus .pdf.
        File pdfFile = new File(path, "tax_report_" + currentDateTime + ".pdf");
        OutputStream out = new FileOutputStream(pdfFile);

        DeviceRgb redColor = new DeviceRgb(51, 204, 51);
        DeviceRgb grayColor = new DeviceRgb(229, 229, 229);
        DeviceRgb darkColor = new DeviceRgb(161, 121,  76);
        DeviceRgb lineColor = new DeviceRgb(234, 234, 234);

        PdfWriter writer = new PdfWriter(out);
        PdfDocument pdfDocument = new PdfDocument(writer);
        Document document = new Document(pdfDocument);

        // Fourteen equal columns. The branch name spans all 14, and each later header cell spans
        // 7, so two cells share each row: address with title, then contact line with date range.
        Table table = new Table(new float[]{40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40});
        table.setTextAlignment(TextAlignment.LEFT).setVerticalAlignment(VerticalAlignment.MIDDLE);
        table.setMarginTop(0);

        Cell headerOne = new Cell(1, 14)
                .add(new Paragraph(getValuesFromSharedPref("branch_name")).setBold().setFontSize(15).setFontColor(darkColor))
                .setTextAlignment(TextAlignment.LEFT)
                .setBorder(Border.NO_BORDER);
        table.addCell(headerOne);

        Cell address = new Cell(1, 7)
                .add(new Paragraph(getValuesFromSharedPref("branch_address") + ", " + getValuesFromSharedPref("state_name") + ", " + getValuesFromSharedPref("country_name")).setFontSize(11).setPaddingTop(0).setPaddingBottom(0))
                .setTextAlignment(TextAlignment.LEFT)
                .setBorder(Border.NO_BORDER);
        table.addCell(address);

        Cell header = new Cell(1, 7)
                .add(new Paragraph(reportType).setFontSize(11).setPaddingTop(0).setPaddingBottom(0))
                .setTextAlignment(TextAlignment.RIGHT)
                .setBorder(Border.NO_BORDER);
        table.addCell(header);

        Cell mob = new Cell(1, 7)
                .add(new Paragraph(getString(R.string.mob_text) + getValuesFromSharedPref("branch_contact_no") + " " + getString(R.string.vat_no_col_text) + getValuesFromSharedPref("branch_gst_in")).setFontSize(11).setPaddingTop(0).setPaddingBottom(0))
                .setTextAlignment(TextAlignment.LEFT)
                .setBorder(Border.NO_BORDER);
        table.addCell(mob);

        Cell date = new Cell(1, 7)
                .add(new Paragraph(startDate + " - To - " + endDate).setFontSize(11).setPaddingTop(0).setPaddingBottom(0))
                .setTextAlignment(TextAlignment.RIGHT)
                .setBorder(Border.NO_BORDER);
        table.addCell(date);

        // The label, content and totals tables share these seven widths so their columns line up
        // vertically. The widths sum to 560.
        Table headerLabelTable = new Table(new float[]{40, 60, 90, 110, 90, 80, 90});

        // A thick top rule in the branch colour and a thick grey bottom rule frame the label row.
        Border blueBorder = new SolidBorder(darkColor, 4);
        Border greyBorder = new SolidBorder(lineColor, 4);

        headerLabelTable.setMarginTop(5f).setBorderTop(blueBorder).setBorderBottom(greyBorder);

        Cell leftCell = new Cell()
                .add(new Paragraph(getString(R.string.sl_no_cap_text)).setFontSize(8).setBold().setPaddingTop(3).setPaddingBottom(3))
                .setBorder(Border.NO_BORDER);
        headerLabelTable.addCell(leftCell);

        Cell middleCell = new Cell()
                .add(new Paragraph(getString(R.string.invoice_no_cap_text)).setFontSize(8).setBold().setPaddingTop(3).setPaddingBottom(3))
                .setTextAlignment(TextAlignment.LEFT)
                .setBorder(Border.NO_BORDER);
        headerLabelTable.addCell(middleCell);

        Cell rightCell = new Cell()
                .add(new Paragraph(getString(R.string.date_cap_text)).setFontSize(8).setBold().setPaddingTop(3).setPaddingBottom(3))
                .setBorder(Border.NO_BORDER);
        headerLabelTable.addCell(rightCell);

        Cell partyCell = new Cell()
                .add(new Paragraph(getString(R.string.party_text).toUpperCase()).setFontSize(8).setBold().setPaddingTop(3).setPaddingBottom(3))
                .setTextAlignment(TextAlignment.LEFT)
                .setBorder(Border.NO_BORDER);
        headerLabelTable.addCell(partyCell);

        Cell subTotalCell = new Cell()
                .add(new Paragraph(getString(R.string.sub_total_cap_text)).setFontSize(8).setBold().setPaddingTop(3).setPaddingBottom(3))
                .setTextAlignment(TextAlignment.CENTER)
                .setBorder(Border.NO_BORDER);
        headerLabelTable.addCell(subTotalCell);

        Cell taxTotalCell = new Cell()
                .add(new Paragraph(getString(R.string.tax_cap_text)).setFontSize(8).setBold().setPaddingTop(3).setPaddingBottom(3))
                .setTextAlignment(TextAlignment.CENTER)
                .setBorder(Border.NO_BORDER);
        headerLabelTable.addCell(taxTotalCell);

        Cell netTotalCell = new Cell()
                .add(new Paragraph(getString(R.string.total_cap_text)).setFontSize(8).setBold().setPaddingTop(3).setPaddingBottom(3))
                .setTextAlignment(TextAlignment.CENTER)
                .setBorder(Border.NO_BORDER);
        headerLabelTable.addCell(netTotalCell);

        // Every record adds exactly seven cells, so each record fills one row of this seven-column
        // table.
        Table contentTable = new Table(new float[]{40, 60, 90, 110, 90, 80, 90});

        // Serial numbers start at 1. These sums are rebuilt here from the list instead of using
        // the activity's total fields.
        int sl = 1;
        double subTotal = 0, taxTotal = 0, netTotal = 0;
        for (int i = 0; i < purchaseModelList.size(); i++)
        {
            MasterModel model = purchaseModelList.get(i);

            // Empty or null tax numbers both leave this as empty text. Its value is not placed in
            // any cell.
            String partyTaxNo = "";
            if (model.partyTaxNo != null)
            {
                if (!model.partyTaxNo.equals(""))
                {
                    partyTaxNo = model.partyTaxNo;
                }
            }


            subTotal += model.subTotal;
            taxTotal += model.taxTotal;
            netTotal += model.netTotal;

            Cell slNo = new Cell()
                     .add(new Paragraph(String.valueOf(sl++)).setFontSize(8).setPaddingTop(3).setPaddingBottom(3))
                     .setBorder(Border.NO_BORDER);
            Border grayBorder = new SolidBorder(lineColor, 1);
            slNo.setBorderBottom(grayBorder);
            contentTable.addCell(slNo);

            // A row with no invoice number shows its master id instead.
            String invoiceNo = model.invoiceNo.equals("") ? model.masterId : "" + model.invoiceNo;

            Cell invNo = new Cell()
                     .add(new Paragraph(invoiceNo).setFontSize(8).setPaddingTop(3).setPaddingBottom(3))
                     .setTextAlignment(TextAlignment.LEFT)
                     .setBorder(Border.NO_BORDER);
            invNo.setBorderBottom(grayBorder);
            contentTable.addCell(invNo);

            // The stored timestamp is shortened to dd-MM-yyyy for the date column.
            String makedDate = AppDateUtils.getInstance().convertDateToOtherFormat(model.makedDateTime, "yyyy-MM-dd hh:mm:ss", "dd-MM-yyyy");

            Cell date1 = new Cell()
                    .add(new Paragraph(makedDate).setFontSize(8).setPaddingTop(3).setPaddingBottom(3))
                    .setBorder(Border.NO_BORDER);
            date1.setBorderBottom(grayBorder);
            contentTable.addCell(date1);

            Cell partyName = new Cell()
                    .add(new Paragraph(model.partyName).setFontSize(8).setPaddingTop(3).setPaddingBottom(3))
                    .setTextAlignment(TextAlignment.LEFT)
                    .setBorder(Border.NO_BORDER);
            partyName.setBorderBottom(grayBorder);
            contentTable.addCell(partyName);

            Cell subTotalVal = new Cell()
                    .add(new Paragraph(""+decimalFormat.format(model.subTotal)).setFontSize(8).setPaddingTop(3).setPaddingBottom(3))
                    .setTextAlignment(TextAlignment.CENTER)
                    .setBorder(Border.NO_BORDER);
            subTotalVal.setBorderBottom(grayBorder);
            contentTable.addCell(subTotalVal);

            Cell taxTotalVal = new Cell()
                    .add(new Paragraph(""+decimalFormat.format(model.taxTotal)).setFontSize(8).setPaddingTop(3).setPaddingBottom(3))
                    .setTextAlignment(TextAlignment.CENTER)
                    .setBorder(Border.NO_BORDER);
            taxTotalVal.setBorderBottom(grayBorder);
            contentTable.addCell(taxTotalVal);

            Cell netCellVal = new Cell()
                    .add(new Paragraph(""+decimalFormat.format(model.netTotal)).setFontSize(8).setPaddingTop(3).setPaddingBottom(3))
                    .setTextAlignment(TextAlignment.CENTER)
                    .setBorder(Border.NO_BORDER);
            netCellVal.setBorderBottom(grayBorder);
            contentTable.addCell(netCellVal);
        }

        Table contentTable2 = new Table(new float[]{40, 60, 90, 110, 90, 80, 90});

        // The totals table sits under a grey rule. Its first four cells are blank, so the three
        // sums land under the subtotal, tax and total columns.
        contentTable2.setMarginTop(5).setBorderTop(greyBorder);

        Cell leftCellX = new Cell()
                .add(new Paragraph().setFontSize(8).setBold().setPaddingTop(3).setPaddingBottom(3))
                .setBorder(Border.NO_BORDER);
        contentTable2.addCell(leftCellX);

        Cell middleCellX = new Cell()
                .add(new Paragraph().setFontSize(8).setBold().setPaddingTop(3).setPaddingBottom(3))
                .setBorder(Border.NO_BORDER);
        contentTable2.addCell(middleCellX);

        Cell rightCellX = new Cell()
                .add(new Paragraph().setFontSize(8).setBold().setPaddingTop(3).setPaddingBottom(3))
                .setBorder(Border.NO_BORDER);
        contentTable2.addCell(rightCellX);

        Cell partyCellX = new Cell()
                .add(new Paragraph().setFontSize(8).setBold().setPaddingTop(3).setPaddingBottom(3))
                .setBorder(Border.NO_BORDER);
        contentTable2.addCell(partyCellX);

        Cell subTotalCellX = new Cell()
                .add(new Paragraph(""+decimalFormat.format(subTotal)).setFontSize(8).setBold().setPaddingTop(3).setPaddingBottom(3))
                .setTextAlignment(TextAlignment.CENTER)
                .setBorder(Border.NO_BORDER);
        contentTable2.addCell(subTotalCellX);

        Cell taxTotalCellX = new Cell()
                .add(new Paragraph(""+decimalFormat.format(taxTotal)).setFontSize(8).setBold().setPaddingTop(3).setPaddingBottom(3))
                .setTextAlignment(TextAlignment.CENTER)
                .setBorder(Border.NO_BORDER);
        contentTable2.addCell(taxTotalCellX);

        Cell netCellX = new Cell()
                .add(new Paragraph(""+decimalFormat.format(netTotal)).setFontSize(8).setBold().setPaddingTop(3).setPaddingBottom(3))
                .setTextAlignment(TextAlignment.CENTER)
                .setBorder(Border.NO_BORDER);
        contentTable2.addCell(netCellX);

        // Tables are added in the order they appear on the page.
        document.add(table);
        document.add(headerLabelTable);
        document.add(contentTable);
        document.add(contentTable2);
        // Closing the document completes the PDF and releases the output stream, so it must come
        // before sharing.
        document.close();
        AppUtils.sharePDFFile(this, pdfFile);
    }

    /**
     * Writes purchaseModelList to a legacy .xls workbook in the same Documents folder as the PDF,
     * then shares it. Every failure here is only logged.
     */
    public void createExcel(String fileName, String fromDate, String toDate)
    {
        HSSFWorkbook workbook = new HSSFWorkbook();
        HSSFSheet sheet = workbook.createSheet(fileName);

        // Row 0 holds the uppercased headers, and data rows start at index 1.
        HSSFRow rowX = sheet.createRow(0);

        rowX.createCell(0).setCellValue("Invoice No".toUpperCase(Locale.ROOT));
        rowX.createCell(1).setCellValue("Date".toUpperCase(Locale.ROOT));
        rowX.createCell(2).setCellValue("Party".toUpperCase(Locale.ROOT));
        rowX.createCell(3).setCellValue("Payment Method".toUpperCase(Locale.ROOT));
        rowX.createCell(4).setCellValue("Sub Total".toUpperCase(Locale.ROOT));
        rowX.createCell(5).setCellValue("Tax Total".toUpperCase(Locale.ROOT));
        rowX.createCell(6).setCellValue("Net Total".toUpperCase(Locale.ROOT));

        if (purchaseModelList != null && purchaseModelList.size() > 0)
        {
            for (int i = 0; i < purchaseModelList.size(); i++)
            {
                try
                {
                    MasterModel model = purchaseModelList.get(i);
                    // Sheet row i + 1 matches list index i, because row 0 is the header.
                    HSSFRow row = sheet.createRow(i + 1);

                    // Uses the same invoice number fallback to the master id as the PDF.
                    String invoiceNo = model.invoiceNo.equals("") ? model.masterId : "" + model.invoiceNo;

                    row.createCell(0).setCellValue(invoiceNo);
                    // Unlike the PDF, the raw makedDate string is written without reformatting,
                    // and amounts go in as numbers, not formatted text.
                    row.createCell(1).setCellValue(model.makedDate);
                    row.createCell(2).setCellValue(model.partyName);
                    row.createCell(3).setCellValue(model.payMethodName);
                    row.createCell(4).setCellValue(model.subTotal);
                    row.createCell(5).setCellValue(model.taxTotal);
                    row.createCell(6).setCellValue(model.netTotal);

                    // POI measures column width in 1/256ths of a character, so 4000 is about 15
                    // characters and 6000 about 23. The same widths are set on each pass, so an
                    // empty list leaves the default widths.
                    sheet.setColumnWidth(0, 4000);
                    sheet.setColumnWidth(1, 4000);
                    sheet.setColumnWidth(2, 6000);
                    sheet.setColumnWidth(3, 4000);
                    sheet.setColumnWidth(4, 4000);
                    sheet.setColumnWidth(5, 4000);
                    sheet.setColumnWidth(6, 4000);

                } catch (Exception e)
                {
                    // A failing row is logged and the loop moves on. A row created before the
                    // failure may be left partly filled.
                    e.printStackTrace();
                }
            }
        }

        try
        {
            String extStore = String.valueOf(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS));

            //CREATE FOLDER
            String path = extStore + "/" + getString(R.string.folder_name) + "/Documents";
            File fileWithinMyDir = new File(path);

            if (!fileWithinMyDir.exists())
            {
                fileWithinMyDir.mkdirs();
            }

            //CREATE EXCEL FILE
            File excelFile = new File(path, fileName + " " + fromDate + " To " + toDate + ".xls");
            // The name is built from fileName and the two date strings, so exporting the same
            // range again overwrites the earlier file.
            FileOutputStream out = new FileOutputStream(excelFile);
            // The stream is flushed and closed before sharing so the file on disk is complete.
            workbook.write(out);
            out.flush();
            out.close();

            //SHARE EXCEL FILE
            AppUtils.sharePDFFile(this, excelFile);

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Falls back to English when no language has been stored. The locale is applied again on
        // every resume, not just on create.
        localLang = prefGetString("LOCAL_LANGUAGE") != null ? prefGetString("LOCAL_LANGUAGE") : "en";
        changeLocalLanguage(localLang);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any successful return reloads the report, whatever the request code.
        if (resultCode == RESULT_OK)
        {
            fetchData();
        }
    }
}
