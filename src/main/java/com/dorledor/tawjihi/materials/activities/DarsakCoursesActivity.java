/*
 * Shows the courses of one subject picked from a serialized subject list in the launching intent
 * and, when that list holds more than one subject, a two-column grid of the subjects built by
 * MoreCoursesAdapter from the list and the current position. The sponsor banner in the toolbar
 * runs only while the activity is resumed.
 */
package com.dorledor.tawjihi.materials.activities;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.materials.adapters.MaterialAdapter;
import com.dorledor.tawjihi.materials.adapters.MoreCoursesAdapter;
import com.dorledor.tawjihi.utilities.adapters.Sponsors;
import com.dorledor.tawjihi.utilities.objects.DarsakSubject;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Utility;

import java.util.ArrayList;

public class DarsakCoursesActivity extends AppCompatActivity {

    Sponsors sponsors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_darsak_courses);

        // Index into subjects of the subject whose courses fill the list; defaults to the first.
        int position = getIntent().getIntExtra("position", 0);
        ArrayList<DarsakSubject> subjects = (ArrayList<DarsakSubject>) getIntent().getSerializableExtra("subjects");

        // Without a subject list there is nothing to show, so the activity closes at once.
        if (subjects == null) {
            finish();
            return;
        }

        TextView toolbarTextView = findViewById(R.id.toolbarTextView);
        ImageView toolbarImageView = findViewById(R.id.toolbarImageView);
        ListView listView = findViewById(R.id.listView);
        LinearLayout linearLayout = findViewById(R.id.linearLayout);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);

        toolbarTextView.setTextSize(16);
        toolbarTextView.setText(getIntent().getStringExtra("title"));

        listView.setAdapter(new MaterialAdapter(this, listView).analytics(Enums.Analytics.Darsak_Dates_Activity)
                .courses(subjects.get(position).getCourses(), subjects.get(position).getTitle()));

        // With a single subject there is no other to offer, so the section holding the grid is
        // hidden.
        if (subjects.size() > 1) {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false));
            recyclerView.setAdapter(new MoreCoursesAdapter(subjects, position));

            // Three or more other subjects fix the grid's height at 200dp, converted to pixels for
            // the screen; e.g. four subjects leave three others and fix the height, while three
            // subjects keep the layout's own height.
            if (subjects.size() - 1 >= 3) {
                int height = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics()));
                recyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
            }
        } else
            linearLayout.setVisibility(View.GONE);

        sponsors = new Sponsors(this, toolbarImageView, "banner", Enums.Analytics.Courses_Activity);

        Utility.setupToolbar(this, findViewById(R.id.toolbar));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner runs only between onResume and onPause.
        sponsors.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sponsors.stop();
    }
}
