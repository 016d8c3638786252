/*
 * Robolectric tests of the feeds page: its grid of tiles on MainActivity, the list that
 * FeedsActivity shows for a tile, pull-to-refresh on that list, and the personal link that
 * StudentLinkActivity adds, shows and deletes. feedsPage() must run first in the grid tests. It
 * loads Dynamic, signs the fixture student in, builds MainActivity, switches to the feeds tab and
 * returns the grid, leaving controller and main set for the test body. Intents that the grid or
 * the lists start are read back with started() or next(). Where the test needs the next screen,
 * the intent is replayed by building that activity with Robolectric. The tests check their results
 * in the views, in SharedPreferences, in the Database and in the remote nodes read through
 * value().
 */
package com.dorledor.tawjihi.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.TestBase;
import com.dorledor.tawjihi.feeds.activities.FeedsActivity;
import com.dorledor.tawjihi.feeds.activities.StudentLinkActivity;
import com.dorledor.tawjihi.feeds.dialogs.AddLinkDialog;
import com.dorledor.tawjihi.feeds.fragments.FeedsFragment;
import com.dorledor.tawjihi.main.activities.MainActivity;
import com.dorledor.tawjihi.utilities.activities.WebViewActivity;
import com.dorledor.tawjihi.utilities.data.Database;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.dialogs.SignInDialog1;
import com.dorledor.tawjihi.utilities.objects.Feed;
import com.dorledor.tawjihi.utilities.objects.NameValue;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * F1 the feeds grid, its lists and "more" links; F2 the personal link slot. The student of
 * academic.json, with the feed tiles of the shipped Dynamic node.
 */
public class FeedsTest extends TestBase {

    @Override
    protected String[] data() {
        // Names academic.json as this class's one fixture; the tile counts, titles and links
        // asserted below come from it.
        return new String[]{"academic.json"};
    }

    /**
     * Set by feedsPage() and kept on the instance, so a test can pause and resume the main screen
     * after leaving it, as the personal link test does.
     */
    ActivityController<MainActivity> controller;
    MainActivity main;

    /**
     * Order matters here: the data and the sign-in come before MainActivity is built, so the
     * activity starts with them. The idle() calls let posted work finish before the tab switch and
     * before the fragment is looked up.
     */
    GridView feedsPage() {
        loadDynamic();
        signIn("tacad-student");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idle();
        // The bottom tab of the feeds page.
        main.select(1);
        idle();
        // The page is found by container id after the switch; the instanceof check turns a wrong
        // tab into a plain assertion failure rather than a cast error.
        Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(page instanceof FeedsFragment);
        return page.getView().findViewById(R.id.gridView);
    }

