package com.dorledor.tawjihi.materials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import com.android.volley.NetworkDispatcher;
import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.groups.activities.GroupActivity;
import com.dorledor.tawjihi.main.activities.MainActivity;
import com.dorledor.tawjihi.materials.activities.Awa2elActivity;
import com.dorledor.tawjihi.materials.fragments.joacademy.JOAcademyFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * M6 and M7: JO Academy's and Awa2el's files, picked in their spinners and paged from the servers.
 */
public class OnlineFilesTest extends MaterialsBase {

    /**
     * Picks a spinner's row as the user does; its listener runs at its layout.
     */
    static void pick(Spinner spinner, int position) {
        spinner.setSelection(position);
        layout(spinner);
    }

    /**
     * Picks a spinner's row and runs its listener at once, with nothing else run in between (no
     * answer that has come meanwhile), and no second call at a later layout.
     */
    static void pickNow(Spinner spinner, int position) {
        AdapterView.OnItemSelectedListener listener = spinner.getOnItemSelectedListener();
        spinner.setOnItemSelectedListener(null);
        spinner.setSelection(position);
        spinner.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        spinner.layout(0, 0, 1080, 1920);
        spinner.setOnItemSelectedListener(listener);
        listener.onItemSelected(spinner, spinner.getSelectedView(), position, spinner.getSelectedItemId());
    }

    /**
     * Sends the requests to a closed port, as with no connection, or back to the local server.
     */
    void offline(boolean offline) {
        System.setProperty("localserver.base", offline ? "http://127.0.0.1:1" : server);
    }

    /**
     * The Volley network threads that are running.
     */
    static long dispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
    }

    @After
    public void online() {
        offline(false);
    }

    @Test
    public void joAcademyFilesPageThroughEverySearchResult() throws Exception {
        MainActivity activity = tab("mat-student", "مواد مساندة 2");
        JOAcademyFragment academy = shown(activity, JOAcademyFragment.class);
        View root = academy.getView();
        Spinner branches = root.findViewById(R.id.branches), subjects = root.findViewById(R.id.subjects),
                teachers = root.findViewById(R.id.teachers);
        ListView files = root.findViewById(R.id.listView);
        await(() -> branches.getAdapter().getCount() == 4);
        pick(branches, 1);
        await(() -> subjects.getAdapter().getCount() == 3);
        pick(subjects, 1);
        // The teachers come with "all teachers" picked, which starts the search.
        await(() -> {
            layout(teachers);
            return files.getAdapter().getCount() == 5;
        });
        assertEquals(1, teachers.getSelectedItemPosition());
        assertEquals("الإحصاء - مراجعة", titles(files).get(0));

        // With no connection the next page fails, and the list's end asks for it again later.
        offline(true);
        layout(files);
        await(() -> root.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        offline(false);

        // The list's end shows, which asks for the next page, the last.
        toEnd(files);
        await(() -> files.getAdapter().getCount() == 7);
        assertEquals(7, titles(files).size());
        assertEquals("التفاضل - ورقة عمل", titles(files).get(6));

        // Two teachers picked one after the other before the first one's files come: the list
        // holds the second one's files alone.
        pickNow(teachers, 3);
        pickNow(teachers, 2);
        finishRequests();
        assertEquals(4, titles(files).size());
    }

    @Test
    public void awa2elFilesOfAGroupsCourse() throws Exception {
        setStatic(Awa2elActivity.class, "error", false);
        loadDynamic();
        signIn("mat-darsak");
        GroupActivity group = Robolectric.buildActivity(GroupActivity.class,
                new Intent().putExtra("type", "key").putExtra("key", "mat-group")).setup().get();
        idle();
        group.findViewById(R.id.exams).performClick();
        Intent intent = started(group);
        assertEquals(Awa2elActivity.class.getName(), intent.getComponent().getClassName());

        long before = dispatchers();
        ActivityController<Awa2elActivity> controller = Robolectric.buildActivity(Awa2elActivity.class, intent).setup();
        Awa2elActivity activity = controller.get();
        Spinner types = activity.findViewById(R.id.types), grades = activity.findViewById(R.id.grades),
                branches = activity.findViewById(R.id.branches), courses = activity.findViewById(R.id.courses);
        ListView files = activity.findViewById(R.id.listView);
        // The filters show once the grades and branches are in; a type is picked first, then the
        // group's grade, branch and course are picked as they load, and the course starts the search.
        await(() -> activity.findViewById(R.id.linearLayout).getVisibility() == View.VISIBLE);
        pick(types, 1);
        BooleanSupplier loaded = () -> {
            layout(grades);
            layout(branches);
            layout(courses);
            return files.getAdapter().getCount() == 10;
        };
        await(loaded);
        // Lets any later answer of the chain come in before paging.
        long end = System.currentTimeMillis() + 1000;
        await(() -> !loaded.getAsBoolean() || System.currentTimeMillis() > end);
        // The grade prompt stands first, before every grade the server lists.
        assertEquals(5, grades.getSelectedItemPosition());
        assertEquals(1, branches.getSelectedItemPosition());
        assertEquals(1, courses.getSelectedItemPosition());
        assertEquals(10, titles(files).size());
        assertEquals("دوسية الرياضيات - الوحدة 12", titles(files).get(0));
        // With no connection the next page fails: the bar goes and the error shows.
        offline(true);
        toEnd(files);
        await(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(activity.getString(R.string.an_error_has_occured), message(activity));
        offline(false);
        // The end of the list loads the next page, the last.
        toEnd(files);
        await(() -> files.getAdapter().getCount() == 12);
        assertEquals("دوسية الرياضيات - الوحدة 1", titles(files).get(11));

        // Another type picked at the list's end, which is laid out again before its files come:
        // they take the earlier type's place.
        toEnd(files);
        pickNow(types, 3);
        files.requestLayout();
        layout(files);
        await(() -> files.getAdapter().getCount() == 2);
        assertEquals(2, titles(files).size());

        // The screen's requests went through one queue, whose threads end with the screen.
        controller.destroy();
        await(() -> dispatchers() <= before);
        assertTrue(dispatchers() <= before);

        // Opened with no connection, the grades fail: the bar goes and the error shows.
        offline(true);
        setStatic(Awa2elActivity.class, "error", false);
        Awa2elActivity offline = Robolectric.buildActivity(Awa2elActivity.class, intent).setup().get();
        await(() -> !offline.getSupportFragmentManager().getFragments().isEmpty());
        assertEquals(View.GONE, offline.findViewById(R.id.progressBar).getVisibility());
        assertEquals(offline.getString(R.string.an_error_has_occured), message(offline));
    }
}
