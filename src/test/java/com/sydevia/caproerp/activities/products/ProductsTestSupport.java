package com.sydevia.caproerp.activities.products;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.TestSupport;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Rows of the product screens' lists, and the confirmation their row actions ask for. */
final class ProductsTestSupport {

    private ProductsTestSupport() {
    }

    /** The list's row at a position, after laying the list out as a phone screen would. */
    static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    static String rowText(RecyclerView rv, int position, int id) {
        View row = row(rv, position);
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps a row action and answers Yes in the confirmation dialog it opens. */
    static void confirm(View action) {
        ShadowDialog.reset();
        action.performClick();
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The screen the given one just started for a result, created as the system would. */
    static Activity form(Activity from) {
        TestSupport.waitUntil(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(shadowOf(intent).getIntentClass().asSubclass(Activity.class), intent).setup().get();
    }

    /** Taps Save on a form and, once the server accepted it and the form closed, hands its result back. */
    static void save(Activity from, Activity form) {
        form.findViewById(R.id.btn_save).performClick();
        TestSupport.waitUntil(form::isFinishing);
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent, shadowOf(form).getResultCode(), new Intent());
    }
}
