/*
 * Shows the payments recorded between two chosen dates as a list with net, cash, card and credit
 * totals, and exports the loaded rows as a PDF or an Excel sheet. fetchData turns the two
 * dd-MM-yyyy fields into yyyy-MM-dd and asks GeneralService for the report. The answer comes back
 * to _callBack under service id 533, where makeListFromJsonArray rebuilds paymentModelList and the
 * four totals, setCalculation shows the totals, and cancelShimmer picks which layout is visible.
 * paymentModelList is shared state: the adapter, the bookmark toggle in _handler and both exports
 * read it, so an export always holds whatever the last fetch left there.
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
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.activities.payment.PaymentDetailsActivity;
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
 * Also serves as the listener for the toolbar popup menu, so onMenuItemClick receives the download
 * and share items.
 */
public class PaymentReportActivity extends SuperActivity implements PopupMenu.OnMenuItemClickListener {

private SwipeRefreshLayout mSwipeRefreshLayout;
private RecentActivityAdapter recentActivityAdapter;
private RecyclerView rvPaymentList;

private View rlMainLayout, liErrorLayout, liFilter, liSearch;
private EditText etStartDate, etEndDate, etSearch;

private TextView txtNetTotal, txtCashTotal, txtCardTotal, txtCreditTotal;

/**
 * Holds the rows of the last fetch and is the list handed to the adapter. It is cleared before
 * each successful rebuild and on every failure.
 */
private List<MasterModel> paymentModelList = new ArrayList<>();
private View liCash, liCard, liCredit, flSearch, liSummaryView;
private ImageView ivSearch, ivToolbar;
private boolean showSearchBox = false;
/**
 * Reset only at the start of makeListFromJsonArray. On a failed fetch they keep their older
 * values, but the summary view that shows them is hidden.
 */
private double totalPayment = 0.0, totalCash = 0.0, totalCard = 0.0, totalCredit = 0.0;
private String currencyCode = "";
/**
 * Built in initView from the stored pattern before the first fetch, because setCalculation and
 * createPdf format every amount with it.
 */
private DecimalFormat decimalFormat = null;
private String defDecimalFormat = "";

@Override
protected void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
setContentView(R.layout.activity_payment_report);
initView();
}

private void initView() {
rvPaymentList = findViewById(R.id.rv_payment_list);
recentActivityAdapter = new RecentActivityAdapter(PaymentReportActivity.this, null, _handler);
LinearLayoutManager layoutManager = new LinearLayoutManager(PaymentReportActivity.this);
rvPaymentList.setLayoutManager(layoutManager);
rvPaymentList.setAdapter(recentActivityAdapter);

liSummaryView = findViewById(R.id.li_summary_view);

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
txtCashTotal = findViewById(R.id.txt_cash_total);
txtCardTotal = findViewById(R.id.txt_card_total);
txtCreditTotal = findViewById(R.id.txt_credit_total);

/*----- Getting decimal pattern from shared preference and set to decimal formatter -----*/
defDecimalFormat = getValuesFromSharedPref("decimal_format");
// These must be set before fetchData runs below, since the result handler formats amounts with
// decimalFormat and currencyCode.
decimalFormat = changeDecimalFormat(defDecimalFormat);

// Both fields start at today's date, so the first report covers one day. The dd-MM-yyyy form is
// what fetchData and the picker callback both expect.
etStartDate.setText(AppDateUtils.getInstance().getCurrentDateAndTime("dd-MM-yyyy"));
etEndDate.setText(AppDateUtils.getInstance().getCurrentDateAndTime("dd-MM-yyyy"));

ivSearch.setBackground(getResources().getDrawable(R.drawable.ic_search));

currencyCode = getValuesFromSharedPref("currency_code");

mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
@Override
public void onRefresh() {
fetchData();
}
});

// First load. Later loads come from pull-to-refresh, the search button and a RESULT_OK from the
// details screen.
fetchData();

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
 * Receives date-picker results. optionKey carries the picked date as yyyy-MM-dd, val is the id of
 * the field that opened the picker, and obj must read "datePicker". The date is converted back to
 * dd-MM-yyyy for display. All other callbacks are left empty.
 */
