/*
 * Opens each portal screen for an account already signed in through portalSignedIn, waits for its
 * list to load, and checks row counts, row titles and the dialogs or intents that a row click
 * brings up. The helpers build an activity, wait for its list adapter and pick spinner rows, and
 * each goes through idle so that posted work runs before the checks. Several cases also read back
 * what the screens cached, through SharedPreferences or the stored records returned by value. One
 * case opens the marks screen offline to show it fills from that cache, and the last cases cover a
 * refused session and the web page that follows the portal's sign-in post.
 */
package com.dorledor.tawjihi.academic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.academic.activities.CalendarActivity;
import com.dorledor.tawjihi.academic.activities.ExamsActivity;
import com.dorledor.tawjihi.academic.activities.HomeworksActivity;
import com.dorledor.tawjihi.academic.activities.MarksActivity;
import com.dorledor.tawjihi.academic.activities.MessagesActivity;
import com.dorledor.tawjihi.academic.activities.NoorSpaceActivity;
import com.dorledor.tawjihi.academic.activities.NotificationsActivity;
import com.dorledor.tawjihi.academic.dialogs.ExamDialog;
import com.dorledor.tawjihi.academic.dialogs.HomeworkDialog;
import com.dorledor.tawjihi.academic.dialogs.MarkDialog;
import com.dorledor.tawjihi.academic.dialogs.NotificationDialog;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.List;
import java.util.Map;

/**
 * A2-A7 and A9: the portal's screens for a signed-in account, their details dialogs and caches.
 */
public class PortalScreensTest extends PortalBase {

    /**
     * Builds the activity through setup, which runs it up to resumed and visible; its list may
     * still be loading when this returns.
     */
    static <T extends AppCompatActivity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /**
     * A screen sets its list adapter once its data has arrived, so a non-null adapter marks the
     * list as loaded; the assert makes an adapter that never arrives fail the test here rather
     * than at a later check.
     */
    static ListView loaded(AppCompatActivity activity) throws Exception {
        ListView list = activity.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        assertNotNull(list.getAdapter());
        return list;
    }

