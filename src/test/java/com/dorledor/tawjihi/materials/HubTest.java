/*
 * Robolectric tests of the materials hub that MainActivity shows on its materials page. Each test
 * opens the main screen for a student of the test data through main, takes the hub fragment from
 * the container with page, and reads its TabLayout and ViewPager. The tests check that the tab
 * labels depend on the student's grade and the data, and that the pager starts on the last tab.
 * They check the floating button's grade prompt, where yes closes it and edit signs the student
 * out. They also check that the pages are attached to a new hub after the main screen leaves the
 * hub and comes back.
 */
package com.dorledor.tawjihi.materials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.main.activities.MainActivity;
import com.dorledor.tawjihi.main.activities.SignInActivity;
import com.dorledor.tawjihi.materials.dialogs.ContinueDialog;
import com.dorledor.tawjihi.materials.fragments.MainHolderFragment;
import com.dorledor.tawjihi.utilities.adapters.ViewPagerAdapter;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import java.util.Arrays;

/**
 * M1: the materials hub, its tabs by grade and the grade prompt.
 */
public class HubTest extends MaterialsBase {

    @Test
    public void hubShowsTheGradesTabsAndConfirmsOrChangesTheGrade() {
        MainActivity activity = main("mat-student");
        MainHolderFragment hub = (MainHolderFragment) page(activity);
        TabLayout tabLayout = hub.getView().findViewById(R.id.tabLayout);
        ViewPager viewPager = hub.getView().findViewById(R.id.viewPager);
        // The twelfth scientific grade has links and books in the data, and JO Academy.
        assertEquals(Arrays.asList("أضف موادك", "المساهمات", "مواد مساندة 2", "مواد مساندة 1",
                "دروس درسك", "الكتب"), tabs(tabLayout));
        // Index 5 is the last of the six tabs, the one whose label ends the list above, so the hub
        // opens on it.
        assertEquals(5, viewPager.getCurrentItem());

        // child looks only at the hub root's direct children, so this is the hub's own button and
        // not a button inside one of the pager's pages.
        child(hub.getView(), R.id.floatingActionButton).performClick();
        // Runs the posted main-thread work so that the dialog's transaction is committed before
        // shown looks for it.
        idle();
        ContinueDialog dialog = shown(activity, ContinueDialog.class);
        assertEquals("هل تريد متابعة مواد الصف الثاني ثانوي - العلمي؟",
                ((TextView) dialog.getView().findViewById(R.id.textView)).getText().toString());
        dialog.getView().findViewById(R.id.yes).performClick();
        idle();
        // shown returns null once no added ContinueDialog is left, so this proves that yes
        // dismissed it.
        assertNull(shown(activity, ContinueDialog.class));

        child(hub.getView(), R.id.floatingActionButton).performClick();
        idle();
        shown(activity, ContinueDialog.class).getView().findViewById(R.id.edit).performClick();
        idle();
        Intent next = started(activity);
        // The edit path must both start SignInActivity and clear the stored student.
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        assertNull(SharedPreferences.getInstance(context).getStudent());
    }

    @Test
    public void theHubsPagesShowAgainAfterAnotherPage() {
        MainActivity activity = main("mat-student");
        // Selecting another page and then page 0 again replaces the hub, so page(activity) below
        // returns a newly made hub.
        activity.select(1);
        idle();
        activity.select(0);
        idle();
        ViewPager viewPager = page(activity).getView().findViewById(R.id.viewPager);
        // Measures at 1080x1920 and idles, which lets the new pager attach its current page.
        layout(page(activity).getView());
        // The books page is the new hub's own, in its pager.
        Fragment books = ((ViewPagerAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem());
        // The same parent object shows that the adapter's page was placed in this pager and not in
        // the replaced hub's pager.
        assertSame(viewPager, books.getView().getParent());
    }

    @Test
    public void tabsFollowTheGradeAndTheData() {
        // A fifth grader has no links or books in the data and gets UNICEF's tab; no JO Academy.
        MainActivity activity = main("mat-fifth");
        TabLayout tabLayout = page(activity).getView().findViewById(R.id.tabLayout);
        // Four tabs here against six for the scientific twelfth grader show that the strip is
        // built per grade.
        assertEquals(Arrays.asList("أضف موادك", "يونيسف", "مواد مساندة", "دروس درسك"), tabs(tabLayout));
    }
}