private final DataPorter _dataPorter = new DataPorter() {
@Override
public void successData(String optionKey, int val, Object obj) {
/*----- Sending Date from date picker -----*/
if ("datePicker".equalsIgnoreCase(obj.toString())) {
if (val == R.id.et_start_date) {
etStartDate.setText(AppDateUtils.getInstance().convertDateToOtherFormat(optionKey, "yyyy-MM-dd", "dd-MM-yyyy"));
} else if (val == R.id.et_end_date) {
etEndDate.setText(AppDateUtils.getInstance().convertDateToOtherFormat(optionKey, "yyyy-MM-dd", "dd-MM-yyyy"));
}
}
}

@Override
public void onSuccess(int screenId, String apiTask, String message) {
}

@Override
public void successData(String optionKey, KeyValueModel selItem) {
}

@Override
public void successData(int optionKey, KeyValueModel selItem) {
}

@Override
public void onError(int optionKey, String error) {
}

@Override
public void onError(String optionKey, String error) {
}
};

/**
 * While the adapter is in shimmer mode, the list layout is frozen until cancelShimmer unfreezes
 * it. The method then reloads the user's bookmarks from the local table and sends the two field
 * dates, converted to yyyy-MM-dd, to the payment report service. The reply arrives in _callBack.
 */
public void fetchData() {

/*----- Freeze list layout while shimmer is shown -----*/
if (recentActivityAdapter.isShimmer) {
rvPaymentList.setLayoutFrozen(true);
}

// Integer.parseInt throws if the stored user_id is missing or not numeric, and nothing in this
// method catches it.
int userId = Integer.parseInt(getValuesFromSharedPref("user_id"));


bookmarkModelList = DatabaseHandler.getInstance(PaymentReportActivity.this).
getAllDataInBookmarkTableBy(" WHERE user_id" +
"=" + userId);


String strStartDate = etStartDate.getText().toString();
String strEndDate = etEndDate.getText().toString();

strStartDate = AppDateUtils.getInstance().convertDateToOtherFormat(strStartDate, "dd-MM-yyyy", "yyyy-MM-dd");
strEndDate = AppDateUtils.getInstance().convertDateToOtherFormat(strEndDate, "dd-MM-yyyy", "yyyy-MM-dd");

// Asynchronous. The result is handled in _callBack case 533 or onError.
GeneralService.getInstance(_callBack).getPaymentReport(this, strStartDate, strEndDate, 0, 0);
}

/*----- Set Calculation -----*/
private void setCalculation() {
// The currency code is joined directly in front of the formatted number, with no separator.
txtNetTotal.setText(currencyCode + decimalFormat.format(totalPayment));
txtCashTotal.setText(currencyCode + decimalFormat.format(totalCash));
txtCardTotal.setText(currencyCode + decimalFormat.format(totalCard));
txtCreditTotal.setText(currencyCode + decimalFormat.format(totalCredit));
}

private void clearCalculation() {
totalPayment = 0.0;
totalCredit = totalCash = totalCard = 0.0;
}


/**
 * Both paths stop the refresh spinner and unfreeze the list. The failure path also empties
 * paymentModelList and pushes the empty list to the adapter, so old rows do not remain behind the
 * error layout.
 */
private void cancelShimmer(boolean isBackEndSuccess) {
/*----- Cancel Swipe Refresh -----*/
mSwipeRefreshLayout.setRefreshing(false);

/*----- Cancel shimmer effect -----*/
recentActivityAdapter.isShimmer = false;
rvPaymentList.setLayoutFrozen(false);

if (isBackEndSuccess) {
/*----- Make main layout visible -----*/
rvPaymentList.setVisibility(View.VISIBLE);
liErrorLayout.setVisibility(View.GONE);
liSummaryView.setVisibility(View.VISIBLE);
} else {
/*----- Make Error layout visible -----*/
paymentModelList.clear();
recentActivityAdapter.updateData(paymentModelList);
rvPaymentList.setVisibility(View.GONE);
liErrorLayout.setVisibility(View.VISIBLE);
liSummaryView.setVisibility(View.GONE);
}
}

