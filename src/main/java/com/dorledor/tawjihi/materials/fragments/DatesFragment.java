/*
 * Lets the student pick a date and shows that date's subjects in a grid. onCreateView shows the
 * progress bar and calls MaterialsManager.getDates with this fragment. showDates copies
 * MaterialsManager.dates into two parallel lists and selects the first date, and selectDate
 * requests that date's subjects through getSubjects. showSubjects takes the subjects and hides the
 * progress bar; tapping the field opens DarsakMaterialsDialog with the labelled dates.
 */
package com.dorledor.tawjihi.materials.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.materials.adapters.MaterialAdapter;
import com.dorledor.tawjihi.materials.data.MaterialsManager;
import com.dorledor.tawjihi.materials.dialogs.DarsakMaterialsDialog;
import com.dorledor.tawjihi.utilities.objects.DarsakSubject;
import com.dorledor.tawjihi.utilities.utility.Utility;

import java.util.ArrayList;

public class DatesFragment extends Fragment implements View.OnClickListener {

    private EditText editText;
    private GridView gridView;
    private ImageView imageView;
    private ProgressBar progressBar;
    /**
     * dates keeps the raw values passed to getSubjects and fullDates the labels shown; the same
     * index means the same date in both.
     */
    private ArrayList<String> dates, fullDates;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dates, container, false);

        editText = view.findViewById(R.id.editText);
        gridView = view.findViewById(R.id.gridView);
        imageView = view.findViewById(R.id.imageView);
        progressBar = view.findViewById(R.id.progressBar);

        editText.setOnClickListener(this);
        editText.requestFocus();

        progressBar.setVisibility(View.VISIBLE);

        MaterialsManager.getInstance(getActivity()).getDates(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        DarsakMaterialsDialog darsakMaterialsDialog = new DarsakMaterialsDialog(this);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("data", fullDates);
        darsakMaterialsDialog.setArguments(bundle);
        Utility.showDialog(getActivity(), darsakMaterialsDialog);
    }

    /**
     * The position indexes both lists, so it must lie within the range filled by showDates.
     */
    public void selectDate(int position) {
        progressBar.setVisibility(View.VISIBLE);
        editText.setText(fullDates.get(position));
        MaterialsManager.getInstance(getActivity()).getSubjects(this, dates.get(position));
    }

    /**
     * Each label becomes the day name from Utility.getDayName, a dash and the raw value; an empty
     * MaterialsManager.dates makes fullDates.get(0) throw.
     */
    public void showDates() {
        fullDates = new ArrayList<>();
        fullDates.addAll(MaterialsManager.dates);

        dates = new ArrayList<>();
        dates.addAll(fullDates);

        for (int i = 0; i < fullDates.size(); i++) {
            fullDates.set(i, Utility.getDayName(fullDates.get(i)) + " - " + fullDates.get(i));
        }

        editText.setText(fullDates.get(0));

        selectDate(0);
    }

    /**
     * An empty list hides the grid and shows the image in its place; the progress bar shown by
     * selectDate is hidden either way.
     */
    public void showSubjects(ArrayList<DarsakSubject> subjects) {
        if (!subjects.isEmpty()) {
            gridView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            gridView.setAdapter(new MaterialAdapter(getActivity()).subjects(subjects));
        } else {
            gridView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }

        progressBar.setVisibility(View.GONE);
    }
}
