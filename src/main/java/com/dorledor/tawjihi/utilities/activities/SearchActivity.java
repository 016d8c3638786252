/*
 * Runs one search for students, groups or courses using the "type" and "search" intent extras and
 * shows the hits in a RecyclerView. The matching manager singleton receives the list, the loading
 * text, an image view and the progress bar. An analytics event is then logged with a label built
 * from the stored student.
 */
package com.dorledor.tawjihi.utilities.activities;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.courses.data.CoursesManager;
import com.dorledor.tawjihi.groups.data.GroupsManager;
import com.dorledor.tawjihi.students.data.StudentsManager;
import com.dorledor.tawjihi.utilities.ads.ADsActivity;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.fragments.CommunityFragment;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Utility;

public class SearchActivity extends ADsActivity {

    ImageView imageView;
    ProgressBar progressBar;
    RecyclerView recyclerView;
    TextView title, load;

    String type, search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        analytics = Enums.Analytics.Search_Activity;

        CommunityFragment.interstitialAdCheck(this);

        type = getIntent().getStringExtra("type");
        search = getIntent().getStringExtra("search");

        title = findViewById(R.id.title);
        load = findViewById(R.id.load);
        recyclerView = findViewById(R.id.recyclerView);
        imageView = findViewById(R.id.imageView);
        progressBar = findViewById(R.id.progressBar);

        // A null type throws NullPointerException at this switch; an unknown type runs no search
        // and logs nothing.
        switch (type) {
            case "students":
                // Students and groups pass the fixed mode "search", while courses take their mode
                // from the "mode" extra.
                StudentsManager.getInstance(this).searchStudent(this, "search", search, recyclerView, load, imageView, progressBar);

                // The label comes from the student stored in SharedPreferences, read at the moment
                // of logging.
                Utility.analytics(this, Enums.Analytics.Community_Activity, Enums.Analytics.Search_Students, Utility.getLabel(this, SharedPreferences.getInstance(this).getStudent()));
                break;
            case "groups":
                GroupsManager.getInstance(this).searchGroup(this, "search", search, recyclerView, load, imageView, progressBar);

                Utility.analytics(this, Enums.Analytics.Community_Activity, Enums.Analytics.Search_Groups, Utility.getLabel(this, SharedPreferences.getInstance(this).getStudent()));
                break;
            case "courses":
                // The "mode" extra is read only here, so it matters only for course searches.
                CoursesManager.getInstance(this).searchCourse(this, getIntent().getStringExtra("mode"), search, recyclerView, load, imageView, progressBar);

                Utility.analytics(this, Enums.Analytics.Community_Activity, Enums.Analytics.Search_Courses, Utility.getLabel(this, SharedPreferences.getInstance(this).getStudent()));
                break;
        }
    }
}