/*----- Binding Data to model -----*/
private List<MasterModel> makeListFromJsonArray(JSONArray ja) {
// Totals are reset here, but paymentModelList is only appended to. The caller must clear it first,
// as the 533 handler does.
clearCalculation();
if (ja != null && ja.length() > 0) {
/*----- Navigating through all objects from json array -----*/
for (int i = 0; i < ja.length(); i++) {
try {
/*----- Binding values to object from json object  -----*/
JSONObject item = ja.getJSONObject(i);
MasterModel masterModel = makeMasterModelFromJsonObj(item);

// Every row adds to totalPayment, but only pay method ids 1, 3 and 2 add to cash, card and credit.
// For example, a row with netTotal 50 and id 1 adds 50 to both totalPayment and totalCash, while a
// row with id 4 adds only to totalPayment. The net total can therefore exceed the sum of the other
// three.
totalPayment = totalPayment + masterModel.netTotal;
/*----- Calculation by pay method id -----*/
if (String.valueOf(masterModel.payMethodId).equals("1")) {
totalCash = totalCash + masterModel.netTotal;
} else if (String.valueOf(masterModel.payMethodId).equals("3")) {
totalCard = totalCard + masterModel.netTotal;
} else if (String.valueOf(masterModel.payMethodId).equals("2")) {
totalCredit = totalCredit + masterModel.netTotal;
}

/*----- Adding objects and return list to adapter -----*/
paymentModelList.add(masterModel);
} catch (Exception e) {
e.printStackTrace();
}
}
}
return paymentModelList;
}

/**
 * Handles the payment report reply. errorCode 0 with a non-empty "values" array fills the list and
 * totals. Every other outcome shows the error layout with a message.
 */
