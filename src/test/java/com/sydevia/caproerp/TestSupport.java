package com.sydevia.caproerp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.database.DatabaseHandler;
import com.sydevia.caproerp.activities.auth.SplashScreenActivity;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.function.BooleanSupplier;

import erpserver.ErpServer;

/** Starts the server stand-in for the tests and waits for answers that arrive on the main thread. */
public final class TestSupport {

    private TestSupport() {
    }

    /** The stand-in, started once and reset to its seed; call before the app's classes are used. */
    public static ErpServer server() {
        ErpServer server = ErpServer.start();
        server.reset();
        // FileProvider keeps the roots it first read (an earlier test's temporary folders) for the whole run
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // the app's database handler is a singleton: without this an earlier test's local bills are synced in a later one
        ReflectionHelpers.setStaticField(DatabaseHandler.class, "_self", null);
        // So does the snackbar queue: a snackbar an earlier test left showing (its timeout went with
        // that test's looper) would hold every later one back
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(TestSupport.class.getClassLoader(),
                "com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
        return server;
    }

    /**
     * Logs in the way the app does: through the launcher's form, which keeps the session under the
     * keys the app reads (profile, raw answer, access token, login type). A signed-in user is
     * logged out first, since the launcher goes straight to the home of a running session. Returns
     * the intent that opens the home of the login type.
     */
    public static Intent login(String username, String password) {
        Robolectric.buildActivity(SuperActivity.class).setup().get().logOut();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ((TextView) splash.findViewById(R.id.et_username)).setText(username);
        ((TextView) splash.findViewById(R.id.et_password)).setText(password);
        splash.findViewById(R.id.btn_login).performClick();
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null || snackbarText(splash) != null);
        Intent home = shadowOf(splash).getNextStartedActivity();
        if (home == null) {
            fail("login failed: " + snackbarText(splash));
        }
        return home;
    }

    /** The text of the snackbar the activity shows, or null. */
    public static String snackbarText(Activity activity) {
        return snackbarText(activity.getWindow().getDecorView());
    }

    private static String snackbarText(View view) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text) {
            return ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = snackbarText(((ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    /** A row of a list, laid out as on a screen (a list binds its rows when it is laid out). */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks a view and runs what the click posted to the main thread. */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (requests answer from a background thread). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the server's answer");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
