/*
 * Drives the drawer's map row of a signed-in MainActivity and checks the calendar page it shows.
 * In the first case, once the link fetch succeeds the button replaces the placeholder, one
 * calendar entry is stored, and the button and the sponsor banner each start a view intent. The
 * second case lets the first fetch finish, then points the dynamic API key at a missing path so
 * the next pull-to-refresh fails, and checks the message, the placeholder, the stopped spinner and
 * the entry under Errors.
 */
package com.dorledor.tawjihi.academic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.calendar.fragments.CalendarFragment;
import com.dorledor.tawjihi.main.activities.MainActivity;
import com.dorledor.tawjihi.utilities.data.Database;
import com.dorledor.tawjihi.utilities.data.UtilityManager;

import org.junit.Test;

/**
 * A10: the ministry calendar page from the drawer's map row.
 */
public class MinistryCalendarTest extends PortalBase {

    @Test
    public void calendarLinkIsFetchedKeptAndOpened() throws Exception {
        MainActivity main = main();
        Fragment page = openRow(main, R.string.my_map);
        assertTrue(page instanceof CalendarFragment);
        View button = page.getView().findViewById(R.id.button);
        // The button turns visible only after the background fetch returns, so the checks below
        // wait for it first.
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(View.GONE, page.getView().findViewById(R.id.placeholder).getVisibility());
        // The fetched link is kept in the local database as exactly one calendar entry.
        assertEquals(1, Database.getInstance(context).getCalendar().size());

        button.performClick();
        Intent open = started(main);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://moe.gov.jo/sites/default/files/school-calendar-2024-2025.pdf", open.getDataString());

        // The page's sponsor banner opens its sponsor.
        page.getView().findViewById(R.id.sponsor).performClick();
        assertEquals("https://joacademy.com", started(main).getDataString());
    }

    @Test
    public void aFailedRefreshShowsTheMessageAndIsReported() throws Exception {
        MainActivity main = main();
        Fragment page = openRow(main, R.string.my_map);
        View button = page.getView().findViewById(R.id.button);
        waitFor(() -> button.getVisibility() == View.VISIBLE);

        // Redirects the API calls that follow to a path the test server has nothing at, so the
        // refresh below fails.
        UtilityManager.getDynamic().getKeys().api = server + "/missing";
        SwipeRefreshLayout layout = page.getView().findViewById(R.id.swipeRefreshLayout);
        pull(layout);
        waitFor(() -> message(main) != null);
        assertEquals(main.getString(R.string.wrong_result), message(main));
        assertEquals(View.GONE, button.getVisibility());
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.placeholder).getVisibility());
        // The failure also ends the refresh, so the spinner is not left running.
        assertFalse(layout.isRefreshing());
        assertTrue(String.valueOf(value("Errors")).contains("Calendar"));
    }
}
