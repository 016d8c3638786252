/*
 * Tests the groups hub, a single group's screen and the posts inside a group by opening real
 * activities and dialogs and then checking both their views and the database paths they write. The
 * hub is checked for its sections and full lists, search by the start of a name, and newest-first
 * order of groups and members. A group is opened by key or by name, joined and left, given a cover
 * picture and deleted by its owner; one test also checks that a screen keeps its own group after
 * another group was opened over it, since the open group is held in the static
 * GroupActivity.group. Posts are written with a picture, liked, commented on, replied to, edited
 * and deleted, and the test checks that a picture which is never posted is removed from storage.
 * Static dialog fields such as PostsDialog.key and PostsDialog.link carry the state these tests
 * read, and they are cleared before each test.
 */
package com.dorledor.tawjihi.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.groups.activities.GroupActivity;
import com.dorledor.tawjihi.groups.activities.GroupsActivity;
import com.dorledor.tawjihi.groups.dialogs.CommentsDialog;
import com.dorledor.tawjihi.groups.dialogs.EditDeleteDialog;
import com.dorledor.tawjihi.groups.dialogs.EditDialog;
import com.dorledor.tawjihi.groups.dialogs.GroupsSearchDialog;
import com.dorledor.tawjihi.groups.dialogs.PostsDialog;
import com.dorledor.tawjihi.groups.dialogs.RepliesDialog;
import com.dorledor.tawjihi.groups.dialogs.StudentsDialog;
import com.dorledor.tawjihi.utilities.activities.MoreActivity;
import com.dorledor.tawjihi.utilities.activities.SearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Map;

/**
 * C5-C7: the groups hub and its lists, a group (open, join, leave, members, owner's cover and
 * delete) and its posts (with a picture, likes, comments, replies, edit and delete).
 */
public class GroupsTest extends CommunityBase {

    /**
     * Builds the Intent that opens a group by key; it uses the application from RuntimeEnvironment
     * because a static method cannot reach the test's context field.
     */
    static Intent group(String key) {
        return new Intent(RuntimeEnvironment.getApplication(), GroupActivity.class).putExtra("type", "key").putExtra("key", key);
    }

