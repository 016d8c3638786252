/*
 * Exercises MainActivity's drawer, page container and bottom tabs. It checks which drawer rows
 * appear for a student and for a guest under the Dynamic flags, and which fragment each row or tab
 * leaves in R.id.container. It also covers darsakme mode, where some rows open WebViewActivity
 * pages, and the Dynamic version value that brings up the new-version prompt. The static helpers
 * find the menu fragment, read its rows back as string ids, lay the window out so the drawer can
 * open, and click a row by its label. Most tests build the screen through NavBase.main, which
 * loads Dynamic first; the last one skips that and expects a return to sign-in.
 */
package com.dorledor.tawjihi.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.academic.fragments.AcademicServicesFragment;
import com.dorledor.tawjihi.calendar.fragments.CalendarFragment;
import com.dorledor.tawjihi.feeds.fragments.FeedsFragment;
import com.dorledor.tawjihi.main.activities.MainActivity;
import com.dorledor.tawjihi.main.dialogs.ConnectDialog;
import com.dorledor.tawjihi.main.dialogs.NewVersionDialog;
import com.dorledor.tawjihi.main.dialogs.ShareDialog;
import com.dorledor.tawjihi.main.fragments.MainMenuFragment;
import com.dorledor.tawjihi.materials.dialogs.DarsakDialog;
import com.dorledor.tawjihi.materials.fragments.MainHolderFragment;
import com.dorledor.tawjihi.notes.fragments.NotesFragment;
import com.dorledor.tawjihi.offers.fragments.OffersHolderFragment;
import com.dorledor.tawjihi.profile.activities.ProfileActivity;
import com.dorledor.tawjihi.profile.dialogs.ChangeNameDialog;
import com.dorledor.tawjihi.profile.fragments.ProfileFragment;
import com.dorledor.tawjihi.schedule.fragments.ScheduleHolderFragment;
import com.dorledor.tawjihi.utilities.activities.WebViewActivity;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.fragments.CommunityFragment;
import com.dorledor.tawjihi.utilities.objects.NameValue;
import com.dorledor.tawjihi.utilities.objects.Option;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * S4: the main screen, its drawer, pages, the darsak.me pages and the new-version prompt.
 */
public class MainScreenTest extends NavBase {

    @Test
    public void drawerShowsTheStudentAndTheRowsThatDynamicAndTheGradeAllow() {
        signIn("nav-student");
        // Two notifications and one message are seeded. After the drawer opens, its badge must
        // show their sum, 2 + 1 = 3.
        SharedPreferences.getInstance(context).setNew("notifications", 2);
        SharedPreferences.getInstance(context).setNew("messages", 1);
        MainActivity main = main(new Intent());
        MainMenuFragment menu = menu(main);
        View header = menu.getView();
        assertTrue(((TextView) header.findViewById(R.id.name)).getText().toString().startsWith("ليلى"));
        assertEquals("العاشر", ((TextView) header.findViewById(R.id.grade)).getText().toString());
        // With every Dynamic flag on, this student sees all nine rows in this order.
        assertEquals(Arrays.asList(R.string.daleel, R.string.materials, R.string.my_links, R.string.community,
                R.string.my_map, R.string.notes, R.string.unrwa, R.string.darsak, R.string.share_app), rows(main));
        // The badge circle and number are read only after the drawer has been opened.
        openDrawer(main);
        assertEquals(View.VISIBLE, header.findViewById(R.id.circle).getVisibility());
        assertEquals("3", ((TextView) header.findViewById(R.id.number)).getText().toString());

        // Rows that Dynamic turns off are gone; the academic services are for grades one to ten.
        for (String flag : new String[]{"daleel", "map", "schedule"})
            FirebaseDatabase.getInstance().getReference().child("Dynamic").child(flag).setValue(false);
        // Replaces the stored student with the guest in the second secondary grade. The daleel and
        // my_map rows vanish with their flags. The notes row, which opens the schedule holder,
        // vanishes with the schedule flag, and unrwa vanishes for the grade.
        guest();
        main = main(new Intent());
        assertEquals(Arrays.asList(R.string.materials, R.string.my_links, R.string.community, R.string.darsak,
                R.string.share_app), rows(main));
        // For a guest the grade line joins grade and branch with " - ", and the name view is
        // hidden.
        assertEquals("الثاني ثانوي - العلمي", ((TextView) menu(main).getView().findViewById(R.id.grade)).getText().toString());
        assertEquals(View.GONE, menu(main).getView().findViewById(R.id.name).getVisibility());
    }

