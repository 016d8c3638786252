/*
 * Robolectric tests of the add tab where a student keeps their own materials, checked against the
 * test database through value(path). Each material is expected under the student's links and, by
 * the same id, under Screens/Added Links, and edits and deletes must reach both places. row lays
 * out a RecyclerView tall enough to bind every holder, fill drives AddLinkDialog, ownLink finds
 * the student's record by title, and pick chooses an entry in EditDialog. The tests add, edit and
 * delete a link, upload a file through the chooser's result, and send two files whose uploads
 * overlap.
 */
package com.dorledor.tawjihi.materials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.main.activities.MainActivity;
import com.dorledor.tawjihi.materials.dialogs.AddLinkDialog;
import com.dorledor.tawjihi.materials.dialogs.EditDialog;
import com.dorledor.tawjihi.materials.dialogs.FileOrLinkDialog;
import com.dorledor.tawjihi.materials.fragments.add.AddLinksFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/**
 * M9: a student's own materials: add a link, upload a file, edit and delete.
 */
public class OwnMaterialsTest extends MaterialsBase {

    static View row(RecyclerView list, int position) {
        // Measures with an unspecified spec and lays out 20000 pixels tall, so that holders are
        // bound for all the rows. findViewHolderForAdapterPosition gives null for an unbound row,
        // which would throw here.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Fills the add dialog's title (and link, when it shows one), picks a subject and sends it.
     */
    static void fill(MainActivity activity, String title, String link, int subject) {
        // shown returns the last added AddLinkDialog, so the dialog that was opened most recently
        // is the one filled.
        AddLinkDialog dialog = shown(activity, AddLinkDialog.class);
        layout(dialog.getView());
        // A null title keeps the dialog's own title. For an uploaded file that is the file name,
        // as uploadAFile later finds its record by "summary.pdf".
        if (title != null)
            ((EditText) dialog.getView().findViewById(R.id.title)).setText(title);
        if (link != null)
            ((EditText) dialog.getView().findViewById(R.id.link)).setText(link);
        Spinner subjects = dialog.getView().findViewById(R.id.subjects);
        // The subject index counts a prompt row at position 0.
        subjects.setSelection(subject);
        // This second layout is what makes the spinner report the new selection to its listener
        // before the button is clicked.
        layout(dialog.getView());
        dialog.getView().findViewById(R.id.button).performClick();
        idle();
    }

    Map<?, ?> ownLink(String title) {
        // The cast expects the student's links node to exist. The method returns the first record
        // whose title matches, or null when none does.
        Map<?, ?> links = (Map<?, ?>) value("Students/mat-student/links");
        for (Object link : links.values())
            if (title.equals(((Map<?, ?>) link).get("title")))
                return (Map<?, ?>) link;
        return null;
    }

    @Test
    public void addEditAndDeleteALink() {
        MainActivity activity = tab("mat-student", "أضف موادك");
        AddLinksFragment add = shown(activity, AddLinksFragment.class);
        RecyclerView list = add.getView().findViewById(R.id.recyclerView);
        // Before anything is added, row 0 holds a material already in the data.
        assertEquals("ملخص التفاضل", ((TextView) row(list, 0).findViewById(R.id.title)).getText().toString());

        add.getView().findViewById(R.id.floatingActionButton).performClick();
        idle();
        shown(activity, FileOrLinkDialog.class).getView().findViewById(R.id.link).performClick();
        idle();
        // Row 6 of the scientific grade's subjects, after the prompt row.
        fill(activity, "أوراق عمل الفيزياء", "example.com/physics", 6);
        Map<?, ?> link = ownLink("أوراق عمل الفيزياء");
        assertEquals("http://example.com/physics", link.get("link"));
        assertEquals("الثاني ثانوي العلمي", link.get("grade"));
        assertEquals("الفيزياء", link.get("subject"));
        assertEquals("ليان خالد", link.get("studentName"));
        String id = (String) link.get("id");
        // The same record, map for map, is stored under Screens/Added Links by its id.
        assertEquals(link, value("Screens/Added Links/" + id));
        // The new link appears at the top of the list.
        assertEquals("أوراق عمل الفيزياء", ((TextView) row(list, 0).findViewById(R.id.title)).getText().toString());

        // Another subject, then another grade, which takes that grade's first subject.
        row(list, 0).findViewById(R.id.subjectLayout).performClick();
        idle();
        // Each edit is checked in both places. The subject is read here from Screens and the grade
        // below from the student's links.
        pick(activity, "الكيمياء");
        assertEquals("الكيمياء", ((Map<?, ?>) value("Screens/Added Links/" + id)).get("subject"));
        row(list, 0).findViewById(R.id.gradeLayout).performClick();
        idle();
        pick(activity, "العاشر");
        Map<?, ?> edited = (Map<?, ?>) value("Students/mat-student/links/" + id);
        assertEquals("العاشر", edited.get("grade"));
        // Changing the grade also resets the subject, to the first subject listed for the new
        // grade.
        assertEquals("اللغة العربية", edited.get("subject"));

        row(list, 0).findViewById(R.id.button).performClick();
        idle();
        assertNull(value("Students/mat-student/links/" + id));
        assertNull(value("Screens/Added Links/" + id));
        // The delete button removes the record from both nodes and takes its row out of the list.
        assertEquals(2, list.getAdapter().getItemCount());

        // An approved material can be neither deleted nor edited.
        row(list, 1).findViewById(R.id.button).performClick();
        idle();
        assertEquals("لا يمكن تعديل هذا الرابط", ShadowToast.getTextOfLatestToast());
        row(list, 1).findViewById(R.id.gradeLayout).performClick();
        idle();
        assertNull(shown(activity, EditDialog.class));
        assertEquals("دليل مراجعة معتمد", ((Map<?, ?>) value("Screens/Added Links/own0")).get("title"));

        // A chooser that the system brings back has no list to add to, and closes.
        new FileOrLinkDialog().show(activity.getSupportFragmentManager(), null);
        idle();
        assertNull(shown(activity, FileOrLinkDialog.class));
    }

    /**
     * Lays out the EditDialog's list tall enough to bind every row and clicks the first row whose
     * text equals name. If no row matches, it throws an AssertionError that carries the name.
     */
    static void pick(MainActivity activity, String name) {
        EditDialog dialog = shown(activity, EditDialog.class);
        RecyclerView items = dialog.getView().findViewById(R.id.recyclerView);
        items.measure(0, 0);
        items.layout(0, 0, 1080, 20000);
        for (int i = 0; i < items.getAdapter().getItemCount(); i++) {
            View item = items.findViewHolderForAdapterPosition(i).itemView;
            if (name.equals(((TextView) item.findViewById(R.id.textView)).getText().toString())) {
                item.findViewById(R.id.linearLayout).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void uploadAFile() throws Exception {
        // The permission is granted first so that the file button goes on to start the chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File file = new File(context.getCacheDir(), "summary.pdf");
        Files.write(file.toPath(), "%PDF-1.4 summary".getBytes());
        MainActivity activity = tab("mat-student", "أضف موادك");
        AddLinksFragment add = shown(activity, AddLinksFragment.class);

        add.getView().findViewById(R.id.floatingActionButton).performClick();
        idle();
        shown(activity, FileOrLinkDialog.class).getView().findViewById(R.id.file).performClick();
        idle();
        // Takes the intent that the file button started for a result and checks that it is a
        // chooser.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Gives the chooser's answer by hand: request code 1, RESULT_OK and the file's URI as
        // data.
        add.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        AddLinkDialog dialog = shown(activity, AddLinkDialog.class);
        // For a file, the dialog hides the link field, so fill passes no link.
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.link).getVisibility());
        fill(activity, null, null, 5);

        // The record is written before its link is set, so this polls until the upload has ended
        // and written the link.
        waitFor(() -> ownLink("summary.pdf") != null && ownLink("summary.pdf").get("link") != null);
        Map<?, ?> link = ownLink("summary.pdf");
        assertTrue(((String) link.get("link")).contains("summary.pdf"));
        assertEquals("الرياضيات", link.get("subject"));
        assertEquals(link, value("Screens/Added Links/" + link.get("id")));
        // Once the upload ends, the record keeps no "path" key.
        assertFalse(link.containsKey("path"));
    }

    @Test
    public void aFileAddedWhileAnotherUploadsLeavesThatUploadAlone() throws Exception {
        MainActivity activity = tab("mat-student", "أضف موادك");
        AddLinksFragment add = shown(activity, AddLinksFragment.class);
        RecyclerView list = add.getView().findViewById(R.id.recyclerView);
        // Two files picked and sent, the second before the first one's upload ends; the dialog
        // calls addLink with the title, grade and subject.
        int toasts = ShadowToast.shownToastCount();
        for (String name : new String[]{"first.pdf", "second.pdf"}) {
            File file = new File(context.getCacheDir(), name);
            Files.write(file.toPath(), "%PDF-1.4".getBytes());
            add.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            // addLink is called directly with a title, grade and subject, skipping the dialog.
            // Each file's result is delivered just before its own addLink.
            add.addLink(name, "الثاني ثانوي العلمي", "الرياضيات");
            // Laying out binds the new row before the second file is picked.
            row(list, 0);
        }
        // One idle lets both uploads' callbacks run, the second having started before the first
        // ended.
        idle();
        // Each upload, ending, tells the user once.
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        // The first file's row, now second, shows its upload ended.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.progressBar).getVisibility());
    }
}
