package com.sydevia.caproerp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.services.AuthService;
import com.sydevia.caproerp.services.base.CallBack;
import com.sydevia.caproerp.services.base.ReqRes;

import org.json.JSONObject;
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
        return server;
    }

    /**
     * Logs in through AuthService against the stand-in and keeps the session under the keys the
     * app reads (profile, raw answer, access token, login type).
     */
    public static void login(String username, String password) {
        SuperActivity host = Robolectric.buildActivity(SuperActivity.class).setup().get();
        final ReqRes[] answer = new ReqRes[1];
        AuthService.getInstance(new CallBack() {
            @Override
            public void onSuccess(int serviceId, ReqRes reqRes) {
                answer[0] = reqRes;
            }

            @Override
            public void onError(int serviceId, String error) {
                fail("login failed: " + error);
            }
        }).userLogin(username, password, null, host);
        waitUntil(() -> answer[0] != null);
        try {
            JSONObject profile = answer[0].resBody.getJSONObject("values");
            host.prefSetObject("USER_PROFILE_INVOICE_SHARED_PREFERENCE_KEY", SuperActivity.parseProfileJsonFromMasterData(profile));
            host.prefSetObject("USER_RESPONSE_SHARED_PREFERENCE_KEY", profile);
            host.prefSetString("USER_PROFILE_ACCESS_TOKEN_INVOICE_SHARED_PREFERENCE_KEY", answer[0].resBody.getString("access_token"));
            host.prefSetString("LOGIN_TYPE", profile.getString("login_type"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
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
