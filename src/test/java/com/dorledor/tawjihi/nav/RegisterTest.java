/*
 * Robolectric tests of how a guest becomes a registered user. SignInDialog1 collects the role,
 * gender, school and, for students, the city and district, choosing each from a SelectDialog
 * through pick. SignInDialog2 then hands off to SignInActivity, which signs in, writes the records
 * and finally starts MainActivity. The system property "tawjihi.account" names the account that
 * the provider sign-in returns, and FirebaseAuth.uidOf turns that name into the same uid the
 * sign-in writes under. Every test calls guest() before building any screen, so registration
 * always starts from the guest state.
 */
package com.dorledor.tawjihi.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.main.activities.MainActivity;
import com.dorledor.tawjihi.main.activities.SignInActivity;
import com.dorledor.tawjihi.profile.fragments.ProfileFragment;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.dialogs.AcademicStudentDialog;
import com.dorledor.tawjihi.utilities.dialogs.SelectDialog;
import com.dorledor.tawjihi.utilities.dialogs.SignInDialog1;
import com.dorledor.tawjihi.utilities.dialogs.SignInDialog2;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

/**
 * S2: a guest registers as a student through the sign-in dialogs and a provider sign-in.
 */
public class RegisterTest extends NavBase {

    @After
    public void noAccount() {
        // Some tests set this property to name the signed-in account. Clearing it after each test
        // keeps one test's account out of the next, whose sign-in would otherwise succeed with a
        // name it never set.
        System.clearProperty("tawjihi.account");
    }

    @Test
    public void guestRegistersWithGoogleFromProfile() throws Exception {
        guest();
        MainActivity main = main(new Intent());
        // Index 4 opens the profile page; the end of the test checks that the new MainActivity
        // returns to this same ProfileFragment.
        main.select(4);
        idle();
        // Settings are for students only: a guest is asked to register.
        GridView grid = page(main).getView().findViewById(R.id.gridView);
        // performItemClick needs a real row view, so the adapter builds the view for position 1
        // (settings) and passes it with the same position and id.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        idle();

        // shown returns the dialog of the given class that is on screen, or null when none is, as
        // the other tests' assertNull checks rely on.
        SignInDialog1 form = shown(main, SignInDialog1.class);
        View view = form.getView();
        // City comes first because district cannot be opened before a city is chosen, as the next
        // test proves.
        pick(main, view, R.id.city, "إربد");
        pick(main, view, R.id.district, "لواء قصبة إربد");
        pick(main, view, R.id.school, "مدرسة إربد الثانوية");
        view.findViewById(R.id.student).performClick();
        view.findViewById(R.id.male).performClick();
        // The button leads on to SignInDialog2 only when every field is filled; otherwise it shows
        // the fill_data message.
        view.findViewById(R.id.button).performClick();
        idle();
        shown(main, SignInDialog2.class).getView()
                .findViewById(R.id.google).performClick();
        // started pops the next intent the activity launched, here the SignInActivity start, which
        // is fed into the sign-in screen below.
        Intent next = started(main);
        assertTrue(main.isFinishing());

        // Set before SignInActivity is built so that its sign-in resolves to this account and its
        // uid.
        System.setProperty("tawjihi.account", "Omar Register");
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, next).setup().get();
        idle();
        // Google sign-in goes through an activity for result; answering it with RESULT_OK
        // completes the sign-in using the account name from the property.
        ShadowActivity.IntentForResult google = shadowOf(signIn).getNextStartedActivityForResult();
        shadowOf(signIn).receiveResult(google.intent, Activity.RESULT_OK, new Intent());
        // The MainActivity start only comes after the database writes, so mainStarted polls for it
        // before any record is read.
        Intent opened = mainStarted(signIn);
        assertNotNull(opened);

        String uid = FirebaseAuth.uidOf("Omar Register");
        Map<?, ?> record = (Map<?, ?>) value("Students/" + uid);
        assertEquals("مدرسة إربد الثانوية", record.get("school"));
        assertEquals("إربد", record.get("city"));
        assertEquals("لواء قصبة إربد", record.get("district"));
        assertEquals("male", record.get("gender"));
        // The form has no grade field, yet the record holds this grade, and the index path below
        // pairs it with the scientific branch.
        assertEquals("الثاني ثانوي", record.get("grade"));
        // A student record carries no type; the teacher test instead stores userType on the guest
        // record.
        assertNull(record.get("type"));
        // Registering removes the guest's own record.
        assertNull(value("Guests/nav-guest"));
        // Besides the student record, the sign-in writes an index entry under school, then grade
        // joined with branch, then uid.
        assertNotNull(value("Students IDs/Branch/مدرسة إربد الثانوية/الثاني ثانوي - العلمي/" + uid));
        // The locally stored student is replaced as well, so it now carries the new uid.
        Student student = SharedPreferences.getInstance(context).getStudent();
        assertEquals(uid, student.getFirebaseId());