    /**
     * Makes a fresh view from the adapter with no convertView, so it shows the adapter's current
     * data even though the grid has not laid out again. Tests call it anew after each change
     * rather than keeping an old view.
     */
    static View tile(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    /**
     * Casts the found view to TextView; an id missing from the view gives a NullPointerException
     * rather than an assertion failure.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The AtomicReference lets the lambda hand a value back to the method. compareAndSet keeps the
     * first non-null intent, so a later poll that returns null cannot overwrite it.
     */
    static Intent next(FragmentActivity activity) throws Exception {
        AtomicReference<Intent> intent = new AtomicReference<>();
        waitFor(() -> {
            intent.compareAndSet(null, started(activity));
            return intent.get() != null;
        });
        return intent.get();
    }

    /**
     * The screen's "more" button; the rows of the list have buttons with the same id.
     */
    static View more(FeedsActivity activity) {
        // Looks only at the direct children of the refresh layout's parent, not the whole tree.
        // This way a row button inside the list, which has the same R.id.button, is never matched.
        // Returns null when no such child exists.
        ViewGroup screen = (ViewGroup) activity.findViewById(R.id.swipeRefreshLayout).getParent();
        for (int i = 0; i < screen.getChildCount(); i++)
            if (screen.getChildAt(i).getId() == R.id.button)
                return screen.getChildAt(i);
        return null;
    }

    /**
     * The list's adapter is set later, after the activity is built; the assert turns a wait that
     * gives up into a plain failure.
     */
    static ListView loaded(FeedsActivity activity) throws Exception {
        ListView list = activity.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        assertNotNull(list.getAdapter());
        return list;
    }

    @Test
    public void announcementsTileOpensTheStoredListAndItsLinks() throws Exception {
        // A stored count of 2 is set before the page is built, so the announcements tile at
        // position 1 shows the badge "2".
        SharedPreferences.getInstance(context).setNew("announcements", 2);
        GridView grid = feedsPage();
        // news, announcements, facebook, twitter, youtube, the ministry's extra link and the add tile
        assertEquals(7, grid.getAdapter().getCount());
        assertEquals(main.getString(R.string.announcements), text(tile(grid, 1), R.id.textView));
        assertEquals(View.VISIBLE, tile(grid, 1).findViewById(R.id.badge).getVisibility());
        assertEquals("2", text(tile(grid, 1), R.id.badge));

        // The click is expected to reset the stored count to 0 and hide the badge; the badge is
        // read from a freshly made tile so it reflects the new count.
        grid.performItemClick(null, 1, 1);
        assertEquals(0, SharedPreferences.getInstance(context).getNew("announcements"));
        assertEquals(View.GONE, tile(grid, 1).findViewById(R.id.badge).getVisibility());
        Intent intent = started(main);
        assertEquals(FeedsActivity.class.getName(), intent.getComponent().getClassName());

        // Robolectric records started intents without launching them, so the intent is replayed to
        // build the next screen.
        FeedsActivity activity = Robolectric.buildActivity(FeedsActivity.class, intent).setup().get();
        ListView list = loaded(activity);
        // A sponsor row, the three announcements and the closing row.
        assertEquals(5, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("إعلان مواعيد امتحان شهادة الدراسة الثانوية العامة", text(row, R.id.title));
        // The three announcement rows match the three entries stored under "announcements" in the
        // database.
        assertEquals(3, Database.getInstance(context).getFeeds("announcements").size());
        assertEquals(View.VISIBLE, more(activity).getVisibility());

        // A row click opens the item's own link as an ACTION_VIEW intent, not an in-app screen.
        row.findViewById(R.id.feedLayout).performClick();
        Intent open = started(activity);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://moe.gov.jo/ar/node/1501", open.getDataString());

        more(activity).performClick();
        // next() polls until the intent shows up rather than reading it once.
        Intent more = next(activity);
        assertEquals("https://moe.gov.jo/ar/announcements", more.getDataString());
    }

    @Test
    public void tilesOpenTheirScreens() throws Exception {
        GridView grid = feedsPage();
        // Position 0 is news: it opens WebViewActivity with the address carried in a NameValue
        // extra.
        grid.performItemClick(null, 0, 0);
        Intent news = started(main);
        assertEquals(WebViewActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("https://moe.gov.jo/news", ((NameValue) news.getSerializableExtra("nameValue")).getValue());

        // Position 4 passes its feed type, youtube, as the "type" extra.
        grid.performItemClick(null, 4, 4);
        assertEquals("youtube", started(main).getStringExtra("type"));

        assertEquals("وزارة التربية والتعليم", text(tile(grid, 5), R.id.textView));
        grid.performItemClick(null, 5, 5);
        assertEquals("https://moe.gov.jo/ar", ((NameValue) started(main).getSerializableExtra("nameValue")).getValue());

        // A guest is asked to register before keeping a link of their own.
        Student student = SharedPreferences.getInstance(context).getStudent();
        // The student becomes a guest only after the page is built; the add tile still reacts to
        // the guest type at click time.
        student.setType("guest");
        SharedPreferences.getInstance(context).setStudent(student);
        grid.performItemClick(null, 6, 6);
        idle();
        // No activity starts for the guest; a SignInDialog1 shows instead.
        assertNull(started(main));
        assertNotNull(shown(main, SignInDialog1.class));
    }

    @Test
    public void theGridKeepsItsHeightWhenItsViewIsMadeAgain() {
        // The expected height comes from Utility.getGridViewHeight for the grid's 7 tiles.
        int height = feedsPage().getLayoutParams().height;
        assertEquals(Utility.getGridViewHeight(main, 7), height);
        Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.container);
        // Detaching and then attaching the fragment destroys its view and makes a new one. The new
        // grid must get the same height as the first.
        main.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        assertEquals(height, page.getView().findViewById(R.id.gridView).getLayoutParams().height);
    }

    @Test
    public void pullingRefreshesTheStoredList() throws Exception {
        loadDynamic();
        signIn("tacad-student");
        // One youtube item is written to the database before the activity is built, so the list
        // can show it at once.
        Feed old = new Feed("youtube");
        old.setTitle("حلقة قديمة");
        old.setImage("");
        old.setDetails("");
        old.setLink("https://www.youtube.com/watch?v=old");
        old.setDate("2024-01-01");
        ArrayList<Feed> feeds = new ArrayList<>();
        feeds.add(old);
        Database.getInstance(context).setFeeds(feeds);

        FeedsActivity activity = Robolectric.buildActivity(FeedsActivity.class,
                new Intent(context, FeedsActivity.class).putExtra("type", "youtube")).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        // The stored row shows at once, between the sponsor and the closing rows.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("حلقة قديمة", text(list.getAdapter().getView(1, null, list), R.id.title));

        SwipeRefreshLayout layout = activity.findViewById(R.id.swipeRefreshLayout);
        // pull() starts the refresh; waitFor then polls until the layout stops refreshing.
        pull(layout);
        waitFor(() -> !layout.isRefreshing());
        assertFalse(layout.isRefreshing());
        // After the refresh there are 4 rows: sponsor, two items and the closing row. The fetched
        // item comes first, and the database now holds both youtube items.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("نصائح قبل امتحان التوجيهي", text(list.getAdapter().getView(1, null, list), R.id.title));
        assertEquals(2, Database.getInstance(context).getFeeds("youtube").size());
    }

    @Test
    public void personalLinkIsAddedShownAndDeleted() throws Exception {
        GridView grid = feedsPage();
        // Position 6 is the add tile; for a signed-in student it starts StudentLinkActivity with
        // the type link1.
        grid.performItemClick(null, 6, 6);
        Intent intent = started(main);
        assertEquals("link1", intent.getStringExtra("type"));

        StudentLinkActivity activity = Robolectric.buildActivity(StudentLinkActivity.class, intent).setup().get();
        idle();
        // With no link kept yet, the activity shows AddLinkDialog straight away, with its add
        // button visible.
        AddLinkDialog dialog = shown(activity, AddLinkDialog.class);
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.add).getVisibility());
        ((EditText) dialog.getView().findViewById(R.id.title)).setText("مكتبتي");
        ((EditText) dialog.getView().findViewById(R.id.link)).setText("example.com/library");
        dialog.getView().findViewById(R.id.add).performClick();
        idle();

        assertEquals("مكتبتي", ((TextView) activity.findViewById(R.id.toolbarTextView)).getText().toString());
        WebView webView = activity.findViewById(R.id.webView);
        // The same full link is checked in four places: the loaded web view, the stored student,
        // the student's link1 record and the Links entry under the student's school.
        assertEquals("http://example.com/library", shadowOf(webView).getLastLoadedUrl());
        assertEquals("http://example.com/library", SharedPreferences.getInstance(context).getStudent().getLink1().getValue());
        assertEquals("http://example.com/library", ((Map<?, ?>) value("Students/tacad-student/link1")).get("value"));
        assertTrue(String.valueOf(value("Links/مدرسة عمان الأساسية")).contains("http://example.com/library"));
        // Back on the grid, the last tile names the kept link.
        controller.pause().resume();
        idle();
        assertEquals("مكتبتي", text(tile(grid, 6), R.id.textView));

        // The edit button reopens the dialog filled with the kept title.
        activity.findViewById(R.id.edit).performClick();
        idle();
        dialog = shown(activity, AddLinkDialog.class);
        assertEquals("مكتبتي", ((EditText) dialog.getView().findViewById(R.id.title)).getText().toString());
        // Delete clears the remote record and the local link, hides the link view and shows the
        // add dialog again for a new link.
        dialog.getView().findViewById(R.id.delete).performClick();
        idle();
        assertNull(value("Students/tacad-student/link1"));
        assertNull(SharedPreferences.getInstance(context).getStudent().getLink1());
        assertEquals(View.GONE, activity.findViewById(R.id.link).getVisibility());
        assertNotNull(shown(activity, AddLinkDialog.class));
    }
}