    @Test
    public void drawerMadeOfflineTakesTheNameChangedOnceOnline() throws Exception {
        signIn("nav-student");
        loadDynamic();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The active network is removed before the activity is built, so the main screen starts
        // offline. The network is restored right after setup.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The main screen is paused while the name is changed through ProfileActivity's
        // ChangeNameDialog, then resumed. The drawer built offline must then show the new name.
        controller.pause();
        ProfileActivity profile = open(ProfileActivity.class, null);
        profile.findViewById(R.id.editName).performClick();
        idle();
        ChangeNameDialog dialog = shown(profile, ChangeNameDialog.class);
        ((EditText) dialog.getView().findViewById(R.id.editText)).setText("سلمى أحمد");
        dialog.getView().findViewById(R.id.button).performClick();
        idle();
        profile.finish();
        controller.resume();
        idle();
        // The static newName is set back to 0 after the change so that it does not carry into
        // later tests in the same JVM.
        setStatic(ProfileActivity.class, "newName", 0);
        assertTrue(((TextView) menu(controller.get()).getView().findViewById(R.id.name)).getText().toString().startsWith("سلمى"));
    }

    @Test
    public void eachRowAndTabOpensItsScreen() {
        signIn("nav-student");
        MainActivity main = main(new Intent());
        // The materials holder is the page shown at start.
        assertTrue(page(main) instanceof MainHolderFragment);
        // Pairs each row label with the fragment it must leave in the container. The label is
        // passed as the assertion message, so a failure names the row.
        Object[][] rows = {
                {R.string.daleel, OffersHolderFragment.class},
                {R.string.my_links, FeedsFragment.class},
                {R.string.community, CommunityFragment.class},
                {R.string.my_map, CalendarFragment.class},
                {R.string.notes, ScheduleHolderFragment.class},
                {R.string.unrwa, AcademicServicesFragment.class},
                {R.string.materials, MainHolderFragment.class}};
        for (Object[] row : rows) {
            clickRow(main, (Integer) row[0]);
            assertEquals(main.getString((Integer) row[0]), row[1], page(main).getClass());
        }
        // The darsak and share_app rows show dialogs rather than changing the page.
        clickRow(main, R.string.darsak);
        assertNotNull(shown(main, DarsakDialog.class));
        clickRow(main, R.string.share_app);
        assertNotNull(shown(main, ShareDialog.class));

        TabLayout tabs = tabs(main);
        Class<?>[] pages = {MainHolderFragment.class, FeedsFragment.class, CommunityFragment.class,
                NotesFragment.class, ProfileFragment.class};
        // Tabs are selected from last to first, so each select moves away from the currently
        // selected tab. Selecting tab 0 first would count only as a reselect, since the materials
        // page is already showing.
        for (int i = pages.length - 1; i >= 0; i--) {
            tabs.getTabAt(i).select();
            idle();
            assertEquals(pages[i], page(main).getClass());
        }
        // The tab under a drawer row's screen opens its page again.
        clickRow(main, R.string.my_map);
        tabs.getTabAt(0).select();
        idle();
        assertEquals(MainHolderFragment.class, page(main).getClass());

        // Contact us on the profile page: "teacher" goes to the materials page.
        main.select(4);
        idle();
        GridView grid = page(main).getView().findViewById(R.id.gridView);
        // Grid item 5 is the contact tile, which shows ConnectDialog.
        grid.performItemClick(grid.getAdapter().getView(5, null, grid), 5, 5);
        idle();
        shown(main, ConnectDialog.class).getView().findViewById(R.id.teacher).performClick();
        idle();
        assertEquals(MainHolderFragment.class, page(main).getClass());
        // Choosing teacher also moves the bottom tabs back to position 0.
        assertEquals(0, tabs.getSelectedTabPosition());
        // The materials page opens on its "add materials" tab.
        TabLayout materials = page(main).getView().findViewById(R.id.tabLayout);
        // The selected tab's label is read from the TextView of its custom view.
        assertEquals(main.getString(R.string.add_materials),
                ((TextView) materials.getTabAt(materials.getSelectedTabPosition()).getCustomView()).getText().toString());
    }

