package com.dorledor.tawjihi.notes;

import android.app.Activity;
import android.net.Uri;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dorledor.tawjihi.TestBase;
import com.dorledor.tawjihi.notes.activities.MyNotesActivity;
import com.dorledor.tawjihi.notes.activities.MyPhotosActivity;
import com.dorledor.tawjihi.notes.activities.MyVideosActivity;

import org.junit.Before;

import java.io.File;
import java.nio.file.Files;

/**
 * Data and look-ups shared by the notes, profile and timetable tests: student n1 (signed in) of
 * notes.json with a note, a video, two inbox rows and two notifications; n2 and n3 beside.
 */
abstract class NotesBase extends TestBase {

    @Override
    protected String[] data() {
        return new String[]{"notes.json"};
    }

    @Before
    public void signInFirst() {
        MyNotesActivity.myNotes = null;
        MyPhotosActivity.myPhotos = null;
        MyVideosActivity.myVideos = null;
        loadDynamic();
        signIn("n1");
    }

    static void type(DialogFragment dialog, int id, String text) {
        ((TextView) dialog.getView().findViewById(id)).setText(text);
    }

    static void click(DialogFragment dialog, int id) {
        dialog.getView().findViewById(id).performClick();
        idle();
    }

    static void clickItem(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A picture file such as the picker hands back.
     */
    static Uri picture(byte[] bytes) throws Exception {
        File file = File.createTempFile("picture", ".jpg");
        file.deleteOnExit();
        Files.write(file.toPath(), bytes);
        return Uri.fromFile(file);
    }
}