private final CallBack _callBack = new CallBack() {
@Override
public void onSuccess(int serviceId, ReqRes response) {
switch (serviceId) {
case 533:
try {
if (response.errorCode == 0) {
// A missing "values" key is treated like an empty array, giving the no-records message.
JSONArray jaData = (response.resBody.has("values")) ? response.resBody.getJSONArray("values") : null;
if (jaData != null && jaData.length() > 0) {
AppLogger.log("Payment List : " + jaData);
// Must come before makeListFromJsonArray, which appends to this same list.
paymentModelList.clear();
recentActivityAdapter.updateData(makeListFromJsonArray(jaData));
setCalculation();

/*----- Cancel Shimmer if success -----*/
cancelShimmer(true);

} else {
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
} catch (Exception e) {
e.printStackTrace();
cancelShimmer(false);
snackBar(rlMainLayout, e.getMessage());
}
break;
}
}

@Override
public void onError(int serviceId, String errorMessage) {
// Transport-level failure: the error layout is shown with the service's message.
AppLogger.log(errorMessage);
cancelShimmer(false);
snackBar(rlMainLayout, errorMessage);
}
};

private final View.OnClickListener _click = new View.OnClickListener() {
@Override
public void onClick(View view) {
switch (view.getId()) {
/*----- Click listener for form submission----- */
case R.id.fl_search:
// Reruns the report with whatever dates the two fields currently hold.
fetchData();
break;

case R.id.et_start_date:
// The field id is passed through, so _dataPorter knows which field to fill when the date comes
// back.
AppDateUtils.getInstance().showDatePickerBy(PaymentReportActivity.this, null, null, view.getId(), _dataPorter);
break;

case R.id.et_end_date:
AppDateUtils.getInstance().showDatePickerBy(PaymentReportActivity.this, null, null, view.getId(), _dataPorter);
break;

case R.id.iv_toolbar:
/*----- Popup Menu -----*/
PopupMenu popup = new PopupMenu(PaymentReportActivity.this, view, Gravity.RIGHT,
R.attr.actionOverflowMenuStyle, 0);
popup.setOnMenuItemClickListener(PaymentReportActivity.this);
popup.inflate(R.menu.report_toolbar);
popup.show();
break;

case R.id.iv_search:
// Switches between the date filter row and the text search row. The icon always shows the mode the
// next tap will switch to.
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
// These fixed words are handed to the adapter's filter. Tapping the net total passes an empty
// string, which is used to drop the filter.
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
 * Receives row events from the adapter. What 1 opens the details screen with request code 1, and
 * what 2 toggles a bookmark. Messages whose obj is not a MasterModel are ignored.
 */
private final Handler _handler = new Handler() {
@Override
public void handleMessage(Message msg) {
super.handleMessage(msg);
AppLogger.log("CLICKED >>>> " + msg.what);
Object object = msg.obj;
if (!(object instanceof MasterModel)) return;

MasterModel saleMaster = (MasterModel) object;

switch (msg.what) {
case 1:
Intent intent = new Intent(PaymentReportActivity.this, PaymentDetailsActivity.class);
intent.putExtra("master_info", saleMaster);
startActivityForResult(intent, 1);
break;

case 2:
/*----- Condition for preventing bookmark when data is unsynced -----*/
if (saleMaster.isSynced == 1) {
if (DatabaseHandler.getInstance(PaymentReportActivity.this).checkingBookmarkAlreadyExistOrNot(saleMaster.activityId) > 0) {
DatabaseHandler.getInstance(PaymentReportActivity.this).deleteDataInBookmarkTableBy(saleMaster.activityId);
// The message object must be an element of paymentModelList; indexOf finds it by MasterModel
// equality before its flag is flipped.
paymentModelList.get(paymentModelList.indexOf(saleMaster)).isBookmark = false;
} else {
DatabaseHandler.getInstance(PaymentReportActivity.this).insertDataToBookmarksTable(PaymentReportActivity.this, saleMaster);
paymentModelList.get(paymentModelList.indexOf(saleMaster)).isBookmark = true;
}
// Redraws every row so the bookmark icon reflects the new flag.
recentActivityAdapter.notifyDataSetChanged();
} else {
snackBar(rlMainLayout, getString(R.string.warning_message_bookmark_failed));
}
break;
}
}
};


/**
 * Each text change filters the adapter by the whole current text. The right-hand icon shows a
 * clear cross while there is text and the filter icon when the field is empty.
 */
TextWatcher textWatcher = new TextWatcher() {
@Override
public void beforeTextChanged(CharSequence s, int start, int count, int after) {

}

@Override
public void onTextChanged(CharSequence s, int start, int before, int count) {

if (!TextUtils.isEmpty(etSearch.getText())) {
etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
} else {
etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);

}
}

@Override
public void afterTextChanged(Editable s) {
// An empty string is passed on when the field is cleared, so clearing the text also resets the
// filter.
recentActivityAdapter.getFilter().filter(s);
if (!TextUtils.isEmpty(etSearch.getText())) {
etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
} else {
etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
}
}
};

/**
 * On finger-up, a touch whose x falls within the right-hand icon's width from the field's right
 * edge clears the search. Returning true consumes that touch. Any other touch is passed on so the
 * field still gets focus and the cursor.
 */
private final View.OnTouchListener _touch = new View.OnTouchListener() {
@Override
public boolean onTouch(View v, MotionEvent event) {
if (event.getAction() == MotionEvent.ACTION_UP) {
if (event.getRawX() >= (etSearch.getRight() - etSearch.getCompoundDrawables()[2].getBounds().width())) {
etSearch.setText("");
etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
return true;
}
}
return false;
}
};


/**
 * Download and share both open the same share sheet. Every item is reported as handled.
 */
@Override
public boolean onMenuItemClick(MenuItem menuItem) {
switch (menuItem.getItemId()) {
case R.id.it_download:
openShareBottomSheet();
break;

case R.id.it_share:
openShareBottomSheet();
break;
}
return true;
}

/*----- View Bottom Sheet Share -----*/
public void openShareBottomSheet() {
BottomSheetShare bottomSheet = new BottomSheetShare(PaymentReportActivity.this, true,
true, false);
bottomSheet.setOnApplyClickListener(new BottomSheetShare.onApplyClickListener() {
@Override
public void onApplyClickListener(String selection) {
// The sheet reports its choice as "PDF", "IMAGE" or "EXCEL". PDF errors from opening the file
// surface as a generic message here.
switch (selection) {
case "PDF":
try {
createPdf();
} catch (FileNotFoundException e) {
e.printStackTrace();
snackBar(rlMainLayout, getString(R.string.error_message_something_went_wrong));
}
break;

case "IMAGE":

break;

case "EXCEL":
// Excel takes the dates exactly as displayed (dd-MM-yyyy); they end up in the file name.
String strStartDate = etStartDate.getText().toString();
String strEndDate = etEndDate.getText().toString();
createExcel("Payment Report", strStartDate, strEndDate);
break;
}
}
});
bottomSheet.show(getSupportFragmentManager(), null);

}

/*---------------------------------------------------------CREATE PDF---------------------------------------------------------*/

/*----- CREATE PDF -----*/
private void createPdf() throws FileNotFoundException {
// Writes the current paymentModelList to a PDF under the app's external Downloads folder, in a
// Documents subfolder. The name carries a timestamp, so each export is a new file. The page holds
// four tables in a fixed order: header, column titles, one row per payment, and a grand total.
// FileNotFoundException from opening the file is handled by the caller.
String strStartDate = etStartDate.getText().toString();
String strEndDate = etEndDate.getText().toString();
String strReportTitle = getString(R.string.payment_report_text);
String time, root;
Calendar current_time = Calendar.getInstance();
// A 12-hour clock with an am/pm marker, to the minute. Two exports in the same minute reuse the
// same name.
time = new SimpleDateFormat("dd-MM-yyyy hh:mm aa").format(current_time.getTime());

root = getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + getString(R.string.folder_name) + "/Documents";

File file = new File(root);
if (!file.exists()) {
file.mkdirs();
}
String strName = "tax_report_" + time + ".pdf";
File pdfFile = new File(file, strName);
FileOutputStream pdfStream = new FileOutputStream(pdfFile);
//COLOR INITIALIZE
DeviceRgb green = new DeviceRgb(51, 204, 51);
DeviceRgb grey = new DeviceRgb(229, 229, 229);
DeviceRgb brown = new DeviceRgb(161, 121, 76);
//LINE INITIALIZE
DeviceRgb lineColor = new DeviceRgb(234, 234, 234);


PdfWriter writer = new PdfWriter(pdfStream);
PdfDocument pdfDoc = new PdfDocument(writer);
Document document = new Document(pdfDoc);

float[] pointColumnWidthHeader = {40F, 40F, 40F, 40F, 40F, 40F, 40F, 40F, 40F, 40F, 40F, 40F, 40F, 40F};
Table header = new Table(pointColumnWidthHeader);
header.setTextAlignment(TextAlignment.LEFT);
    header.setVerticalAlignment(VerticalAlignment.MIDDLE);
    header.setMarginTop(0F);
// A span of 14 gives the branch name the full width. The next four 7-wide cells pair up into two
// rows, with left text and right text: address beside title, and contact beside date range.
header.addCell(new Cell(1, 14).
add(new Paragraph(getValuesFromSharedPref("branch_name")).
setBold().setFontSize(15F).setFontColor(brown)).
setTextAlignment(TextAlignment.LEFT).setBorder(Border.NO_BORDER));
header.addCell(new Cell(1, 7).
add(new Paragraph(getValuesFromSharedPref("branch_address")
+ ", " + getValuesFromSharedPref("state_name") + ", " +
getValuesFromSharedPref("country_name")).
setFontSize(11F).setPaddingTop(0F).setPaddingBottom(0F)).
setTextAlignment(TextAlignment.LEFT).setBorder(Border.NO_BORDER));

header.addCell(new Cell(1, 7)
        .add(new Paragraph(strReportTitle).setFontSize(11F).setPaddingTop(0F).setPaddingBottom(0F))
        .setTextAlignment(TextAlignment.RIGHT).setBorder(Border.NO_BORDER));

header.addCell(new Cell(1, 7)
        .add(new Paragraph(getString(R.string.mob_text) + getValuesFromSharedPref("branch_contact_no")
+ " " + getString(R.string.vat_no_col_text) + getValuesFromSharedPref("branch_gst_in")).setFontSize(11F).setPaddingTop(0F).setPaddingBottom(0F))
.setTextAlignment(TextAlignment.LEFT).setBorder(Border.NO_BORDER));
header.addCell(new Cell(1, 7).
add(new Paragraph(strStartDate + " - To - " + strEndDate).setFontSize(11F).setPaddingTop(0F).setPaddingBottom(0F)).
setTextAlignment(TextAlignment.RIGHT).setBorder(Border.NO_BORDER));

// The same five widths are used for the title, row and total tables, so their columns line up one
// under another.
float[] pointColumnWidthBody = {40F, 100F, 140F, 150F, 130F};
Table body = new Table(pointColumnWidthBody);
SolidBorder borderGreen = new SolidBorder(brown, 4F);
SolidBorder borderLine = new SolidBorder(lineColor, 4F);
body.setMarginTop(5F).setBorderTop(borderGreen).setBorderBottom(borderLine);
body.addCell(new Cell().add(new Paragraph(getString(R.string.sl_no_cap_text)).setFontSize(8F).setBold().setPaddingTop(3F).setPaddingBottom(3F)).setBorder(Border.NO_BORDER));
body.addCell(new Cell().add(new Paragraph(getString(R.string.invoice_no_cap_text)).setFontSize(8F).setBold().setPaddingTop(3F).setPaddingBottom(3F)).setTextAlignment(TextAlignment.LEFT).setBorder(Border.NO_BORDER));
body.addCell(new Cell().add(new Paragraph(getString(R.string.date_cap_text)).setFontSize(8F).setBold().setPaddingTop(3F).setPaddingBottom(3F)).setBorder(Border.NO_BORDER));
body.addCell(new Cell().add(new Paragraph(getString(R.string.party_text).toUpperCase()).setFontSize(8F).setBold().setPaddingTop(3F).setPaddingBottom(3F)).setTextAlignment(TextAlignment.LEFT).setBorder(Border.NO_BORDER));
body.addCell(new Cell().add(new Paragraph(getString(R.string.total_cap_text)).setFontSize(8F).setBold().setPaddingTop(3F).setPaddingBottom(3F)).setTextAlignment(TextAlignment.CENTER).setBorder(Border.NO_BORDER));

float[] columnWidth = {40F, 100F, 140F, 150F, 130F};
Table paramBody = new Table(columnWidth);
SolidBorder borderRow = new SolidBorder(lineColor, 1F);

int serial_no = 0;
double total = 0;
// Serial numbers start at 1. The local total sums netTotal over the same rows as totalPayment, so
// both agree for the same list.
for (int j = 0; j < paymentModelList.size(); j++) {
MasterModel requestPtype = paymentModelList.get(j);
String tax_no;

if (requestPtype.partyTaxNo != null && requestPtype.partyTaxNo != "") {
tax_no = requestPtype.partyTaxNo;
} else {
tax_no = "";
}

double subTotal = requestPtype.subTotal;
double taxTotal = requestPtype.taxTotal;

total = total + requestPtype.netTotal;
paramBody.addCell(new Cell().add(new Paragraph(serial_no + 1 + "").setFontSize(8F).setPaddingTop(3F).setPaddingBottom(3F))
.setBorder(Border.NO_BORDER).setBorderBottom(borderRow));
paramBody.addCell(new Cell().add(new Paragraph(requestPtype.parentId + "").setFontSize(8F).setPaddingTop(3F).setPaddingBottom(3F))
.setTextAlignment(TextAlignment.LEFT).setBorder(Border.NO_BORDER).setBorderBottom(borderRow));
// The stored timestamp is reduced to a dd-MM-yyyy date for the DATE column.
paramBody.addCell(new Cell().add(new Paragraph(AppDateUtils.getInstance().convertDateToOtherFormat(requestPtype.makedDateTime, "yyyy-MM-dd hh:mm:ss", "dd-MM-yyyy")).setFontSize(8F).setPaddingTop(3F).setPaddingBottom(3F)).setBorder(Border.NO_BORDER).setBorderBottom(borderRow));
paramBody.addCell(new Cell().add(new Paragraph(requestPtype.partyName).setFontSize(8F).setPaddingTop(3F).setPaddingBottom(3F)).setTextAlignment(TextAlignment.LEFT).setBorder(Border.NO_BORDER).setBorderBottom(borderRow));
paramBody.addCell(new Cell().add(new Paragraph("" + decimalFormat.format(requestPtype.netTotal)).setFontSize(8F).setPaddingTop(3F).setPaddingBottom(3F)).setTextAlignment(TextAlignment.CENTER).setBorder(Border.NO_BORDER).setBorderBottom(borderRow));
serial_no = serial_no + 1;
}

float[] total_column_width = {40F, 100F, 140F, 150F, 130F};
Table total_width = new Table(total_column_width);
total_width.setMarginTop(5F).setBorderTop(borderLine);
// Four empty cells pad the row so the total lands under the TOTAL column.
total_width.addCell(new Cell().add(new Paragraph().setFontSize(8F).setBold().setPaddingTop(3F).setPaddingBottom(3F)).setBorder(Border.NO_BORDER));
total_width.addCell(new Cell().add(new Paragraph().setFontSize(8F).setBold().setPaddingTop(3F).setPaddingBottom(3F)).setBorder(Border.NO_BORDER));
total_width.addCell(new Cell().add(new Paragraph().setFontSize(8F).setBold().setPaddingTop(3F).setPaddingBottom(3F)).setBorder(Border.NO_BORDER));
total_width.addCell(new Cell().add(new Paragraph().setFontSize(8F).setBold().setPaddingTop(3F).setPaddingBottom(3F)).setBorder(Border.NO_BORDER));
total_width.addCell(new Cell().add(new Paragraph("" + decimalFormat.format(total)).setFontSize(8F).setBold().setPaddingTop(3F).setPaddingBottom(3F)).setTextAlignment(TextAlignment.CENTER).setBorder(Border.NO_BORDER));

// Tables appear on the page in the order they are added. close() finishes writing the file before
// it is shared.
document.add(header);
document.add(body);
document.add(paramBody);
document.add(total_width);
document.close();
AppUtils.sharePDFFile(PaymentReportActivity.this, pdfFile);
}

/*---------------------------------------------------------CREATE EXCEL---------------------------------------------------------*/

public void createExcel(String sheetName, String strStartDate, String strEndDate) {
//New Instance of Excel
HSSFWorkbook workbook = new HSSFWorkbook();
//Setting name of sheet
HSSFSheet sheet = workbook.createSheet(sheetName);
//Creating Title Row
HSSFRow row = sheet.createRow(0);
// Row 0 holds the titles, so each payment i goes to row i + 1.
row.createCell(0).setCellValue("Invoice No".toUpperCase(Locale.ROOT));
row.createCell(1).setCellValue("Date".toUpperCase(Locale.ROOT));
row.createCell(2).setCellValue("Party".toUpperCase(Locale.ROOT));
row.createCell(3).setCellValue("Payment Method".toUpperCase(Locale.ROOT));
row.createCell(4).setCellValue("Total".toUpperCase(Locale.ROOT));

if (paymentModelList != null && paymentModelList.size() > 0) {
//Setting columns
for (int i = 0; i < paymentModelList.size(); i++) {
try {
MasterModel masterModel = paymentModelList.get(i);
row = sheet.createRow(i + 1);
// An empty invoice number falls back to parentId.
row.createCell(0).setCellValue(masterModel.parentInvoiceNo.equals("") ? masterModel.parentId : masterModel.parentInvoiceNo);
row.createCell(1).setCellValue(masterModel.makedDate);
row.createCell(2).setCellValue(masterModel.partyName);
row.createCell(3).setCellValue(masterModel.payMethodName);
// Written as a number, so the cell can be summed in a spreadsheet.
row.createCell(4).setCellValue(masterModel.netTotal);
// POI widths are in 1/256ths of a character. They are reapplied on every row, but the last call is
// what the saved sheet keeps.
sheet.setColumnWidth(0, (int) ((4000)));
sheet.setColumnWidth(1, (int) ((4000)));
sheet.setColumnWidth(2, (int) ((6000)));
sheet.setColumnWidth(3, (int) ((4000)));
sheet.setColumnWidth(4, (int) ((4000)));
} catch (Exception e) {
// A row that fails part-way stays in the sheet with only the cells written so far, and the loop
// goes on.
e.printStackTrace();
}
}
}
//Saving the sheet we just created
try {
String excelRoot;
excelRoot = getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + getString(R.string.folder_name) + "/Documents";

File externalDirectory = new File(excelRoot);
if (!externalDirectory.exists()) {
externalDirectory.mkdirs();
}

// The name is built from the sheet name and both displayed dates. FileOutputStream replaces an
// earlier export for the same range.
File excelFile = new File(externalDirectory, sheetName + " " + strStartDate + " To " + strEndDate + ".xls");

FileOutputStream outputStream = null;

// The stream is closed in finally, so it is closed even when writing throws before the catch.
outputStream = new FileOutputStream(excelFile);
try {
workbook.write(outputStream);
outputStream.flush();
} finally {
outputStream.close();
}
AppUtils.sharePDFFile(PaymentReportActivity.this, excelFile);
} catch (Exception e) {
e.printStackTrace();
snackBar(rlMainLayout, getString(R.string.error_message_something_went_wrong));
}
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
super.onActivityResult(requestCode, resultCode, data);
// Only a RESULT_OK from the details screen (request code 1) triggers a reload. A cancelled return
// keeps the current list.
if (resultCode == RESULT_OK) {
fetchData();
}
}

}
