/*
 * Robolectric tests of SignInActivity's start path. One is a first run that picks a grade and ends
 * on MainActivity as a guest; the other has a stored student that goes straight there. Both click
 * the enter button and read the intent that SignInActivity starts. They then check the stored
 * student and the remote Guests and Students records through value().
 */
package com.dorledor.tawjihi.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.TestBase;
import com.dorledor.tawjihi.main.activities.MainActivity;
import com.dorledor.tawjihi.main.activities.SignInActivity;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.objects.Student;

import org.junit.Test;
import java.util.concurrent.atomic.AtomicReference;
import org.robolectric.Robolectric;

/**
 * S1: the start screen, for a new user and for a stored student.
 */
public class StartTest extends TestBase {

    @Test
    public void newUserPicksGradeAndLandsOnMainAsGuest() throws Exception {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        idle();
        View enter = activity.findViewById(R.id.enter);
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.selectGradeLayout).getVisibility());

        RecyclerView grades = activity.findViewById(R.id.recyclerView);
        // A RecyclerView binds no rows until it is measured and laid out. The tall layout binds
        // every row, so a holder exists for position 23.
        grades.measure(0, 0);
        grades.layout(0, 0, 1080, 20000);
        // Position 23 of R.array.all_grades is "الثاني ثانوي العلمي".
        grades.findViewHolderForAdapterPosition(23).itemView.findViewById(R.id.cardView).performClick();
        // The intent for MainActivity may come some time after the click, so the first non-null
        // one is kept across polls.
        AtomicReference<Intent> next = new AtomicReference<>();
        waitFor(() -> {
            Intent intent = started(activity);
            if (intent != null) next.set(intent);
            return next.get() != null;
        });
        assertEquals(MainActivity.class.getName(), next.get().getComponent().getClassName());

        Student student = SharedPreferences.getInstance(context).getStudent();
        // The picked entry is split into its grade and branch and stored with the type guest. A
        // Guests record is written under the student's firebase id.
        assertEquals("الثاني ثانوي", student.getGrade());
        assertEquals("العلمي", student.getBranch());
        assertEquals("guest", student.getType());
        assertNotNull(value("Guests/" + student.getFirebaseId()));
    }

    @Test
    public void storedStudentGoesStraightToMain() {
        Student student = new Student();
        student.setFirebaseId("stored-student");
        student.setGrade("العاشر");
        student.setBranch("");
        SharedPreferences.getInstance(context).setStudent(student);
        // The app has run before: the one-time sign-out check of a new install is done.
        SharedPreferences.getInstance(context).setSignOutCheck();

        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        idle();
        activity.findViewById(R.id.enter).performClick();
        // Read right after the click with no wait, as the stored student needs no grade pick; no
        // Students record is written for it.
        Intent next = started(activity);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNull(value("Students/stored-student"));
    }
}
