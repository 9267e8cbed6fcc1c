/*
 * Checks the settings screen's navigation: each of the three rows starts its own activity, and
 * clicking the toolbar's child at index 1 finishes the screen.
 */
package com.sydevia.caproerp.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.widget.Toolbar;

import com.sydevia.caproerp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void rowsOpenContentSettingsExportAndContactUs() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        // getNextStartedActivity takes each intent off the queue, so every check sees only the
        // activity its own click started.
        activity.findViewById(R.id.rl_content_settings).performClick();
        assertEquals(ContentSettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.rl_export).performClick();
        assertEquals(ExportActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.rl_contact_us).performClick();
        assertEquals(ContactUsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ((Toolbar) activity.findViewById(R.id.toolbar)).getChildAt(1).performClick();
        assertTrue(activity.isFinishing());
    }
}
