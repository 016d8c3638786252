/*
 * Shows a list of either messages or notifications, chosen by the "type" intent extra. onCreate
 * finds the views, asks ProfileManager to load the chosen list into them, stores 0 as the new-item
 * value for that type, and sets the toolbar title and analytics tag. It then sets up the
 * placeholder text, the sponsor banner and the toolbar. The Sponsors object created in onCreate is
 * started in onResume and stopped in onPause, so it runs only while the screen is in the
 * foreground.
 */
package com.dorledor.tawjihi.profile.activities;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.profile.data.ProfileManager;
import com.dorledor.tawjihi.utilities.adapters.Sponsors;
import com.dorledor.tawjihi.utilities.ads.ADsActivity;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.data.UtilityManager;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Utility;

/**
 * A <code>Activity</code> that represents the community.
 */
public class CommunityActivity extends ADsActivity {
    ImageView toolbarImageView, imageView;
    TextView placeholder, toolbarTextView;
    String type;
    ScrollView scrollView;
    ProgressBar progressBar;
    RecyclerView recyclerView;
    Sponsors sponsors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community);

        // Get arguments.
        // Expected to be "messages" or "notifications"; the switch below handles only these two
        // values.
        type = getIntent().getStringExtra("type");

        // Find views.
        toolbarTextView = findViewById(R.id.toolbarTextView);
        placeholder = findViewById(R.id.placeholder);
        toolbarImageView = findViewById(R.id.toolbarImageView);
        recyclerView = findViewById(R.id.recyclerView);
        imageView = findViewById(R.id.imageView);
        scrollView = findViewById(R.id.scrollView);
        progressBar = findViewById(R.id.progressBar);

        // Get messages or notifications.
        switch (type) {
            case "messages":
                // Messages get imageView as their third view, while notifications below get
                // scrollView instead; both share the recycler view and the progress bar.
                ProfileManager.getInstance(this).getMessages(
                        this
                        , recyclerView
                        , imageView
                        , progressBar);
                // Writes 0 under the "messages" key through the app's SharedPreferences wrapper as
                // soon as this list is opened.
                SharedPreferences.getInstance(this).setNew("messages", 0);
                toolbarTextView.setText(getString(R.string.messages));
                analytics = Enums.Analytics.Messages_Activity;
                // The tag is stored in the field inherited from ADsActivity and also reported
                // right away through Utility.analytics.
                Utility.analytics(this, analytics);
                break;
            case "notifications":
                ProfileManager.getInstance(this).getNotifications(
                        this
                        , recyclerView
                        , scrollView
                        , progressBar);
                SharedPreferences.getInstance(this).setNew("notifications", 0);
                toolbarTextView.setText(getString(R.string.notifications_2));
                analytics = Enums.Analytics.Notifications_Activity;
                Utility.analytics(this, analytics);
                break;
        }
        // The placeholder gets the same dynamic notification text whichever type is shown.
        placeholder.setText(UtilityManager.getDynamic().getTexts().notification);

        // Sponsors is built with the toolbar image view and the "banner" key, and it is tagged
        // Profile_Activity for analytics whatever the type is.
        sponsors = new Sponsors(this, toolbarImageView, "banner", Enums.Analytics.Profile_Activity);

        // Toolbar.
        Toolbar toolbar = findViewById(R.id.toolbar);
        Utility.setupToolbar(this, toolbar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with stop in onPause; sponsors is always set in onCreate, which runs before
        // onResume.
        sponsors.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sponsors.stop();
    }
}
