/*
 * Community screen that lists students in six sections: following, followed-by, major, faculty,
 * university and all. StudentsManager fills each section's RecyclerView. onCreate binds the views,
 * creates the toolbar banner and requests the four fixed sections once. onResume starts the banner
 * and fetches the following and followed-by sections again for the stored student; onPause stops
 * the banner. The progress bar stays visible until invoke() with no argument reveals the main
 * layout and the search button. Tapping a section header opens MoreActivity in that section's
 * mode, and the floating button opens StudentsSearchDialog.
 */
package com.dorledor.tawjihi.students.activities;

import android.app.Activity;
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
import com.dorledor.tawjihi.students.data.StudentsManager;
import com.dorledor.tawjihi.students.dialogs.StudentsSearchDialog;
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

public class StudentsActivity extends ADsActivity implements Invoker {

    RecyclerView followRecyclerView, followedByRecyclerView, majorRecyclerView, facultyRecyclerView, universityRecyclerView, allRecyclerView;
    LinearLayout mainLayout, followLinearLayout, followedByLinearLayout, majorLinearLayout, facultyLinearLayout, universityLinearLayout, allLinearLayout;
    RelativeLayout followRelativeLayout, followedByRelativeLayout, majorRelativeLayout, facultyRelativeLayout, universityRelativeLayout, allRelativeLayout;
    ProgressBar progressBar;
    FloatingActionButton floatingActionButton;
    /**
     * communitySponsors is declared but only bannerSponsors is created in the code shown.
     */
    Sponsors bannerSponsors, communitySponsors;
    ImageView toolbarImageView, imageView;
    TextView toolbarTextView;
    /**
     * Read once from SharedPreferences. onResume and showMore call getFirebaseId on it directly,
     * so a stored student must exist.
     */
    Student student;
    StudentsManager studentsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_students);
        analytics = Enums.Analytics.Community_Students_Activity;
        CommunityFragment.interstitialAdCheck(StudentsActivity.this);
        studentsManager = StudentsManager.getInstance(StudentsActivity.this);
        student = SharedPreferences.getInstance(StudentsActivity.this).getStudent();
        toolbarTextView = findViewById(R.id.toolbarTextView);
        toolbarImageView = findViewById(R.id.toolbarImageView);
        imageView = findViewById(R.id.imageView);
        mainLayout = findViewById(R.id.mainLayout);
        followLinearLayout = findViewById(R.id.followLinearLayout);
        followedByLinearLayout = findViewById(R.id.followedByLinearLayout);
        majorLinearLayout = findViewById(R.id.majorLinearLayout);
        facultyLinearLayout = findViewById(R.id.facultyLinearLayout);
        universityLinearLayout = findViewById(R.id.universityLinearLayout);
        allLinearLayout = findViewById(R.id.allLinearLayout);
        followRelativeLayout = findViewById(R.id.followRelativeLayout);
        followedByRelativeLayout = findViewById(R.id.followedByRelativeLayout);
        majorRelativeLayout = findViewById(R.id.majorRelativeLayout);
        facultyRelativeLayout = findViewById(R.id.facultyRelativeLayout);
        universityRelativeLayout = findViewById(R.id.universityRelativeLayout);
        allRelativeLayout = findViewById(R.id.allRelativeLayout);
        followRecyclerView = findViewById(R.id.followRecyclerView);
        followedByRecyclerView = findViewById(R.id.followedByRecyclerView);
        majorRecyclerView = findViewById(R.id.majorRecyclerView);
        facultyRecyclerView = findViewById(R.id.facultyRecyclerView);
        universityRecyclerView = findViewById(R.id.universityRecyclerView);
        allRecyclerView = findViewById(R.id.allRecyclerView);
        floatingActionButton = findViewById(R.id.floatingActionButton);
        progressBar = findViewById(R.id.progressBar);

        // The banner is drawn into the toolbar image. Its start and stop calls are tied to
        // onResume and onPause.
        bannerSponsors = new Sponsors(StudentsActivity.this, toolbarImageView, "banner", analytics);
        // Shown straight away. Only invoke() hides it and reveals mainLayout.
        progressBar.setVisibility(View.VISIBLE);

        // Nested scrolling is turned off on all six lists so they do not scroll on their own
        // inside the page.
        followRecyclerView.setNestedScrollingEnabled(false);
        followedByRecyclerView.setNestedScrollingEnabled(false);
        majorRecyclerView.setNestedScrollingEnabled(false);
        facultyRecyclerView.setNestedScrollingEnabled(false);
        universityRecyclerView.setNestedScrollingEnabled(false);
        allRecyclerView.setNestedScrollingEnabled(false);

        Utility.setupToolbar(StudentsActivity.this, findViewById(R.id.toolbar));
        toolbarTextView.setText(getString(R.string.students));

        // All six headers share showMore, which picks the MoreActivity mode from the clicked
        // view's id.
        followRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMore(view);
            }
        });
        followedByRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMore(view);
            }
        });
        majorRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMore(view);
            }
        });
        facultyRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMore(view);
            }
        });
        universityRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMore(view);
            }
        });
        allRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMore(view);
            }
        });

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.showDialog(StudentsActivity.this, new StudentsSearchDialog());
            }
        });

        // These four sections load once per creation and are not reloaded on resume. The major and
        // faculty sections also get their LinearLayout, while university and all get only their
        // list.
        studentsManager.getMajorStudents(StudentsActivity.this, majorLinearLayout, majorRecyclerView, null, null, true, -1);
        studentsManager.getFacultyStudents(StudentsActivity.this, facultyLinearLayout, facultyRecyclerView, null, null, true, -1);
        studentsManager.getUniversityStudents(StudentsActivity.this, universityRecyclerView, null, null, true, -1);
        studentsManager.getAllStudents(StudentsActivity.this, allRecyclerView, null, null, true, -1);

        // The screen visit is logged once per creation, using the analytics value set above.
        Utility.analytics(StudentsActivity.this, analytics);
    }

    @Override
    protected void onResume() {
        super.onResume();
        bannerSponsors.start();
        // Both follow lists reload on every resume, using the stored student's id.
        studentsManager.getFollowingStudents(this, student.getFirebaseId(), followLinearLayout, followRecyclerView, true);
        studentsManager.getFollowedByStudents(this, student.getFirebaseId(), followedByLinearLayout, followedByRecyclerView, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        bannerSponsors.stop();
    }

    @Override
    public void onBackPressed() {
        // The launching intent is returned as result data with RESULT_OK, and the activity
        // finishes without calling super.
        setResult(Activity.RESULT_OK, getIntent());
        finish();
    }

    @Override
    public void invoke(Object object) {

    }

    @Override
    public void invoke() {
        // Swaps the spinner for the content and the search button.
        mainLayout.setVisibility(View.VISIBLE);
        floatingActionButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Every mode uses type "students". Only the following and followedBy modes pass an id, which
     * is the stored student's. The other four modes (branch, grade, school, all) pass no id. A
     * view id not listed here starts nothing.
     */
    private void showMore(View view) {
        Intent intent = new Intent(StudentsActivity.this, MoreActivity.class);
        switch (view.getId()) {
            case R.id.followRelativeLayout:
                intent.putExtra("type", "students");
                intent.putExtra("mode", "following");
                intent.putExtra("id", student.getFirebaseId());
                startActivity(intent);
                break;
            case R.id.followedByRelativeLayout:
                intent.putExtra("type", "students");
                intent.putExtra("mode", "followedBy");
                intent.putExtra("id", student.getFirebaseId());
                startActivity(intent);
                break;
            case R.id.majorRelativeLayout:
                intent.putExtra("type", "students");
                intent.putExtra("mode", "branch");
                startActivity(intent);
                break;
            case R.id.facultyRelativeLayout:
                intent.putExtra("type", "students");
                intent.putExtra("mode", "grade");
                startActivity(intent);
                break;
            case R.id.universityRelativeLayout:
                intent.putExtra("type", "students");
                intent.putExtra("mode", "school");
                startActivity(intent);
                break;
            case R.id.allRelativeLayout:
                intent.putExtra("type", "students");
                intent.putExtra("mode", "all");
                startActivity(intent);
                break;
        }
    }
}
