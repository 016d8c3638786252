/*
 * Opens the drawer's portal row of a signed-in MainActivity and drives the portal's sign-in dialog
 * with several test accounts: a plain sign-in, one that first asks for a captcha, refused
 * credentials and a refused captcha. openPortal must run first, because it sets the shared main,
 * portal and overlay fields. The overlay stays visible until a sign-in succeeds and comes back
 * once the user signs out. Checks read the stored capsule, the student record and the Errors
 * report, and one case records every address the app connects to. The last case drives the portal
 * dialog that an advertisement opens.
 */
package com.dorledor.tawjihi.academic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.academic.activities.CalendarActivity;
import com.dorledor.tawjihi.academic.activities.ExamsActivity;
import com.dorledor.tawjihi.academic.activities.HomeworksActivity;
import com.dorledor.tawjihi.academic.activities.MarksActivity;
import com.dorledor.tawjihi.academic.activities.MessagesActivity;
import com.dorledor.tawjihi.academic.activities.NotificationsActivity;
import com.dorledor.tawjihi.academic.dialogs.CaptchaDialog;
import com.dorledor.tawjihi.academic.dialogs.SignInDialog;
import com.dorledor.tawjihi.academic.dialogs.SignOutDialog;
import com.dorledor.tawjihi.academic.fragments.AcademicServicesFragment;
import com.dorledor.tawjihi.main.activities.MainActivity;
import com.dorledor.tawjihi.utilities.activities.AdvertisementActivity;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.dialogs.NoorSpaceDialog;
import com.dorledor.tawjihi.utilities.objects.Notification;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A1 portal sign-in (with and without a captcha, refused, and the "soon" NoorSpaceDialog) and A8
 * sign-out, from the drawer's portal row.
 */
public class PortalSignInTest extends PortalBase {

    /**
     * Set by openPortal and used by signInWith and the checks; main is reassigned after a
     * rotation.
     */
    MainActivity main;
    AcademicServicesFragment portal;
    View overlay;

    void openPortal() {
        main = main();
        portal = (AcademicServicesFragment) openRow(main, R.string.unrwa);
        overlay = portal.getView().findViewById(R.id.relativeLayout);
        // Before any sign-in, the services are covered by the sign-in overlay.
        assertEquals(View.VISIBLE, overlay.getVisibility());
    }

    void signInWith(String id, String password) {
        portal.getView().findViewById(R.id.button).performClick();
        // Runs the button's posted work so the sign-in dialog is showing before its fields are
        // filled.
        idle();
        SignInDialog dialog = shown(main, SignInDialog.class);
        ((EditText) dialog.getView().findViewById(R.id.id)).setText(id);
        ((EditText) dialog.getView().findViewById(R.id.password)).setText(password);
        dialog.getView().findViewById(R.id.signIn).performClick();
    }

    @Test
    public void signInOpensTheServices() throws Exception {
        openPortal();
        // Every address that the app opens passes the proxy selector: the password is in none.
        List<URI> opened = new CopyOnWriteArrayList<>();
        ProxySelector proxies = ProxySelector.getDefault();
        // Each connection's address passes through the default selector, which records it and
        // sends the connection direct.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                opened.add(uri);
                return List.of(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            // The ID is typed in Arabic-Indic digits and is stored below as the ASCII 2005123456,
            // so the digits are converted on the way.
            signInWith("٢٠٠٥١٢٣٤٥٦", "noor1234");
            waitFor(() -> overlay.getVisibility() == View.GONE);
            // Nor in the portal's calls that the services make.
            PortalScreensTest.loaded(PortalScreensTest.open(MarksActivity.class));
        } finally {
            // The old selector is restored even when a wait fails, so later tests connect as
            // usual.
            ProxySelector.setDefault(proxies);
        }
        assertTrue(opened.toString(), opened.stream().anyMatch(uri -> uri.getPath().endsWith("/NoorSpace")));
        // More than one call to that path shows that the marks screen's own portal calls were seen
        // as well as the sign-in.
        assertTrue(opened.toString(), opened.stream().filter(uri -> uri.getPath().endsWith("/NoorSpace")).count() > 1);
        assertFalse(opened.toString(), opened.toString().contains("noor1234"));
        assertEquals(View.GONE, overlay.getVisibility());
        assertNull(shown(main, SignInDialog.class));
        assertEquals("أحمد محمود الخطيب", SharedPreferences.getInstance(context).getCapsule().getName());
        assertEquals(AHMAD, value("Students/tacad-student/nationalId"));
        assertEquals("أحمد محمود الخطيب", ((Map<?, ?>) value("Noor Space/" + AHMAD + "/account")).get("name"));

        // Each tile of the grid opens its screen.
        Class<?>[] screens = {MarksActivity.class, HomeworksActivity.class, ExamsActivity.class,
                CalendarActivity.class, MessagesActivity.class, NotificationsActivity.class};
        // Tiles 0 to 5 open the screens in the order listed above.
        GridView grid = portal.getView().findViewById(R.id.gridView);
        for (int i = 0; i < screens.length; i++) {
            grid.performItemClick(null, i, i);
            assertEquals(screens[i].getName(), started(main).getComponent().getClassName());
        }
    }

