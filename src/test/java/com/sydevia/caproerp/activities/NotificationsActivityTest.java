/*
 * Checks the notifications screen end to end: two rows are seeded straight into the device
 * database, the screen is opened from the dashboard's bell icon, and the test asserts row order,
 * text and time format. Each row is then deleted through its delete icon until the empty view
 * replaces the list.
 */
package com.sydevia.caproerp.activities;

import static com.sydevia.caproerp.TestSupport.click;
import static com.sydevia.caproerp.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.TestSupport;
import com.sydevia.caproerp.database.DatabaseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationsActivityTest {

    /**
     * Looks up a child of a list row by id and returns its text; the cast means the id must name a
     * TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void notificationsAreListedNewestFirstAndDeletedDownToTheEmptyView() {
        // Nothing in the app writes this table (it has no push receiver): the rows stand for received messages.
        TestSupport.server();
        // The handler is a singleton over the application context, so rows inserted here are the
        // ones the notifications screen reads.
        DatabaseHandler db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
        db.insertDataToNotificationTable("Stock low", "Sugar is below 5 bags", "", "2024-05-01 09:00:00");
        db.insertDataToNotificationTable("Payment due", "Beta Mart owes 250", "", "2024-05-02 22:30:00");
        DashboardActivity home = DashboardActivityTest.dashboard(TestSupport.login("admin@demo", "admin123"));
        click(home.findViewById(R.id.iv_notification));
        // The screen is built from the intent the dashboard started, so it receives whatever
        // extras the bell icon's click put there.
        NotificationsActivity activity = Robolectric.buildActivity(NotificationsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);

        assertEquals(2, list.getAdapter().getItemCount());
        // Newest first: the 2 May row is on top even though it was inserted after the 1 May row.
        assertEquals("Payment due", text(row(list, 0), R.id.txt_title));
        assertEquals("Beta Mart owes 250", text(row(list, 0), R.id.txt_body));
        // The stored "2024-05-02 22:30:00" is shown on a 12-hour clock first, then as day, short
        // month and year.
        assertEquals("10:30 PM, 02 May 2024", text(row(list, 0), R.id.txt_time));

        click(row(list, 0).findViewById(R.id.iv_delete));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Stock low", text(row(list, 0), R.id.txt_title));
        click(row(list, 0).findViewById(R.id.iv_delete));
        // Deleting the last row hides the list itself rather than leaving an empty list on screen.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.li_error_layout).getVisibility());
    }
}
