package com.dorledor.tawjihi.community;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorledor.tawjihi.TestBase;
import com.dorledor.tawjihi.groups.activities.GroupActivity;
import com.dorledor.tawjihi.groups.dialogs.PostsDialog;

import org.junit.Before;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/**
 * Data and look-ups shared by the community tests: students s1 (signed in), s2 and s3, groups,
 * posts, courses and links of community.json.
 */
abstract class CommunityBase extends TestBase {

    @Override
    protected String[] data() {
        return new String[]{"community.json"};
    }

    @Before
    public void signInFirst() {
        GroupActivity.group = null;
        PostsDialog.key = null;
        PostsDialog.link = null;
        loadDynamic();
        signIn("s1");
    }

    static int count(RecyclerView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    static String text(RecyclerView list, int position, int id) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /**
     * A picked picture, as a picker hands it back.
     */
    static Intent picked() throws Exception {
        File file = File.createTempFile("picked", ".png");
        file.deleteOnExit();
        Files.write(file.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        return new Intent().setData(Uri.fromFile(file));
    }

    /**
     * Whether Storage holds the file that a download URL of the Storage replacement names.
     */
    static boolean stored(String url) {
        return new File(System.getProperty("tawjihi.storage"), Uri.parse(url).getLastPathSegment()).isFile();
    }

    static void put(String path, Object value) {
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> map(String path) {
        return (Map<String, Object>) value(path);
    }

    @SuppressWarnings("unchecked")
    List<Object> list(String path) {
        return (List<Object>) value(path);
    }
}
