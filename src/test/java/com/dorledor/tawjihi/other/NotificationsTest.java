/*
 * Drives the app's push handling by delivering data messages to this device's token and then
 * checking the new-item counters in SharedPreferences, the notifications saved under the student,
 * and those shown by the shadowed NotificationManager. push turns key and value pairs into a
 * message, delivers it on its own thread and waits for it before running main-thread work.
 * ChatActivity's static flags decide whether a chat push is shown, so they are cleared before and
 * after every test. Further tests follow a shown notification's tap and dismissal, and check the
 * drawer badge that sums new messages and notifications.
 */
package com.dorledor.tawjihi.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.TestBase;
import com.dorledor.tawjihi.main.activities.MainActivity;
import com.dorledor.tawjihi.students.activities.ChatActivity;
import com.dorledor.tawjihi.students.activities.StudentActivity;
import com.dorledor.tawjihi.utilities.activities.LandingActivity;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.data.UtilityManager;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Utility;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * O6: pushes received by NotificationService — counters, saved notifications, the system
 * notification and where tapping it leads.
 */
public class NotificationsTest extends TestBase {

    /**
     * Fetched after sign-in in the setup step, so the counters read belong to other-amal.
     */
    SharedPreferences preferences;

    @Override
    protected String[] data() {
        // Reads other.json, which holds other-amal and other-basel.
        return new String[]{"other.json"};
    }

    @Before
    public void signInAmal() {
        loadDynamic();
        signIn("other-amal");
        preferences = SharedPreferences.getInstance(context);
        // Static fields outlive a test, so a chat left open by an earlier test would hide chat
        // pushes here.
        ChatActivity.chatActivity = false;
        ChatActivity.chatKey = null;
    }

    @After
    public void closeChat() {
        // Cleared again because one test opens a chat and later tests in other classes share these
        // statics.
        ChatActivity.chatActivity = false;
        ChatActivity.chatKey = null;
    }

    /**
     * Delivers a data message to this device's token, the way the FCM server does, and waits for
     * the service to finish.
     */
    static void push(String... pairs) throws InterruptedException {
        // pairs alternate key and value, so its length must be even; an odd count makes pairs[i +
        // 1] run past the end.
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2)
            data.put(pairs[i], pairs[i + 1]);
        // Delivery runs on a new thread and join waits for it, then idle runs whatever it posted
        // to the main looper.
        Thread thread = new Thread(() -> FirebaseMessaging.deliver(FirebaseMessaging.currentToken(), data));
        thread.start();
        thread.join();
        idle();
    }

    /**
     * Lists every notification posted so far through the shadowed manager, in posting order.
     */
    List<Notification> shown() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void followPushIsShownAndItsTapOpensTheFollower() throws Exception {
        push("type", "follow", "key", "other-basel", "text", "قام باسل بمتابعتك", "unique", "12");

        // A follow push raises the notifications counter, not the messages counter.
        assertEquals(1, preferences.getNew("notifications"));
        assertEquals(0, preferences.getNew("messages"));
        assertEquals(1, shown().size());
        Notification notification = shown().get(0);
        assertEquals("قام باسل بمتابعتك", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The tap intent targets LandingActivity, so the app starts from its entry screen whatever
        // state it was in.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LandingActivity.class.getName(), tap.getComponent().getClassName());
        // Tapped after the app was closed: the settings are loaded again first.
        setStatic(UtilityManager.class, "dynamic", null);
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class, tap).setup().get();
        idle();
        assertTrue(UtilityManager.hasDynamic());
        Intent main = started(landing);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        idle();
        Intent next;
        // Intents are taken until StudentActivity comes up or none are left, and a null here means
        // the follower's profile was never opened.
        do {
            next = started(activity);
        } while (next != null && !StudentActivity.class.getName().equals(next.getComponent().getClassName()));
        assertNotNull(next);
        assertEquals("other-basel", next.getStringExtra("key"));

        // The first hit after this count must be the one the dismiss intent sends.
        int hits = GoogleAnalytics.getHits().size();
        notification.deleteIntent.send();
        idle();
        Map<String, String> dismiss = GoogleAnalytics.getHits().get(hits);
        assertEquals("Dismiss", dismiss.get("ea"));
        // The dismiss hit uses the push type as its label.
        assertEquals("follow", dismiss.get("el"));
    }

    @Test
    public void pushesAreShownOrSkippedByTheirRules() throws Exception {
        // Her own community post: neither counted nor kept nor shown.
        push("type", "community", "key", "other-amal", "text", "منشور جديد");
        assertEquals(0, preferences.getNew("notifications"));
        // Her own post leaves no saved record at all, so the whole notifications node is still
        // absent.
        assertNull(value("Students/other-amal/notifications"));

        // Someone else's community post is counted and kept, but never shown.
        push("type", "community", "key", "other-basel", "text", "منشور باسل");
        assertEquals(1, preferences.getNew("notifications"));
        Map<?, ?> saved = (Map<?, ?>) value("Students/other-amal/notifications");
        assertEquals(1, saved.size());
        Map<?, ?> record = (Map<?, ?>) saved.values().iterator().next();
        assertEquals("community", record.get("type"));
        assertEquals("other-basel", record.get("key"));
        assertEquals(0, shown().size());

        // A chat message is counted as a message; it is not shown while that chat is open.
        ChatActivity.chatActivity = true;
        // The chat key is built from both students' keys, matching the chat the push belongs to.
        ChatActivity.chatKey = Utility.getKey("other-amal", "other-basel");
        push("type", "chat", "key", "other-basel", "text", "باسل: مرحبا", "unique", "21");
        assertEquals(1, preferences.getNew("messages"));
        assertEquals(0, shown().size());
        ChatActivity.chatActivity = false;
        // The same push, sent again with the chat closed, is counted a second time and now shown.
        push("type", "chat", "key", "other-basel", "text", "باسل: مرحبا", "unique", "21");
        assertEquals(2, preferences.getNew("messages"));
        assertEquals(1, shown().size());

        // A push with no type is a plain notification.
        push("text", "إعلان عام");
        // The counter goes from 1 to 2 and the shown list from 1 to 2.
        assertEquals(2, preferences.getNew("notifications"));
        assertEquals(2, shown().size());

        // With notifications turned off nothing more is shown, though it is counted.
        Student student = preferences.getStudent();
        // The setting is turned off on the stored student, which push handling reads on the next
        // push.
        student.setShowNotifications(false);
        preferences.setStudent(student);
        push("type", "follow", "key", "other-basel", "text", "قام باسل بمتابعتك");
        // The counter reaches 3 while the shown list stays at 2.
        assertEquals(3, preferences.getNew("notifications"));
        assertEquals(2, shown().size());
    }

    @Test
    public void drawerBadgeCountsNewMessagesAndNotifications() throws Exception {
        // hideDialogs keeps MainActivity's start-up dialogs from opening during the test.
        MainActivity.hideDialogs = true;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        push("type", "chat", "key", "other-basel", "text", "باسل: مرحبا");
        push("type", "follow", "key", "other-basel", "text", "قام باسل بمتابعتك");
        // One chat push counts as a message; the follow and advertisement pushes count as
        // notifications.
        push("type", "advertisement", "text", "عرض", "details", "تفاصيل");

        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        // The drawer is opened without animation, and idle lets the badge refresh.
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        TextView number = activity.findViewById(R.id.number);
        // The badge shows the sum: one message plus two notifications gives 3.
        assertEquals("3", number.getText().toString());
        assertTrue(number.isShown());
    }
}
