/*
 * The start command's host (not a test): runs the app's launcher under Robolectric, the app's host
 * here, against the ERP server stand-in; logs in with a seeded account and prints what the home
 * screen shows. Run:  mvn -B -ntp -q test -Dtest=StartApp [-Dlogin=pos@demo -Dpassword=pos123]
 */
package erpserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.auth.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ErpServer.start();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ((EditText) splash.findViewById(R.id.et_username)).setText(System.getProperty("login", "admin@demo"));
        ((EditText) splash.findViewById(R.id.et_password)).setText(System.getProperty("password", "admin123"));
        splash.findViewById(R.id.btn_login).performClick();
        Intent home = null;
        for (int i = 0; i < 1500 && home == null; i++) {
            run(10);
            home = shadowOf(splash).getNextStartedActivity();
        }
        if (home == null) {
            System.out.println("Login failed:");
            print(splash.getWindow().getDecorView());
            throw new AssertionError("login failed");
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(home.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, home).setup().get();
        run(3000);
        System.out.println("Home screen: " + type.getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    /** Lets the main looper handle the server's answers for the given time. */
    private static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** The texts of the shown views, in screen order. */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
