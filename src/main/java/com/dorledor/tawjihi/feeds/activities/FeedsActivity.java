/*
 * Lists feed items of one kind (news, announcements, facebook, twitter or youtube), chosen by the
 * "type" intent extra. Stored items come from the local Database, and GetFeeds fetches over the
 * network when none are stored. The same type sets the toolbar title, the "more" button text and
 * the analytics event sent when that button runs GetFeedsLink. Swipe-to-refresh runs GetFeeds
 * again. The sponsor banner runs only between onResume and onPause.
 */
package com.dorledor.tawjihi.feeds.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.feeds.adapters.FeedsAdapter;
import com.dorledor.tawjihi.feeds.data.GetFeeds;
import com.dorledor.tawjihi.feeds.data.GetFeedsLink;
import com.dorledor.tawjihi.utilities.adapters.Sponsors;
import com.dorledor.tawjihi.utilities.data.Database;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.objects.Feed;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Utility;

import java.util.List;

public class FeedsActivity extends AppCompatActivity {

    /**
     * Feed kind from the intent; it is the key for database lookups and is passed to GetFeeds,
     * GetFeedsLink and FeedsAdapter.
     */
    String type;
    TextView toolbarTextView, textView;
    ImageView toolbarImageView, imageView;
    ListView listView;
    SwipeRefreshLayout swipeRefreshLayout;
    Button button;
    ProgressBar progressBar;
    Database database;
    List<Feed> feeds;
    Sponsors sponsors;
    /**
     * Event recorded when the "more" button is tapped; it stays null for a type the switch does
     * not list.
     */
    Enums.Analytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feeds);

        database = Database.getInstance(this);
        feeds = database.getFeeds(type);

        type = getIntent().getStringExtra("type");

        toolbarTextView = findViewById(R.id.toolbarTextView);
        textView = findViewById(R.id.textView);
        toolbarImageView = findViewById(R.id.toolbarImageView);
        imageView = findViewById(R.id.imageView);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        listView = findViewById(R.id.listView);
        button = findViewById(R.id.button);
        progressBar = findViewById(R.id.progressBar);

        // Banner shown in the toolbar image view; it is started in onResume and stopped in
        // onPause.
        sponsors = new Sponsors(this, toolbarImageView, "banner", Enums.Analytics.Feeds_Activity);

        Utility.setupToolbar(this, findViewById(R.id.toolbar));

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimaryDark)
                , ContextCompat.getColor(this, R.color.colorPrimary));

        // A null string in a switch throws NullPointerException, so the intent must carry "type".
        // An unlisted value leaves the title and button text at their layout defaults.
        switch (type) {
            case "news":
                toolbarTextView.setText(getString(R.string.news));
                button.setText("المزيد من أخبار الوزارة");
                analytics = Enums.Analytics.More_News_Link;
                break;

            case "announcements":
                toolbarTextView.setText(getString(R.string.announcements));
                button.setText("المزيد من إعلانات الوزارة");
                analytics = Enums.Analytics.More_Announcements_Link;
                break;

            case "facebook":
                toolbarTextView.setText(getString(R.string.facebook));
                button.setText("المزيد من فيسبوك الوزارة");
                analytics = Enums.Analytics.More_Facebook_Link;
                break;

            case "twitter":
                toolbarTextView.setText(getString(R.string.twitter));
                button.setText("المزيد من تويتر الوزارة");
                analytics = Enums.Analytics.More_Twitter_Link;
                break;

            case "youtube":
                toolbarTextView.setText(getString(R.string.youtube));
                button.setText("المزيد من يوتيوب الوزارة");
                analytics = Enums.Analytics.More_YouTube_Link;
                break;
        }

        // Stored items are shown at once: the empty-state image is hidden and the "more" button
        // revealed. Otherwise the first load fetches with the progress bar and no refresh layout.
        if(!database.getFeeds(type).isEmpty()){
            listView.setAdapter(new FeedsAdapter(this, type, listView));

            imageView.setVisibility(View.GONE);
            button.setVisibility(View.VISIBLE);
        }
        else {
            if(Utility.isNetworkAvailable(this)){
                new GetFeeds(this, type, null, listView, textView, button, imageView, progressBar).execute();
            }
            else {
                // With no stored items and no network, nothing is fetched and the views keep their
                // layout state.
                Utility.noConnectionMessage(this);
            }
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh passes the refresh layout where the first load passed null, and null
                // where it passed the progress bar.
                if (Utility.isNetworkAvailable(FeedsActivity.this))
                    new GetFeeds(FeedsActivity.this, type, swipeRefreshLayout, listView, textView, button, imageView, null).execute();
                else {
                    Utility.noConnectionMessage(FeedsActivity.this);
                    // The spinner is stopped here because no task will run to stop it.
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GetFeedsLink(FeedsActivity.this, type, progressBar).execute();
                // The school comes from the stored student. For an unlisted type the analytics
                // value passed here is null.
                Utility.analytics(FeedsActivity.this, Enums.Analytics.Feeds_Activity, analytics, SharedPreferences.getInstance(FeedsActivity.this).getStudent().getSchool());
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
}
