/*
 * Covers the ways into the program from outside. These are a chat push delivered to the current
 * messaging token and tapped from the tray, pushes forwarded into MainActivity under the "intent"
 * extra, a tray advertisement arriving at SignInActivity, and group deep links. Each route is
 * followed one screen at a time: the next activity is built from the intent the previous one
 * started, ending at the screen the push or link names. push builds the inner notification intent
 * and forwarded wraps it under "intent".
 */
package com.dorledor.tawjihi.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import com.dorledor.tawjihi.groups.activities.GroupActivity;
import com.dorledor.tawjihi.feeds.fragments.FeedsFragment;
import com.dorledor.tawjihi.main.activities.MainActivity;
import com.dorledor.tawjihi.main.activities.SignInActivity;
import com.dorledor.tawjihi.main.dialogs.NewVersionDialog;
import com.dorledor.tawjihi.materials.fragments.MainHolderFragment;
import com.dorledor.tawjihi.notes.fragments.NotesFragment;
import com.dorledor.tawjihi.students.activities.ChatActivity;
import com.dorledor.tawjihi.students.activities.StudentActivity;
import com.dorledor.tawjihi.utilities.activities.AdvertisementActivity;
import com.dorledor.tawjihi.utilities.activities.LandingActivity;
import com.dorledor.tawjihi.utilities.data.UtilityManager;
import com.dorledor.tawjihi.utilities.objects.Notification;
import com.dorledor.tawjihi.utilities.utility.Utility;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

/**
 * S5: opening the program from a notification and from a group link.
 */
public class NotificationTest extends NavBase {

    @Test
    public void tappedChatNotificationOpensTheChatThroughLandingAndMain() throws Exception {
        // The process was gone: nothing has loaded Dynamic when the notification is tapped.
        FirebaseDatabase.getInstance().getReference().child("Dynamic/versions/android").setValue(2.0);
        signIn("nav-student");
        // deliver must accept the message for the current token. The notification is posted
        // asynchronously, so the test waits until exactly one is showing.
        assertTrue(FirebaseMessaging.deliver(FirebaseMessaging.currentToken(),
                Map.of("type", "chat", "key", "nav-friend", "text", "مرحبا")));
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1);
        // The intent saved in the notification's content PendingIntent starts LandingActivity,
        // just as a tap in the tray would.
        Intent tap = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();

        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class, tap).setup().get();
        // LandingActivity loads Dynamic itself; the test waits for it before reading the next
        // intent.
        waitFor(UtilityManager::hasDynamic);
        Intent next = started(landing);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(landing.isFinishing());

        // MainActivity, built from Landing's intent, must start ChatActivity with the friend's
        // key. Although Dynamic names version 2.0, no new-version prompt may show on this route.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        Intent chat = started(main);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("nav-friend", chat.getStringExtra("key"));
        assertNull(shown(main, NewVersionDialog.class));
    }

    @Test
    public void forwardedTypesOpenTheirScreens() {
        signIn("nav-student");
        // A follow push starts StudentActivity carrying the friend's key.
        MainActivity main = main(forwarded(push("follow").putExtra("key", "nav-friend")));
        Intent next = started(main);
        assertEquals(StudentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("nav-friend", next.getStringExtra("key"));

        // A group push starts GroupActivity with "type" set to "key" and the group's key.
        main = main(forwarded(push("group").putExtra("key", "nav-group")));
        next = started(main);
        assertEquals(GroupActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("key", next.getStringExtra("type"));
        assertEquals("nav-group", next.getStringExtra("key"));

        Notification advertisement = new Notification();
        advertisement.setText("إعلان");
        // The advertisement reaches AdvertisementActivity as a serialized Notification with the
        // same text.
        main = main(forwarded(push("advertisement").putExtra("advertisement", advertisement)));
        next = started(main);
        assertEquals(AdvertisementActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("إعلان", ((Notification) next.getSerializableExtra("advertisement")).getText());

        // The remembered screen is set to profile, so the pages checked next show where each push
        // leads rather than a leftover page.
        MainActivity.screen = com.dorledor.tawjihi.utilities.utility.Enums.Screen.profile;
        main = main(forwarded(push("darsak")));
        assertTrue(page(main) instanceof MainHolderFragment);
        main = main(forwarded(push("new feeds")));
        assertTrue(page(main) instanceof FeedsFragment);
        // A new-feeds push only switches the page and starts no activity.
        assertNull(started(main));
        // A plain "note" extra, not forwarded, opens NotesFragment.
        main = main(new Intent().putExtra("note", true));
        assertTrue(page(main) instanceof NotesFragment);
    }

    @Test
    public void trayAdvertisementOpensTheAnnouncementAndIsSaved() {
        signIn("nav-student");
        // The tray sends flat string extras; "full" is the string "true" and must come out as
        // getFull() being true.
        Intent tray = new Intent().putExtra("type", "advertisement").putExtra("text", "منحة جديدة")
                .putExtra("link", "https://darsak.gov.jo/auth/login").putExtra("full", "true");
        // SignInActivity passes the advertisement on to MainActivity, which starts
        // AdvertisementActivity.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, tray).setup().get();
        idle();
        Intent next = started(signIn);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        Intent announcement = started(main);
        assertEquals(AdvertisementActivity.class.getName(), announcement.getComponent().getClassName());
        Notification shown = (Notification) announcement.getSerializableExtra("advertisement");
        assertEquals("منحة جديدة", shown.getText());
        assertTrue(shown.getFull());
        // The advertisement is also saved under the student's notifications. The test reads the
        // first stored value because it does not fix the entry's key.
        Map<?, ?> saved = (Map<?, ?>) value("Students/nav-student/notifications");
        assertEquals("منحة جديدة", ((Map<?, ?>) saved.values().iterator().next()).get("text"));
    }

    @Test
    public void groupLinkOpensTheGroupAndOtherLinksStay() throws Exception {
        signIn("nav-student");
        // The link is built with Utility.getDeepLink for the group, then handed to SignInActivity
        // as ACTION_VIEW.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.getDeepLink(context, "group", "nav-group")));
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, link).setup().get();
        idle();
        Intent next = started(signIn);
        assertEquals(GroupActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("key", next.getStringExtra("type"));
        assertEquals("nav-group", next.getStringExtra("key"));
        assertTrue(signIn.isFinishing());

        // A link in another form starts nothing, and the sign-in screen stays open.
        link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://tawjihi.example/link?id=nav-group"));
        signIn = Robolectric.buildActivity(SignInActivity.class, link).setup().get();
        idle();
        assertNull(started(signIn));
        assertFalse(signIn.isFinishing());
    }

    static Intent push(String type) {
        // A notification intent: the "notification" flag plus the push type.
        return new Intent().putExtra("notification", true).putExtra("type", type);
    }

    static Intent forwarded(Intent push) {
        // Nests the push under the "intent" extra, the form MainActivity is given in these tests.
        return new Intent().putExtra("intent", push);
    }
}
