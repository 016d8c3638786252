/*
 * Displays the portal's notification list, showing a cached copy at once and fetching only when
 * there is none; a swipe always fetches again. Fetched lists come back through showList(json,
 * true) and fetched details through showHomeworkDialog(code, json, true), both called by
 * AcademicManager's request once it finishes. Cached data takes the same paths with firstTime
 * false, so it is displayed but not saved to the database again. The sponsors banner runs only
 * between onResume and onPause.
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
import com.dorledor.tawjihi.academic.adapters.MessageAdapter;
import com.dorledor.tawjihi.academic.data.AcademicManager;
import com.dorledor.tawjihi.academic.dialogs.HomeworkDialog;
import com.dorledor.tawjihi.utilities.adapters.Sponsors;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.HomeworkHolder;
import com.dorledor.tawjihi.utilities.utility.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the portal's notifications, from the SharedPreferences cache when present, otherwise from
 * AcademicManager. A row opens a NotificationDialog; its button loads the homework the
 * notification names (load(id)) into a HomeworkDialog through HomeworkHolder.
 */
public class NotificationsActivity extends AppCompatActivity implements HomeworkHolder {

    ImageView toolbarImageView;
    TextView toolbarTextView;
    SwipeRefreshLayout swipeRefreshLayout;
    ListView listView;
    ProgressBar progressBar;
    ImageView imageView;
    /**
     * Holds both the cached notification list and the cached details of each notification by id.
     */
    SharedPreferences sharedPreferences;
    /**
     * Draws the banner into toolbarImageView; it is started in onResume and stopped in onPause so
     * it only runs while the screen is visible.
     */
    Sponsors sponsors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_academic);
        // Must run before the cache check below, which reads sharedPreferences, and before any
        // view field is touched.
        initialize();

        // With no cached list, the progress bar stays up until showList or the offline branch of
        // load() hides it.
        if (sharedPreferences.getNotifications() == null) {
            progressBar.setVisibility(View.VISIBLE);
            load();
        } else {
            showList(sharedPreferences.getNotifications(), false);
        }

        // A refresh fetches even when a cached list exists; the answer replaces the cache in
        // showList.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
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
     * Offline, no answer will ever arrive to stop the progress bar and spinner, so they are
     * cleared here.
     */
    private void load() {
        if (Utility.isNetworkAvailable(this)) {
            AcademicManager.getInstance(this).getNotifications(this);
        } else {
            Utility.noConnectionMessage(this);
            progressBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Opens the details that a notification's id names. A cached detail skips the network.
     */
    public void load(String id) {
        // Cached details go in with a null code and firstTime false, so showHomeworkDialog neither
        // caches nor saves them again.
        if (sharedPreferences.getDetails("notification", id) != null) {
            showHomeworkDialog(null, sharedPreferences.getDetails("notification", id), false);
        } else {
            if (Utility.isNetworkAvailable(this)) {
                progressBar.setVisibility(View.VISIBLE);
                // The answer arrives in showHomeworkDialog with this id as its code.
                AcademicManager.getInstance(this).getHomeworkDetails(this, id);
            } else {
                Utility.noConnectionMessage(this);
            }
        }
    }

    /**
     * Called with firstTime true for fetched responses and false for cached data.
     */
    public void showList(JSONObject jsonObject, boolean firstTime) {
        // When Utility.checkJSON returns true the answer is not shown; the empty image replaces
        // the list and both spinners stop.
        if (Utility.checkJSON(this, jsonObject, "Notifications", firstTime)) {
            hide();
            return;
        }
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("notifications");
            // An empty array shows the empty image instead of the list.
            if (jsonArray.length() != 0) {
                listView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                listView.setAdapter(new MessageAdapter(this, jsonArray));
            } else {
                listView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
            }
            // During a swipe refresh the old cache is removed before the new answer is stored.
            if (swipeRefreshLayout.isRefreshing()) {
                sharedPreferences.removeNotifications();
            }
            sharedPreferences.setNotifications(jsonObject);
            // Only fetched answers are saved, and only the "notifications" array, not the object
            // around it.
            if (firstTime) {
                AcademicManager.getInstance(this).save("notifications", jsonArray.toString());
            }
            swipeRefreshLayout.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
        } catch (JSONException ignore) {
        }
    }

    @Override
    public void showHomeworkDialog(String code, JSONObject jsonObject, boolean firstTime) {
        if (Utility.checkJSON(this, jsonObject, "Notification Details", firstTime)) {
            progressBar.setVisibility(View.GONE);
            return;
        }
        try {
            // A null code marks cached details, so only fetched ones are written to the cache
            // under ("notification", code).
            if (code != null) {
                sharedPreferences.setDetails("notification", code, jsonObject);
            }
            if (firstTime) {
                // The save path joins the code, e.g. code "57" gives "homeworkDetails/57", and
                // only the "homework" object is stored.
                AcademicManager.getInstance(this).save("homeworkDetails/" + code, jsonObject.getJSONObject("homework").toString());
            }
            HomeworkDialog homeworkDialog = new HomeworkDialog();
            Bundle bundle = new Bundle();
            // A missing "homework" key throws JSONException here, which is caught, so no dialog
            // opens.
            bundle.putString("homework", jsonObject.getJSONObject("homework").toString());
            homeworkDialog.setArguments(bundle);
            Utility.showDialog(this, homeworkDialog);
            progressBar.setVisibility(View.GONE);
        } catch (JSONException ignore) {
        }
    }

    private void hide() {
        listView.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
    }

    private void initialize() {
        Utility.analytics(this, Enums.Analytics.NS_Notifications_Activity);
        sharedPreferences = SharedPreferences.getInstance(this);
        toolbarImageView = findViewById(R.id.toolbarImageView);
        imageView = findViewById(R.id.imageView);
        toolbarTextView = findViewById(R.id.toolbarTextView);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        listView = findViewById(R.id.listView);
        progressBar = findViewById(R.id.progressBar);

        // Offline, the toolbar layout is set INVISIBLE, which keeps its space in the layout.
        if (!Utility.isNetworkAvailable(this)) {
            findViewById(R.id.toolbarRelativeLayout).setVisibility(View.INVISIBLE);
        }

        // Needs toolbarImageView, so it comes after the view lookups.
        sponsors = new Sponsors(this, toolbarImageView, "banner", Enums.Analytics.NS_Notifications_Activity);

        Utility.setupToolbar(this, findViewById(R.id.toolbar));
        toolbarTextView.setText(getString(R.string.notifications));

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimaryDark), ContextCompat.getColor(this, R.color.colorPrimary));
    }
}
