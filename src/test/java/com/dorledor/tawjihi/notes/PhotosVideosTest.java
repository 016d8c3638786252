/*
 * Drives the student's photo and video screens through their UI and checks each action against
 * both the screen and the data stored under Students/n1. The photo test grants storage read
 * permission and answers the chooser with a picked picture. It then follows the uploaded URL
 * through viewing, sharing and deletion, including the stored file. The video tests add links
 * through VideoDialog, or save a lesson from MainActivity through UtilityManager, and then check
 * how MyVideosActivity lists, opens and shares each entry. A long click on a row opens
 * OptionsDialog, whose share and delete buttons act on that row.
 */
package com.dorledor.tawjihi.notes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.main.activities.MainActivity;
import com.dorledor.tawjihi.materials.activities.VideoActivity;
import com.dorledor.tawjihi.notes.activities.MyPhotosActivity;
import com.dorledor.tawjihi.notes.activities.MyVideosActivity;
import com.dorledor.tawjihi.notes.dialogs.OptionsDialog;
import com.dorledor.tawjihi.notes.dialogs.VideoDialog;
import com.dorledor.tawjihi.utilities.activities.ImageActivity;
import com.dorledor.tawjihi.utilities.data.UtilityManager;
import com.dorledor.tawjihi.utilities.objects.Statistics;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * N2 my photos and N3 my videos, with lessons saved to the videos.
 */
public class PhotosVideosTest extends NotesBase {

