/*
 * Opens the contact screen in a logged-in session and checks its image slider and three contact
 * actions. Each click is followed at once by getNextStartedActivity, which hands out started
 * intents in order, so each read gets the intent of the click just made.
 */
package com.sydevia.caproerp.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactUsActivityTest {

    @Test
    public void showsSliderAndStartsCallWhatsAppAndMail() {
        TestSupport.server();
        TestSupport.login("admin@demo", "admin123");
        ContactUsActivity activity = Robolectric.buildActivity(ContactUsActivity.class).setup().get();

        ViewGroup slider = activity.findViewById(R.id.imageSlider);
        ViewGroup page = (ViewGroup) slider.getChildAt(0);
        // The slider's first child holds the single visible page, and its second holds three
        // indicator dots.
        ViewGroup dots = (ViewGroup) slider.getChildAt(1);
        assertEquals(1, page.getChildCount());
        assertEquals(3, dots.getChildCount());

        activity.findViewById(R.id.li_call).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel: 966500000000", call.getData().toString());

        activity.findViewById(R.id.li_message).performClick();
        Intent whatsApp = shadowOf(activity).getNextStartedActivity();
        // Checked by prefix only, so any text after the greeting may vary.
        assertTrue(whatsApp.getData().toString().startsWith("https://api.whatsapp.com/send?phone=966500000000&text=Hi Helpdesk"));

        activity.findViewById(R.id.li_email).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("mailto:help@demo.example", mail.getData().toString());
    }
}
