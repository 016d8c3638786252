/*
 * Shows a student's marks for one semester at a time, using a response cached in SharedPreferences
 * when there is one and otherwise asking the portal through AcademicManager. showList handles both
 * cached responses (save false) and responses to be stored (save true), and it fills the list or
 * an empty-state image. The first response it accepts also builds the two-entry semester spinner.
 * Spinner position i stands for semester i+1, and load records each semester it asks for in asked
 * so that a later answer can be matched to its semester. A pull-to-refresh drops every cached
 * semester before the new answer is cached.
 */
package com.dorledor.tawjihi.academic.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.academic.adapters.MarkAdapter;
import com.dorledor.tawjihi.academic.data.AcademicManager;
import com.dorledor.tawjihi.utilities.adapters.SpinnerAdapter;
import com.dorledor.tawjihi.utilities.adapters.Sponsors;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.objects.NameValue;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarksActivity extends AppCompatActivity {

    ImageView toolbarImageView, imageView;
    TextView toolbarTextView;
    Spinner spinner;
    SwipeRefreshLayout swipeRefreshLayout;
    ListView listView;
    ProgressBar progressBar;

    Sponsors sponsors;

    SharedPreferences sharedPreferences;

    /**
     * True until the spinner's adapter is built; while true, showList accepts an answer for any
     * semester instead of only the selected one, and then builds the spinner.
     */
    boolean showSpinner;

    // The semesters asked of the portal whose answers have not come yet, oldest first: the answers
    // come in the order asked.
    ArrayList<Integer> asked = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marks);
        initialize();
        // A cached response for the stored semester is shown at once with no network call;
        // otherwise the progress bar stays up until the fetched answer reaches showList.
        if (sharedPreferences.getMarks(sharedPreferences.getSemester()) == null) {
            progressBar.setVisibility(View.VISIBLE);
            load(sharedPreferences.getSemester());
        } else {
            showSpinner = true;
            showList(sharedPreferences.getMarks(sharedPreferences.getSemester()), false);
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i is semester i+1, so position 1 reads the cache for semester 2; this
                // listener can also fire when showSpinner sets the adapter and the selection.
                if (sharedPreferences.getMarks(i+1) != null) {
                    showList(sharedPreferences.getMarks(i+1), false);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    load(i+1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh asks again for the stored semester, not the selected one; setting
                // showSpinner lets that answer through showList's selected-semester check and
                // rebuilds the spinner.
                if (Utility.isNetworkAvailable(MarksActivity.this)) {
                    showSpinner = true;
                    load(sharedPreferences.getSemester());
                } else {
                    Utility.noConnectionMessage(MarksActivity.this);
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        sponsors.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sponsors.stop();
    }

    /**
     * The semester is queued in asked before the request so that a save-true showList can pop it;
     * when offline nothing is queued and both loading indicators are cleared.
     */
    private void load(int semester) {
        if (Utility.isNetworkAvailable(MarksActivity.this)) {
            asked.add(semester);
            AcademicManager.getInstance(MarksActivity.this).getMarks(MarksActivity.this, semester);
        } else {
            Utility.noConnectionMessage(MarksActivity.this);
            progressBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * When checkJSON returns true, the list is hidden and nothing is cached. Otherwise the
     * response for the selected semester is shown and cached, and when save is true the marks array
     * is also persisted through AcademicManager.
     */
    public void showList(JSONObject response, boolean save) {
        // A portal answer is for the oldest semester asked, a cached one for the selected semester.
        int semester = save ? asked.remove(0) : spinner.getSelectedItemPosition() + 1;
        if (Utility.checkJSON(MarksActivity.this, response, "Marks", save)) {
            hide();
        } else {
            try {
                // An answer for a semester that is no longer selected is dropped, and asked again
                // when it is; one that builds the spinner selects the semester it is for.
                if (!showSpinner && semester != spinner.getSelectedItemPosition() + 1)
                    return;
                // If the response lacks "marks" or "semesters", the JSONException is swallowed and
                // the list, cache and loading indicators are left as they were.
                JSONArray array = response.getJSONArray("marks");
                // An empty marks array shows the image in place of the list.
                if (array.length() != 0) {
                    listView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    listView.setAdapter(new MarkAdapter(MarksActivity.this, array));
                } else {
                    listView.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                }
                // -1 means no semester is stored yet, so the first entry of "semesters" is stored;
                // this runs before showSpinner, whose setSelection(semester - 1) then picks it,
                // e.g. id 2 selects position 1.
                if (sharedPreferences.getSemester() == -1) {
                    sharedPreferences.setSemester(response.getJSONArray("semesters").getJSONObject(0).getInt("id"));
                }
                if (showSpinner) {
                    showSpinner = false;
                    showSpinner();
                }
                // A refresh answer clears the cached marks of every semester, so the other
                // semester is fetched again the next time it is selected.
                if (swipeRefreshLayout.isRefreshing()) {
                    sharedPreferences.removeMarks();
                }
                // The cache key follows the spinner's selection, so the spinner must already be
                // populated here, as the first answer shown has done.
                sharedPreferences.setMarks(spinner.getSelectedItemPosition() + 1, response);
                if (save) {
                    // The marks array is persisted under "marks/" plus the selected semester, e.g.
                    // "marks/2" for the second semester.
                    AcademicManager.getInstance(MarksActivity.this).save("marks/" + (spinner.getSelectedItemPosition() + 1), array.toString());
                }
                swipeRefreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
            } catch (JSONException ignored) {}
        }
    }

    /**
     * The two entries are fixed, and the stored semester minus one gives the position: semester 1
     * is position 0.
     */
    private void showSpinner() {
        ArrayList<NameValue> array = new ArrayList<>();
        array.add(new NameValue(getString(R.string.first_semester), "1"));
        array.add(new NameValue(getString(R.string.second_semester), "2"));
        spinner.setAdapter(new SpinnerAdapter(MarksActivity.this, array));
        spinner.setSelection(sharedPreferences.getSemester()-1);
    }

    private void hide() {
        // The spinner is hidden only if it was never built (no selected position); once built, it
        // stays visible after later failures.
        if (spinner.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
            spinner.setVisibility(View.GONE);
        }
        listView.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Runs before any loading, because load, showList and the listeners all use the views and
     * sharedPreferences set here.
     */
    private void initialize() {
        Utility.analytics(MarksActivity.this, Enums.Analytics.NS_Marks_Activity);
        sharedPreferences = SharedPreferences.getInstance(MarksActivity.this);
        // The spinner is built from the first successful response, whether a semester is stored or
        // not (-1).
        showSpinner = true;

        toolbarImageView = findViewById(R.id.toolbarImageView);
        imageView = findViewById(R.id.imageView);
        toolbarTextView = findViewById(R.id.toolbarTextView);
        spinner = findViewById(R.id.spinner);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        listView = findViewById(R.id.listView);
        progressBar = findViewById(R.id.progressBar);

        // INVISIBLE rather than GONE, so the toolbar row keeps its space in the layout while
        // offline.
        if (!Utility.isNetworkAvailable(MarksActivity.this)) {
            findViewById(R.id.toolbarRelativeLayout).setVisibility(View.INVISIBLE);
        }

        // Created here and started and stopped in onResume and onPause, so the banner runs only
        // while the screen is in front.
        sponsors = new Sponsors(MarksActivity.this, toolbarImageView, "banner", Enums.Analytics.NS_Marks_Activity);

        Utility.setupToolbar(MarksActivity.this, findViewById(R.id.toolbar));

        toolbarTextView.setText(getString(R.string.marks));

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(MarksActivity.this, R.color.colorPrimaryDark), ContextCompat.getColor(MarksActivity.this, R.color.colorPrimary));
    }
}