    @Test
    public void hubShowsEachSectionAndOpensItsFullList() throws Exception {
        GroupsActivity activity = open(GroupsActivity.class, new Intent(context, GroupsActivity.class));
        // The main layout becomes visible only once loading ends, which is when every section's
        // list has been filled.
        waitFor(() -> activity.findViewById(R.id.mainLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        RecyclerView mine = activity.findViewById(R.id.myGroupsRecyclerView);
        assertEquals(1, count(mine));
        assertEquals("مجموعة الفيزياء", text(mine, 0, R.id.textView));
        assertEquals(1, count(activity.findViewById(R.id.universitiesGroupsRecyclerView)));
        assertEquals(1, count(activity.findViewById(R.id.officialGroupsRecyclerView)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.studentsGroupsLinearLayout).getVisibility());
        // Clicking the picture of the student's own group starts that group by key, here g1.
        click(mine, 0, R.id.imageView);
        assertEquals("g1", started(activity).getStringExtra("key"));

        // The students-groups header opens the full list of that section, which should hold the
        // same single group.
        activity.findViewById(R.id.studentsGroupsRelativeLayout).performClick();
        Intent more = started(activity);
        assertEquals(MoreActivity.class.getName(), more.getComponent().getClassName());
        MoreActivity list = open(MoreActivity.class, more);
        waitFor(() -> count(list.findViewById(R.id.recyclerView)) == 1);
        assertEquals("مجموعة الفيزياء", text(list.findViewById(R.id.recyclerView), 0, R.id.textView));
        assertEquals(View.GONE, list.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void searchFromTheHubFindsGroupsByTheStartOfTheirName() throws Exception {
        GroupsActivity activity = open(GroupsActivity.class, new Intent(context, GroupsActivity.class));
        waitFor(() -> activity.findViewById(R.id.floatingActionButton).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.floatingActionButton).performClick();
        idle();
        GroupsSearchDialog dialog = shown(activity, GroupsSearchDialog.class);
        ((EditText) dialog.getView().findViewById(R.id.editText)).setText("مجموعة");
        dialog.getView().findViewById(R.id.button).performClick();
        Intent intent = started(activity);
        assertEquals("groups", intent.getStringExtra("type"));
        SearchActivity search = open(SearchActivity.class, intent);
        RecyclerView list = search.findViewById(R.id.recyclerView);
        // count returns -1 until an adapter is set, so waiting for zero or more only waits for the
        // results to arrive, and the exact count is asserted next.
        waitFor(() -> count(list) >= 0);
        assertEquals(1, count(list));
        assertEquals("مجموعة الفيزياء", text(list, 0, R.id.textView));
        click(list, 0, R.id.imageView);
        assertEquals("g1", started(search).getStringExtra("key"));
    }

    @Test
    public void groupsAndMembersListNewestFirst() throws Exception {
        // Orders are negated times; the newest here has more digits.
        put("Groups/g4/id", "g4");
        put("Groups/g4/name", "نشرات الوزارة");
        put("Groups/g4/type", "Official");
        put("Groups/g4/owner", "admin");
        put("Groups/g4/order", -10L);
        put("Groups/g3/order", -9L);
        GroupsActivity hub = open(GroupsActivity.class, new Intent(context, GroupsActivity.class));
        waitFor(() -> hub.findViewById(R.id.mainLayout).getVisibility() == View.VISIBLE);
        RecyclerView official = hub.findViewById(R.id.officialGroupsRecyclerView);
        assertEquals(2, count(official));
        assertEquals("نشرات الوزارة", text(official, 0, R.id.textView));

        // The same rule for members: s2 at -10 should come before s1 at -9 in g1's member list.
        put("Students IDs/All/s1/order", -9L);
        put("Students IDs/All/s2/order", -10L);
        GroupActivity activity = open(GroupActivity.class, group("g1"));
        waitFor(() -> GroupActivity.group != null);
        // Clicking the cover opens the members dialog; the group's two members should be listed
        // with s2 first.
        activity.findViewById(R.id.cover).performClick();
        idle();
        RecyclerView members = shown(activity, StudentsDialog.class).getView().findViewById(R.id.recyclerView);
        waitFor(() -> count(members) == 2);
        assertEquals("سارة محمود", text(members, 0, R.id.textView));
    }

    @Test
    public void aGroupScreenKeepsItsGroupAfterAnotherWasOpenedOverIt() throws Exception {
        // The image picker needs read access to storage, so the permission is granted first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A cover file left over from an earlier run would make the upload check pass without a
        // new upload.
        new File(System.getProperty("tawjihi.storage"), "Groups/g1/cover").delete();
        // A controller is kept for the first screen so it can be paused and resumed around the
        // second group.
        ActivityController<GroupActivity> first = Robolectric.buildActivity(GroupActivity.class, group("g1")).setup();
        waitFor(() -> GroupActivity.group != null);
        GroupActivity activity = first.get();
        // A member's school group opens over it and is left.
        first.pause();
        // Opening g3 replaces the static GroupActivity.group, so the first screen can no longer
        // rely on that field after it resumes.
        GroupActivity other = open(GroupActivity.class, group("g3"));
        waitFor(() -> "g3".equals(GroupActivity.group.getId()));
        other.onBackPressed();
        first.resume();

        activity.findViewById(R.id.image).performClick();
        Intent chooser = started(activity);
        assertNotNull(chooser);
        // The picked file is returned to the first screen; the cover must land on g1 and not on
        // g3, whose group the static field last held.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, picked());
        waitFor(() -> value("Groups/g1/cover") != null);
        assertNotNull(value("Groups/g1/cover"));
        assertNull(value("Groups/g3/cover"));
        // Deleting from the resumed screen must remove g1 and leave g3 in place.
        activity.findViewById(R.id.delete).performClick();
        idle();
        assertNull(value("Groups/g1"));
        assertNotNull(value("Groups/g3"));
    }

    @Test
    public void openByKeyJoinLeaveAndMembers() throws Exception {
        GroupActivity activity = open(GroupActivity.class, group("g2"));
        waitFor(() -> GroupActivity.group != null);
        assertEquals("رياضيات - الثاني ثانوي / العلمي", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        // s1 does not own g2, so the delete button is hidden; the count line ends with the single
        // member from the data set.
        assertEquals(View.GONE, activity.findViewById(R.id.delete).getVisibility());
        TextView count = activity.findViewById(R.id.count);
        assertTrue(count.getText().toString().endsWith(": 1"));
        waitFor(() -> count(activity.findViewById(R.id.miniStudents)) == 1);

        // Joining writes s1 under the group's students and raises the count to 2.
        activity.findViewById(R.id.join).performClick();
        idle();
        assertNotNull(value("Groups/g2/students/s1"));
        assertTrue(count.getText().toString().endsWith(": 2"));

        activity.findViewById(R.id.cover).performClick();
        idle();
        StudentsDialog members = shown(activity, StudentsDialog.class);
        RecyclerView list = members.getView().findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 2);
        assertEquals(2, count(list));

        // A second click on the same button leaves the group, removes the entry and brings the
        // count back to 1.
        activity.findViewById(R.id.join).performClick();
        idle();
        assertNull(value("Groups/g2/students/s1"));
        assertTrue(count.getText().toString().endsWith(": 1"));
    }

    @Test
    public void openByNameShowsTheGroupAndAnUnknownNameLeaves() throws Exception {
        // A group can also be opened by its name, which should resolve to g3.
        GroupActivity activity = open(GroupActivity.class, new Intent(context, GroupActivity.class)
                .putExtra("type", "name").putExtra("name", "توجيهي 2026"));
        waitFor(() -> GroupActivity.group != null);
        assertEquals("g3", GroupActivity.group.getId());
        assertEquals("توجيهي 2026", ((TextView) activity.findViewById(R.id.name)).getText().toString());

        GroupActivity missing = open(GroupActivity.class, new Intent(context, GroupActivity.class)
                .putExtra("type", "name").putExtra("name", "لا توجد"));
        // An unknown name finds no group, so the screen closes itself.
        waitFor(missing::isFinishing);
        assertTrue(missing.isFinishing());
    }

    @Test
    public void ownerUploadsTheCoverAndDeletesTheGroup() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A cover left by an earlier run.
        new File(System.getProperty("tawjihi.storage"), "Groups/g1/cover").delete();
        GroupActivity activity = open(GroupActivity.class, group("g1"));
        waitFor(() -> GroupActivity.group != null);
        // s1 owns g1, so the delete button is shown here, unlike on g2.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.delete).getVisibility());
        activity.findViewById(R.id.image).performClick();
        Intent chooser = started(activity);
        assertNotNull(chooser);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, picked());
        waitFor(() -> value("Groups/g1/cover") != null);
        String cover = (String) value("Groups/g1/cover");
        assertNotNull(cover);
        // The cover value is a download URL, and stored checks that the file it names exists in
        // the storage folder.
        assertTrue(stored(cover));

        activity.findViewById(R.id.delete).performClick();
        idle();
        // Deleting the group also removes its posts and closes the screen.
        assertNull(value("Groups/g1"));
        assertNull(value("Posts/g1"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void writeAPostWithAPicture() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        GroupActivity activity = open(GroupActivity.class, group("g1"));
        RecyclerView posts = activity.findViewById(R.id.recyclerView);
        // The screen reads g1's two posts from the data set before the test checks their order.
        waitFor(() -> count(posts) == 2);
        // Newest first.
        assertEquals("موعد الدراسة الساعة الخامسة", text(posts, 0, R.id.text));

        activity.findViewById(R.id.post).performClick();
        idle();
        PostsDialog dialog = shown(activity, PostsDialog.class);
        dialog.getView().findViewById(R.id.addImage).performClick();
        // The picked result is handed to the dialog directly with request code 1, and the upload
        // is finished once PostsDialog.link is set.
        dialog.onActivityResult(1, Activity.RESULT_OK, picked());
        waitFor(() -> PostsDialog.link != null);
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.imageLayout).getVisibility());
        ((EditText) dialog.getView().findViewById(R.id.editText)).setText("صورة الملخص");
        dialog.getView().findViewById(R.id.addPost).performClick();
        idle();

        // PostsDialog.key holds the key the dialog gave the new post, so the post can be found
        // under Posts/g1.
        Map<?, ?> post = (Map<?, ?>) map("Posts/g1").get(PostsDialog.key);
        assertNotNull(post);
        assertEquals("صورة الملخص", post.get("text"));
        assertEquals(PostsDialog.link, post.get("image"));
        assertEquals("s1", post.get("firebaseId"));
        assertTrue(stored(PostsDialog.link));
        // The new post appears at the top once the list refreshes, as a third row.
        waitFor(() -> count(posts) == 3);
        assertEquals("صورة الملخص", text(posts, 0, R.id.text));
    }

    @Test
    public void likeCommentAndReply() throws Exception {
        GroupActivity activity = open(GroupActivity.class, group("g1"));
        RecyclerView posts = activity.findViewById(R.id.recyclerView);
        waitFor(() -> count(posts) == 2);
        // Row 1 is the older post -Ap1, which starts with one like; liking it adds s1 and shows 2,
        // and a second click takes the like away again.
        assertEquals("1", text(posts, 1, R.id.likes));
        click(posts, 1, R.id.likeLayout);
        assertNotNull(value("Posts/g1/-Ap1/likes/s1"));
        assertEquals("2", text(posts, 1, R.id.likes));
        click(posts, 1, R.id.likeLayout);
        assertNull(value("Posts/g1/-Ap1/likes/s1"));

        click(posts, 1, R.id.commentLayout);
        CommentsDialog comments = shown(activity, CommentsDialog.class);
        RecyclerView list = comments.getView().findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 1);
        // Opening the replies of the only comment shows its one reply before a new one is sent.
        click(list, 0, R.id.replyLayout);
        RepliesDialog replies = shown(activity, RepliesDialog.class);
        RecyclerView replyList = replies.getView().findViewById(R.id.recyclerView);
        waitFor(() -> count(replyList) == 1);
        assertEquals("أنا", text(replyList, 0, R.id.text));
        ((EditText) replies.getView().findViewById(R.id.editText)).setText("وأنا أيضاً");
        replies.getView().findViewById(R.id.button).performClick();
        idle();
        // The reply is saved under the comment's replies, which now hold two entries, and the open
        // list shows both.
        assertEquals(2, map("Posts/g1/-Ap1/comments/-Ac1/replies").size());
        assertEquals(2, count(replyList));

        ((EditText) comments.getView().findViewById(R.id.editText)).setText("شكراً");
        comments.getView().findViewById(R.id.button).performClick();
        idle();
        assertEquals(2, map("Posts/g1/-Ap1/comments").size());
        assertEquals(2, count(list));
        // s2 wrote the post and the comment: told of the reply and of the comment.
        Map<String, Object> records = map("Students/s2/notifications");
        // One notification is expected for the reply and one for the comment, each pointing to the
        // group g1.
        assertEquals(2, records.size());
        for (Object record : records.values()) {
            assertEquals("group", ((Map<?, ?>) record).get("type"));
            assertEquals("g1", ((Map<?, ?>) record).get("key"));
        }
    }

    @Test
    public void ownPostsAndCommentsAreEditedAndDeleted() throws Exception {
        GroupActivity activity = open(GroupActivity.class, group("g1"));
        RecyclerView posts = activity.findViewById(R.id.recyclerView);
        waitFor(() -> count(posts) == 2);
        // Laying out the list creates its view holders, without which
        // findViewHolderForAdapterPosition returns null.
        posts.measure(0, 0);
        posts.layout(0, 0, 1080, 20000);
        // Only the own post (p2, on top) offers edit and delete.
        assertEquals(View.VISIBLE, posts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.more).getVisibility());
        assertEquals(View.GONE, posts.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.more).getVisibility());

