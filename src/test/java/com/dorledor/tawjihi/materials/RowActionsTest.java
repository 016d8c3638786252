/*
 * Checks that the open, share, save, rate and download buttons on material and lesson rows start
 * the right intent or dialog and update the database. The links and books lists come from the
 * student's main screen, reached through the tab and list helpers. The lesson list comes from a
 * DarsakCoursesActivity built from a hand-made subject. Each action is checked twice: once by what
 * it launched, and once by the counter it raised under Statistics/<title> or the entry it added
 * under the student's node. Database writes land asynchronously, so idle is called before a value
 * is read wherever a dialog has to finish first.
 */
package com.dorledor.tawjihi.materials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;


import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.main.activities.MainActivity;
import com.dorledor.tawjihi.main.dialogs.RateDialog;
import com.dorledor.tawjihi.materials.activities.DarsakCoursesActivity;
import com.dorledor.tawjihi.utilities.dialogs.AcademicStudentDialog;
import com.dorledor.tawjihi.utilities.objects.DarsakCourse;
import com.dorledor.tawjihi.utilities.objects.DarsakSubject;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.objects.Student;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * M8: open, download, share, save and rate on a material's or a lesson's row.
 */
public class RowActionsTest extends MaterialsBase {

    /**
     * Returns the counters map stored for one title. The assertions compare its entries with long
     * literals, so the counts must read back as Long for assertEquals(Object, Object) to match.
     */
    Map<?, ?> statistics(String title) {
        return (Map<?, ?>) value("Statistics/" + title);
    }

    @Test
    public void rowActionsCountAndDoTheirWork() {
        // Signs in as mat-student, opens the main screen on the tab with this label and takes the
        // list bound to "Links".
        MainActivity activity = tab("mat-student", "المساهمات");
        ListView links = list(activity, "Links");

        // Row 1 is the ad row's neighbour: "قوانين نيوتن".
        click(links, 1, R.id.cardView);
        // One tap on the card must start an ACTION_VIEW intent for the material's link and leave
        // exactly one view, so the test data holds no earlier views for this title.
        Intent open = started(activity);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://www.awa2el.net/ar/node/2", open.getDataString());
        assertEquals(1L, statistics("قوانين نيوتن").get("views"));

        click(links, 1, R.id.shareLayout);
        // Sharing goes through a chooser, so the ACTION_SEND intent is unwrapped from the
        // chooser's EXTRA_INTENT. Its text only has to contain the link, so other wording may
        // surround it.
        Intent chooser = started(activity);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(true, share.getStringExtra(Intent.EXTRA_TEXT).contains("https://www.awa2el.net/ar/node/2"));
        assertEquals(1L, statistics("قوانين نيوتن").get("shares"));

        click(links, 1, R.id.saveLayout);
        // Saving appends an entry with the title as "note" and the link as "link". Entry 0 is
        // checked, so the student must start with no saved notes.
        List<?> notes = (List<?>) value("Students/mat-student/myNotes");
        assertEquals("قوانين نيوتن", ((Map<?, ?>) notes.get(0)).get("note"));
        assertEquals("https://www.awa2el.net/ar/node/2", ((Map<?, ?>) notes.get(0)).get("link"));
        assertEquals(1L, statistics("قوانين نيوتن").get("saves"));

        // A rating joins the running mean of the earlier ones: (4 * 3 + 5) / 4.
        click(links, 2, R.id.rateLayout);
        // The rate button on row 2 opens a RateDialog. button5 picks five stars and button
        // submits; idle lets the rating's writes finish before the counters are read.
        RateDialog rate = shown(activity, RateDialog.class);
        rate.getView().findViewById(R.id.button5).performClick();
        rate.getView().findViewById(R.id.button).performClick();
        idle();
        // The stored mean is a double, so it is compared within 1e-6. The ratings count moves from
        // 3 to 4.
        assertEquals(4.25, ((Number) statistics("شرح الاشتقاق").get("rate")).doubleValue(), 1e-6);
        assertEquals(4L, statistics("شرح الاشتقاق").get("ratings"));
        // Rating does not touch this title's view counter, which keeps its value from the test
        // data.
        assertEquals(7L, statistics("شرح الاشتقاق").get("views"));
        // The student's own entry keeps the rating given.
        assertEquals(5, ((Number) value("Ratings/شرح الاشتقاق/ratings/mat-student")).intValue());
    }

    @Test
    public void booksAreDownloaded() {
        // WRITE_EXTERNAL_STORAGE is granted to the application before the screen is built, and
        // then the download row is clicked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = tab("mat-student", "الكتب");
        ListView books = list(activity, "Books");
        click(books, 1, R.id.downloadLayout);
        DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // The request is read at index 0, or at index 1 when index 0 holds none. Its URI must be
        // the book's PDF link.
        assertEquals("https://www.awa2el.net/ar/books/math-1.pdf", shadowOf(shadowOf(downloads).getRequest(shadowOf(downloads).getRequest(0) != null ? 0 : 1)).getUri().toString());
        // Each download raises the book's downloads counter, here from zero to one.
        assertEquals(1L, statistics("كتاب الرياضيات - الفصل الأول").get("downloads"));
    }

    @Test
    public void aSavedLessonGoesToTheVideosAndAGuestIsAskedToRegister() {
        // Dynamic is loaded and the student signed in before the activity is built.
        // DarsakCoursesActivity reads all its content from the "subjects" and "position" extras.
        loadDynamic();
        signIn("mat-student");
        // Builds one subject holding one course with a lesson page link and an m3u8 stream; the
        // subject travels through the intent as a Serializable list.
        DarsakSubject subject = new DarsakSubject();
        subject.setTitle("الرياضيات");
        DarsakCourse course = new DarsakCourse();
        course.setTitle("التكامل بالتعويض");
        course.setLink("https://darsak.gov.jo/lessons/101");
        course.setM3u8("https://darsak.gov.jo/streams/101.m3u8");
        ArrayList<DarsakCourse> courses = new ArrayList<>();
        courses.add(course);
        subject.setCourses(courses);
        ArrayList<DarsakSubject> subjects = new ArrayList<>();
        subjects.add(subject);
        DarsakCoursesActivity activity = Robolectric.buildActivity(DarsakCoursesActivity.class,
                new Intent().putExtra("subjects", subjects).putExtra("position", 0)).setup().get();
        ListView lessons = activity.findViewById(R.id.listView);
        // As in the links list, row 1 holds the first and only lesson.
        click(lessons, 1, R.id.saveLayout);
        List<?> videos = (List<?>) value("Students/mat-student/myVideos");
        // The saved entry is a single string: the stream URL, then straight after it the subject
        // title, a blank line and the lesson title.
        assertEquals("https://darsak.gov.jo/streams/101.m3u8الرياضيات\n\nالتكامل بالتعويض", videos.get(0));

        // Makes the stored student a guest. Rating a lesson must then show AcademicStudentDialog,
        // which asks the guest to register.
        Student guest = SharedPreferences.getInstance(context).getStudent();
        guest.setType("guest");
        SharedPreferences.getInstance(context).setStudent(guest);
        click(lessons, 1, R.id.rateLayout);
        assertNotNull(shown(activity, AcademicStudentDialog.class));
    }
}
