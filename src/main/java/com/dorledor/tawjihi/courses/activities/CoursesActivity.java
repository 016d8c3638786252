/*
 * Shows the user's registered courses with a toolbar sponsor banner, a search dialog behind a
 * floating button and two section headers that open MoreActivity. The screen starts in a loading
 * state with the progress bar visible. Each onResume reloads the registered courses through
 * CoursesManager, passing this activity, which implements Invoker, along with the target layout
 * and list. The no-argument invoke ends the loading state: it reveals the main layout, hides the
 * progress bar, and shows the search button only when the placeholder is hidden. The banner runs
 * between onResume and onPause, and the university section is hidden on every resume.
 */
package com.dorledor.tawjihi.courses.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.courses.data.CoursesManager;
import com.dorledor.tawjihi.courses.dialogs.CoursesSearchDialog;
import com.dorledor.tawjihi.utilities.activities.MoreActivity;
import com.dorledor.tawjihi.utilities.adapters.Sponsors;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Invoker;
import com.dorledor.tawjihi.utilities.utility.Utility;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class CoursesActivity extends AppCompatActivity implements Invoker {

    LinearLayout registeredLinearLayout, universityLinearLayout, mainLayout;
    RelativeLayout registeredRelativeLayout, universityRelativeLayout;
    RecyclerView registeredRecyclerView, universityRecyclerView;
    CoursesManager coursesManager;
    FloatingActionButton floatingActionButton;
    ImageView imageView, placeholder;
    ProgressBar progressBar;
    Sponsors bannerSponsors, communitySponsors;
    Student student;

    ImageView toolbarImageView;
    TextView toolbarTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_courses);

        coursesManager = CoursesManager.getInstance(this);
        student = SharedPreferences.getInstance(this).getStudent();

        toolbarTextView = findViewById(R.id.toolbarTextView);
        toolbarImageView = findViewById(R.id.toolbarImageView);
        imageView = findViewById(R.id.imageView);
        placeholder = findViewById(R.id.placeholder);
        mainLayout = findViewById(R.id.mainLayout);
        registeredLinearLayout = findViewById(R.id.registeredLinearLayout);
        universityLinearLayout = findViewById(R.id.universityLinearLayout);
        registeredRelativeLayout = findViewById(R.id.registeredRelativeLayout);
        universityRelativeLayout = findViewById(R.id.universityRelativeLayout);
        registeredRecyclerView = findViewById(R.id.registeredRecyclerView);
        universityRecyclerView = findViewById(R.id.universityRecyclerView);
        floatingActionButton = findViewById(R.id.floatingActionButton);
        progressBar = findViewById(R.id.progressBar);
        bannerSponsors = new Sponsors(this, toolbarImageView, "banner", Enums.Analytics.Community_Courses_Activity);
        // The progress bar stays visible from creation until invoke() hides it.
        progressBar.setVisibility(View.VISIBLE);
        // Turning off nested scrolling lets both lists scroll along with their parent layout
        // instead of each scrolling on its own.
        registeredRecyclerView.setNestedScrollingEnabled(false);
        universityRecyclerView.setNestedScrollingEnabled(false);

        Utility.setupToolbar(this, findViewById(R.id.toolbar));

        toolbarTextView.setText(getString(R.string.rates));

        // Both headers share showMore, which picks the extras from the id of the tapped view.
        registeredRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMore(v);
            }
        });

        universityRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMore(v);
            }
        });

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CoursesSearchDialog coursesSearchDialog = new CoursesSearchDialog();
                Utility.showDialog(CoursesActivity.this, coursesSearchDialog);
            }
        });

        Utility.analytics(this, Enums.Analytics.Community_Courses_Activity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with stop() in onPause, so the banner runs only while the screen is in the
        // foreground.
        bannerSponsors.start();
        coursesManager.getRegisteredCourses(this, registeredLinearLayout, registeredRecyclerView, true);
        // The university section is hidden each time, even after the registered courses reload.
        universityLinearLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        bannerSponsors.stop();
    }

    @Override
    public void invoke() {
        mainLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        // A visible placeholder hides the search button. The button appears only when the
        // placeholder is GONE; an INVISIBLE placeholder still hides it.
        if (placeholder.getVisibility() == View.GONE)
            floatingActionButton.setVisibility(View.VISIBLE);
        else
            floatingActionButton.setVisibility(View.GONE);
    }

    /**
     * Calls that carry an argument are ignored by this screen.
     */
    @Override
    public void invoke(Object object) {
    }

    private void showMore(View view) {
        Intent intent = new Intent(this, MoreActivity.class);
        // Both cases send type "courses"; mode is "registered" for the registered header and
        // "school" for the university header. Any other id starts nothing.
        switch (view.getId()) {
            case R.id.registeredRelativeLayout:
                intent.putExtra("type", "courses");
                intent.putExtra("mode", "registered");
                startActivity(intent);
                break;
            case R.id.universityRelativeLayout:
                intent.putExtra("type", "courses");
                intent.putExtra("mode", "school");
                startActivity(intent);
                break;
        }
    }
}