        click(posts, 0, R.id.more);
        shown(activity, EditDeleteDialog.class).getView().findViewById(R.id.edit).performClick();
        idle();
        EditDialog edit = shown(activity, EditDialog.class);
        EditText text = edit.getView().findViewById(R.id.editText);
        assertEquals("موعد الدراسة الساعة الخامسة", text.getText().toString());
        // Spaces around the new text are trimmed before it is saved, as the stored value shows.
        text.setText("  موعد الدراسة الساعة السادسة ");
        edit.getView().findViewById(R.id.edit).performClick();
        idle();
        assertEquals("موعد الدراسة الساعة السادسة", value("Posts/g1/-Ap2/text"));
        assertEquals("موعد الدراسة الساعة السادسة", text(posts, 0, R.id.text));

        // A comment of one's own on another's post.
        put("Posts/g1/-Ap1/comments/-Ac2/id", "-Ac2");
        put("Posts/g1/-Ap1/comments/-Ac2/firebaseId", "s1");
        put("Posts/g1/-Ap1/comments/-Ac2/text", "سؤال");
        idle();
        click(posts, 1, R.id.commentLayout);
        RecyclerView list = shown(activity, CommentsDialog.class).getView().findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 2);
        // The new comment is the second row; deleting it removes it from the database and from the
        // open list.
        click(list, 1, R.id.more);
        shown(activity, EditDeleteDialog.class).getView().findViewById(R.id.delete).performClick();
        idle();
        assertNull(value("Posts/g1/-Ap1/comments/-Ac2"));
        assertEquals(1, count(list));

        // Deleting s1's post -Ap2 leaves only -Ap1.
        click(posts, 0, R.id.more);
        shown(activity, EditDeleteDialog.class).getView().findViewById(R.id.delete).performClick();
        idle();
        assertNull(value("Posts/g1/-Ap2"));
        assertEquals(1, count(posts));
    }

    @Test
    public void aPictureNotPostedIsDeletedWhenTheDialogIsCancelled() throws Exception {
        GroupActivity activity = open(GroupActivity.class, group("g1"));
        waitFor(() -> GroupActivity.group != null);
        activity.findViewById(R.id.post).performClick();
        idle();
        PostsDialog dialog = shown(activity, PostsDialog.class);
        // The picture is uploaded as soon as it is picked, before any post exists, so its file is
        // already in storage.
        dialog.onActivityResult(1, Activity.RESULT_OK, picked());
        waitFor(() -> PostsDialog.link != null);
        String link = PostsDialog.link;
        assertTrue(stored(link));
        // Cancelling the dialog must remove that file and clear PostsDialog.link, and no post may
        // be added.
        dialog.getDialog().cancel();
        idle();
        assertTrue(!stored(link));
        assertNull(PostsDialog.link);
        assertEquals(2, map("Posts/g1").size());
    }

    @Test
    public void editGivesAPostAPictureAndTakesItAway() throws Exception {
        GroupActivity activity = open(GroupActivity.class, group("g1"));
        RecyclerView posts = activity.findViewById(R.id.recyclerView);
        waitFor(() -> count(posts) == 2);
        click(posts, 0, R.id.more);
        shown(activity, EditDeleteDialog.class).getView().findViewById(R.id.edit).performClick();
        idle();
        EditDialog edit = shown(activity, EditDialog.class);
        // The post has no picture yet, so the button to remove one is hidden.
        assertEquals(View.GONE, edit.getView().findViewById(R.id.delete).getVisibility());
        // In the edit dialog a picked picture is saved on the post at once, without a separate
        // save step.
        edit.onActivityResult(1, Activity.RESULT_OK, picked());
        waitFor(() -> value("Posts/g1/-Ap2/image") != null);
        String image = (String) value("Posts/g1/-Ap2/image");
        assertTrue(stored(image));
        assertEquals(View.VISIBLE, edit.getView().findViewById(R.id.delete).getVisibility());
        // Likes and comments stay.
        assertEquals("موعد الدراسة الساعة الخامسة", value("Posts/g1/-Ap2/text"));

        // Removing the picture deletes both the post's image value and the stored file, and the
        // upload button is shown again.
        edit.getView().findViewById(R.id.delete).performClick();
        idle();
        assertNull(value("Posts/g1/-Ap2/image"));
        assertTrue(!stored(image));
        assertEquals(View.VISIBLE, edit.getView().findViewById(R.id.upload).getVisibility());
    }

    @Test
    public void theMembersStripShowsFiveAndMoreOpensTheFullList() throws Exception {
        // Five more members are added to g3, which gives six members in all with the one it
        // already has.
        for (int i = 0; i < 5; i++) {
            put("Students IDs/All/m" + i + "/firebaseId", "m" + i);
            put("Students IDs/All/m" + i + "/name", "عضو " + i);
            put("Groups/g3/students/m" + i, "");
        }
        GroupActivity activity = open(GroupActivity.class, group("g3"));
        RecyclerView strip = activity.findViewById(R.id.miniStudents);
        waitFor(() -> count(strip) > 0);
        // The strip shows five members and then a "more" item at position 5, which opens the full
        // list of all six.
        assertEquals(6, count(strip));
        assertEquals(context.getString(R.string.more), text(strip, 5, R.id.textView));
        click(strip, 5, R.id.linearLayout);
        RecyclerView list = shown(activity, StudentsDialog.class).getView().findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 6);
        assertEquals(6, count(list));
        // Clicking a member in the full list opens that student's profile screen.
        click(list, 0, R.id.linearLayout);
        assertEquals(com.dorledor.tawjihi.students.activities.StudentActivity.class.getName(),
                started(activity).getComponent().getClassName());
    }
}
