/*
 * Sends a follow and a chat message from other-amal to other-basel and checks that both come back
 * as pushes to this device. First it checks that the messaging server key is absent from the
 * dynamic settings. Then other-basel's stored token is pointed at this device's token, so pushes
 * meant for him arrive here. Each step presses a real button, in StudentActivity and then
 * ChatActivity, and waits until the shadowed notification manager holds one more notification. The
 * follow also has to leave a record under other-basel naming the sender.
 */
package com.dorledor.tawjihi.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.TestBase;
import com.dorledor.tawjihi.students.activities.ChatActivity;
import com.dorledor.tawjihi.students.activities.StudentActivity;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

/**
 * O7: the follow and chat pushes go through the app's API and FCM to the device that holds the
 * token (here this one).
 */
public class SendTest extends TestBase {

    @Override
    protected String[] data() {
        // other.json holds both students whose keys the pushes use.
        return new String[]{"other.json"};
    }

    @After
    public void closeChat() {
        // ChatActivity sets its static chat flags while open; clearing them keeps later tests from
        // treating this chat as still open.
        ChatActivity.chatActivity = false;
        ChatActivity.chatKey = null;
    }

    @Test
    public void followAndChatPushesReachTheOtherDevice() throws Exception {
        loadDynamic();
        // The messaging server key stays with the app's API, which sends the pushes on.
        assertNull(value("Dynamic/keys/cgp"));
        signIn("other-amal");
        // Writing this device's current token as other-basel's is what routes his pushes to this
        // test.
        FirebaseDatabase.getInstance().getReference().child("Students/other-basel/token").setValue(FirebaseMessaging.currentToken());
        SharedPreferences preferences = SharedPreferences.getInstance(context);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        StudentActivity profile = Robolectric.buildActivity(StudentActivity.class,
                new Intent(context, StudentActivity.class).putExtra("key", "other-basel")).setup().get();
        idle();
        profile.findViewById(R.id.follow).performClick();
        // The push arrives on another path, so the test polls until the first notification
        // appears.
        waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1);
        // The counters are read from this device's preferences, because this device stands in for
        // the recipient.
        assertEquals(1, preferences.getNew("notifications"));
        Notification follow = shadowOf(manager).getAllNotifications().get(0);
        assertTrue(follow.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith("بمتابعتك"));
        Map<?, ?> saved = (Map<?, ?>) value("Students/other-basel/notifications");
        Map<?, ?> record = (Map<?, ?>) saved.values().iterator().next();
        assertEquals("follow", record.get("type"));
        // The saved record names the follower, other-amal, as its key.
        assertEquals("other-amal", record.get("key"));

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(context, ChatActivity.class).putExtra("key", "other-basel")).setup().get();
        idle();
        ((EditText) chat.findViewById(R.id.editText)).setText("مرحبا");
        chat.findViewById(R.id.sendMessage).performClick();
        // The chat push adds a second notification; the follow's notification is still listed.
        waitFor(() -> shadowOf(manager).getAllNotifications().size() == 2);
        assertEquals(1, preferences.getNew("messages"));
        boolean chatShown = false;
        // Shown texts are searched rather than indexed, since the order of the two notifications
        // is not relied on.
        for (Notification notification : shadowOf(manager).getAllNotifications())
            chatShown |= notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith(": مرحبا");
        assertTrue(chatShown);
    }
}
