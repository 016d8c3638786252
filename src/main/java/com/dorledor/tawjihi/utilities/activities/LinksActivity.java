/*
 * Shows the links of the type given in the "type" extra. UtilityManager fills the recycler view
 * and drives its placeholder and progress bar. A Sponsors banner fills the toolbar image and runs
 * only while the screen is resumed. A floating button opens AddLinkDialog; it hides when the
 * scroll reaches the bottom and reappears on any upward scroll. On destroy, the list's Firebase
 * adapter is cleaned up.
 */
package com.dorledor.tawjihi.utilities.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.feeds.dialogs.AddLinkDialog;
import com.dorledor.tawjihi.utilities.adapters.Sponsors;
import com.dorledor.tawjihi.utilities.data.UtilityManager;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Utility;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class LinksActivity extends AppCompatActivity {
    FloatingActionButton floatingActionButton;
    ImageView imageView;
    ImageView placeholder;
    NestedScrollView nestedScrollView;
    ProgressBar progressBar;
    Sponsors bannerSponsors;
    Sponsors communitySponsors;
    String type;
    RecyclerView recyclerView;
    TextView toolbarTextView;
    ImageView toolbarImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_links2);

        // The "type" extra must be present, since it is compared directly. "school" logs banner
        // analytics under Feeds, and any other type under Community Links.
        type = getIntent().getStringExtra("type");
        toolbarTextView = findViewById(R.id.toolbarTextView);
        toolbarImageView = findViewById(R.id.toolbarImageView);
        imageView = findViewById(R.id.imageView);
        placeholder = findViewById(R.id.placeholder);
        nestedScrollView = findViewById(R.id.nestedScrollView);
        recyclerView = findViewById(R.id.recyclerView);
        floatingActionButton = findViewById(R.id.floatingActionButton);
        progressBar = findViewById(R.id.progressBar);

        // Sponsorship setup.
        bannerSponsors = new Sponsors(this, toolbarImageView, "banner", type.equals("school") ? Enums.Analytics.Feeds_Activity : Enums.Analytics.Community_Links_Activity);

        // Setup.
        Utility.setupToolbar(this, findViewById(R.id.toolbar));
        toolbarTextView.setText(getString(R.string.links));
        // With nested scrolling off, the outer NestedScrollView does all the scrolling, so its
        // listener below sees every move.
        recyclerView.setNestedScrollingEnabled(false);

        // On click.
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddLinkDialog addLinkDialog = new AddLinkDialog();
                Bundle bundle = new Bundle();
                // Tells AddLinkDialog that it was opened from the links screen.
                bundle.putString("activity", "links");
                addLinkDialog.setArguments(bundle);

                Utility.showDialog(LinksActivity.this, addLinkDialog);
            }
        });

        // Show and hide floatingActionButton when scrolling.
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Any upward movement shows the button again.
                if (scrollY < oldScrollY) {
                    floatingActionButton.show();
                }

                // The bottom is reached when scrollY equals the content height minus the view
                // height. For example, content 2400 tall in a 1600 view hides the button at
                // exactly 800. Downward scrolling elsewhere leaves the button as it is.
                if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                    floatingActionButton.hide();
                }
            }
        });

        // Download data.
        UtilityManager.getInstance(this).getLinks(this, type, recyclerView, placeholder, progressBar);

        // Analytics.
        Utility.analytics(this, Enums.Analytics.Community_Links_Activity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Started on resume and stopped on pause, so the banner runs only while the screen is in
        // front.
        bannerSponsors.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        bannerSponsors.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list's adapter follows the links in the database until it is cleaned up.
        if (recyclerView.getAdapter() != null)
            ((FirebaseRecyclerAdapter) recyclerView.getAdapter()).cleanup();
    }
}
