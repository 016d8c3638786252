/*
 * Shows a grid of three note categories (files, images and videos) and opens the matching activity
 * when one is tapped. onCreateView builds the option list, gives it to GridViewAdapter, sizes the
 * grid to fit it and installs a click listener whose positions follow the list order.
 */
package com.dorledor.tawjihi.notes.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.notes.activities.MyNotesActivity;
import com.dorledor.tawjihi.notes.activities.MyPhotosActivity;
import com.dorledor.tawjihi.notes.activities.MyVideosActivity;
import com.dorledor.tawjihi.utilities.adapters.GridViewAdapter;
import com.dorledor.tawjihi.utilities.ads.ADsFragment;
import com.dorledor.tawjihi.utilities.objects.Option;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Utility;

import java.util.ArrayList;
import java.util.List;

public class NotesFragment extends ADsFragment {
    GridView gridView;
    List<Option> options;
    ImageView imageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_grid_view, container, false);
        // Sets the analytics tag in the field inherited from ADsFragment.
        analytics = Enums.Analytics.Notes_Activity;
        // The list is rebuilt on every view creation, so the grid always holds exactly these three
        // entries in this order.
        options = new ArrayList<>();
        options.add(new Option(getString(R.string.files), R.drawable.icon_notes1));
        options.add(new Option(getString(R.string.images), R.drawable.icon_images1));
        options.add(new Option(getString(R.string.videos), R.drawable.icon_videos1));
        gridView = v.findViewById(R.id.gridView);
        imageView = v.findViewById(R.id.imageView);
        gridView.setAdapter(new GridViewAdapter(getActivity(), options));
        // The grid's height is set explicitly from the option count through
        // Utility.getGridViewHeight, and requestLayout makes the new height take effect.
        gridView.getLayoutParams().height = Utility.getGridViewHeight(getActivity(), options.size());
        gridView.requestLayout();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = null;
                // Positions 0, 1 and 2 match the files, images and videos options added above, so
                // reordering or adding options means changing these cases too.
                switch (position) {
                    case 0:
                        intent = new Intent(getActivity(), MyNotesActivity.class);
                        break;
                    case 1:
                        intent = new Intent(getActivity(), MyPhotosActivity.class);
                        break;
                    case 2:
                        intent = new Intent(getActivity(), MyVideosActivity.class);
                        break;
                }
                startActivity(intent);
            }
        });
        return v;
    }

    public void start() {

    }

    public void stop() {

    }
}