    @Test
    public void darsakmePagesOpenWhenTheDrawerCloses() {
        // darsakmeMode is set before the screen is built, so the materials and notes rows open web
        // pages.
        FirebaseDatabase.getInstance().getReference().child("Dynamic/darsakmeMode").setValue(true);
        signIn("nav-student");
        MainActivity main = main(new Intent());
        // Opening and closing the drawer without a row leaves the page as it is.
        openDrawer(main);
        ((DrawerLayout) main.findViewById(R.id.drawerLayout)).closeDrawer(GravityCompat.START, false);
        idle();
        // Opening the drawer and closing it without picking a row must start no activity.
        assertNull(started(main));

        // clickRow closes the drawer, so it is opened again before every row.
        openDrawer(main);
        clickRow(main, R.string.materials);
        Intent web = started(main);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The page to open travels as a NameValue whose value is multimediaLink with "10" appended
        // for this student.
        assertEquals(MainActivity.multimediaLink + "10", ((NameValue) web.getSerializableExtra("nameValue")).getValue());

        openDrawer(main);
        clickRow(main, R.string.notes);
        web = started(main);
        assertEquals(MainActivity.classTableLink + "10", ((NameValue) web.getSerializableExtra("nameValue")).getValue());

        openDrawer(main);
        clickRow(main, R.string.community);
        // community is not among the rows sent to a web page and starts nothing.
        assertNull(started(main));
    }

    @Test
    public void newVersionPromptWhenDynamicNamesANewerVersion() {
        // A Dynamic version of 1.5 counts as newer and shows the prompt.
        FirebaseDatabase.getInstance().getReference().child("Dynamic/versions/android").setValue(1.5);
        signIn("nav-student");
        MainActivity main = main(new Intent());
        assertNotNull(shown(main, NewVersionDialog.class));

        // With hideDialogs set, a fresh main screen shows no prompt.
        MainActivity.hideDialogs = true;
        main = main(new Intent());
        assertNull(shown(main, NewVersionDialog.class));

        // A Dynamic version of 1.0 does not count as newer, and no prompt shows.
        FirebaseDatabase.getInstance().getReference().child("Dynamic/versions/android").setValue(1.0);
        main = main(new Intent());
        assertNull(shown(main, NewVersionDialog.class));
    }

    /**
     * The bottom tabs (the pages hold tab layouts of their own under the same id).
     */
    static TabLayout tabs(MainActivity main) {
        // Returns the last child of the container's parent, so the layout must keep the bottom
        // TabLayout as the final child of that view.
        android.view.ViewGroup column = (android.view.ViewGroup) main.findViewById(R.id.container).getParent();
        return (TabLayout) column.getChildAt(column.getChildCount() - 1);
    }

    @Test
    public void mainScreenWithoutDynamicStartsOverFromSignIn() {
        signIn("nav-student");
        // Built directly rather than through main(), so Dynamic is never loaded. The screen must
        // then start SignInActivity and finish.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        Intent next = started(main);
        assertEquals(com.dorledor.tawjihi.main.activities.SignInActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    static MainMenuFragment menu(MainActivity main) {
        // The drawer is the fragment placed at R.id.mainMenuFragment.
        return (MainMenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.mainMenuFragment);
    }

    /**
     * The menu rows' labels as string ids, leaving out the title and sponsor rows.
     */
    static List<Integer> rows(MainActivity main) {
        // Each adapter item's name is compared with every known label. The result keeps adapter
        // order, and null items and names that match none of the labels are left out.
        int[] ids = {R.string.daleel, R.string.materials, R.string.my_links, R.string.community, R.string.my_map,
                R.string.notes, R.string.unrwa, R.string.darsak, R.string.share_app};
        List<Integer> rows = new ArrayList<>();
        ListView list = menu(main).listView;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Option option = (Option) list.getAdapter().getItem(i);
            for (int id : ids)
                if (option != null && option.getName().equals(main.getString(id)))
                    rows.add(id);
        }
        return rows;
    }

    static void openDrawer(MainActivity main) {
        // Measures and lays out the window at 1080 by 1920 so the drawer has a size. It then opens
        // without animation and idles, so the drawer is fully open when this returns.
        View decor = main.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        ((DrawerLayout) main.findViewById(R.id.drawerLayout)).openDrawer(GravityCompat.START, false);
        idle();
    }

    /**
     * Clicks the drawer row with the given label; the drawer then ends closed.
     */
    static void clickRow(MainActivity main, int label) {
        // Scans the menu adapter for the first item whose name matches the label.
        ListView list = menu(main).listView;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Option option = (Option) list.getAdapter().getItem(i);
            if (option != null && option.getName().equals(main.getString(label))) {
                // The click uses a view built by the adapter. The drawer is then closed without
                // animation and the main looper idled, so the page change has happened before the
                // caller checks it.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                ((DrawerLayout) main.findViewById(R.id.drawerLayout)).closeDrawer(GravityCompat.START, false);
                idle();
                return;
            }
        }
        // A label with no row fails the test with a message that names the label.
        throw new AssertionError(main.getString(label) + " is not a row");
    }
}
