/*
 * Shows one group: it looks the group up by id or by name from the launching intent, and builds
 * the screen once invoke(Object) receives the loaded Group. The group is kept in the static field
 * and in this instance's own field; onResume copies the own one back, and image uploads target it.
 * The owner can change the group image through a permission request and an image picker that share
 * request code 1, and can delete the group. Joining and leaving change the button, the count and
 * the local members map right after the manager call.
 */
package com.dorledor.tawjihi.groups.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.groups.data.GroupsManager;
import com.dorledor.tawjihi.groups.dialogs.PostsDialog;
import com.dorledor.tawjihi.groups.dialogs.StudentsDialog;
import com.dorledor.tawjihi.materials.activities.Awa2elActivity;
import com.dorledor.tawjihi.utilities.ads.ADsActivity;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.data.UtilityManager;
import com.dorledor.tawjihi.utilities.fragments.CommunityFragment;
import com.dorledor.tawjihi.utilities.objects.Group;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.FileUtility;
import com.dorledor.tawjihi.utilities.utility.Invoker;
import com.dorledor.tawjihi.utilities.utility.Utility;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class GroupActivity extends ADsActivity implements Invoker {

    /**
     * This field is static, so it outlives any one instance of the activity. Each call to
     * invoke(Object) replaces it, and each screen puts its own group back when it resumes.
     */
    public static Group group;
    // This screen's own group, which the picker result uploads to.
    Group shown;
    /**
     * The student stored in preferences; its Firebase id decides ownership and membership
     * everywhere on this screen.
     */
    Student student;
    GroupsManager groupsManager;
    public ImageView cover, gray, image;
    Button delete, join, exams;
    TextView name, count, placeholder;
    RecyclerView recyclerView, miniStudents;
    FloatingActionButton post, share;
    ScrollView scrollView;
    ProgressBar progressBar;
    /**
     * Set from a school group's name in invoke(Object) and passed to the exams screen. course is
     * set for any school name containing '-', but grade and branch only when that course is in the
     * courses array; otherwise they keep earlier values, null at first.
     */
    String course, grade, branch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        analytics = Enums.Analytics.Group_Activity;
        CommunityFragment.interstitialAdCheck(this);

        groupsManager = GroupsManager.getInstance(this);
        student = SharedPreferences.getInstance(this).getStudent();
        cover = findViewById(R.id.cover);
        gray = findViewById(R.id.gray);
        image = findViewById(R.id.image);
        delete = findViewById(R.id.delete);
        join = findViewById(R.id.join);
        exams = findViewById(R.id.exams);
        name = findViewById(R.id.name);
        count = findViewById(R.id.count);
        placeholder = findViewById(R.id.placeholder);
        recyclerView = findViewById(R.id.recyclerView);
        miniStudents = findViewById(R.id.miniStudents);
        post = findViewById(R.id.post);
        share = findViewById(R.id.share);
        scrollView = findViewById(R.id.scrollView);
        progressBar = findViewById(R.id.progressBar);
        placeholder.setText(UtilityManager.getDynamic().getTexts().group);

        progressBar.setVisibility(View.VISIBLE);
        // The type extra picks lookup by id or by name. A type matching neither case starts no
        // lookup and leaves the progress bar showing.
        switch (getIntent().getStringExtra("type")) {
            case "key":
                // With no key there is nothing to load, so the screen closes, and return skips the
                // rest of onCreate.
                if (getIntent().getStringExtra("key") == null) {
                    onBackPressed();
                    return;
                }
                groupsManager.getGroupById(this, getIntent().getStringExtra("key"));
                break;
            case "name":
                if (getIntent().getStringExtra("name") == null) {
                    onBackPressed();
                    return;
                }
                groupsManager.getGroupByName(this, getIntent().getStringExtra("name"));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A group screen opened over this one replaced the static group.
        if (shown != null)
            group = shown;
    }

    @Override
    public void onBackPressed() {
        // Every back exit, including the ones onCreate and invoke(Object) trigger, also removes
        // the manager's posts listener.
        super.onBackPressed();
        groupsManager.removePostsListener();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is what the image click uses when read access is missing; once it is granted,
        // Utility.uploadImage carries on with the same code.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Utility.uploadImage(this, requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns no data, and some URIs resolve to no file path. In both cases
        // nothing is uploaded; nor when the screen was recreated and its group is not loaded yet.
        if (requestCode == 1) {
            if (data == null) {
                return;
            }
            String path = FileUtility.getPath(this, data.getData());
            if (path == null || shown == null) {
                return;
            }
            groupsManager.uploadGroupImage(this, path, shown.getId(), image, progressBar);
        }
    }

    @Override
    public void invoke(Object items) {
        // Both fields are set before the null check, so a failed load clears them and then closes
        // the screen.
        group = (Group) items;
        shown = group;
        if (group == null) {
            onBackPressed();
            return;
        }
        // A group with no members can arrive without a map; an empty one keeps the later size,
        // containsKey, put and remove calls working.
        if (group.getStudents() == null) {
            group.setStudents(new HashMap<>());
        }

        // The image view always gets the logo. A cover picture, when present, gets white text and
        // the gray overlay over it; otherwise the default cover drawable is the background.
        Utility.loadImage(this, UtilityManager.getDynamic().getBackgrounds().logo, image);
        if (!Utility.isEmptyOrNull(group.getCover())) {
            name.setTextColor(Color.WHITE);
            count.setTextColor(Color.WHITE);
            gray.setVisibility(View.VISIBLE);
            Utility.loadImage(this, group.getCover(), R.drawable.cover_group, cover);
        } else {
            cover.setBackgroundResource(R.drawable.cover_group);
        }

        // Only the owner, matched by Firebase id, sees delete; the image click checks the same
        // rule.
        if (!group.getOwner().equals(student.getFirebaseId())) {
            delete.setVisibility(View.GONE);
        } else {
            delete.setVisibility(View.VISIBLE);
        }
        join.setVisibility(View.VISIBLE);
        if (group.getStudents().containsKey(student.getFirebaseId())) {
            join.setBackgroundResource(R.drawable.icon_leave);
        } else {
            join.setBackgroundResource(R.drawable.icon_join);
        }
        name.setText(group.getName());
        post.setVisibility(View.VISIBLE);
        share.setVisibility(View.VISIBLE);
        count.setText(getString(R.string.students) + ": " + group.getStudents().size());

        // School group names look like "<course> - <grade>[/<branch>]"
        List<String> courseList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.courses)));
        // Example: for "Math - 12/Science", with Math listed in R.array.courses, splitting on '-'
        // gives course "Math" and "12/Science", which splits on '/' into grade "12" and branch
        // "Science". "Math - 12" gives grade "12" and an empty branch. Only the first two pieces
        // around each separator are used.
        if (group.getType().contains("School")) {
            if (group.getName().contains("-")) {
                String courseName = group.getName().split("-")[0].trim();
                course = courseName;
                if (courseList.contains(courseName)) {
                    if (group.getName().contains("/")) {
                        String gradeAndBranch = group.getName().split("-")[1].trim();
                        grade = gradeAndBranch.split("/")[0].trim();
                        branch = gradeAndBranch.split("/")[1].trim();
                    } else {
                        grade = group.getName().split("-")[1].trim();
                        branch = "";
                    }
                }
            }
        }

        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The members dialog opens only when there are members; it gets the group name and
                // the members map as arguments.
                if (group.getStudents().size() > 0) {
                    StudentsDialog studentsDialog = new StudentsDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("text", group.getName());
                    bundle.putSerializable("students", group.getStudents());
                    studentsDialog.setArguments(bundle);
                    Utility.showDialog(GroupActivity.this, studentsDialog);
                }
            }
        });
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Non-owners get no reaction. Owners with read access go straight to an image
                // picker whose result returns to onActivityResult with code 1; others are asked
                // for the permission under the same code.
                if (!group.getOwner().equals(student.getFirebaseId())) {
                    return;
                }
                if (Utility.isGranted(GroupActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, null), 1);
                } else {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                }
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                groupsManager.deleteGroup(GroupActivity.this);
            }
        });
        join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count is computed from the size before the map changes: with 4 members a
                // join shows 5, then the map grows to 5, and a leave shows 3 the same way. The
                // local map changes right after the manager call returns.
                if (!group.getStudents().containsKey(student.getFirebaseId())) {
                    groupsManager.joinGroup(GroupActivity.this);
                    join.setBackgroundResource(R.drawable.icon_leave);
                    count.setText(getString(R.string.students) + ": " + (group.getStudents().size() + 1));
                    group.getStudents().put(student.getFirebaseId(), "");
                } else {
                    groupsManager.leaveGroup(GroupActivity.this);
                    join.setBackgroundResource(R.drawable.icon_join);
                    count.setText(getString(R.string.students) + ": " + (group.getStudents().size() - 1));
                    group.getStudents().remove(student.getFirebaseId());
                }
            }
        });
        exams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // course, grade and branch can be null here when name parsing did not set them.
                Intent intent = new Intent(GroupActivity.this, Awa2elActivity.class);
                intent.putExtra("course", course);
                intent.putExtra("grade", grade);
                intent.putExtra("branch", branch);
                startActivity(intent);
            }
        });
        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.showDialog(GroupActivity.this, new PostsDialog());
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                String content = getString(R.string.download_app) + " " + getString(R.string.app_name) + "\n" + getString(R.string.app_link);
                shareIntent.putExtra(Intent.EXTRA_TEXT, content);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));
                Utility.analytics(GroupActivity.this, Enums.Analytics.Share_Application);
            }
        });

        // A join extra of true joins on arrival by reusing the click handler, but only for a
        // non-member, since a member's click would leave instead.
        if (getIntent().getBooleanExtra("join", false)) {
            if (!group.getStudents().containsKey(student.getFirebaseId())) {
                join.performClick();
            }
        }

        // Posts always load; the member preview is fetched only for a group that has members.
        groupsManager.getPosts(this, recyclerView, post, share, scrollView, progressBar);
        if (group.getStudents().size() > 0) {
            GroupsManager.getInstance(this).getMiniStudents(this, miniStudents);
        }
    }

    @Override
    public void invoke() {

    }
}