        // The new main screen opens on the page that asked for the account.
        MainActivity after = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        idle();
        assertTrue(page(after) instanceof ProfileFragment);
    }

    @Test
    public void formNeedsCityBeforeDistrictAndSchoolBeforeGoingOn() {
        guest();
        MainActivity main = main(new Intent());
        // The form is shown on its own, without the profile page, to test only its checks.
        SignInDialog1 form = new SignInDialog1();
        form.show(main.getSupportFragmentManager(), null);
        idle();
        View view = form.getView();

        // Opening district with no city shows please_enter_city and opens no list.
        view.findViewById(R.id.district).performClick();
        idle();
        assertEquals(main.getString(R.string.please_enter_city), message(main));
        assertNull(shown(main, SelectDialog.class));

        pick(main, view, R.id.city, "عمان");
        pick(main, view, R.id.district, "لواء الجامعة");
        pick(main, view, R.id.school, "مدرسة الجبيهة الثانوية");
        // A new city clears the district and school chosen under the old one.
        pick(main, view, R.id.city, "الزرقاء");
        assertEquals(main.getString(R.string.enter_district), ((TextView) view.findViewById(R.id.districtText)).getText().toString());
        assertEquals(main.getString(R.string.enter_school), ((TextView) view.findViewById(R.id.schoolText)).getText().toString());

        view.findViewById(R.id.student).performClick();
        view.findViewById(R.id.female).performClick();
        // With district and school now cleared, the button shows fill_data, does not move on to
        // SignInDialog2 and leaves the local school as an empty string.
        view.findViewById(R.id.button).performClick();
        idle();
        assertEquals(main.getString(R.string.fill_data), message(main));
        assertNull(shown(main, SignInDialog2.class));
        assertEquals("", SharedPreferences.getInstance(context).getStudent().getSchool());
    }

    @Test
    public void guestTeacherFromContactUsRegistersAsTeacher() {
        guest();
        MainActivity main = main(new Intent());
        main.select(4);
        idle();
        GridView grid = page(main).getView().findViewById(R.id.gridView);
        // Position 5 opens the contact dialog, whose teacher button opens the form in teacher
        // mode.
        grid.performItemClick(grid.getAdapter().getView(5, null, grid), 5, 5);
        idle();
        shown(main, com.dorledor.tawjihi.main.dialogs.ConnectDialog.class).getView().findViewById(R.id.teacher).performClick();
        idle();

        View view = shown(main, SignInDialog1.class).getView();
        // In teacher mode the default layout with city and district is gone, so the school is
        // picked directly and the record holds no city.
        assertEquals(View.GONE, view.findViewById(R.id.defaultLayout).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.teacherLayout).getVisibility());
        ((EditText) view.findViewById(R.id.courseEditText)).setText("الرياضيات");
        pick(main, view, R.id.school, "مدرسة الزرقاء الثانوية");
        view.findViewById(R.id.female).performClick();
        view.findViewById(R.id.button).performClick();
        idle();
        assertNotNull(shown(main, SignInDialog2.class));
        // Before SignInDialog2 opens, the teacher's choices are written onto the guest record
        // under userType, school and course.
        Map<?, ?> record = (Map<?, ?>) value("Guests/nav-guest");
        assertEquals("teacher", record.get("userType"));
        assertEquals("مدرسة الزرقاء الثانوية", record.get("school"));
        assertEquals("الرياضيات", record.get("course"));
        assertNull(record.get("city"));
    }

    @Test
    public void theRegisterDialogsKeepWhereTheyLeadWhenTheDeviceTurns() {
        guest();
        loadDynamic();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        idle();
        // The dialog carries the screen that asked for an account; the test checks that this
        // screen survives being recreated.
        new AcademicStudentDialog(Enums.Screen.materials).show(controller.get().getSupportFragmentManager(), null);
        idle();
        // recreate stands in for turning the device. After it the question dialog is restored and
        // the form must not open on its own.
        MainActivity main = controller.recreate().get();
        idle();
        // The question is still asked; the form does not open by itself.
        assertNull(shown(main, SignInDialog1.class));
        shown(main, AcademicStudentDialog.class).getView().findViewById(R.id.ok).performClick();
        idle();

        // A second recreate happens with the form on screen; the restored form must still accept
        // input and lead on.
        main = controller.recreate().get();
        idle();
        View view = shown(main, SignInDialog1.class).getView();
        pick(main, view, R.id.school, "مدرسة إربد الثانوية");
        view.findViewById(R.id.student).performClick();
        view.findViewById(R.id.male).performClick();
        view.findViewById(R.id.button).performClick();
        idle();
        main = controller.recreate().get();
        idle();
        shown(main, SignInDialog2.class).getView().findViewById(R.id.google).performClick();
        // After a third recreate, pressing the provider button must still leave the static
        // MainActivity.screen at materials, so the new main screen opens there.
        assertEquals(Enums.Screen.materials, MainActivity.screen);
    }

    @Test
    public void twitterNewAccountAndMicrosoftReturningAccount() throws Exception {
        guest();
        System.setProperty("tawjihi.account", "Sara Twitter");
        // The flag and platform extras make SignInActivity sign in at once with that platform,
        // with no result round trip, unlike Google.
        SignInActivity twitter = Robolectric.buildActivity(SignInActivity.class, provider("twitter")).setup().get();
        assertNotNull(mainStarted(twitter));
        Map<?, ?> record = (Map<?, ?>) value("Students/" + FirebaseAuth.uidOf("Sara Twitter"));
        assertEquals("الثاني ثانوي", record.get("grade"));
        // A newly created student record gets a negative order value.
        assertTrue((Long) record.get("order") < 0);

        // A returning account keeps its follows and sign-up date and takes the new grade.
        String uid = FirebaseAuth.uidOf("Hadi Microsoft");
        // A record is stored beforehand under the uid that the returning account will resolve to,
        // with an older grade, an empty branch and one follow.
        Student old = new Student();
        old.setFirebaseId(uid);
        old.setName("هادي");
        old.setGrade("العاشر");
        old.setBranch("");
        old.setSignUpDate("2025-01-01");
        old.setFollowing(new java.util.HashMap<>(Map.of("nav-student", "nav-student")));
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("Students").child(uid).setValue(old);
        idle();
        // guest() is called again so the second sign-in also starts from the guest state.
        guest();
        System.setProperty("tawjihi.account", "Hadi Microsoft");
        SignInActivity microsoft = Robolectric.buildActivity(SignInActivity.class, provider("microsoft")).setup().get();
        assertNotNull(mainStarted(microsoft));
        record = (Map<?, ?>) value("Students/" + uid);
        // The returning account takes the new grade and branch but keeps its sign-up date and
        // follows, both in the database and in the local copy, which holds exactly one follow.
        assertEquals("الثاني ثانوي", record.get("grade"));
        assertEquals("العلمي", record.get("branch"));
        assertEquals("2025-01-01", record.get("signUpDate"));
        assertNotNull(((Map<?, ?>) record.get("following")).get("nav-student"));
        assertEquals(1, SharedPreferences.getInstance(context).getStudent().getFollowing().size());
    }

    @Test
    public void failedOrUnnamedProviderSignInStaysOnSignIn() throws Exception {
        guest();
        // No account property is set, so the Google sign-in has no account to return.
        SignInActivity google = Robolectric.buildActivity(SignInActivity.class, provider("google")).setup().get();
        idle();
        ShadowActivity.IntentForResult request = shadowOf(google).getNextStartedActivityForResult();
        shadowOf(google).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        // waitFor polls until the progress bar is hidden, which marks the failed sign-in as
        // finished.
        waitFor(() -> google.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(View.GONE, google.findViewById(R.id.progressBar).getVisibility());
        // Only the Google sign-in screen was asked for; MainActivity is not started.
        for (Intent next = started(google); next != null; next = started(google))
            assertNull(next.getComponent());
        // Only the one student record already present remains, so nothing was written.
        assertEquals(1, ((Map<?, ?>) value("Students")).size());

        // The sign-in screen opened with the flag but no platform signs in with nothing.
        guest();
        // The flag without a platform leaves the screen open; pressing enter shows the grade
        // choice instead of signing in.
        SignInActivity none = Robolectric.buildActivity(SignInActivity.class,
                new Intent().putExtra("flag", true)).setup().get();
        idle();
        assertFalse(none.isFinishing());
        none.findViewById(R.id.enter).performClick();
        idle();
        assertEquals(View.VISIBLE, none.findViewById(R.id.selectGradeLayout).getVisibility());
    }

    static Intent provider(String platform) {
        // SignInActivity reads "flag" and "platform" to decide whether to sign in straight away
        // and with which provider.
        return new Intent().putExtra("flag", true).putExtra("platform", platform);
    }

    /**
     * Opens a list of the sign-in form and picks the given entry in SelectDialog.
     */
    static void pick(MainActivity main, View form, int id, String entry) {
        // Clicking the field opens its SelectDialog; if the field refuses, shown returns null and
        // the lookup below fails.
        form.findViewById(id).performClick();
        idle();
        SelectDialog select = shown(main, SelectDialog.class);
        RecyclerView list = select.getView().findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // The list is measured and laid out at a tall size before each lookup, so every row
            // has a bound holder; otherwise findViewHolderForAdapterPosition can return null for
            // rows that are off screen.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 20000);
            TextView text = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.textView);
            if (text.getText().toString().equals(entry)) {
                // The click goes to the row's inner layout, which carries the row's click handler.
                click(list, i, R.id.linearLayout);
                return;
            }
        }
        // An entry that is missing, for example a district outside the chosen city, fails the test
        // here instead of passing silently.
        throw new AssertionError(entry + " is not listed");
    }

    /**
     * The MainActivity start that the sign-in leaves once its work on the database is done.
     */
    static Intent mainStarted(Activity activity) throws InterruptedException {
        // A one-element array lets the lambda record its find, since a lambda cannot assign a
        // local variable.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Intents are popped until a MainActivity start is found. Other starts, such as a
            // provider request, are thrown away; the found[0] test stops the loop as soon as a
            // match is made.
            for (Intent next = started(activity); next != null && found[0] == null; next = started(activity))
                if (next.getComponent() != null && MainActivity.class.getName().equals(next.getComponent().getClassName()))
                    found[0] = next;
            return found[0] != null;
        });
        return found[0];
    }
}