    @Test
    public void captchaIsAskedAndTheTypedTextSignsIn() throws Exception {
        openPortal();
        signInWith(SARA, "sara2024");
        waitFor(() -> shown(main, CaptchaDialog.class) != null);
        CaptchaDialog captcha = shown(main, CaptchaDialog.class);
        assertNotNull(captcha);
        // The captcha is asked for before the account is accepted, so the overlay is still up.
        assertEquals(View.VISIBLE, overlay.getVisibility());
        ((EditText) captcha.getView().findViewById(R.id.editText)).setText("4821");
        captcha.getView().findViewById(R.id.button).performClick();
        waitFor(() -> overlay.getVisibility() == View.GONE);
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals("سارة خالد العمري", SharedPreferences.getInstance(context).getCapsule().getName());
        assertEquals(SARA, value("Students/tacad-student/nationalId"));
    }

    @Test
    public void captchaDialogOutlivesARotation() throws Exception {
        openPortal();
        signInWith(SARA, "sara2024");
        waitFor(() -> shown(main, CaptchaDialog.class) != null);
        // Destroys and rebuilds the activity, so main must be taken afresh from the controller and
        // the captcha dialog looked up in the new activity.
        controller.recreate();
        main = controller.get();
        idle();
        CaptchaDialog captcha = shown(main, CaptchaDialog.class);
        ((EditText) captcha.getView().findViewById(R.id.editText)).setText("4821");
        captcha.getView().findViewById(R.id.button).performClick();
        // The typed text still completes the sign-in begun before the rotation and stores this
        // account's ID on the student.
        waitFor(() -> SARA.equals(value("Students/tacad-student/nationalId")));
        assertEquals(SARA, value("Students/tacad-student/nationalId"));
        assertEquals("سارة خالد العمري", SharedPreferences.getInstance(context).getCapsule().getName());
    }

    @Test
    public void refusedSignInsShowThePortalsWordsAndAreReported() throws Exception {
        openPortal();
        signInWith(AHMAD, "wrong");
        waitFor(() -> message(main) != null);
        assertEquals("الرقم الوطني أو كلمة المرور غير صحيحة", message(main));
        assertEquals(View.VISIBLE, overlay.getVisibility());

        // A wrong captcha is refused too, and the portal is asked again from the start.
        shown(main, com.dorledor.tawjihi.utilities.dialogs.MessageDialog.class).dismiss();
        // Dismissing the first message lets message(main) below return the captcha's refusal
        // rather than the password's.
        idle();
        signInWith(SARA, "sara2024");
        waitFor(() -> shown(main, CaptchaDialog.class) != null);
        CaptchaDialog captcha = shown(main, CaptchaDialog.class);
        ((EditText) captcha.getView().findViewById(R.id.editText)).setText("1111");
        captcha.getView().findViewById(R.id.button).performClick();
        waitFor(() -> message(main) != null);
        assertEquals("رمز التحقق غير صحيح", message(main));
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Neither refusal stores an ID on the student.
        assertNull(value("Students/tacad-student/nationalId"));
        String errors = String.valueOf(value("Errors"));
        // Each refusal is reported under its own Login tag.
        assertTrue(errors.contains("Login - Wrong ID or Password"));
        assertTrue(errors.contains("Login - Wrong Captcha"));
        // The reports carry no password.
        assertFalse(errors, errors.contains("=wrong") || errors.contains("sara2024"));
    }

