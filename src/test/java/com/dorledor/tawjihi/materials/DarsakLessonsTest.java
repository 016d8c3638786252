/*
 * Robolectric tests of Darsak lessons on the materials tabs. DatesFragment lists subjects by year
 * and date, with a tap opening DarsakCoursesActivity and then a stream or a page. SubjectsFragment
 * gathers one subject's lessons date by date as its list reaches the end. A fixed series shows
 * only its own lessons. Picks are made through DarsakMaterialsDialog, and the lists are read with
 * the MaterialsBase helpers titles, click and layout; indexOf finds a row by its title.
 */
package com.dorledor.tawjihi.materials;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.main.activities.MainActivity;
import com.dorledor.tawjihi.materials.activities.DarsakCoursesActivity;
import com.dorledor.tawjihi.materials.activities.VideoActivity;
import com.dorledor.tawjihi.materials.dialogs.DarsakMaterialsDialog;
import com.dorledor.tawjihi.materials.fragments.darsak.DatesFragment;
import com.dorledor.tawjihi.materials.fragments.darsak.SubjectsFragment;
import com.dorledor.tawjihi.utilities.activities.WebViewActivity;
import com.dorledor.tawjihi.utilities.objects.NameValue;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/**
 * M2 and M3: Darsak lessons by date and by subject, and a fixed-subject series.
 */
public class DarsakLessonsTest extends MaterialsBase {

    @Test
    public void lessonsByDateOpenAStreamOrAPage() {
        MainActivity activity = tab("mat-student", "دروس درسك");
        DatesFragment dates = shown(activity, DatesFragment.class);
        // Laid out so the grid and lists build their item views before they are read.
        layout(dates.getView());
        // The newest year and date come first, the date with its day's name.
        Button yearsButton = dates.getView().findViewById(R.id.yearsButton);
        Button datesButton = dates.getView().findViewById(R.id.datesButton);
        assertEquals("السنة: 2025", yearsButton.getText().toString());
        // The date button puts the day's name before the dd/MM/yyyy date.
        assertEquals("السبت - 08/03/2025", datesButton.getText().toString());
        GridView gridView = dates.getView().findViewById(R.id.gridView);
        assertEquals(Arrays.asList("الرياضيات", "الفيزياء"), titles(gridView));

        // A subject's lessons, with a stream, and the date's other subjects.
        click(gridView, 0, R.id.cardView);
        Intent intent = started(activity);
        assertEquals(DarsakCoursesActivity.class.getName(), intent.getComponent().getClassName());
        DarsakCoursesActivity courses = Robolectric.buildActivity(DarsakCoursesActivity.class, intent).setup().get();
        ListView lessons = courses.findViewById(R.id.listView);
        assertEquals(Arrays.asList("التكامل بالأجزاء"), titles(lessons));
        // The row is found by its title rather than by a fixed position.
        click(lessons, indexOf(lessons, "التكامل بالأجزاء"), R.id.cardView);
        Intent video = started(courses);
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        // A lesson with a stream goes to VideoActivity with the stream's address.
        assertEquals("https://darsak.gov.jo/streams/103.m3u8", video.getStringExtra("video"));

        RecyclerView others = courses.findViewById(R.id.recyclerView);
        // Measure and layout are needed before the RecyclerView has any holder to click.
        others.measure(0, 0);
        others.layout(0, 0, 1080, 2000);
        others.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardView).performClick();
        intent = started(courses);
        // Holder 0 of the other-subjects row maps to position 1, the date's second subject.
        assertEquals(1, intent.getIntExtra("position", -1));
        courses = Robolectric.buildActivity(DarsakCoursesActivity.class, intent).setup().get();
        lessons = courses.findViewById(R.id.listView);
        assertEquals(Arrays.asList("الزخم الخطي"), titles(lessons));
        // A lesson without a stream opens its page.
        click(lessons, indexOf(lessons, "الزخم الخطي"), R.id.cardView);
        Intent page = started(courses);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://darsak.gov.jo/lessons/104", ((NameValue) page.getSerializableExtra("nameValue")).getValue());

