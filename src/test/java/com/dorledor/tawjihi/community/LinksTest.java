/*
 * Robolectric tests drive the links screen against seeded database data: opening a listed link,
 * counting its views, sharing it, saving it to notes, opening its author's profile, and suggesting
 * a new link through the add dialog. Each test starts LinksActivity with a "type" extra from
 * links, waits for the list to fill, taps controls inside a row and then checks the started intent
 * and the database paths. Views are counted separately under the all-links node and under the
 * school's node, so a tap in one list raises only that node's count.
 */
package com.dorledor.tawjihi.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.feeds.dialogs.AddLinkDialog;
import com.dorledor.tawjihi.students.activities.StudentActivity;
import com.dorledor.tawjihi.utilities.activities.LinksActivity;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

/**
 * C9: the links list (open, views, share, save, author) and suggesting a link.
 */
public class LinksTest extends CommunityBase {

    /**
     * The "type" extra picks which node the screen lists: "all" for the shared list and "school"
     * for the school's copy, as the two view-count tests show by which count a tap raises.
     */
    private static Intent links(String type) {
        return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), LinksActivity.class).putExtra("type", type);
    }

    /**
     * The row of the link with that title.
     */
    private static int row(RecyclerView list, String name) {
        // Matches by prefix because the row's link text begins with the title. Returns the first
        // matching row, or -1 when no row matches.
        for (int i = 0; i < count(list); i++)
            if (text(list, i, R.id.link).startsWith(name))
                return i;
        return -1;
    }

    @Test
    public void openShareSaveAndAuthorOfAShownLink() throws Exception {
        LinksActivity activity = open(LinksActivity.class, links("all"));
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Three links are seeded under all links, as the refused-suggestion test counts. One of
        // them awaits review and is hidden, so two rows show.
        waitFor(() -> count(list) == 2);
        // The link waiting for review is not listed.
        assertEquals(2, count(list));
        int math = row(list, "بنك أسئلة الرياضيات");
        // The views text is read before any tap, so it shows the seeded 4 that the open below
        // raises to 5 in the database.
        assertEquals("4", text(list, math, R.id.views));

        click(list, math, R.id.link);
        Intent open = started(activity);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("https://example.com/math"), open.getData());
        // Opening from the all-links list raises only that node's count, from 4 to 5.
        assertEquals(5L, value("Links/All Links/l1/views"));
        // The school's copy keeps its own count.
        assertEquals(4L, value("Links/مدرسة الحسين الثانوية/l1/views"));

        // Before each tap the row is looked up again by its title instead of reusing math.
        click(list, row(list, "بنك أسئلة الرياضيات"), R.id.shareLayout);
        // Sharing starts a chooser. The send intent wrapped inside it carries the link, then a
        // blank line, then further text.
        Intent send = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://example.com/math\n\n"));

        click(list, row(list, "بنك أسئلة الرياضيات"), R.id.saveLayout);
        // The saved note keeps the title under note and the URL under link.
        Map<?, ?> note = (Map<?, ?>) list("Students/s1/myNotes").get(0);
        assertEquals("بنك أسئلة الرياضيات", note.get("note"));
        assertEquals("https://example.com/math", note.get("link"));

        // Tapping the name opens the author's profile, keyed by the author's id s2 rather than by
        // the viewing student s1.
        click(list, row(list, "بنك أسئلة الرياضيات"), R.id.name);
        Intent author = started(activity);
        assertEquals(StudentActivity.class.getName(), author.getComponent().getClassName());
        assertEquals("s2", author.getStringExtra("key"));
    }

    @Test
    public void schoolLinksListTheSchoolsOwn() throws Exception {
        // The screen is built through a controller rather than open, so the test can destroy it
        // later.
        ActivityController<LinksActivity> controller = Robolectric.buildActivity(LinksActivity.class, links("school")).setup();
        RecyclerView list = controller.get().findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 1);
        click(list, 0, R.id.link);
        // Here the school's count rises from 4 to 5 while the all-links count stays at 4, the
        // reverse of the first test.
        assertEquals(5L, value("Links/مدرسة الحسين الثانوية/l1/views"));
        assertEquals(4L, value("Links/All Links/l1/views"));

        // A closed screen's list no longer follows the links.
        controller.destroy();
        // Copying l1 under a new key l9 would add a row if the destroyed screen still listened.
        // The count must therefore stay at 1.
        FirebaseDatabase.getInstance().getReference().child("Links").child("مدرسة الحسين الثانوية").child("l9").setValue(value("Links/مدرسة الحسين الثانوية/l1"));
        idle();
        assertEquals(1, count(list));
    }

    @Test
    public void aSuggestedLinkWaitsForReview() throws Exception {
        LinksActivity activity = open(LinksActivity.class, links("all"));
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 2);
        // The floating button opens the suggestion dialog.
        activity.findViewById(R.id.floatingActionButton).performClick();
        idle();
        AddLinkDialog dialog = shown(activity, AddLinkDialog.class);
        ((EditText) dialog.getView().findViewById(R.id.title)).setText("ملخص الكيمياء");
        ((EditText) dialog.getView().findViewById(R.id.link)).setText("example.com/chem");
        dialog.getView().findViewById(R.id.add).performClick();
        idle();

        // The suggestion adds a fourth entry under all links. Its generated key is not known in
        // advance, so it is found by the title.
        Map<String, Object> all = map("Links/All Links");
        assertEquals(4, all.size());
        String id = null;
        for (Map.Entry<String, Object> entry : all.entrySet())
            if ("ملخص الكيمياء".equals(((Map<?, ?>) entry.getValue()).get("name")))
                id = entry.getKey();
        Map<?, ?> link = (Map<?, ?>) all.get(id);
        assertEquals("http://example.com/chem", link.get("value"));
        // With show set to false the suggestion stays out of the list, so the list still shows two
        // rows below.
        assertEquals(false, link.get("show"));
        assertEquals("أحمد علي", link.get("studentName"));
        // The writer's name and id come from the signed-in student s1. The record's id field
        // repeats its own key.
        assertEquals("s1", link.get("firebaseId"));
        assertEquals(id, link.get("id"));
        // The same record is written under the school's node with the same key.
        assertEquals(link, value("Links/مدرسة الحسين الثانوية/" + id));
        assertEquals("شكراً على توصيتك ... سيتم إضافتها قريباً", message(activity));
        assertEquals(2, count(list));
    }

    @Test
    public void aSuggestionWithoutALinkIsRefused() throws Exception {
        LinksActivity activity = open(LinksActivity.class, links("all"));
        activity.findViewById(R.id.floatingActionButton).performClick();
        idle();
        AddLinkDialog dialog = shown(activity, AddLinkDialog.class);
        ((EditText) dialog.getView().findViewById(R.id.title)).setText("ملخص");
        dialog.getView().findViewById(R.id.add).performClick();
        idle();
        // The link field is left empty, so the dialog refuses with the fill-data message and
        // writes nothing. All links keeps its three entries, and no entry is keyed "null".
        assertEquals(context.getString(R.string.fill_data), message(activity));
        assertEquals(3, map("Links/All Links").size());
        assertNull(value("Links/All Links/null"));
    }
}