    @Test
    public void signOutShowsTheSignInOverlayAgainAndDropsTheAccountsLists() throws Exception {
        openPortal();
        signInWith(AHMAD, "noor1234");
        waitFor(() -> overlay.getVisibility() == View.GONE);
        HomeworksActivity homeworks = Robolectric.buildActivity(HomeworksActivity.class).setup().get();
        ListView list = homeworks.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        homeworks.finish();

        ((GridView) portal.getView().findViewById(R.id.gridView)).performItemClick(null, 6, 6);
        idle();
        SignOutDialog dialog = shown(main, SignOutDialog.class);
        dialog.getView().findViewById(R.id.yes).performClick();
        idle();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Signing out drops the capsule and the student's ID, and it resets the stored semester to
        // -1.
        assertNull(SharedPreferences.getInstance(context).getCapsule());
        assertNull(SharedPreferences.getInstance(context).getStudent().getNationalId());
        assertEquals(-1, SharedPreferences.getInstance(context).getSemester());

        // After a restart another account signs in and sees its own homeworks.
        SharedPreferences.instance = null;
        portalSignedIn("2004555777", "omar2023");
        HomeworksActivity other = Robolectric.buildActivity(HomeworksActivity.class).setup().get();
        ListView otherList = other.findViewById(R.id.listView);
        waitFor(() -> otherList.getAdapter() != null);
        // The other account sees its one homework, not the two cached for the first account.
        assertEquals(1, otherList.getAdapter().getCount());
        assertEquals("الكيمياء", ((TextView) otherList.getAdapter().getView(0, null, otherList).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void noorSpaceDialogKeepsTheCredentialsAndSaysSoon() {
        loadDynamic();
        signIn("tacad-student");
        Notification advertisement = new Notification();
        // An advertisement whose link is the portal's name opens the portal dialog from its
        // button.
        advertisement.setLink("Noor Space");
        advertisement.setButton("سجّل الآن");
        AdvertisementActivity activity = Robolectric.buildActivity(AdvertisementActivity.class,
                new Intent(context, AdvertisementActivity.class).putExtra("advertisement", advertisement)).setup().get();
        activity.findViewById(R.id.button).performClick();
        idle();
        NoorSpaceDialog dialog = shown(activity, NoorSpaceDialog.class);
        ((EditText) dialog.getView().findViewById(R.id.id)).setText("12345");
        ((EditText) dialog.getView().findViewById(R.id.password)).setText("noor1234");
        dialog.getView().findViewById(R.id.signIn).performClick();
        idle();
        // A five-digit ID is refused with the wrong_id message, and the dialog stays open for the
        // ID to be retyped.
        assertEquals(activity.getString(R.string.wrong_id), message(activity));

        ((EditText) dialog.getView().findViewById(R.id.id)).setText(AHMAD);
        // Ticking the box makes the dialog keep the credentials, which the checks below find in
        // the remembered ID and the student's stored password.
        dialog.getView().findViewById(R.id.checkBox).performClick();
        dialog.getView().findViewById(R.id.signIn).performClick();
        idle();
        assertEquals(activity.getString(R.string.soon_3), message(activity));
        // Once accepted, the dialog closes and the soon_3 message is shown.
        assertNull(shown(activity, NoorSpaceDialog.class));
        assertEquals(AHMAD, SharedPreferences.getInstance(context).getNoorRemember().getNationalId());
        assertEquals("noor1234", value("Students/tacad-student/password"));
        assertTrue(value("Noor Space/" + AHMAD + "/account") instanceof Map);
    }
}