    @Test
    public void uploadViewShareAndDeleteAPhoto() throws Exception {
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MyPhotosActivity photos = open(MyPhotosActivity.class, null);
        View placeholder = photos.findViewById(R.id.imageView);
        // With no photos stored, the placeholder is visible; it is checked again after the upload
        // (GONE) and after the delete (VISIBLE).
        assertEquals(View.VISIBLE, placeholder.getVisibility());

        photos.findViewById(R.id.floatingActionButton).performClick();
        // The floating button starts a chooser for a result; the test takes that pending request
        // and answers it with a picture whose bytes are 1 to 5.
        Intent picker = shadowOf(photos).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        byte[] bytes = {1, 2, 3, 4, 5};
        shadowOf(photos).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picture(bytes)));
        // myPhotos is a static list on the activity that is not filled when the result is handed
        // back, so it is polled until it holds exactly one URL.
        waitFor(() -> MyPhotosActivity.myPhotos.size() == 1);
        String url = MyPhotosActivity.myPhotos.get(0);
        // The same URL must be the only stored myPhotos entry, and reading it back must give the
        // five original bytes.
        assertEquals(List.of(url), value("Students/n1/myPhotos"));
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
        assertEquals(View.GONE, placeholder.getVisibility());

        GridView grid = photos.findViewById(R.id.gridView);
        // The adapter builds the first cell directly; clicking it opens ImageActivity with the URL
        // in the "image" extra.
        View cell = grid.getAdapter().getView(0, null, grid);
        cell.performClick();
        Intent view = started(photos);
        assertEquals(ImageActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(url, view.getStringExtra("image"));

        // The long click shows OptionsDialog once the looper runs; share wraps a send intent in a
        // chooser, so the URL is read from the inner EXTRA_INTENT.
        cell.performLongClick();
        idle();
        click(shown(photos, OptionsDialog.class), R.id.share);
        Intent share = started(photos).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(url, share.getStringExtra(Intent.EXTRA_TEXT));

        cell.performLongClick();
        idle();
        click(shown(photos, OptionsDialog.class), R.id.delete);
        assertTrue(MyPhotosActivity.myPhotos.isEmpty());
        // Deleting the last photo removes the myPhotos node entirely rather than leaving an empty
        // list.
        assertNull(value("Students/n1/myPhotos"));
        // The file name is cut from the URL between the encoded folder and the query:
        // "MyPhotos%2F" is 11 characters, so ".../MyPhotos%2Fabc.jpg?alt=media" gives "abc.jpg",
        // and that file under target/storage must be gone.
        File stored = new File("target/storage/Students/n1/MyPhotos/" + url.substring(url.indexOf("MyPhotos%2F") + 11, url.indexOf("?alt")));
        assertFalse(stored.exists());
        assertEquals(View.VISIBLE, placeholder.getVisibility());
    }

    @Test
    public void addOpenShareAndDeleteAVideoLink() {
        MyVideosActivity videos = open(MyVideosActivity.class, null);
        ListView list = videos.findViewById(R.id.listView);
        // The student starts with one stored link, lesson1, the one left after the delete below.
        assertEquals(1, list.getAdapter().getCount());

        videos.findViewById(R.id.floatingActionButton).performClick();
        idle();
        VideoDialog dialog = shown(videos, VideoDialog.class);
        type(dialog, R.id.editText, "no link");
        // Text without a link is refused with the wrong_link message, and the same dialog takes
        // the next try.
        click(dialog, R.id.button);
        assertEquals(videos.getString(R.string.wrong_link), message(videos));
        // Surrounding spaces are trimmed before saving, and the new link is put first, ahead of
        // lesson1.
        type(dialog, R.id.editText, " https://www.youtube.com/watch?v=lesson2 ");
        click(dialog, R.id.button);
        assertEquals(List.of("https://www.youtube.com/watch?v=lesson2", "https://www.youtube.com/watch?v=lesson1"),
                value("Students/n1/myVideos"));
        assertEquals(2, list.getAdapter().getCount());

        // Row 0 is the newest link; a plain click opens it with ACTION_VIEW on the URL itself.
        View row = list.getAdapter().getView(0, null, list);
        row.performClick();
        Intent open = started(videos);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://www.youtube.com/watch?v=lesson2", open.getDataString());

        row.performLongClick();
        idle();
        click(shown(videos, OptionsDialog.class), R.id.share);
        Intent share = started(videos).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.youtube.com/watch?v=lesson2", share.getStringExtra(Intent.EXTRA_TEXT));

        row.performLongClick();
        idle();
        // Delete removes only the pressed row, leaving lesson1 and a count of one.
        click(shown(videos, OptionsDialog.class), R.id.delete);
        assertEquals(List.of("https://www.youtube.com/watch?v=lesson1"), value("Students/n1/myVideos"));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void aSavedLessonPlaysFromTheVideosAndSharesItsStream() {
        MainActivity main = open(MainActivity.class, new Intent());
        Statistics lesson = new Statistics();
        lesson.setTitle("الدرس الأول: الحركة");
        lesson.setSubject("الفيزياء");
        lesson.setM3u8("https://stream.example/physics/1.m3u8");
        // Saving the lesson writes one myVideos entry: the stream URL followed directly, with no
        // separator, by the subject, a blank line and the title.
        UtilityManager.getInstance(main).save(main, lesson);
        idle();
        assertEquals("https://stream.example/physics/1.m3u8الفيزياء\n\nالدرس الأول: الحركة",
                ((List<?>) value("Students/n1/myVideos")).get(0));

        MyVideosActivity videos = open(MyVideosActivity.class, null);
        ListView list = videos.findViewById(R.id.listView);
        View row = list.getAdapter().getView(0, null, list);
        // The row shows only the text after the URL, and a click sends the URL alone to
        // VideoActivity in the "video" extra instead of using ACTION_VIEW.
        assertEquals("الفيزياء\n\nالدرس الأول: الحركة", ((TextView) row.findViewById(R.id.textView)).getText().toString());
        row.performClick();
        Intent play = started(videos);
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("https://stream.example/physics/1.m3u8", play.getStringExtra("video"));

        row.performLongClick();
        idle();
        click(shown(videos, OptionsDialog.class), R.id.share);
        String text = ((Intent) started(videos).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // Sharing a stream entry wraps its URL in a player page link with type=m3u8, so only the
        // end of the shared text is checked.
        assertTrue(text.endsWith("https://www.hlsplayer.net/#type=m3u8&src=https://stream.example/physics/1.m3u8"));
    }
}
