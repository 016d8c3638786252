/*
 * Lets the user search for students or groups and share with the ones selected: a link is sent as
 * a message to each student, or a post is added to each group. The "type" extra picks which path
 * is used. The search button runs the manager search into the RecyclerView, and the OK button
 * works through the static selection lists. Those lists are public static and reset by each
 * onCreate, so any code holding the class can read or fill them. invoke() refreshes the ListView's
 * SearchAdapter.
 */
package com.dorledor.tawjihi.utilities.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.groups.data.GroupsManager;
import com.dorledor.tawjihi.students.data.StudentsManager;
import com.dorledor.tawjihi.utilities.adapters.SearchAdapter;
import com.dorledor.tawjihi.utilities.dialogs.MessageDialog;
import com.dorledor.tawjihi.utilities.objects.Group;
import com.dorledor.tawjihi.utilities.objects.Post;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Invoker;
import com.dorledor.tawjihi.utilities.utility.Utility;

import java.util.ArrayList;

public class ShareActivity extends AppCompatActivity implements Invoker {

    RecyclerView recyclerView;
    ProgressBar progressBar;
    ListView listView;
    Button search, ok;
    EditText editText;

    /**
     * Static state is shared by every instance and outlives it; onCreate overwrites type and
     * replaces the three lists, so a new share screen starts with no selection.
     */
    public static String type;
    public static ArrayList<String> ids;
    public static ArrayList<Student> students;
    public static ArrayList<Group> groups;

    SearchAdapter searchAdapter;

    Post post;
    String link;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share_invite);

        post = (Post) getIntent().getSerializableExtra("post");

        type = getIntent().getStringExtra("type");

        ids = new ArrayList<>();
        students = new ArrayList<>();
        groups = new ArrayList<>();

        search = findViewById(R.id.search);
        ok = findViewById(R.id.ok);
        editText = findViewById(R.id.editText);
        recyclerView = findViewById(R.id.recyclerView);
        listView = findViewById(R.id.listView);
        progressBar = findViewById(R.id.progressBar);

        searchAdapter = new SearchAdapter(this);

        listView.setAdapter(searchAdapter);

        switch (type) {
            case "students":
                // Only the students path uses the link; the groups path uses the post instead.
                link = getIntent().getStringExtra("link");

                editText.setHint(getString(R.string.search_for_a_student));
                break;
            case "groups":
                post = (Post) getIntent().getSerializableExtra("post");

                editText.setHint(getString(R.string.search_for_a_group));
                break;
        }

        // Blank or whitespace-only input is ignored, so no search starts and the keyboard stays
        // open.
        search.setOnClickListener(view -> {
            if (editText.getText().toString().trim().isEmpty()) {
                return;
            }

            switch (type) {
                case "students":
                    // The mode "share" is passed with null load-text and image views; only the
                    // progress bar is given.
                    StudentsManager.getInstance(this).searchStudent(this, "share", editText.getText().toString().trim(), recyclerView, null, null, progressBar);
                    break;
                case "groups":
                    GroupsManager.getInstance(this).searchGroup(this, "share", editText.getText().toString().trim(), recyclerView, null, null, progressBar);
                    break;
            }

            // Hides the soft keyboard after starting a search; the service lookup can return null,
            // hence the check.
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });

        ok.setOnClickListener(view -> {
            MessageDialog messageDialog = new MessageDialog();
            Bundle bundle = new Bundle();

            // With nothing selected in either list, a prompt matching the type is shown instead of
            // sharing.
            if (students.isEmpty() && groups.isEmpty()) {
                switch (type) {
                    case "students":
                        bundle.putString("text", getString(R.string.select_students));
                        break;
                    case "groups":
                        bundle.putString("text", getString(R.string.select_groups));
                        break;
                }

                messageDialog.setArguments(bundle);

                Utility.showDialog(this, messageDialog);
            } else {
                switch (type) {
                    case "students":
                        // One sendMessage call per selected student, all with the same link,
                        // followed by a single confirmation dialog.
                        for (Student student : students) {
                            StudentsManager.getInstance(this).sendMessage(this, student, link, null);
                        }

                        bundle.putString("text", getString(R.string.share_done));

                        messageDialog.setArguments(bundle);

                        Utility.showDialog(this, messageDialog);
                        break;
                    case "groups":
                        // Each selected group gets the post; no confirmation dialog is shown on
                        // this path.
                        for (Group group : groups) {
                            GroupsManager.getInstance(this).addPost(this, group, post);
                        }
                        break;
                }
            }
        });

        // Pressing Done on the keyboard acts like tapping search; returning false leaves the
        // default action handling in place.
        editText.setOnEditorActionListener((textView, textActionId, event) -> {
            if (textActionId == EditorInfo.IME_ACTION_DONE) {
                search.performClick();
            }
            return false;
        });
    }

    /**
     * Redraws the ListView from the adapter's data.
     */
    @Override
    public void invoke() {
        searchAdapter.notifyDataSetChanged();
    }

    @Override
    public void invoke(Object object) {

    }
}
