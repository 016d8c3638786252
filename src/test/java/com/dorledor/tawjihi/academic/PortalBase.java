package com.dorledor.tawjihi.academic;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.TestBase;
import com.dorledor.tawjihi.main.activities.MainActivity;
import com.dorledor.tawjihi.main.fragments.MainMenuFragment;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.objects.Capsule;
import com.dorledor.tawjihi.utilities.objects.Student;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;


/**
 * Data and look-ups shared by the school portal and ministry calendar tests: the student of
 * academic.json (grade ten, so the drawer offers the portal) and the portal accounts of
 * stubs/data/noorspace.json.
 */
abstract class PortalBase extends TestBase {

    static final String AHMAD = "2005123456", SARA = "2006987654";

    ActivityController<MainActivity> controller;

    @Override
    protected String[] data() {
        return new String[]{"academic.json"};
    }

    /**
     * MainActivity for the signed-in student of academic.json.
     */
    MainActivity main() {
        loadDynamic();
        signIn("tacad-student");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    /**
     * Clicks the drawer row with the given label and answers the page it shows.
     */
    static Fragment openRow(MainActivity activity, int label) {
        MainMenuFragment menu = (MainMenuFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mainMenuFragment);
        for (int i = 0; i < menu.options.size(); i++)
            if (menu.options.get(i) != null && activity.getString(label).equals(menu.options.get(i).getName())) {
                menu.listView.performItemClick(null, i, i);
                idle();
                return activity.getSupportFragmentManager().findFragmentById(R.id.container);
            }
        throw new AssertionError("no drawer row " + activity.getString(label));
    }

    /**
     * A portal session left by an earlier sign-in: the portal signs the capsule in again before
     * the first call, as it does once a session is older than a few minutes.
     */
    void portalSignedIn(String id, String password) {
        loadDynamic();
        Student student = signIn("tacad-student");
        student.setNationalId(id);
        student.setPassword(password);
        SharedPreferences.getInstance(context).setStudent(student);
        Capsule capsule = new Capsule();
        capsule.setId(id);
        capsule.setPassword(password);
        SharedPreferences.getInstance(context).setCapsule(capsule);
    }

    static void offline(Context context) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static void clickRow(ListView list, int position) {
        list.getAdapter().getView(position, null, list).performClick();
        idle();
    }

    static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }
}
