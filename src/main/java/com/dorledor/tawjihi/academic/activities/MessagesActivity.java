/*
 * Shows the user's portal messages, received or sent, from a single response that holds both
 * lists. Like the marks screen, it uses the response cached in SharedPreferences when there is one
 * and otherwise fetches it through AcademicManager. showList takes the key of the array to show
 * and builds the spinner the first time it succeeds. The spinner then switches between the two
 * arrays of the cached response without going back to the network, and a pull-to-refresh fetches
 * the whole response again.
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
import com.dorledor.tawjihi.academic.adapters.MessageAdapter;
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

public class MessagesActivity extends AppCompatActivity {

    ImageView toolbarImageView, imageView;
    TextView toolbarTextView;
    Spinner spinner;
    SwipeRefreshLayout swipeRefreshLayout;
    ListView listView;
    ProgressBar progressBar;

    Sponsors sponsors;

    SharedPreferences sharedPreferences;

    boolean showSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        initialize();
        // With a cached response, the received messages are shown at once with no network call.
        if (sharedPreferences.getMessages() == null) {
            progressBar.setVisibility(View.VISIBLE);
            load();
        } else {
            showSpinner = true;
            showList(sharedPreferences.getMessages(), "received", false);
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Switching tabs only rereads the cached response: position 0 shows "received" and
                // any other position shows "sent".
                showList(sharedPreferences.getMessages(), i == 0 ? "received" : "sent", false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (Utility.isNetworkAvailable(MessagesActivity.this)) {
                    // showSpinner is set again so that the refreshed answer rebuilds the spinner.
                    showSpinner = true;
                    load();
                } else {
                    Utility.noConnectionMessage(MessagesActivity.this);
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
     * There is no parameter, because one request brings both arrays; when offline, both loading
     * indicators are cleared and nothing is asked.
     */
    private void load() {
        if (Utility.isNetworkAvailable(MessagesActivity.this)) {
            AcademicManager.getInstance(MessagesActivity.this).getMessages(MessagesActivity.this);
        } else {
            Utility.noConnectionMessage(MessagesActivity.this);
            progressBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * type is the key of the array to list, "received" or "sent"; the whole response is cached
     * either way, so switching tabs later needs no fetch.
     */
    public void showList(JSONObject response, String type, boolean save) {
        if (Utility.checkJSON(MessagesActivity.this, response, "Messages", save)) {
            hide();
        } else {
            try {
                // If the response lacks the requested array, the JSONException is swallowed and
                // the loading indicators stay as they were.
                JSONArray array = response.getJSONArray(type);
                // An empty array shows the image in place of the list.
                if (array.length() != 0) {
                    listView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    listView.setAdapter(new MessageAdapter(MessagesActivity.this, array));
                } else {
                    listView.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                }
                // No selection is set after the adapter is built, so a freshly built spinner
                // starts at position 0, received.
                if (showSpinner) {
                    showSpinner = false;
                    showSpinner();
                }
                // A refresh answer first clears the cached messages and then caches the new
                // response.
                if (swipeRefreshLayout.isRefreshing()) {
                    sharedPreferences.removeMessages();
                }
                sharedPreferences.setMessages(response);
                // Both arrays are persisted, each under its own key, whichever one is shown.
                if (save) {
                    AcademicManager.getInstance(MessagesActivity.this).save("messages/received", response.getJSONArray("received").toString());
                    AcademicManager.getInstance(MessagesActivity.this).save("messages/sent", response.getJSONArray("sent").toString());
                }
                swipeRefreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
            } catch (JSONException ignored) {}
        }
    }

    private void showSpinner() {
        // Position 0 shows the received messages, position 1 the sent ones
        ArrayList<NameValue> array = new ArrayList<>();
        array.add(new NameValue(getString(R.string.messages_received), "1"));
        array.add(new NameValue(getString(R.string.messages_sent), "2"));
        spinner.setAdapter(new SpinnerAdapter(MessagesActivity.this, array));
    }

    /**
     * The spinner is hidden only if it was never built; once built, it stays visible.
     */
    private void hide() {
        if (spinner.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
            spinner.setVisibility(View.GONE);
        }
        listView.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
    }

    private void initialize() {
        Utility.analytics(MessagesActivity.this, Enums.Analytics.NS_Messages_Activity);
        sharedPreferences = SharedPreferences.getInstance(MessagesActivity.this);
        // The spinner is built with the first list shown, fetched or cached.
        showSpinner = true;

        toolbarImageView = findViewById(R.id.toolbarImageView);
        imageView = findViewById(R.id.imageView);
        toolbarTextView = findViewById(R.id.toolbarTextView);
        spinner = findViewById(R.id.spinner);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        listView = findViewById(R.id.listView);
        progressBar = findViewById(R.id.progressBar);

        // INVISIBLE keeps the toolbar row's space while offline.
        if (!Utility.isNetworkAvailable(MessagesActivity.this)) {
            findViewById(R.id.toolbarRelativeLayout).setVisibility(View.INVISIBLE);
        }

        sponsors = new Sponsors(MessagesActivity.this, toolbarImageView, "banner", Enums.Analytics.NS_Messages_Activity);

        Utility.setupToolbar(MessagesActivity.this, findViewById(R.id.toolbar));

        toolbarTextView.setText(getString(R.string.messages));

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(MessagesActivity.this, R.color.colorPrimaryDark), ContextCompat.getColor(MessagesActivity.this, R.color.colorPrimary));
    }
}
