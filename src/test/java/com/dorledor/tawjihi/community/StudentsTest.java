/*
 * Robolectric tests cover the students hub and its sections, the paged full list in MoreActivity,
 * and student search. They also cover a profile's follow and block, chat and its limits, and how
 * the lists follow a student whose name or branch changes. The seeded data has the signed-in
 * student s1 and the others s2 and s3. Tests open activities, use waitFor for loads that finish
 * later, act on views, and then read database paths, posted notifications and dialog messages.
 * Some tests add data with put before a screen opens. Others change the stored student and call
 * Utility.resetManagers before opening the hub.
 */
package com.dorledor.tawjihi.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.students.activities.ChatActivity;
import com.dorledor.tawjihi.students.activities.StudentActivity;
import com.dorledor.tawjihi.students.activities.StudentsActivity;
import com.dorledor.tawjihi.students.dialogs.BlockDialog;
import com.dorledor.tawjihi.students.dialogs.StudentsSearchDialog;
import com.dorledor.tawjihi.utilities.activities.MoreActivity;
import com.dorledor.tawjihi.utilities.activities.SearchActivity;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Utility;
import com.dorledor.tawjihi.main.data.MainManager;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * C1-C4: the students hub and its full lists, student search, a student's profile with follow
 * and block, and chat.
 */
public class StudentsTest extends CommunityBase {

