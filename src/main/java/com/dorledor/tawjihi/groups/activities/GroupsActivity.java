/*
 * Lists groups in four sections: the student's own groups, students' groups, schools' groups and
 * official groups, each filled by a GroupsManager call into its layout or list. Tapping a section
 * header opens MoreActivity with type "groups" and a mode naming that section, and the floating
 * button opens group search. mainLayout and the floating button are made visible, and the progress
 * bar hidden, only in invoke(). The student's own groups are fetched again on every resume, while
 * the other three sections load once in onCreate.
 */
package com.dorledor.tawjihi.groups.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.groups.data.GroupsManager;
import com.dorledor.tawjihi.groups.dialogs.GroupsSearchDialog;
import com.dorledor.tawjihi.utilities.activities.MoreActivity;
import com.dorledor.tawjihi.utilities.adapters.Sponsors;
import com.dorledor.tawjihi.utilities.ads.ADsActivity;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.fragments.CommunityFragment;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Invoker;
import com.dorledor.tawjihi.utilities.utility.Utility;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class GroupsActivity extends ADsActivity implements Invoker {

    LinearLayout mainLayout, myGroupsLinearLayout, studentsGroupsLinearLayout, universitiesGroupsLinearLayout, officialGroupsLinearLayout;
    RelativeLayout myGroupsRelativeLayout, studentsGroupsRelativeLayout, universitiesGroupsRelativeLayout, officialGroupsRelativeLayout;
    RecyclerView myGroupsRecyclerView, studentsGroupsRecyclerView, universitiesGroupsRecyclerView, officialGroupsRecyclerView;
    FloatingActionButton floatingActionButton;
    Sponsors bannerSponsors, communitySponsors;
    ImageView toolbarImageView, imageView;
    TextView toolbarTextView;
    ProgressBar progressBar;
    Student student;
    GroupsManager groupsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groups);
        analytics = Enums.Analytics.Community_Groups_Activity;
        CommunityFragment.interstitialAdCheck(this);

        groupsManager = GroupsManager.getInstance(this);
        student = SharedPreferences.getInstance(this).getStudent();
        toolbarTextView = findViewById(R.id.toolbarTextView);
        toolbarImageView = findViewById(R.id.toolbarImageView);
        imageView = findViewById(R.id.imageView);
        mainLayout = findViewById(R.id.mainLayout);
        myGroupsLinearLayout = findViewById(R.id.myGroupsLinearLayout);
        studentsGroupsLinearLayout = findViewById(R.id.studentsGroupsLinearLayout);
        universitiesGroupsLinearLayout = findViewById(R.id.universitiesGroupsLinearLayout);
        officialGroupsLinearLayout = findViewById(R.id.officialGroupsLinearLayout);
        myGroupsRelativeLayout = findViewById(R.id.myGroupsRelativeLayout);
        studentsGroupsRelativeLayout = findViewById(R.id.studentsGroupsRelativeLayout);
        universitiesGroupsRelativeLayout = findViewById(R.id.universitiesGroupsRelativeLayout);
        officialGroupsRelativeLayout = findViewById(R.id.officialGroupsRelativeLayout);
        myGroupsRecyclerView = findViewById(R.id.myGroupsRecyclerView);
        studentsGroupsRecyclerView = findViewById(R.id.studentsGroupsRecyclerView);
        universitiesGroupsRecyclerView = findViewById(R.id.universitiesGroupsRecyclerView);
        officialGroupsRecyclerView = findViewById(R.id.officialGroupsRecyclerView);
        floatingActionButton = findViewById(R.id.floatingActionButton);
        progressBar = findViewById(R.id.progressBar);
        // The banner sponsor source draws into the toolbar image and is tagged with this screen's
        // analytics value; start in onResume and stop in onPause tie it to the screen being in
        // front.
        bannerSponsors = new Sponsors(this, toolbarImageView, "banner", analytics);

        progressBar.setVisibility(View.VISIBLE);
        // With nested scrolling off, none of the four lists takes part in nested scrolling with a
        // scrolling parent, the usual setup for lists laid out in full inside one scrolling page.
        myGroupsRecyclerView.setNestedScrollingEnabled(false);
        studentsGroupsRecyclerView.setNestedScrollingEnabled(false);
        universitiesGroupsRecyclerView.setNestedScrollingEnabled(false);
        officialGroupsRecyclerView.setNestedScrollingEnabled(false);

        Utility.setupToolbar(this, findViewById(R.id.toolbar));
        toolbarTextView.setText(getString(R.string.groups));

        // All four headers share showMore, which tells them apart by view id.
        myGroupsRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMore(view);
            }
        });
        studentsGroupsRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMore(view);
            }
        });
        universitiesGroupsRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMore(view);
            }
        });
        officialGroupsRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMore(view);
            }
        });
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.showDialog(GroupsActivity.this, new GroupsSearchDialog());
            }
        });

        // These three sections load once per creation; the student's own groups load in onResume
        // instead.
        groupsManager.getStudentsGroups(this, studentsGroupsLinearLayout);
        groupsManager.getSchoolsGroups(this, universitiesGroupsLinearLayout, universitiesGroupsRecyclerView, null, null, true, -1L);
        groupsManager.getOfficialGroups(this, officialGroupsRecyclerView, true);
        Utility.analytics(this, analytics);
    }

    @Override
    protected void onResume() {
        super.onResume();
        bannerSponsors.start();
        // Fetched on each resume, so the list is requested again every time the screen comes back
        // to the front, not only when it is created.
        groupsManager.getMyGroups(this, myGroupsLinearLayout, myGroupsRecyclerView, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        bannerSponsors.stop();
    }

    @Override
    public void invoke() {
        // Reveals the page and the search button and removes the loading indicator in one step.
        mainLayout.setVisibility(View.VISIBLE);
        floatingActionButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    private void showMore(View view) {
        Intent intent = new Intent(this, MoreActivity.class);
        // Each branch sets type "groups" and differs only in mode: my, students, schools or
        // official. An id matching no case starts nothing.
        switch (view.getId()) {
            case R.id.myGroupsRelativeLayout:
                intent.putExtra("type", "groups");
                intent.putExtra("mode", "my");
                startActivity(intent);
                break;
            case R.id.studentsGroupsRelativeLayout:
                intent.putExtra("type", "groups");
                intent.putExtra("mode", "students");
                startActivity(intent);
                break;
            case R.id.universitiesGroupsRelativeLayout:
                intent.putExtra("type", "groups");
                intent.putExtra("mode", "schools");
                startActivity(intent);
                break;
            case R.id.officialGroupsRelativeLayout:
                intent.putExtra("type", "groups");
                intent.putExtra("mode", "official");
                startActivity(intent);
                break;
        }
    }

    @Override
    public void invoke(Object items) {

    }
}
