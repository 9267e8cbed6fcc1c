/*
 * Tests the login screen against the test server: each of three accounts lands on its own home
 * screen with the session stored in preferences. Empty fields and a rejected password keep the
 * user on the form, and a stored session skips the form entirely. The submit helper fills the
 * form, taps login and waits for either a started activity or a snackbar.
 */
package com.sydevia.caproerp.activities.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.TestSupport;
import com.sydevia.caproerp.cons.AppCons;
import com.sydevia.caproerp.activities.DashboardActivity;
import com.sydevia.caproerp.activities.petrolpump.DashboardPetrolPumpActivity;
import com.sydevia.caproerp.activities.pos.PosDashboardActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    /**
     * Returns the intent the login started, or null when it failed. The peek in the wait leaves
     * the intent in place so getNextStartedActivity can still take it.
     */
    private static Intent submit(SplashScreenActivity activity, String username, String password) {
        ((TextView) activity.findViewById(R.id.et_username)).setText(username);
        ((TextView) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null || TestSupport.snackbarText(activity) != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachLoginTypeLandsOnItsHomeWithTheSessionStored() {
        // Each row holds the username, the password, the expected home class and the expected
        // LOGIN_TYPE value.
        String[][] logins = {{"admin@demo", "admin123", DashboardActivity.class.getName(), "default"},
                {"pos@demo", "pos123", PosDashboardActivity.class.getName(), "pos"},
                {"pump@demo", "pump123", DashboardPetrolPumpActivity.class.getName(), "petrol_pump"}};
        for (String[] login : logins) {
            // A fresh splash screen for each account, since a successful login moves on from the
            // form.
            SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            assertEquals(login[2], submit(activity, login[0], login[1]).getComponent().getClassName());
            assertEquals(login[3], activity.prefGetString("LOGIN_TYPE"));
            assertEquals(login[0], activity.getValuesFromSharedPref("username"));
            // The token's value is unknown to the test, so only its length is checked to show one
            // was stored.
            assertTrue(activity.prefGetString(AppCons.SHARED_PREFERENCE_ACCESS_TOKEN_KEY).length() > 5);
            // Logging out clears the session so the next account starts from the form.
            activity.logOut();
        }
    }

    @Test
    public void formErrorsAndTheServersMessageKeepTheUserOnTheForm() {
        SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Submitting empty fields marks both input layouts as required.
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals(activity.getString(R.string.error_field_required), ((TextInputLayout) activity.findViewById(R.id.til_username)).getError());
        assertEquals(activity.getString(R.string.error_field_required), ((TextInputLayout) activity.findViewById(R.id.til_password)).getError());

        // A wrong password starts nothing, shows the server's message and leaves no session.
        assertNull(submit(activity, "admin@demo", "wrong"));
        assertEquals("Invalid username or password", TestSupport.snackbarText(activity));
        assertEquals(false, activity.isUserLogged());
    }

    @Test
    public void startingWhileLoggedInOpensTheHomeWithoutTheForm() {
        // The session is stored before the splash starts, so the splash must go straight to the
        // petrol pump home and finish itself.
        TestSupport.login("pump@demo", "pump123");
        SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        assertEquals(DashboardPetrolPumpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(true, activity.isFinishing());
    }
}
