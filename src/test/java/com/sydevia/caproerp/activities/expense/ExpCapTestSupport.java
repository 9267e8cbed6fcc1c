package com.sydevia.caproerp.activities.expense;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.TestSupport;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.services.GeneralService;
import com.sydevia.caproerp.services.base.CallBack;
import com.sydevia.caproerp.services.base.ReqRes;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import erpserver.ErpServer;

/** Rows, forms, row menus and confirmations of the expense and capital screens. */
public final class ExpCapTestSupport {

    private ExpCapTestSupport() {
    }

    /** A day counted from today, as the date fields show it (dd-MM-yyyy). */
    public static String day(int fromToday) {
        return LocalDate.now().plusDays(fromToday).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
    }

    /** Taps a date field and sets a day counted from today in the picker it opens. */
    public static void pickDate(View field, int fromToday) {
        ShadowDialog.reset();
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate date = LocalDate.now().plusDays(fromToday);
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until a list screen shows that many rows, or its empty state when none are expected. */
    public static void awaitRows(Activity screen, RecyclerView rv, int rows) {
        TestSupport.waitUntil(() -> rows == 0 ? screen.findViewById(R.id.li_error_layout).getVisibility() == View.VISIBLE
                : rv.getVisibility() == View.VISIBLE && rv.getAdapter().getItemCount() == rows);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The screen the given one just started for a result, created as the system would. */
    public static Activity form(Activity from) {
        TestSupport.waitUntil(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(shadowOf(intent).getIntentClass().asSubclass(Activity.class), intent).setup().get();
    }

    /** Waits for a form's spinner to be filled, then picks the item with that text. */
    public static void select(Spinner spinner, String item) {
        TestSupport.waitUntil(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).toString().equals(item)) {
                spinner.setSelection(i);
            }
        }
        TestSupport.waitUntil(() -> item.equals(String.valueOf(spinner.getSelectedItem())) && spinner.getSelectedView() != null);
    }

    /** Taps Save on a form and, once the server accepted it and the form closed, hands its result back. */
    public static void save(Activity from, Activity form, int saveId) {
        form.findViewById(saveId).performClick();
        TestSupport.waitUntil(form::isFinishing);
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent, shadowOf(form).getResultCode(), new Intent());
    }

    /** Long-presses a list row and picks an item of the menu it opens. */
    public static void rowMenu(View row, int itemId) {
        row.findViewById(R.id.li_recent_activity_card).performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    /** Runs a row action and answers Yes in the confirmation dialog it opens. */
    public static void confirm(Runnable action) {
        ShadowDialog.reset();
        action.run();
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The text of the snackbar the screen shows, or null. */
    public static String snackbar(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Stores an expense or capital entry through the app's own request, as the add screens send it. */
    public static void post(String tableCode, String category, int day, String amount, String payMethodId) throws Exception {
        SuperActivity host = Robolectric.buildActivity(SuperActivity.class).setup().get();
        boolean[] done = {false};
        CallBack callBack = new CallBack() {
            @Override
            public void onSuccess(int serviceId, ReqRes reqRes) {
                done[0] = reqRes.errorCode == 0;
            }

            @Override
            public void onError(int serviceId, String error) {
            }
        };
        String date = LocalDate.now().plusDays(day).toString();
        JSONObject data = new JSONObject().put("currency_code", "SR.").put("amount", amount).put("pay_method_id", payMethodId)
                .put("date", date).put("date_time", date + " 10:00:00");
        if ("CA020".equals(tableCode)) {
            GeneralService.getInstance(callBack).addEditCapital(host, data);
        } else {
            GeneralService.getInstance(callBack).addEditExpense(host, data.put("category_name", category));
        }
        TestSupport.waitUntil(() -> done[0]);
    }

    /** The stand-in's stored, not deleted, master records of a table code. */
    public static List<JSONObject> stored(String tableCode) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject master : ErpServer.start().store().rows("masters")) {
            if (master.optString("table_code").equals(tableCode) && master.optInt("master_status") != 3) {
                rows.add(master);
            }
        }
        return rows;
    }
}
