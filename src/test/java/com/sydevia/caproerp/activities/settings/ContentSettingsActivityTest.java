/*
 * Checks that the settings screen's switches are saved and restored. All four are clicked on a
 * first instance, which is torn down, and a new instance must show them checked with their checked
 * labels. The last step shows that switching one off is written to preferences at once.
 */
package com.sydevia.caproerp.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;

import com.sydevia.caproerp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ContentSettingsActivityTest {

    /**
     * The checks assume each of these starts unchecked, so one click turns it on.
     */
    private static final int[] SWITCHES = {R.id.sw_printer, R.id.sw_print_bill_as_sec_lang, R.id.sw_critical_print, R.id.sw_filter_by_first_letter};

    @Test
    public void switchesAreKeptWhenTheScreenIsOpenedAgain() {
        ActivityController<ContentSettingsActivity> first = Robolectric.buildActivity(ContentSettingsActivity.class).setup();
        // The printer switch reads Bluetooth when off and PDF when on.
        assertEquals("Bluetooth", ((Switch) first.get().findViewById(R.id.sw_printer)).getText().toString());
        for (int id : SWITCHES) {
            first.get().findViewById(id).performClick();
        }
        // Ending the first instance means the second can only get the states from what was stored.
        first.pause().stop().destroy();

        ContentSettingsActivity again = Robolectric.buildActivity(ContentSettingsActivity.class).setup().get();
        for (int id : SWITCHES) {
            assertTrue(((Switch) again.findViewById(id)).isChecked());
        }
        assertEquals("PDF", ((Switch) again.findViewById(R.id.sw_printer)).getText().toString());
        assertEquals("On", ((Switch) again.findViewById(R.id.sw_critical_print)).getText().toString());
        // The filter switch's state is read back from preferences under its key, not only from the
        // view.
        assertTrue(again.prefGetBoolean("FILTER_BY_FIRST_LETTER_KEY_SHARED_PREFERENCE_KEY"));

        again.findViewById(R.id.sw_print_bill_as_sec_lang).performClick();
        // Clicking a checked switch turns it off, and the preference is false right away without
        // leaving the screen.
        assertFalse(again.prefGetBoolean("IS_SECOND_LANG_PRINT_KEY_SHARED_PREFERENCE_KEY"));
    }
}
