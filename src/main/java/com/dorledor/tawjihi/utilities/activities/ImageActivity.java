/*
 * Shows the image whose address arrives in the "image" extra, scaled to fit and centred, and lets
 * the user pinch to zoom it.
 */
package com.dorledor.tawjihi.utilities.activities;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.utilities.utility.Utility;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageActivity extends AppCompatActivity {
    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);

        imageView = findViewById(R.id.imageView);

        Utility.loadImageFitCenter(this, getIntent().getStringExtra("image"), imageView);

        new PhotoViewAttacher(imageView); // Enables pinch to zoom.
    }
}
