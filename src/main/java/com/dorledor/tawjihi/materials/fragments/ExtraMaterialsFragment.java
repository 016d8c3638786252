/*
 * Shows extra materials as a grid of name/value pairs. onCreateView shows the progress bar and
 * hands the fragment to the MaterialsManager singleton. showMaterials wraps a given list in a
 * MaterialAdapter built through namesValues, binds it to the grid and hides the bar.
 */
package com.dorledor.tawjihi.materials.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.materials.adapters.MaterialAdapter;
import com.dorledor.tawjihi.materials.data.MaterialsManager;
import com.dorledor.tawjihi.utilities.objects.NameValue;

import java.util.ArrayList;

public class ExtraMaterialsFragment extends Fragment {

    private ProgressBar progressBar;
    private GridView gridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_extra_materials, container, false);
        gridView = view.findViewById(R.id.gridView);
        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        MaterialsManager.getInstance(getActivity()).getExtraMaterials(this);
        return view;
    }

    public void showMaterials(ArrayList<NameValue> materials) {
        // Unlike ExtraLinksFragment, this uses the adapter's name/value form and sets no subject
        // or analytics source.
        gridView.setAdapter(new MaterialAdapter(getActivity()).namesValues(materials));
        progressBar.setVisibility(View.GONE);
    }
}
