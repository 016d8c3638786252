/*
 * Robolectric tests follow the share dialog from a feed and from a group post to its targets: the
 * student's notes, another app through a chooser, a friend's chat, and another group's posts.
 * Feeds are stored in the local Database before FeedsActivity opens, and shareFeed and tapShare
 * together bring up the dialog. The friend and group paths then open ShareActivity, search with
 * choose and confirm with the ok button. The checks read the chosen items from ShareActivity's
 * static students and groups lists, so they rely on choose having run first.
 */
package com.dorledor.tawjihi.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.feeds.activities.FeedsActivity;
import com.dorledor.tawjihi.groups.activities.GroupActivity;
import com.dorledor.tawjihi.utilities.activities.ShareActivity;
import com.dorledor.tawjihi.utilities.data.Database;
import com.dorledor.tawjihi.utilities.dialogs.ShareDialog;
import com.dorledor.tawjihi.utilities.objects.Feed;
import com.dorledor.tawjihi.utilities.utility.Utility;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Map;

/**
 * C8: sharing a feed or a post to notes, to friends (a chat message), to groups (a post there) and
 * to other apps.
 */
public class ShareTest extends CommunityBase {

    /**
     * Every shared feed carries this link, and the notes, sent text and chat message are checked
     * against it.
     */
    private static final String LINK = "https://moe.gov.jo/results";

    /**
     * Opens the announcements list with one kept feed and taps its share button.
     */
    private FeedsActivity shareFeed() {
        // Only the title and link are checked later. The date, empty image and details just
        // complete the feed.
        Feed feed = new Feed("announcements");
        feed.setTitle("نتائج التوجيهي");
        feed.setLink(LINK);
        feed.setDate("17/12/2026");
        feed.setImage("");
        feed.setDetails("إعلان النتائج");
        ArrayList<Feed> feeds = new ArrayList<>();
        feeds.add(feed);
        // The feed is stored locally before the screen opens, so the announcements list is built
        // from it.
        Database.getInstance(context).setFeeds(feeds);
        FeedsActivity activity = open(FeedsActivity.class, new Intent(context, FeedsActivity.class).putExtra("type", "announcements"));
        return activity;
    }

    private void tapShare(FeedsActivity activity) {
        ListView list = activity.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((Feed) list.getAdapter().getItem(i)).getTitle() != null) {
                // getView is called with no recycled view, so a fresh row is built just to click
                // its button.
                list.getAdapter().getView(i, null, list).findViewById(R.id.button).performClick();
                idle();
                return;
            }
    }

    /**
     * Searches in the share screen and picks the first hit.
     */
    private void choose(ShareActivity activity, String search) throws Exception {
        ((EditText) activity.findViewById(R.id.editText)).setText(search);
        // The search button runs the query. The test waits for at least one hit and then taps the
        // first row's image to pick it.
        activity.findViewById(R.id.search).performClick();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) > 0);
        click(list, 0, R.id.imageView);
    }

    @Test
    public void aFeedGoesToNotesToAFriendAndToOtherApps() throws Exception {
        FeedsActivity activity = shareFeed();
        tapShare(activity);
        // Save writes the feed to the student's notes as its title and link.
        shown(activity, ShareDialog.class).getView().findViewById(R.id.save).performClick();
        idle();
        Map<?, ?> note = (Map<?, ?>) list("Students/s1/myNotes").get(0);
        assertEquals("نتائج التوجيهي", note.get("note"));
        assertEquals(LINK, note.get("link"));

        tapShare(activity);
        shown(activity, ShareDialog.class).getView().findViewById(R.id.other).performClick();
        Intent chooser = started(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The text offered to other apps begins with the link and a blank line.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(LINK + "\n\n"));

        tapShare(activity);
        shown(activity, ShareDialog.class).getView().findViewById(R.id.friends).performClick();
        Intent intent = started(activity);
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
        ShareActivity share = open(ShareActivity.class, intent);
        choose(share, "سارة");
        // One student matches the search and is picked, and the screen's chosen list shows that
        // single entry.
        assertEquals(1, ShareActivity.students.size());
        assertEquals(1, ((ListView) share.findViewById(R.id.listView)).getAdapter().getCount());
        share.findViewById(R.id.ok).performClick();
        idle();
        // The chat node is keyed by Utility.getKey of both ids. Its one message holds just the
        // link.
        Map<?, ?> message = (Map<?, ?>) map("Chat/" + Utility.getKey("s1", "s2")).values().iterator().next();
        assertEquals(LINK, message.get("message"));
        assertEquals(context.getString(R.string.share_done), message(share));
    }

    @Test
    public void aPostGoesToAnotherGroup() throws Exception {
        GroupActivity group = open(GroupActivity.class, GroupsTest.group("g1"));
        RecyclerView posts = group.findViewById(R.id.recyclerView);
        waitFor(() -> count(posts) == 2);
        // Shares the second of the group's two posts.
        click(posts, 1, R.id.shareLayout);
        ShareDialog dialog = shown(group, ShareDialog.class);
        // The save option is hidden when a group post is shared.
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.save).getVisibility());
        dialog.getView().findViewById(R.id.groups).performClick();
        Intent intent = started(group);
        // The groups option opens the share screen in groups mode.
        assertEquals("groups", intent.getStringExtra("type"));

        ShareActivity share = open(ShareActivity.class, intent);
        choose(share, "توجيهي");
        // The search hit is g3, so the copy is written under Posts/g3.
        assertEquals("g3", ShareActivity.groups.get(0).getId());
        share.findViewById(R.id.ok).performClick();
        idle();
        Map<?, ?> post = (Map<?, ?>) map("Posts/g3").values().iterator().next();
        assertEquals("ملخص الفصل الأول", post.get("text"));
        // The copy keeps the text and gets a share line naming the original writer. It also takes
        // the sharer's id and name, a link containing the source group's id, and no likes.
        assertEquals(context.getString(R.string.original_post) + " سارة محمود", post.get("share"));
        assertEquals("s1", post.get("firebaseId"));
        assertEquals("أحمد علي", post.get("name"));
        assertTrue(((String) post.get("link")).contains("g1"));
        assertEquals(null, post.get("likes"));
        assertEquals(context.getString(R.string.share_done), message(share));
        // The original keeps its own writer.
        assertEquals("s2", value("Posts/g1/-Ap1/firebaseId"));
    }

    @Test
    public void okWithNobodyChosenAsksForAChoice() {
        // The share screen is opened directly in students mode with nobody chosen. Pressing ok
        // shows the select-students message, and no Chat node is created.
        ShareActivity share = open(ShareActivity.class, new Intent(context, ShareActivity.class)
                .putExtra("type", "students").putExtra("link", LINK));
        share.findViewById(R.id.ok).performClick();
        idle();
        assertEquals(context.getString(R.string.select_students), message(share));
        assertEquals(null, value("Chat"));
    }
}
