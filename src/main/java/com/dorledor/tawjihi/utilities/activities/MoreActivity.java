/*
 * Shows a full list of students, groups or courses, picked by the "type" and "mode" intent extras,
 * by handing the RecyclerView and loading views to the matching manager singleton. onCreate reads
 * the signed-in student from SharedPreferences, then picks one loader call and one title per mode.
 * It then logs one analytics event per type, with a label built from that student. For modes that
 * call initiate(), the loading text and progress bar are shown here and hidden again by invoke(),
 * which this activity offers as its Invoker callback; the other modes pass those two views to the
 * manager instead.
 */
package com.dorledor.tawjihi.utilities.activities;

import android.os.Bundle;
import android.view.View;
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
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Invoker;
import com.dorledor.tawjihi.utilities.utility.Utility;

public class MoreActivity extends ADsActivity implements Invoker {

    ProgressBar progressBar;
    RecyclerView recyclerView;
    TextView title, load;

    /**
     * Read once in onCreate and used only to build the analytics label.
     */
    Student student;
    /**
     * Copied from the intent extras "type", "mode" and "id"; id is used only by the two follow
     * modes.
     */
    String type, mode, id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);

        analytics = Enums.Analytics.More_Activity;

        CommunityFragment.interstitialAdCheck(this);

        student = SharedPreferences.getInstance(this).getStudent();

        type = getIntent().getStringExtra("type");
        mode = getIntent().getStringExtra("mode");
        id = getIntent().getStringExtra("id");

        title = findViewById(R.id.title);
        load = findViewById(R.id.load);
        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progressBar);

        // type must be present, since switching on a null String throws NullPointerException. An
        // unknown type loads nothing, sets no title and logs no event.
        switch (type) {
            case "students":
                // An unknown mode leaves the list empty and the title unset, but the students
                // event below is still logged. Example: type "students" with mode "branch" runs
                // getMajorStudents, sets the branch title, then logs Show_More_Students.
                switch (mode) {
                    case "following":
                        // initiate() runs before the load call, so the indicators are already
                        // visible when the loader starts.
                        initiate();
                        StudentsManager.getInstance(this).getFollowingStudents(this, id, null, recyclerView, false);
                        title.setText(getString(R.string.follow_students));
                        break;
                    case "followedBy":
                        initiate();
                        StudentsManager.getInstance(this).getFollowedByStudents(this, id, null, recyclerView, false);
                        title.setText(getString(R.string.followed_by_students));
                        break;
                    case "branch":
                        // No initiate() here: progressBar and load are handed to the manager
                        // together with the list.
                        StudentsManager.getInstance(this).getMajorStudents(this, null, recyclerView, progressBar, load, false, -1);
                        title.setText(getString(R.string.branch_students));
                        break;
                    case "grade":
                        StudentsManager.getInstance(this).getFacultyStudents(this, null, recyclerView, progressBar, load, false, -1);
                        title.setText(getString(R.string.grade_students));
                        break;
                    case "school":
                        StudentsManager.getInstance(this).getUniversityStudents(this, recyclerView, progressBar, load, false, -1);
                        title.setText(getString(R.string.university_students_1));
                        break;
                    case "all":
                        StudentsManager.getInstance(this).getAllStudents(this, recyclerView, progressBar, load, false, -1);
                        title.setText(getString(R.string.all_students_2));
                        break;
                }

                Utility.analytics(this, Enums.Analytics.Community_Activity, Enums.Analytics.Show_More_Students, Utility.getLabel(this, student));
                break;
            case "groups":
                switch (mode) {
                    case "my":
                        initiate();
                        GroupsManager.getInstance(this).getMyGroups(this, null, recyclerView, false);
                        title.setText(getString(R.string.my_groups));
                        break;
                    case "official":
                        initiate();
                        GroupsManager.getInstance(this).getOfficialGroups(this, recyclerView, false);
                        title.setText(getString(R.string.all_groups));
                        break;
                    case "schools":
                        GroupsManager.getInstance(this).getSchoolsGroups(this, null, recyclerView, progressBar, load, false, -1);
                        title.setText(getString(R.string.university_groups));
                        break;
                    case "students":
                        GroupsManager.getInstance(this).getStudentsGroups(this, recyclerView, progressBar, load, false, -1);
                        title.setText(getString(R.string.students_groups));
                        break;
                }

                Utility.analytics(this, Enums.Analytics.Community_Activity, Enums.Analytics.Show_More_Groups, Utility.getLabel(this, student));
                break;
            case "courses":
                switch (mode) {
                    case "registered":
                        initiate();
                        CoursesManager.getInstance(this).getRegisteredCourses(this, null, recyclerView, false);
                        title.setText(getString(R.string.courses_registered));
                        break;
                    case "school":
                        CoursesManager.getInstance(this).getUniversityCourses(this, null, recyclerView, null, progressBar, load, false, -1);
                        title.setText(getString(R.string.courses_university));
                        break;
                }

                Utility.analytics(this, Enums.Analytics.Community_Activity, Enums.Analytics.Show_More_Courses, Utility.getLabel(this, student));
                break;
        }
    }

    /**
     * Makes the loading text and progress bar visible; used only by the modes whose loader is not
     * given these views.
     */
    private void initiate() {
        load.setVisibility(View.VISIBLE);

        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Invoker callback with no argument: hides both indicators that initiate() showed. Calling it
     * when they are already hidden changes nothing.
     */
    @Override
    public void invoke() {
        load.setVisibility(View.GONE);

        progressBar.setVisibility(View.GONE);
    }

    /**
     * The argument form does nothing in this activity.
     */
    @Override
    public void invoke(Object object) {

    }
}
