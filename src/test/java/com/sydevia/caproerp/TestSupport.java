package com.sydevia.caproerp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.database.DatabaseHandler;
import com.sydevia.caproerp.activities.auth.SplashScreenActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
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

    /** The text of the newest snackbar the activity shows (an older one may still be in the view tree), or null. */
    public static String snackbarText(Activity activity) {
        return snackbarText(activity.getWindow().getDecorView());
    }

    private static String snackbarText(View view) {
        String last = view.getId() == com.google.android.material.R.id.snackbar_text ? ((TextView) view).getText().toString() : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String inner = snackbarText(((ViewGroup) view).getChildAt(i));
            last = inner != null ? inner : last;
        }
        return last;
    }

    /** A row of a list, laid out as on a screen (a list binds its rows when it is laid out). */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The text of a view in the list's row at a position; "" while the list has no such row. */
    public static String rowText(RecyclerView list, int position, int id) {
        View row = row(list, position);
        return row == null ? "" : ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Pairs a Bluetooth printer (class imaging, printer) whose serial socket writes what it is sent into {@code received}. */
    public static BluetoothDevice pairPrinter(ByteArrayOutputStream received) throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(0x0680); // imaging, printer
        parcel.setDataPosition(0);
        shadowOf(printer).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(parcel));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
        shadowOf(printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).setOutputStream(new PipedOutputStream() {
            @Override
            public void write(int b) {
                received.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                received.write(b, off, len);
            }
        });
        return printer;
    }

    /** Whether the screen shows a dialog fragment: the platform's kind or AndroidX's (bottom sheets too). */
    public static boolean dialogOpen(FragmentActivity screen) {
        return screen.getFragmentManager().getFragments().stream().anyMatch(android.app.DialogFragment.class::isInstance)
                || screen.getSupportFragmentManager().getFragments().stream().anyMatch(DialogFragment.class::isInstance);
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