        // Another date of the year, then another year.
        datesButton.performClick();
        idle();
        // The dates dialog for 2025 lists three dates; item 2, 01/03/2025, has math alone.
        ListView list = shown(activity, DarsakMaterialsDialog.class).getView().findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 2, 2);
        idle();
        assertEquals("السبت - 01/03/2025", datesButton.getText().toString());
        assertEquals(Arrays.asList("الرياضيات"), titles(gridView));

        // Item 1 of the years dialog moves to that year's newest date, 15/12/2024. That date has
        // no subjects, so the grid hides and the image shows.
        yearsButton.performClick();
        idle();
        ((ListView) shown(activity, DarsakMaterialsDialog.class).getView().findViewById(R.id.listView)).performItemClick(null, 1, 1);
        idle();
        assertEquals("الأحد - 15/12/2024", datesButton.getText().toString());
        assertEquals(View.GONE, gridView.getVisibility());
        assertEquals(View.VISIBLE, dates.getView().findViewById(R.id.imageView).getVisibility());
    }

    @Test
    public void lessonsBySubjectGatherEveryDate() throws Exception {
        MainActivity activity = tab("mat-student", "دروس درسك");
        SubjectsFragment subjects = shown(activity, SubjectsFragment.class);
        layout(subjects.getView());
        subjects.getView().findViewById(R.id.subjectsButton).performClick();
        idle();
        ListView list = shown(activity, DarsakMaterialsDialog.class).getView().findViewById(R.id.listView);
        // Two subjects to pick from; item 0 is taken.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        ListView lessons = subjects.getView().findViewById(R.id.listView);
        // The list asks for the next date while its end shows.
        waitFor(() -> {
            // layout runs on every poll so the list can reach its end and ask for the next date,
            // until two lessons from two dates are shown.
            layout(lessons);
            return lessons.getAdapter() != null && titles(lessons).size() == 2;
        });
        assertEquals(Arrays.asList("التكامل بالأجزاء", "التكامل بالتعويض"), titles(lessons));

        // The oldest year: its last date is the last of all, and the list stops after it.
        subjects.getView().findViewById(R.id.yearsButton).performClick();
        idle();
        ((ListView) shown(activity, DarsakMaterialsDialog.class).getView().findViewById(R.id.listView)).performItemClick(null, 1, 1);
        // In the oldest year, one lesson loads.
        waitFor(() -> {
            layout(lessons);
            return lessons.getAdapter() != null && titles(lessons).size() == 1;
        });
        // After scrolling to the end the list still holds one row, and the progress bar stays
        // hidden since no date remains.
        toEnd(lessons);
        assertEquals(Arrays.asList("المتتاليات"), titles(lessons));
        assertEquals(View.GONE, subjects.getView().findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void lessonsBySubjectComeOneDateAtATimeForThePickShown() {
        MainActivity activity = tab("mat-student", "دروس درسك");
        SubjectsFragment subjects = shown(activity, SubjectsFragment.class);
        layout(subjects.getView());
        ListView lessons = subjects.getView().findViewById(R.id.listView);
        // Passes at the list's end while the first date is on its way ask for no other date.
        subjects.selectSubject(0);
        // Each pass gives first, visible and total counts of zero.
        subjects.onScroll(lessons, 0, 0, 0);
        subjects.onScroll(lessons, 0, 0, 0);
        idle();
        assertEquals(Arrays.asList("التكامل بالأجزاء"), titles(lessons));

        // Another subject picked while the first one's lessons are on their way shows its own alone.
        subjects.selectSubject(0);
        subjects.selectSubject(1);
        idle();
        assertEquals(Arrays.asList("الزخم الخطي"), titles(lessons));
    }

    @Test
    public void aFixedSeriesShowsOnlyItsLessons() throws Exception {
        MainActivity activity = tab("mat-fifth", "يونيسف");
        SubjectsFragment series = shown(activity, SubjectsFragment.class);
        layout(series.getView());
        ListView lessons = series.getView().findViewById(R.id.listView);
        // Waits for a non-empty list, then checks that it holds the series's one lesson alone.
        waitFor(() -> lessons.getAdapter() != null && !titles(lessons).isEmpty());
        assertEquals(Arrays.asList("جسور التعلم - الحلقة 1"), titles(lessons));
    }

    /**
     * Builds each row from the adapter and compares its R.id.title text, passing over rows without
     * that view. Returns -1 when no row matches.
     */
    static int indexOf(ListView listView, String title) {
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            android.widget.TextView text = listView.getAdapter().getView(i, null, listView).findViewById(R.id.title);
            if (text != null && title.equals(text.getText().toString()))
                return i;
        }
        return -1;
    }
}
