/*
 * Lists the student's saved videos. onCreate loads the stored list into the static myVideos, then
 * wires the toolbar, a sponsor banner, the list adapter and a button that opens VideoDialog. The
 * banner runs only between onResume and onPause. Whatever changes myVideos calls invoke()
 * afterwards, which redraws the list and toggles the empty placeholder.
 */
package com.dorledor.tawjihi.notes.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.notes.adapters.VideosAdapter;
import com.dorledor.tawjihi.notes.dialogs.VideoDialog;
import com.dorledor.tawjihi.utilities.adapters.Sponsors;
import com.dorledor.tawjihi.utilities.ads.ADsActivity;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Invoker;
import com.dorledor.tawjihi.utilities.utility.Utility;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the student's saved videos. myVideos is static so VideoDialog, OptionsDialog and
 * NotesManager can read and change it by index.
 */
public class MyVideosActivity extends ADsActivity implements Invoker {

    /**
     * Replaced on every onCreate, so it holds the list loaded by the latest instance of this
     * screen.
     */
    public static List<String> myVideos;
    TextView toolbarTextView;
    ImageView toolbarImageView, imageView;
    ListView listView;
    FloatingActionButton floatingActionButton;
    VideosAdapter videosAdapter;
    Sponsors sponsors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_notes);
        // The inherited analytics value is set first because Sponsors and the log call below both
        // read it.
        analytics = Enums.Analytics.My_Videos_Activity;
        // Assumes a student is stored, since getStudent() is dereferenced directly.
        myVideos = SharedPreferences.getInstance(this).getStudent().getMyVideos();
        if (myVideos == null)
            myVideos = new ArrayList<>();
        toolbarTextView = findViewById(R.id.toolbarTextView);
        toolbarImageView = findViewById(R.id.toolbarImageView);
        imageView = findViewById(R.id.imageView);
        listView = findViewById(R.id.listView);
        floatingActionButton = findViewById(R.id.floatingActionButton);
        sponsors = new Sponsors(this, toolbarImageView, "banner", analytics);
        toolbarTextView.setText(getString(R.string.videos));
        Utility.setupToolbar(this, findViewById(R.id.toolbar));
        videosAdapter = new VideosAdapter(this);
        // The placeholder is set only for the first draw. Later changes are handled by invoke().
        if (myVideos.isEmpty())
            imageView.setVisibility(View.VISIBLE);
        listView.setAdapter(videosAdapter);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.showDialog(MyVideosActivity.this, new VideoDialog());
            }
        });
        Utility.analytics(this, analytics);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner is started here and stopped in onPause, so it cycles only while the screen is
        // in front.
        sponsors.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sponsors.stop();
    }

    @Override
    public void invoke() {
        // Redraws the list after myVideos has changed.
        videosAdapter.notify(imageView);
    }

    @Override
    public void invoke(Object object) {

    }
}
