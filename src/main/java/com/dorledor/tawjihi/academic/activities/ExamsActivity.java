/*
 * Shows a list of exams, kept in local preferences and refreshed from the network through
 * AcademicManager, and opens an exam dialog for a chosen row. onCreate builds the views, then
 * either shows the stored list or fetches behind a progress bar when nothing is stored. showList
 * and showDialog accept either stored data, with firstTime false, or new data, which they store
 * and pass to AcademicManager.save. Unlike the detail fetch on the other list screens, the exam
 * detail fetch also takes a school value.
 */
package com.dorledor.tawjihi.academic.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.academic.adapters.ExamAdapter;
import com.dorledor.tawjihi.academic.data.AcademicManager;
import com.dorledor.tawjihi.academic.dialogs.ExamDialog;
import com.dorledor.tawjihi.utilities.adapters.Sponsors;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apart from its views, the activity holds no data of its own; the list and the per-code exam
 * details live in sharedPreferences.
 */
public class ExamsActivity extends AppCompatActivity {

    ImageView toolbarImageView;
    TextView toolbarTextView;
    SwipeRefreshLayout swipeRefreshLayout;
    ListView listView;
    ProgressBar progressBar;
    ImageView imageView;
    /**
     * Set in initialize, which onCreate runs before the first cache read.
     */
    SharedPreferences sharedPreferences;
    /**
     * Banner rotation on the toolbar image, running only between onResume and onPause.
     */
    Sponsors sponsors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_academic);
        // Must come before the cache check, because sharedPreferences is assigned here.
        initialize();

        if (sharedPreferences.getExams() == null) {
            progressBar.setVisibility(View.VISIBLE);
            load();
        } else {
            // Stored data goes in with firstTime false, so it is not saved through AcademicManager
            // again.
            showList(sharedPreferences.getExams(),false);
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull fetches whenever the device is online, even when a stored list is already
                // on screen.
                load();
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
     * Offline, it clears both the spinner and the swipe indicator, since this runs from onCreate
     * and from a pull.
     */
    private void load() {
        if (Utility.isNetworkAvailable(this)) {
            AcademicManager.getInstance(this).getExams(this);
        } else {
            Utility.noConnectionMessage(this);
            progressBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * The cache lookup uses the exam's code. school is passed only to the network fetch. A cached
     * hit goes on with a null code, so it is not stored again.
     */
    public void load(String code, String school) {
        if (sharedPreferences.getDetails("exam", code) != null) {
            showDialog(null, sharedPreferences.getDetails("exam", code), false);
        } else {
            if (Utility.isNetworkAvailable(this)) {
                progressBar.setVisibility(View.VISIBLE);
                AcademicManager.getInstance(this).getExamDetails(this,code,school);
            } else {
                // With nothing cached and no network, only the message appears; the list stays as
                // it is.
                Utility.noConnectionMessage(this);
            }
        }
    }

    public void showList(JSONObject jsonObject, boolean firstTime) {
        // When checkJSON reports a problem, the list is swapped for the empty image and nothing is
        // stored.
        if (Utility.checkJSON(this, jsonObject, "Exams", firstTime)) {
            hide();
            return;
        }
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("exams");
            // An empty array shows the placeholder image, yet the object is still stored below.
            if (jsonArray.length() != 0) {
                listView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                listView.setAdapter(new ExamAdapter(this, jsonArray));
            } else {
                listView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
            }
            // On a pull refresh, the old stored exams are removed before the new object is
            // written.
            if (swipeRefreshLayout.isRefreshing()) {
                sharedPreferences.removeExams();
            }
            sharedPreferences.setExams(jsonObject);
            // Only new data is saved, under the name exams, as the bare array.
            if (firstTime) {
                AcademicManager.getInstance(this).save("exams",jsonArray.toString());
            }
            swipeRefreshLayout.setRefreshing(false);
            progressBar.setVisibility(View.GONE);

        } catch (JSONException ignore) {
        }
    }

    /**
     * Shows one exam's details; a null code marks cached data, which is then not written back.
     */
    public void showDialog(String code, JSONObject jsonObject, boolean firstTime) {
        if (Utility.checkJSON(this, jsonObject, "Exam Details", firstTime)) {
            hide();
            return;
        }
        try {
            if (code != null) {
                // Stored under the exam namespace, the same one load reads from.
                sharedPreferences.setDetails("exam",code,jsonObject);
            }
            if (firstTime) {
                // Example: code 7 saves the inner exam object under examDetails/7.
                AcademicManager.getInstance(this).save("examDetails/"+code,jsonObject.getJSONObject("exam").toString());
            }
            ExamDialog examDialog = new ExamDialog();
            Bundle bundle = new Bundle();
            // The dialog receives only the inner exam object, as a string argument.
            bundle.putString("exam", jsonObject.getJSONObject("exam").toString());
            examDialog.setArguments(bundle);
            Utility.showDialog(this, examDialog);
            progressBar.setVisibility(View.GONE);
        } catch (JSONException ignore) {
        }
    }

    /**
     * Failure state shared by both show methods: the empty image is shown and every progress
     * indicator is stopped.
     */
    private void hide() {
        listView.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
    }

    private void initialize() {
        Utility.analytics(this, Enums.Analytics.NS_Exams_Activity);
        sharedPreferences = SharedPreferences.getInstance(this);
        toolbarImageView = findViewById(R.id.toolbarImageView);
        imageView = findViewById(R.id.imageView);
        toolbarTextView = findViewById(R.id.toolbarTextView);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        listView = findViewById(R.id.listView);
        progressBar = findViewById(R.id.progressBar);

        // Offline, the toolbar area is hidden but still takes up its space.
        if (!Utility.isNetworkAvailable(this)) {
            findViewById(R.id.toolbarRelativeLayout).setVisibility(View.INVISIBLE);
        }

        sponsors = new Sponsors(this,toolbarImageView,"banner",Enums.Analytics.NS_Exams_Activity);

        Utility.setupToolbar(this, findViewById(R.id.toolbar));
        toolbarTextView.setText(getString(R.string.exams));

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimaryDark), ContextCompat.getColor(this, R.color.colorPrimary));
    }

}
