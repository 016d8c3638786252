/*
 * Shows one image, taken from the "photo" string argument, fitted to the centre and made zoomable.
 */
package com.dorledor.tawjihi.notes.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.utilities.utility.Utility;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_image, container , false);
        ImageView imageView = v.findViewById(R.id.imageView);
        // Without arguments, the inflated layout is returned with nothing loaded into the image
        // view.
        if (getArguments() != null) {
            Utility.loadImageFitCenter(
                    getActivity()
                    , getArguments().getString("photo")
                    , imageView);
            // PhotoViewAttacher adds pinch and double-tap zoom to the image view; the attacher
            // itself is not stored in a field.
            new PhotoViewAttacher(imageView);
        }
        return v;
    }
}
