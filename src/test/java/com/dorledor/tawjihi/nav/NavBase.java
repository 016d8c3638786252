package com.dorledor.tawjihi.nav;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.TestBase;
import com.dorledor.tawjihi.main.activities.MainActivity;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.objects.Student;

import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * Data and look-ups shared by the start, account and navigation tests.
 */
abstract class NavBase extends TestBase {

    @Override
    protected String[] data() {
        return new String[]{"nav.json"};
    }

    /**
     * The install's first start, which consumes the one-time sign-out check, is behind every test.
     */
    @Before
    public void firstStartDone() {
        SharedPreferences.getInstance(context).setSignOutCheck();
    }

    /**
     * Keeps the guest of nav.json as the signed-in one, as a guest sign-in leaves it.
     */
    Student guest() {
        Student student = new Student();
        student.setFirebaseId("nav-guest");
        student.setType("guest");
        student.setName("");
        student.setGrade("الثاني ثانوي");
        student.setBranch("العلمي");
        student.setSchool("");
        SharedPreferences.getInstance(context).setStudent(student);
        return student;
    }

    MainActivity main(Intent intent) {
        loadDynamic();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static Fragment page(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
