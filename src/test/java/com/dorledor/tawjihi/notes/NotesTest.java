package com.dorledor.tawjihi.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.main.activities.MainActivity;
import com.dorledor.tawjihi.notes.activities.MyNoteActivity;
import com.dorledor.tawjihi.notes.activities.MyNotesActivity;
import com.dorledor.tawjihi.notes.activities.MyPhotosActivity;
import com.dorledor.tawjihi.notes.activities.MyVideosActivity;
import com.dorledor.tawjihi.notes.dialogs.LinkDialog;
import com.dorledor.tawjihi.notes.dialogs.NoteAddedDialog;
import com.dorledor.tawjihi.notes.dialogs.NoteDialog;
import com.dorledor.tawjihi.notes.fragments.NotesFragment;
import com.dorledor.tawjihi.utilities.data.UtilityManager;
import com.dorledor.tawjihi.utilities.objects.Feed;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/**
 * N1: my notes with links, and notes saved from elsewhere.
 */
public class NotesTest extends NotesBase {

    @Test
    public void notesPageOpensFilesImagesAndVideos() {
        // The note extra makes MainActivity open on the notes page.
        MainActivity main = open(MainActivity.class, new Intent().putExtra("note", true));
        NotesFragment page = (NotesFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        GridView grid = page.getView().findViewById(R.id.gridView);
        // Grid positions 0, 1 and 2 map to the notes, photos and videos screens, in that order.
        Class<?>[] screens = {MyNotesActivity.class, MyPhotosActivity.class, MyVideosActivity.class};
        for (int i = 0; i < screens.length; i++) {
            clickItem(grid, i);
            assertEquals(screens[i].getName(), started(main).getComponent().getClassName());
        }
    }

    @Test
    public void addOpenAndEditANoteWithItsLink() {
        MyNotesActivity notes = open(MyNotesActivity.class, null);
        ListView list = notes.findViewById(R.id.listView);
        // notes.json gives n1 a single note.
        assertEquals(1, list.getAdapter().getCount());

        notes.findViewById(R.id.floatingActionButton).performClick();
        idle();
        NoteDialog dialog = shown(notes, NoteDialog.class);
        type(dialog, R.id.note, "حل أسئلة الوحدة الثانية");
        type(dialog, R.id.link, "example.com/unit2");
        click(dialog, R.id.button);
        List<Map<String, Object>> stored = notes();
        assertEquals(2, stored.size());
        assertEquals("حل أسئلة الوحدة الثانية", stored.get(0).get("note"));
        assertEquals("http://example.com/unit2", stored.get(0).get("link"));
        assertEquals(2, list.getAdapter().getCount());
        // With notes present, the empty-list image is hidden.
        assertEquals(View.GONE, notes.findViewById(R.id.imageView).getVisibility());

        clickItem(list, 0);
        // The note screen is opened from the intent the list started, so it shows the row that was
        // clicked.
        MyNoteActivity note = open(MyNoteActivity.class, started(notes));
        assertEquals("http://example.com/unit2", text(note, R.id.link));
        note.findViewById(R.id.button).performClick();
        idle();
        LinkDialog link = shown(note, LinkDialog.class);
        type(link, R.id.editText, "www.example.com/answers");
        click(link, R.id.button);
        assertEquals("http://www.example.com/answers", text(note, R.id.link));
        assertEquals("http://www.example.com/answers", notes().get(0).get("link"));

        ((EditText) note.findViewById(R.id.note)).setText("حل أسئلة الوحدة الثانية كاملة");
        // Saving edits the note at its position in place: the count stays 2 and the older note
        // stays at index 1.
        note.findViewById(R.id.floatingActionButton).performClick();
        idle();
        assertEquals(note.getString(R.string.note_added), message(note));
        stored = notes();
        assertEquals(2, stored.size());
        assertEquals("حل أسئلة الوحدة الثانية كاملة", stored.get(0).get("note"));
        assertEquals("مراجعة الفصل الأول", stored.get(1).get("note"));
    }

    @Test
    public void blankNotesAndWrongLinksAreNotSaved() {
        MyNotesActivity notes = open(MyNotesActivity.class, null);
        notes.findViewById(R.id.floatingActionButton).performClick();
        idle();
        NoteDialog dialog = shown(notes, NoteDialog.class);
        // A note of spaces only is refused and the dialog stays open.
        type(dialog, R.id.note, "  ");
        click(dialog, R.id.button);
        assertTrue(dialog.isAdded());
        type(dialog, R.id.note, "ملاحظة");
        // A link that fails the dialog's check shows wrong_link, and the stored list keeps its one
        // note.
        type(dialog, R.id.link, "no-link");
        click(dialog, R.id.button);
        assertEquals(notes.getString(R.string.wrong_link), message(notes));
        assertEquals(1, notes().size());

        MyNoteActivity note = open(MyNoteActivity.class, new Intent().putExtra("position", 0));
        ((EditText) note.findViewById(R.id.note)).setText("");
        note.findViewById(R.id.floatingActionButton).performClick();
        idle();
        assertEquals(note.getString(R.string.add_note), message(note));
        assertEquals("مراجعة الفصل الأول", notes().get(0).get("note"));
    }

    @Test
    public void aNoteOpenedBeforeTheListAfterARestartIsShownAndSaved() {
        // The process was restarted on the note screen: the list screen never ran.
        MyNoteActivity note = open(MyNoteActivity.class, new Intent().putExtra("position", 0));
        assertEquals("مراجعة الفصل الأول", text(note, R.id.title));
        ((EditText) note.findViewById(R.id.note)).setText("مراجعة الفصل الأول والثاني");
        note.findViewById(R.id.floatingActionButton).performClick();
        idle();
        // Saving from this state updates the one note in place instead of adding a second.
        assertEquals(1, notes().size());
        assertEquals("مراجعة الفصل الأول والثاني", notes().get(0).get("note"));
    }

    @Test
    public void aSavedFeedBecomesANoteAndGoOpensTheNotesPage() {
        MainActivity main = open(MainActivity.class, new Intent());
        Feed feed = new Feed("news");
        feed.setTitle("نتائج امتحان التوجيهي");
        feed.setLink("https://moe.example/results");
        // Saving a Feed stores its title as the note and its link as the link at index 0, then
        // shows NoteAddedDialog.
        UtilityManager.getInstance(main).save(main, feed);
        idle();
        Map<String, Object> saved = notes().get(0);
        assertEquals("نتائج امتحان التوجيهي", saved.get("note"));
        assertEquals("https://moe.example/results", saved.get("link"));

        // The go button finishes this MainActivity and starts a new one with the note extra, which
        // opens on the notes page.
        click(shown(main, NoteAddedDialog.class), R.id.go);
        Intent next = started(main);
        assertTrue(next.getBooleanExtra("note", false));
        assertTrue(main.isFinishing());
        MainActivity again = open(MainActivity.class, next);
        assertTrue(again.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NotesFragment);
    }

    @Test
    public void aNoteTakenOutsideTheListKeepsNotesSavedSinceItWasOpened() {
        // Opening the list first loads n1's notes into memory. The feed is then saved from
        // elsewhere, and the later NoteDialog save must keep that feed note, giving three notes
        // with the newest first.
        open(MyNotesActivity.class, null);
        MainActivity main = open(MainActivity.class, new Intent());
        Feed feed = new Feed("news");
        feed.setTitle("موعد الامتحانات");
        feed.setLink("https://moe.example/exams");
        UtilityManager.getInstance(main).save(main, feed);
        idle();
        // As the timetable's note button does.
        NoteDialog dialog = new NoteDialog();
        dialog.show(main.getSupportFragmentManager(), null);
        idle();
        type(dialog, R.id.note, "مراجعة الكيمياء");
        click(dialog, R.id.button);
        List<Map<String, Object>> stored = notes();
        assertEquals(3, stored.size());
        assertEquals("مراجعة الكيمياء", stored.get(0).get("note"));
        assertEquals("موعد الامتحانات", stored.get(1).get("note"));
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> notes() {
        // value reads the stored list at this path; the cast is unchecked, so entries are treated
        // as maps of field to value.
        return (List<Map<String, Object>>) value("Students/n1/myNotes");
    }
}
