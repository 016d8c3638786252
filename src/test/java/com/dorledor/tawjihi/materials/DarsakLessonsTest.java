package com.dorledor.tawjihi.materials;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.main.activities.MainActivity;
import com.dorledor.tawjihi.materials.activities.DarsakCoursesActivity;
import com.dorledor.tawjihi.materials.activities.VideoActivity;
import com.dorledor.tawjihi.materials.dialogs.DarsakMaterialsDialog;
import com.dorledor.tawjihi.materials.fragments.MainHolderFragment;
import com.dorledor.tawjihi.materials.fragments.darsak.DatesFragment;
import com.dorledor.tawjihi.materials.fragments.darsak.SubjectsFragment;
import com.dorledor.tawjihi.utilities.activities.WebViewActivity;
import com.dorledor.tawjihi.utilities.objects.NameValue;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/**
 * M2 and M3: Darsak lessons by date and by subject, and a fixed-subject series.
 */
public class DarsakLessonsTest extends MaterialsBase {

    MainActivity darsakTab(String uid) {
        MainActivity activity = main(uid);
        MainHolderFragment hub = (MainHolderFragment) page(activity);
        selectTab(hub.getView().findViewById(R.id.tabLayout), hub.getView().findViewById(R.id.viewPager), "دروس درسك");
        return activity;
    }

    @Test
    public void lessonsByDateOpenAStreamOrAPage() {
        MainActivity activity = darsakTab("mat-student");
        DatesFragment dates = shown(activity, DatesFragment.class);
        layout(dates.getView());
        // The newest date comes first, with its day's name.
        assertEquals("السنة: 2025", ((Button) dates.getView().findViewById(R.id.yearsButton)).getText().toString());
        Button datesButton = dates.getView().findViewById(R.id.datesButton);
        assertEquals("السبت - 08/03/2025", datesButton.getText().toString());
        GridView gridView = dates.getView().findViewById(R.id.gridView);
        assertEquals(2, gridView.getAdapter().getCount());

        // Another date from the dates list.
        datesButton.performClick();
        idle();
        DarsakMaterialsDialog dialog = shown(activity, DarsakMaterialsDialog.class);
        ListView list = dialog.getView().findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        idle();
        assertEquals("الأحد - 02/03/2025", datesButton.getText().toString());
        assertEquals(Arrays.asList("الفيزياء"), titles(gridView));

        click(gridView, 0, R.id.cardView);
        Intent intent = started(activity);
        assertEquals(DarsakCoursesActivity.class.getName(), intent.getComponent().getClassName());
        DarsakCoursesActivity courses = Robolectric.buildActivity(DarsakCoursesActivity.class, intent).setup().get();
        ListView lessons = courses.findViewById(R.id.listView);
        assertEquals(Arrays.asList("الحركة الدائرية"), titles(lessons));
        // A lesson without a stream opens its page.
        click(lessons, indexOf(lessons, "الحركة الدائرية"), R.id.cardView);
        Intent page = started(courses);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://darsak.gov.jo/lessons/102", ((NameValue) page.getSerializableExtra("nameValue")).getValue());

        // A lesson with a stream plays it.
        datesButton.performClick();
        idle();
        ((ListView) shown(activity, DarsakMaterialsDialog.class).getView().findViewById(R.id.listView)).performItemClick(null, 2, 2);
        idle();
        click(gridView, 0, R.id.cardView);
        courses = Robolectric.buildActivity(DarsakCoursesActivity.class, started(activity)).setup().get();
        lessons = courses.findViewById(R.id.listView);
        click(lessons, indexOf(lessons, "التكامل بالتعويض"), R.id.cardView);
        Intent video = started(courses);
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://darsak.gov.jo/streams/101.m3u8", video.getStringExtra("video"));
    }

    @Test
    public void lessonsBySubjectGatherEveryDate() throws Exception {
        MainActivity activity = darsakTab("mat-student");
        SubjectsFragment subjects = shown(activity, SubjectsFragment.class);
        layout(subjects.getView());
        subjects.getView().findViewById(R.id.subjectsButton).performClick();
        idle();
        ListView list = shown(activity, DarsakMaterialsDialog.class).getView().findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        ListView lessons = subjects.getView().findViewById(R.id.listView);
        // The list asks for the next date while its end shows.
        waitFor(() -> {
            layout(lessons);
            return lessons.getAdapter() != null && titles(lessons).size() == 2;
        });
        assertEquals(Arrays.asList("التكامل بالأجزاء", "التكامل بالتعويض"), titles(lessons));
    }

    @Test
    public void aFixedSeriesShowsOnlyItsLessons() throws Exception {
        MainActivity activity = main("mat-fifth");
        MainHolderFragment hub = (MainHolderFragment) page(activity);
        selectTab(hub.getView().findViewById(R.id.tabLayout), hub.getView().findViewById(R.id.viewPager), "يونيسف");
        SubjectsFragment series = shown(activity, SubjectsFragment.class);
        layout(series.getView());
        ListView lessons = series.getView().findViewById(R.id.listView);
        waitFor(() -> lessons.getAdapter() != null && !titles(lessons).isEmpty());
        assertEquals(Arrays.asList("جسور التعلم - الحلقة 1"), titles(lessons));
    }

    static int indexOf(ListView listView, String title) {
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            android.widget.TextView text = listView.getAdapter().getView(i, null, listView).findViewById(R.id.title);
            if (text != null && title.equals(text.getText().toString()))
                return i;
        }
        return -1;
    }
}
