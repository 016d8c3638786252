/*
 * Shows extra-link materials in a ListView, with a progress bar while they load and a placeholder
 * image when none arrive. onCreateView reads the fragment arguments and runs checkType, then hands
 * this fragment to MaterialsManager. If the type is "HCD", it asks for nested links and shows a
 * spinner. For any other type, it asks for the links of that type directly. The public methods
 * showMaterials, showSpinner, setGrade and noMaterials put the results on screen. In HCD mode,
 * each spinner pick fetches the links for the current grade and the picked item, so grade and list
 * must already be set.
 */
package com.dorledor.tawjihi.materials.fragments.shared;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.materials.adapters.MaterialAdapter;
import com.dorledor.tawjihi.materials.adapters.SpinnerAdapter;
import com.dorledor.tawjihi.materials.data.MaterialsManager;
import com.dorledor.tawjihi.utilities.ads.ADsFragment;
import com.dorledor.tawjihi.utilities.objects.Material;
import com.dorledor.tawjihi.utilities.utility.Enums;

import java.util.ArrayList;
import java.util.List;

public class ExtraLinksFragment extends ADsFragment {

    private Spinner spinner;
    private ListView listView;
    private ProgressBar progressBar;
    private ImageView imageView;
    /**
     * type comes from the "type" argument. grade is set only through setGrade and is used only to
     * build HCD paths.
     */
    String type, grade;
    /**
     * Set once by checkType. It decides which MaterialsManager request onCreateView sends.
     */
    boolean showSpinner;
    List<String> list;

    public static ExtraLinksFragment newInstance(final String type, final boolean gradeFilter, Enums.Analytics analytics) {
        ExtraLinksFragment fragment = new ExtraLinksFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putBoolean("gradeFilter", gradeFilter);
        bundle.putSerializable("analytics", analytics);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_extra_links, container, false);
        analytics = (Enums.Analytics) getArguments().getSerializable("analytics");
        spinner = view.findViewById(R.id.spinner);
        listView = view.findViewById(R.id.listView);
        progressBar = view.findViewById(R.id.progressBar);
        imageView = view.findViewById(R.id.imageView);
        // Must run before the request below, because it fills in type and showSpinner, which both
        // the branch and the request use.
        checkType();
        progressBar.setVisibility(View.VISIBLE);
        // The gradeFilter argument is passed only on this path. Nested HCD links ignore it.
        if(!showSpinner)
            MaterialsManager.getInstance(getActivity()).getExtraLinks(this, type, getArguments().getBoolean("gradeFilter"));
        else
            MaterialsManager.getInstance(getActivity()).getNestedExtraLinks(this);
        return view;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    /**
     * Replaces the adapter on each call, so a new spinner pick swaps the whole list. The third
     * flag is true only for type "Books", and the fourth only for "Links" or "MOE". analytics and
     * materialAdapter are fields inherited from ADsFragment.
     */
    public void showMaterials(ArrayList<Material> materials) {
        materialAdapter = new MaterialAdapter(getActivity(), listView).analytics(analytics)
                .materials(materials, "Firebase", "Books".equals(type),
                        "Links".equals(type) || "MOE".equals(type));
        materialAdapter.subject = "";
        listView.setAdapter(materialAdapter);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Keeps the list so that a spinner position can later be mapped back to its label when the HCD
     * path is built.
     */
    public void showSpinner(final List<String> list) {
        this.list = list;
        spinner.setAdapter(new SpinnerAdapter(getActivity(), list));
    }

    private void checkType() {
        type = getArguments().getString("type");
        // The "type" argument must be present, since equals is called on it directly.
        if (type.equals("HCD")) {
            showSpinner = true;
            spinner.setVisibility(View.VISIBLE);
            // HCD links are loaded per spinner item under the current grade
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Builds the path from grade and the picked label. For example, grade "12"
                    // with label "Math" requests "HCD/12/Math", always with gradeFilter false.
                    progressBar.setVisibility(View.VISIBLE);
                    MaterialsManager.getInstance(getActivity()).getExtraLinks
                            (ExtraLinksFragment.this, "HCD/"+grade+"/"+list.get(i), false);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
    }

    /**
     * Hides the list, the spinner and the progress bar together, so the placeholder image is the
     * only thing left on screen.
     */
    public void noMaterials(){
        listView.setVisibility(View.GONE);
        spinner.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
    }
}
