/*
 * Checks the announcement screen against the shadowed notification manager and the local server.
 * The first test pushes an advertisement message and follows the system notification's tap through
 * LandingActivity and MainActivity to AdvertisementActivity. There it types feedback, presses the
 * button and inspects the post that reaches /feedback. The second test builds the screen directly
 * through open, which packs a link into a Notification extra and presses the button, so each link
 * value can be checked for where it leads. Both tests run after the dynamic settings are loaded
 * and other-amal is signed in.
 */
package com.dorledor.tawjihi.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.TestBase;
import com.dorledor.tawjihi.main.activities.MainActivity;
import com.dorledor.tawjihi.materials.dialogs.DarsakDialog;
import com.dorledor.tawjihi.utilities.activities.AdvertisementActivity;
import com.dorledor.tawjihi.utilities.activities.LandingActivity;
import com.dorledor.tawjihi.utilities.objects.Notification;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import localserver.LocalServer;

/**
 * O3: the announcement screen, opened from an announcement push, with its feedback and its link.
 */
public class AdvertisementTest extends TestBase {

    /**
     * Both tests read the other.json fixture, which holds the students and settings they rely on.
     */
    @Override
    protected String[] data() {
        return new String[]{"other.json"};
    }

    @Before
    public void signInAmal() {
        // Dynamic settings are loaded before signing in, so the screens below have them when they
        // are built.
        loadDynamic();
        signIn("other-amal");
    }

    @Test
    public void announcementPushOpensTheScreenThatSendsFeedback() throws Exception {
        // The keys fill the notification's fields in pairs: details is the body the screen shows,
        // editText the field's hint, button the label and toast the thanks shown after sending.
        NotificationsTest.push("type", "advertisement", "text", "شاركنا رأيك", "details", "ما رأيك بالتطبيق؟",
                "editText", "اكتب رأيك", "button", "أرسل", "toast", "شكراً لك");
        // The push is saved under the signed-in student before anything is shown; only one record
        // exists here, so the first value of the map is the advertisement.
        Map<?, ?> saved = (Map<?, ?>) value("Students/other-amal/notifications");
        assertEquals("ما رأيك بالتطبيق؟", ((Map<?, ?>) saved.values().iterator().next()).get("details"));

        // The first notification shown is this push, and its content intent carries the intent a
        // tap would start.
        android.app.Notification shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class,
                shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
        // started returns the next intent the given activity started, here LandingActivity handing
        // off to MainActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started(landing)).setup().get();
        idle();
        Intent next;
        // MainActivity may start other screens first, so intents are taken one by one until the
        // one for AdvertisementActivity comes up.
        do {
            next = started(main);
        } while (!AdvertisementActivity.class.getName().equals(next.getComponent().getClassName()));

        AdvertisementActivity activity = Robolectric.buildActivity(AdvertisementActivity.class, next).setup().get();
        assertEquals("ما رأيك بالتطبيق؟", ((TextView) activity.findViewById(R.id.textView)).getText().toString());
        EditText field = activity.findViewById(R.id.editText);
        assertEquals(View.VISIBLE, field.getVisibility());
        assertEquals("اكتب رأيك", field.getHint().toString());
        Button button = activity.findViewById(R.id.button);
        assertEquals("أرسل", button.getText().toString());

        // The count of earlier posts is taken first so waitFor can tell when this click's post has
        // arrived.
        int before = LocalServer.posted("/feedback").size();
        field.setText("التطبيق ممتاز");
        button.performClick();
        waitFor(() -> LocalServer.posted("/feedback").size() > before);
        List<Map<String, String>> posted = LocalServer.posted("/feedback");
        Map<String, String> feedback = posted.get(posted.size() - 1);
        // The subject carries the sender's name, and the text holds a link ending in her key
        // followed by what she typed.
        assertEquals("أمل خالد", feedback.get("subject"));
        assertTrue(feedback.get("text").contains(">other-amal</a>"));
        assertTrue(feedback.get("text").endsWith("التطبيق ممتاز"));
        assertEquals("شكراً لك", ShadowToast.getTextOfLatestToast());
        // After a successful send the screen shows the toast from the push and finishes itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linkOpensTheWebAnAppDialogOrAScreen() {
        // A web address is handed on as the data of a view intent.
        AdvertisementActivity web = open("https://www.awa2el.net/ar");
        assertEquals("https://www.awa2el.net/ar", started(web).getDataString());

        // The text Darsak Login opens a DarsakDialog on the screen instead of starting an
        // activity.
        AdvertisementActivity darsak = open("Darsak Login");
        boolean dialog = false;
        for (Fragment fragment : darsak.getSupportFragmentManager().getFragments())
            dialog |= fragment instanceof DarsakDialog;
        assertTrue(dialog);

        // Any other link is passed to LandingActivity as its type extra, which then decides which
        // screen to open.
        AdvertisementActivity feeds = open("new feeds");
        Intent landing = started(feeds);
        assertEquals(LandingActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals("new feeds", landing.getStringExtra("type"));
    }

    /**
     * Builds AdvertisementActivity from a Notification that carries only details, a button label
     * and the given link, presses that button and runs pending main-thread work before returning
     * the screen.
     */
    AdvertisementActivity open(String link) {
        Notification advertisement = new Notification();
        advertisement.setDetails("تفاصيل");
        advertisement.setButton("افتح");
        advertisement.setLink(link);
        AdvertisementActivity activity = Robolectric.buildActivity(AdvertisementActivity.class,
                new Intent(context, AdvertisementActivity.class).putExtra("advertisement", advertisement)).setup().get();
        activity.findViewById(R.id.button).performClick();
        idle();
        return activity;
    }
}
