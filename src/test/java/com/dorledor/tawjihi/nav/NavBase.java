package com.dorledor.tawjihi.nav;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.TestBase;
import com.dorledor.tawjihi.main.activities.MainActivity;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.dialogs.MessageDialog;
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

    /**
     * The last shown fragment of the given type, or null.
     */
    static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        T found = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment) && fragment.isAdded())
                found = type.cast(fragment);
        return found;
    }

    static Fragment page(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static String message(FragmentActivity activity) {
        MessageDialog dialog = shown(activity, MessageDialog.class);
        return dialog == null ? null : ((TextView) dialog.getView().findViewById(R.id.textView)).getText().toString();
    }

    /**
     * Lays out a list and clicks the view with the given id in row position.
     */
    static void click(RecyclerView list, int position, int id) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
        idle();
    }
}
