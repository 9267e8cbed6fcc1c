/*
 * Checks that a POS user who logs in through the splash screen is routed to the POS home, and that
 * the home built from the started intent shows the user's name and four option tiles.
 */
package com.sydevia.caproerp.activities.pos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.TestSupport;
import com.sydevia.caproerp.activities.auth.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PosDashboardActivityTest {

    @Test
    public void posLoginLandsOnThePosHome() {
        // The server is created before the splash screen so its login request has an answer.
        TestSupport.server();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ((EditText) splash.findViewById(R.id.et_username)).setText("pos@demo");
        ((EditText) splash.findViewById(R.id.et_password)).setText("pos123");
        splash.findViewById(R.id.btn_login).performClick();
        // Login is asynchronous; the splash finishes once it has chosen and started the next
        // screen.
        TestSupport.waitUntil(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(PosDashboardActivity.class.getName(), next.getComponent().getClassName());

        // The home is built from the very intent the splash started, so any extras it carries
        // reach the home.
        PosDashboardActivity home = Robolectric.buildActivity(PosDashboardActivity.class, next).setup().get();
        assertEquals("Pavel Pos", ((TextView) home.findViewById(R.id.txt_username)).getText().toString());
        GridView tiles = home.findViewById(R.id.gv_options_list);
        assertEquals(4, tiles.getAdapter().getCount());
    }
}