    /**
     * Picks a spinner's row as the user does: its listener runs once, at the spinner's layout.
     */
    static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        // Idling lets the spinner's layout pass run, which is when its selection listener fires.
        idle();
    }

    @Test
    public void marksBySemester() throws Exception {
        portalSignedIn(AHMAD, "noor1234");
        MarksActivity activity = open(MarksActivity.class);
        ListView list = loaded(activity);
        Spinner spinner = activity.findViewById(R.id.spinner);
        // The portal's current semester comes first: the second, with three subjects.
        assertEquals(1, spinner.getSelectedItemPosition());
        assertEquals(3, list.getAdapter().getCount());

        // An answer for the first semester that comes once the user is back on the second is
        // neither shown nor kept as the second's; the first is asked again when picked.
        CountDownLatch hold = new CountDownLatch(1);
        // Occupies AsyncTask's serial executor with a task that waits on hold for up to ten
        // seconds, so any work the two selections queue there cannot run until hold is counted
        // down.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        });
        // Position 0 is the first semester and position 1 the second, so the user leaves the
        // second and comes straight back before any answer is in.
        select(spinner, 0);
        select(spinner, 1);
        hold.countDown();
        CountDownLatch answered = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in order, so once this last task has
        // counted down, every task queued before it has finished; idle then delivers their results
        // on the main thread.
        AsyncTask.SERIAL_EXECUTOR.execute(answered::countDown);
        waitFor(() -> answered.getCount() == 0);
        idle();
        assertEquals(3, list.getAdapter().getCount());
        // Semester 2's cache still holds its three marks rather than the four of semester 1.
        assertEquals(3, SharedPreferences.getInstance(context).getMarks(2).getJSONArray("marks").length());

        select(spinner, 0);
        // Picking the first semester again asks for it afresh, and its four rows replace the
        // second's three.
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("الرياضيات", text(list, 0, R.id.title));
        clickRow(list, 0);
        MarkDialog dialog = shown(activity, MarkDialog.class);
        assertTrue(text(dialog, R.id.total).contains("92"));
        // The first semester's four marks are also kept in the stored record under the account's
        // marks path, keyed by the semester number 1.
        assertEquals(4, ((List<?>) value("Noor Space/" + AHMAD + "/marks/1")).size());
    }

    @Test
    public void aStoredSemesterWithoutItsMarksLoadsThemAndCanBeSwitched() throws Exception {
        portalSignedIn(AHMAD, "noor1234");
        // The semester stays stored while its cached marks are gone.
        SharedPreferences.getInstance(context).setSemester(2);
        MarksActivity activity = open(MarksActivity.class);
        ListView list = loaded(activity);
        // With semester 2 stored, the spinner opens on position 1, and the missing marks are
        // fetched and cached under 2.
        assertEquals(1, ((Spinner) activity.findViewById(R.id.spinner)).getSelectedItemPosition());
        assertEquals(3, SharedPreferences.getInstance(context).getMarks(2).getJSONArray("marks").length());
        select(activity.findViewById(R.id.spinner), 0);
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals(4, list.getAdapter().getCount());
    }

    @Test
    public void refreshedMarksOpenOfflineFromTheCache() throws Exception {
        portalSignedIn(AHMAD, "noor1234");
        MarksActivity activity = open(MarksActivity.class);
        loaded(activity);
        SwipeRefreshLayout layout = activity.findViewById(R.id.swipeRefreshLayout);
        // A pull-to-refresh on the loaded marks writes them to the cache that the offline open
        // below reads.
        pull(layout);
        waitFor(() -> !layout.isRefreshing());
        activity.finish();

        // Clears the active network, so the second screen can fill only from what the first one
        // cached.
        offline(context);
        MarksActivity again = open(MarksActivity.class);
        ListView list = again.findViewById(R.id.listView);
        // There is no wait here: the cached list is already set by the end of setup, with three
        // rows for the stored second semester.
        assertNotNull(list.getAdapter());
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(1, ((Spinner) again.findViewById(R.id.spinner)).getSelectedItemPosition());
    }

    @Test
    public void homeworksAndTheirDetails() throws Exception {
        portalSignedIn(AHMAD, "noor1234");
        HomeworksActivity activity = open(HomeworksActivity.class);
        ListView list = loaded(activity);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("الرياضيات", text(list, 0, R.id.title));
        clickRow(list, 0);
        waitFor(() -> shown(activity, HomeworkDialog.class) != null);
        assertEquals("حل التمارين من 1 إلى 10 صفحة 45", text(shown(activity, HomeworkDialog.class), R.id.description));
        assertEquals("10", ((Map<?, ?>) value("Noor Space/" + AHMAD + "/homeworkDetails/HW-2041")).get("mark"));
    }

    @Test
    public void examsAndTheirDetails() throws Exception {
        portalSignedIn(AHMAD, "noor1234");
        ExamsActivity activity = open(ExamsActivity.class);
        ListView list = loaded(activity);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("الفيزياء", text(list, 0, R.id.title));
        clickRow(list, 0);
        waitFor(() -> shown(activity, ExamDialog.class) != null);
        assertTrue(text(shown(activity, ExamDialog.class), R.id.mark).contains("16"));
    }

    @Test
    public void examAndHomeworkWithOneCodeKeepTheirOwnDetails() throws Exception {
        // This account's first homework and first exam share one code. The homework details are
        // fetched first, and the exam dialog must still show the exam's own mark rather than those
        // cached details.
        portalSignedIn("2004555777", "omar2023");
        HomeworksActivity homeworks = open(HomeworksActivity.class);
        clickRow(loaded(homeworks), 0);
        waitFor(() -> shown(homeworks, HomeworkDialog.class) != null);
        homeworks.finish();

        ExamsActivity exams = open(ExamsActivity.class);
        clickRow(loaded(exams), 0);
        waitFor(() -> shown(exams, ExamDialog.class) != null);
        assertNotNull(shown(exams, ExamDialog.class));
        assertTrue(text(shown(exams, ExamDialog.class), R.id.mark).contains("12"));
    }

    @Test
    public void schoolCalendarOpensTheDetailsOfCodedEntries() throws Exception {
        portalSignedIn(AHMAD, "noor1234");
        CalendarActivity activity = open(CalendarActivity.class);
        ListView list = loaded(activity);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("عطلة رسمية", text(list, 1, R.id.title));
        clickRow(list, 1);
        // Waits on a condition that never holds, so any details request from the click on the
        // uncoded row has the whole wait to show a dialog before the null check.
        waitFor(() -> false);
        assertNull(shown(activity, HomeworkDialog.class));
        // Row 0 carries a code, so its details open in the homework dialog.
        clickRow(list, 0);
        waitFor(() -> shown(activity, HomeworkDialog.class) != null);
        assertEquals("تمارين التفاضل", text(shown(activity, HomeworkDialog.class), R.id.name));
    }

    @Test
    public void messagesReceivedAndSent() throws Exception {
        portalSignedIn(AHMAD, "noor1234");
        // A student who has looked at the marks first.
        loaded(open(MarksActivity.class));
        MessagesActivity activity = open(MessagesActivity.class);
        ListView list = loaded(activity);
        assertEquals(2, list.getAdapter().getCount());
        Spinner spinner = activity.findViewById(R.id.spinner);
        assertNotNull(spinner.getAdapter());
        // The spinner filters the list: position 1 leaves one message and position 0 brings back
        // both.
        select(spinner, 1);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("معلم الفيزياء", text(list, 0, R.id.title));
        select(spinner, 0);
        assertEquals(2, list.getAdapter().getCount());
        clickRow(list, 0);
        // Row 0 opens the portal's web page screen with the row's link, while row 1 shows its text
        // in a message dialog instead.
        Intent intent = started(activity);
        assertEquals(NoorSpaceActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://noorspacejo.azurewebsites.net/Messages/Details/71", intent.getStringExtra("link"));
        clickRow(list, 1);
        assertEquals("حصة مراجعة إضافية يوم السبت.", message(activity));
    }

    @Test
    public void notificationsAndTheHomeworkTheyName() throws Exception {
        portalSignedIn(AHMAD, "noor1234");
        NotificationsActivity activity = open(NotificationsActivity.class);
        ListView list = loaded(activity);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 names no homework, so its dialog hides the button; row 0's button fetches and
        // shows the homework it names.
        clickRow(list, 1);
        NotificationDialog dialog = shown(activity, NotificationDialog.class);
        assertEquals("إدارة المدرسة", text(dialog, R.id.sender));
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.button).getVisibility());
        // Dismissed so that shown finds row 0's dialog and not this one.
        dialog.dismiss();
        clickRow(list, 0);
        shown(activity, NotificationDialog.class).getView().findViewById(R.id.button).performClick();
        waitFor(() -> shown(activity, HomeworkDialog.class) != null);
        assertEquals("تمارين التفاضل", text(shown(activity, HomeworkDialog.class), R.id.name));
    }

    @Test
    public void aRefusedSessionShowsThePortalsMessage() throws Exception {
        // The stored password no longer matches the portal's, so the sign-in made before the first
        // call is refused.
        portalSignedIn(AHMAD, "changed-password");
        ExamsActivity activity = open(ExamsActivity.class);
        waitFor(() -> message(activity) != null);
        assertEquals("الرقم الوطني أو كلمة المرور غير صحيحة", message(activity));
        // On that refusal the progress bar is hidden and the image view is shown, and the failure
        // is reported under the Exams name.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertTrue(String.valueOf(value("Errors")).contains("Exams"));
        // The report names the account but never carries its password.
        assertFalse(String.valueOf(value("Errors")).contains("changed-password"));
    }

    @Test
    public void portalPageOpensAfterTheSignedInPost() {
        portalSignedIn(AHMAD, "noor1234");
        String link = "https://noorspacejo.azurewebsites.net/Messages/Details/71";
        // Starts the web screen the way the messages list does, with a title extra and a link
        // extra.
        NoorSpaceActivity activity = Robolectric.buildActivity(NoorSpaceActivity.class,
                new Intent(context, NoorSpaceActivity.class).putExtra("title", "اجتماع أولياء الأمور").putExtra("link", link)).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("اجتماع أولياء الأمور", ((TextView) activity.findViewById(R.id.toolbarTextView)).getText().toString());
        // The sign-in post has loaded: the page asked for follows.
        shadow.getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(link, shadow.getLastLoadedUrl());
        // The second full load is the requested page itself; the screen then runs a script that
        // mentions the page's footer.
        shadow.getWebChromeClient().onProgressChanged(webView, 100);
        assertTrue(shadow.getLastEvaluatedJavascript().contains("footer"));
        // Advances the main looper by a second, after which the web view is revealed and the
        // progress bar is hidden.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
    }
}
