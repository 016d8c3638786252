/*
 * Shows the saved photos in a grid and adds new ones. The user picks an image in another app; the
 * returned content URI is turned into a file path and passed to NotesManager.uploadMyPhoto along
 * with the progress bar. Picking needs READ_EXTERNAL_STORAGE. If it is already granted, the
 * chooser opens at once. Otherwise the permission is requested, and onRequestPermissionsResult
 * opens the same chooser on a grant. Both the permission request and the pick use request code 1.
 * invoke asks the adapter to refresh.
 */
package com.dorledor.tawjihi.notes.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;


import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.notes.adapters.PhotosAdapter;
import com.dorledor.tawjihi.notes.data.NotesManager;
import com.dorledor.tawjihi.utilities.adapters.Sponsors;
import com.dorledor.tawjihi.utilities.ads.ADsActivity;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.FileUtility;
import com.dorledor.tawjihi.utilities.utility.Invoker;
import com.dorledor.tawjihi.utilities.utility.Utility;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class MyPhotosActivity extends ADsActivity implements Invoker {

    TextView toolbarTextView;
    ImageView toolbarImageView, imageView;
    GridView gridView;
    FloatingActionButton floatingActionButton;
    ProgressBar progressBar;
    PhotosAdapter photosAdapter;
    /**
     * Static and reloaded from the stored student in each onCreate. A null value becomes an empty
     * list.
     */
    public static List<String> myPhotos;
    Sponsors sponsors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_photos);
        analytics = Enums.Analytics.My_Photos_Activity;
        myPhotos = SharedPreferences.getInstance(this).getStudent().getMyPhotos();
        if (myPhotos == null)
            myPhotos = new ArrayList<>();
        photosAdapter = new PhotosAdapter(this);
        toolbarTextView = findViewById(R.id.toolbarTextView);
        toolbarImageView = findViewById(R.id.toolbarImageView);
        imageView = findViewById(R.id.imageView);
        gridView = findViewById(R.id.gridView);
        floatingActionButton = findViewById(R.id.floatingActionButton);
        progressBar = findViewById(R.id.progressBar);
        sponsors = new Sponsors(this, toolbarImageView, "banner", analytics);
        toolbarTextView.setText(getString(R.string.images));
        Utility.setupToolbar(this, findViewById(R.id.toolbar));
        // Sets the photo placeholder background on the shared empty-state imageView.
        imageView.setBackgroundResource(R.drawable.placeholder_images);
        // The placeholder is shown only when there are no photos at start.
        if(myPhotos.isEmpty())
            imageView.setVisibility(View.VISIBLE);
        gridView.setAdapter(photosAdapter);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the permission first. When it is missing, the permission is requested and
                // the pick waits for the result callback below.
                if (Utility.isGranted(MyPhotosActivity.this, "android.permission.READ_EXTERNAL_STORAGE")) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // The chooser has no title. Request code 1 is the one onActivityResult looks
                    // for.
                    startActivityForResult(Intent.createChooser(intent, null), 1);
                } else
                    requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 1);
            }
        });
        Utility.analytics(this, analytics);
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is empty when the request was interrupted
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, null), 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // The pick is dropped when no data comes back, as with a cancelled chooser.
            if (data == null) return;
            String file = FileUtility.getPath(this, data.getData());
            // Stops here when the URI cannot be turned into a file path.
            if (file == null) return;
            // Uploads using the file path and this activity, and shows the progress bar passed in.
            NotesManager.getInstance(this).uploadMyPhoto(this, file, progressBar);
        }
    }

    @Override
    public void invoke() {
        // Refreshes the grid through the adapter's own notify method, which is given the
        // placeholder imageView.
        photosAdapter.notify(imageView);
    }

    @Override
    public void invoke(Object object) {

    }
}
