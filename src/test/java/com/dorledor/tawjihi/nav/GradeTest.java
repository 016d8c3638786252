/*
 * Checks the two ways a signed-in student leaves their grade: signing out from the profile grid in
 * MainActivity, and changing grade from ProfileActivity. Each path confirms with the dialog's yes
 * button. The screen must then start SignInActivity, finish itself and clear the stored student.
 * That started intent is fed into a fresh SignInActivity, whose enter button must lead to the
 * grade grid. The student's database record outlives both paths; in the change-grade path it even
 * keeps the old grade while the local student takes the new one.
 */
package com.dorledor.tawjihi.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;


import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.main.activities.MainActivity;
import com.dorledor.tawjihi.main.activities.SignInActivity;
import com.dorledor.tawjihi.main.dialogs.ChangeGradeDialog;
import com.dorledor.tawjihi.profile.activities.ProfileActivity;
import com.dorledor.tawjihi.profile.dialogs.SignOutDialog;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.objects.Student;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * S3: changing the grade and signing out lead back to the grade grid.
 */
public class GradeTest extends NavBase {

    @Test
    public void signOutFromProfileClearsTheStudentAndShowsTheGradeGrid() {
        // Seeds unread counts of 3 and 2 so the test can check that sign-out resets both.
        signIn("nav-student");
        SharedPreferences preferences = SharedPreferences.getInstance(context);
        preferences.setNew("notifications", 3);
        preferences.setNew("messages", 2);
        MainActivity main = main(new Intent());
        // Page 4 is the profile tab. Grid item 4 is the tile that confirms sign-out or a grade
        // change; performItemClick needs a view, so one is built from the adapter.
        main.select(4);
        idle();
        GridView grid = page(main).getView().findViewById(R.id.gridView);
        grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 4);
        idle();
        // The "change grade / sign out" tile asks with the sign-out dialog (or the change-grade one).
        androidx.fragment.app.DialogFragment ask = shown(main, SignOutDialog.class) != null
                ? shown(main, SignOutDialog.class) : shown(main, ChangeGradeDialog.class);
        ask.getView().findViewById(R.id.yes).performClick();
        idle();

        // Yes must start SignInActivity and finish MainActivity.
        Intent next = started(main);
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertNull(preferences.getStudent());
        // Both unread counts are summed and must be 0 after sign-out, where they were 3 + 2
        // before.
        assertEquals(0, preferences.getNew("notifications") + preferences.getNew("messages"));
        // Sign-out clears only the local student; the node at Students/nav-student stays.
        assertNotNull(value("Students/nav-student"));

        // The next SignInActivity is built from the exact intent MainActivity started. Enter must
        // show the grade-selection layout and start nothing else.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, next).setup().get();
        idle();
        signIn.findViewById(R.id.enter).performClick();
        idle();
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.selectGradeLayout).getVisibility());
        assertNull(started(signIn));
    }

    @Test
    public void changeGradeFromProfileStartsAgainWithTheNewGrade() throws Exception {
        signIn("nav-student");
        loadDynamic();
        // ProfileActivity is built with no intent after the student has signed in and Dynamic has
        // loaded.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        idle();
        profile.findViewById(R.id.editGrade).performClick();
        idle();
        shown(profile, ChangeGradeDialog.class).getView().findViewById(R.id.yes).performClick();
        idle();
        Intent next = started(profile);
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(profile.isFinishing());
        assertNull(SharedPreferences.getInstance(context).getStudent());

        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, next).setup().get();
        idle();
        signIn.findViewById(R.id.enter).performClick();
        idle();
        // Position 13 of R.array.all_grades is "الأول ثانوي العلمي".
        click(signIn.findViewById(R.id.recyclerView), 13, R.id.cardView);
        // RegisterTest's helper confirms that picking a grade started MainActivity.
        assertNotNull(RegisterTest.mainStarted(signIn));
        Student student = SharedPreferences.getInstance(context).getStudent();
        // The chosen tile is split into the grade and the branch of the stored student.
        assertEquals("الأول ثانوي", student.getGrade());
        assertEquals("العلمي", student.getBranch());
        // The database record still holds the grade it had before; only the local student takes
        // the new one.
        assertEquals("العاشر", ((java.util.Map<?, ?>) value("Students/nav-student")).get("grade"));
    }
}