    @Test
    public void hubShowsEachSectionAndOpensItsFullList() throws Exception {
        StudentsActivity activity = open(StudentsActivity.class, new Intent(context, StudentsActivity.class));
        // The main layout is waited on as the sign that the hub has finished loading, which also
        // hides the spinner.
        waitFor(() -> activity.findViewById(R.id.mainLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        // s1 follows s2 and is followed by s3; s1 and s2 share the scientific branch.
        assertEquals(1, count(activity.findViewById(R.id.followRecyclerView)));
        assertEquals(1, count(activity.findViewById(R.id.followedByRecyclerView)));
        // The branch list includes s1 itself as well as s2, which gives 2.
        assertEquals(2, count(activity.findViewById(R.id.majorRecyclerView)));
        // The university and all-students lists each show the three seeded students.
        assertEquals(3, count(activity.findViewById(R.id.universityRecyclerView)));
        assertEquals(3, count(activity.findViewById(R.id.allRecyclerView)));

        // The following header opens MoreActivity in following mode for s1's id.
        activity.findViewById(R.id.followRelativeLayout).performClick();
        Intent more = started(activity);
        assertEquals(MoreActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("following", more.getStringExtra("mode"));
        assertEquals("s1", more.getStringExtra("id"));
        MoreActivity list = open(MoreActivity.class, more);
        // The full following list holds the one followed student and hides its spinner once it has
        // loaded.
        waitFor(() -> count(list.findViewById(R.id.recyclerView)) == 1);
        assertEquals("سارة محمود", text(list.findViewById(R.id.recyclerView), 0, R.id.textView));
        assertEquals(View.GONE, list.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void fullListLoadsTheNextPageAtTheBottomWithoutRepeats() throws Exception {
        // Adds 120 students, p0 to p119 with orders 10 to 129, to the all-students index. With the
        // three seeded ones that makes 123.
        DatabaseReference all = FirebaseDatabase.getInstance().getReference().child("Students IDs/All");
        for (int i = 0; i < 120; i++) {
            Map<String, Object> entry = new HashMap<>();
            entry.put("firebaseId", "p" + i);
            entry.put("name", "طالب " + i);
            entry.put("order", 10L + i);
            all.child("p" + i).setValue(entry);
        }
        idle();
        Intent intent = new Intent(context, MoreActivity.class).putExtra("type", "students").putExtra("mode", "all");
        MoreActivity activity = open(MoreActivity.class, intent);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) > 0);
        // The first page shows 99 rows, not all 123.
        assertEquals(99, count(list));

        // The list gets a real size of 1080 by 400 so that scrolling past the end reaches the last
        // row and loads the next page.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
        list.scrollBy(0, 1000000);
        // The next page brings the remaining 24, so 99 plus 24 gives 123.
        waitFor(() -> count(list) == 123);
        assertEquals(123, count(list));
        // Each student once: the page starts at the last one shown and skips it.
        Set<String> names = new HashSet<>();
        // Each position is bound into one holder in turn, so every name is read, including rows
        // not laid out. A repeated student would make the set smaller than 123.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        for (int i = 0; i < count(list); i++) {
            adapter.bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.name)).getText().toString());
        }
        assertEquals(123, names.size());
    }

    @Test
    public void searchFromTheHubListsMatchingStudents() throws Exception {
        StudentsActivity activity = open(StudentsActivity.class, new Intent(context, StudentsActivity.class));
        // The search button appears only once the hub has loaded.
        waitFor(() -> activity.findViewById(R.id.floatingActionButton).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.floatingActionButton).performClick();
        idle();
        StudentsSearchDialog dialog = shown(activity, StudentsSearchDialog.class);
        ((EditText) dialog.getView().findViewById(R.id.editText)).setText(" سارة ");
        dialog.getView().findViewById(R.id.button).performClick();
        Intent intent = started(activity);
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("students", intent.getStringExtra("type"));
        assertEquals("سارة", intent.getStringExtra("search"));

        SearchActivity search = open(SearchActivity.class, intent);
        RecyclerView list = search.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) > 0);
        assertEquals(1, count(list));
        assertEquals("سارة محمود", text(list, 0, R.id.name));
        // Tapping a result's image opens that student's profile by key.
        click(list, 0, R.id.imageView);
        assertEquals("s2", started(search).getStringExtra("key"));
    }

    @Test
    public void searchListsOnlyTheNamesStartingWithTheText() throws Exception {
        // سارة sorts after خالد, but does not start with it.
        SearchActivity search = open(SearchActivity.class, new Intent(context, SearchActivity.class).putExtra("type", "students").putExtra("search", "خالد"));
        RecyclerView list = search.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) > 0);
        // Only the one name starting with the text is listed.
        assertEquals(1, count(list));
        assertEquals("خالد يوسف", text(list, 0, R.id.name));
    }

    @Test
    public void searchWithNoMatchShowsTheEmptyImage() throws Exception {
        // No seeded name starts with this letter, so the empty image shows and the spinner hides.
        Intent intent = new Intent(context, SearchActivity.class).putExtra("type", "students").putExtra("search", "ي");
        SearchActivity search = open(SearchActivity.class, intent);
        waitFor(() -> search.findViewById(R.id.imageView).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, search.findViewById(R.id.imageView).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void followPushesAndRecordsThenUnfollowUndoes() throws Exception {
        // s3's token is this device's, so the push comes back here through NotificationService.
        put("Students/s3/token", FirebaseMessaging.currentToken());
        // s1 does not follow s3 yet, so s3's profile shows the follow control.
        StudentActivity activity = open(StudentActivity.class, new Intent(context, StudentActivity.class).putExtra("key", "s3"));
        waitFor(() -> "خالد يوسف".contentEquals(((TextView) activity.findViewById(R.id.name)).getText()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.followLayout).getVisibility());

        // A follow writes both sides: s3 under s1's following, and s1 under s3's followedBy.
        activity.findViewById(R.id.follow).performClick();
        idle();
        assertNotNull(value("Students/s1/following/s3"));
        assertNotNull(value("Students/s3/followedBy/s1"));
        // s3 gets exactly one notification record, typed follow and keyed by the follower s1, with
        // text ending in the follow phrase and a negative order.
        Map<String, Object> records = map("Students/s3/notifications");
        assertEquals(1, records.size());
        Map<?, ?> record = (Map<?, ?>) records.values().iterator().next();
        assertEquals("follow", record.get("type"));
        assertEquals("s1", record.get("key"));
        assertTrue(((String) record.get("text")).endsWith("بمتابعتك"));
        assertTrue(((Number) record.get("order")).longValue() < 0);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The push comes back as one posted notification and raises the stored new-notifications
        // count to 1.
        waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertEquals(1, SharedPreferences.getInstance(context).getNew("notifications"));

        // The screen reloads after the change; following again is an unfollow.
        idle();
        // A second tap removes both sides of the follow.
        activity.findViewById(R.id.follow).performClick();
        idle();
        assertNull(value("Students/s1/following/s3"));
        assertNull(value("Students/s3/followedBy/s1"));
    }

    @Test
    public void followingListsNewestFirst() throws Exception {
        // Orders are negated times; the newest here has more digits.
        put("Students/s1/following/s3", "");
        // s2 gets -9 and s3 gets -10. Because -10 is smaller, s3 is expected in row 0 as the
        // newest.
        put("Students IDs/All/s2/order", -9L);
        put("Students IDs/All/s3/order", -10L);
        StudentsActivity activity = open(StudentsActivity.class, new Intent(context, StudentsActivity.class));
        waitFor(() -> activity.findViewById(R.id.mainLayout).getVisibility() == View.VISIBLE);
        RecyclerView following = activity.findViewById(R.id.followRecyclerView);
        // With s3 added, s1 follows two students.
        assertEquals(2, count(following));
        assertEquals("خالد يوسف", text(following, 0, R.id.textView));
    }

    @Test
    public void blockCutsFollowsAndHidesTheProfileThenUnblockLiftsIt() throws Exception {
        StudentActivity activity = open(StudentActivity.class, new Intent(context, StudentActivity.class).putExtra("key", "s2"));
        // The block control shows on s2's profile once it has loaded.
        waitFor(() -> activity.findViewById(R.id.blockLayout).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.block).performClick();
        idle();
        BlockDialog dialog = shown(activity, BlockDialog.class);
        // The dialog text starts with the block string before a block and with the unblock string
        // after one, so the same button both blocks and unblocks.
        assertTrue(((TextView) dialog.getView().findViewById(R.id.textView)).getText().toString().startsWith(context.getString(R.string.block)));
        dialog.getView().findViewById(R.id.button).performClick();
        idle();
        // A block is recorded on both sides, s1's follow of s2 is removed on both sides, and a
        // Block History entry is added under the blocked student.
        assertNotNull(value("Students/s1/blocking/s2"));
        assertNotNull(value("Students/s2/blockedBy/s1"));
        assertNull(value("Students/s1/following/s2"));
        assertNull(value("Students/s2/followedBy/s1"));
        assertNotNull(value("Block History/s2/s1"));
        // After the block the profile hides its data, puts the blocked-profile text in the name
        // field and hides chat.
        waitFor(() -> activity.findViewById(R.id.dataLayout).getVisibility() == View.GONE);
        assertTrue(((TextView) activity.findViewById(R.id.name)).getText().toString().startsWith(context.getString(R.string.blocked_profile)));
        assertEquals(View.GONE, activity.findViewById(R.id.chatLayout).getVisibility());

        activity.findViewById(R.id.block).performClick();
        idle();
        dialog = shown(activity, BlockDialog.class);
        assertTrue(((TextView) dialog.getView().findViewById(R.id.textView)).getText().toString().startsWith(context.getString(R.string.unblock)));
        dialog.getView().findViewById(R.id.button).performClick();
        idle();
        // Unblocking removes both block records and the history entry.
        assertNull(value("Students/s1/blocking/s2"));
        assertNull(value("Students/s2/blockedBy/s1"));
        assertNull(value("Block History/s2/s1"));
        // The real name and the chat control come back.
        waitFor(() -> "سارة محمود".contentEquals(((TextView) activity.findViewById(R.id.name)).getText()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chatLayout).getVisibility());
    }

    @Test
    public void chatSendsTextAndAPicture() throws Exception {
        // Storage read permission is granted before the image pick below.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        StudentActivity profile = open(StudentActivity.class, new Intent(context, StudentActivity.class).putExtra("key", "s2"));
        waitFor(() -> profile.findViewById(R.id.chatLayout).getVisibility() == View.VISIBLE);
        profile.findViewById(R.id.chat).performClick();
        ChatActivity activity = open(ChatActivity.class, started(profile));
        waitFor(() -> "سارة محمود".contentEquals(((TextView) activity.findViewById(R.id.textView)).getText()));
        String key = Utility.getKey("s1", "s2");
        // ChatActivity exposes the chat key statically, and it equals Utility.getKey of the two
        // ids.
        assertEquals(key, ChatActivity.chatKey);

        ((EditText) activity.findViewById(R.id.editText)).setText("مرحبا");
        activity.findViewById(R.id.sendMessage).performClick();
        idle();
        // One text send writes a message under Chat, one entry in the current day's Chat History
        // and a last-message summary on each side. s1's summary for s2 holds the text, and s2's
        // summary for s1 holds the sender id.
        Map<String, Object> chat = map("Chat/" + key);
        assertEquals(1, chat.size());
        Map<?, ?> message = (Map<?, ?>) chat.values().iterator().next();
        assertEquals("مرحبا", message.get("message"));
        assertEquals("s1", message.get("firebaseId"));
        assertEquals(1, map("Chat History/" + Utility.getSimpleDate() + "/" + key).size());
        assertEquals("مرحبا", value("Students/s1/messages/s2/message"));
        assertEquals("s1", value("Students/s2/messages/s1/id"));
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 1);
        assertEquals("مرحبا", text(list, 0, R.id.textView));

        activity.findViewById(R.id.sendImage).performClick();
        Intent chooser = started(activity);
        assertNotNull(chooser);
        // The chooser is answered with a picked image. Its stored URL points under s1's chat
        // images folder, with the path slashes encoded as %2F.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, picked());
        waitFor(() -> map("Chat/" + key).size() == 2);
        String image = null;
        for (Object m : map("Chat/" + key).values())
            if (((Map<?, ?>) m).get("image") != null)
                image = (String) ((Map<?, ?>) m).get("image");
        assertNotNull(image);
        assertTrue(image.contains("Students%2Fs1%2FChat%2FImages"));
        assertTrue(stored(image));
        // The partner's summary shows the quoted image word in place of text.
        assertEquals("\"" + context.getString(R.string.image) + "\"", value("Students/s2/messages/s1/message"));
        waitFor(() -> count(list) == 2);
        // A tall layout brings row 1 on screen so its holder exists and its image view can be
        // checked.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageView).getVisibility());
    }

    @Test
    public void theChatHeaderOpensThePartnerBeforeLoadingAndAGonePartnerLeaves() throws Exception {
        // The activity is only created, so nothing has loaded yet. The header image still opens
        // s2's profile from the key extra alone.
        ChatActivity early = Robolectric.buildActivity(ChatActivity.class, new Intent(context, ChatActivity.class).putExtra("key", "s2")).create().get();
        early.findViewById(R.id.imageView).performClick();
        Intent profile = started(early);
        assertEquals(StudentActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("s2", profile.getStringExtra("key"));

        // A key with no student record makes the chat finish itself.
        ChatActivity gone = open(ChatActivity.class, new Intent(context, ChatActivity.class).putExtra("key", "gone"));
        waitFor(gone::isFinishing);
        assertTrue(gone.isFinishing());
    }

    /**
     * Waits until the header shows the partner's name, the sign that the chat has loaded.
     */
    private ChatActivity chat(String key) throws Exception {
        ChatActivity activity = open(ChatActivity.class, new Intent(context, ChatActivity.class).putExtra("key", key));
        waitFor(() -> ((TextView) activity.findViewById(R.id.textView)).getText().length() > 0);
        return activity;
    }

    @Test
    public void theChatInputShowsOnlyWhereWritingIsAllowed() throws Exception {
        // A block either way names the other student.
        put("Students/s1/blockedBy/s3", "");
        ChatActivity activity = chat("s3");
        // Being blocked by s3 shows the second blocked message with s3's name and hides both the
        // input and send.
        assertEquals(context.getString(R.string.blocked_chat_2, "خالد يوسف"), message(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.editText).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.sendMessage).getVisibility());

        // A student who hides their actions takes no messages, without a word.
        put("Students/s2/hideActions", true);
        activity = chat("s2");
        // No message is shown, but the input is still hidden.
        assertNull(message(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.editText).getVisibility());

        // A student stopped from writing may still write to the app's account.
        put("Students/s1/blocked", true);
        // An admin record is seeded so that a chat with it can load.
        put("Students/admin/firebaseId", "admin");
        put("Students/admin/name", "الإدارة");
        // The 0-JO key is refused with the blocked-chat message and no image button. The admin key
        // below keeps both input and image.
        activity = chat("0-JO");
        assertEquals(context.getString(R.string.blocked_chat), message(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.sendImage).getVisibility());
        activity = chat("admin");
        assertNull(message(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.editText).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sendImage).getVisibility());
    }

    @Test
    public void theListsFollowAStudentsNewNameAndBranch() throws Exception {
        // Changing the name and branch through MainManager updates the all-students entry. It also
        // moves s1 from the scientific-branch index to the literary one under the same school.
        MainManager.getInstance(context).updateField(Enums.StudentField.name, "أحمد سمير");
        MainManager.getInstance(context).updateField(Enums.StudentField.branch, "الأدبي");
        idle();
        assertEquals("أحمد سمير", value("Students IDs/All/s1/name"));
        assertNull(value("Students IDs/Branch/مدرسة الحسين الثانوية/الثاني ثانوي - العلمي/s1"));
        assertEquals("الأدبي", value("Students IDs/Branch/مدرسة الحسين الثانوية/الثاني ثانوي - الأدبي/s1/branch"));

        // Managers are reset before the hub opens, after the stored student changed.
        Utility.resetManagers();
        StudentsActivity activity = open(StudentsActivity.class, new Intent(context, StudentsActivity.class));
        waitFor(() -> activity.findViewById(R.id.mainLayout).getVisibility() == View.VISIBLE);
        // s1 now shares the literary branch with s3.
        RecyclerView branch = activity.findViewById(R.id.majorRecyclerView);
        assertEquals(2, count(branch));
        // Row order is not checked; the set only requires that both names appear.
        Set<String> names = new HashSet<>();
        names.add(text(branch, 0, R.id.textView));
        names.add(text(branch, 1, R.id.textView));
        assertTrue(names.contains("أحمد سمير"));
        assertTrue(names.contains("خالد يوسف"));
    }

    @Test
    public void aGuestSeesTheHubWithoutTheirOwnSections() throws Exception {
        // The guest has an empty name, school and branch, and only a grade.
        Student guest = new Student();
        guest.setFirebaseId("guest-1");
        guest.setType("guest");
        guest.setName("");
        guest.setSchool("");
        guest.setGrade("الثاني ثانوي");
        guest.setBranch("");
        SharedPreferences.getInstance(context).setStudent(guest);
        // Managers are reset so the hub uses the guest just stored.
        Utility.resetManagers();
        StudentsActivity activity = open(StudentsActivity.class, new Intent(context, StudentsActivity.class));
        waitFor(() -> activity.findViewById(R.id.mainLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainLayout).getVisibility());
        // The guest gets no following or branch sections, but the all-students list still shows
        // the three seeded students.
        assertEquals(View.GONE, activity.findViewById(R.id.followLinearLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.majorLinearLayout).getVisibility());
        assertEquals(3, count(activity.findViewById(R.id.allRecyclerView)));
    }
}
