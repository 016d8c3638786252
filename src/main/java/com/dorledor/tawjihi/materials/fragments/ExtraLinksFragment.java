/*
 * Shows a list of extra links of one kind, named by the "type" argument. onCreateView logs an
 * analytics event, shows the progress bar and hands itself to the MaterialsManager singleton with
 * that type. showMaterials binds a given list of materials to the list view and hides the bar, so
 * the bar stays visible until it is called.
 */
package com.dorledor.tawjihi.materials.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.materials.adapters.MaterialAdapter;
import com.dorledor.tawjihi.materials.data.MaterialsManager;
import com.dorledor.tawjihi.utilities.objects.Material;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Utility;

import java.util.ArrayList;

public class ExtraLinksFragment extends Fragment {

    private ProgressBar progressBar;
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_extra_links, container, false);
        Utility.analytics(getActivity(), Enums.Analytics.Extra_Links_Activity);
        listView = view.findViewById(R.id.listView);
        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        // getArguments() is null when no bundle was set, so the fragment needs arguments carrying
        // "type"; MaterialsHolderFragment passes "Links" or "Books".
        MaterialsManager.getInstance(getActivity()).getExtraLinks(this, getArguments().getString("type"));
        return view;
    }

    public void showMaterials(ArrayList<Material> materials) {
        MaterialAdapter materialAdapter = new MaterialAdapter(getActivity()).materials(materials, "Firebase", Enums.Analytics.Extra_Links_Activity);
        // The adapter's subject is left empty here, while JOAcademyFragment sets it to the chosen
        // subject name.
        materialAdapter.subject = "";
        listView.setAdapter(materialAdapter);
        progressBar.setVisibility(View.GONE);
    }
}
