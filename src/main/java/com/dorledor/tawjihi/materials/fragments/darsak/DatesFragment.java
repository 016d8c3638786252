package com.dorledor.tawjihi.materials.fragments.darsak;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.materials.adapters.MaterialAdapter;
import com.dorledor.tawjihi.materials.data.MaterialsManager;
import com.dorledor.tawjihi.materials.dialogs.DarsakMaterialsDialog;
import com.dorledor.tawjihi.utilities.ads.ADsFragment;
import com.dorledor.tawjihi.utilities.objects.DarsakSubject;
import com.dorledor.tawjihi.utilities.utility.DateCaller;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Utility;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Shows the loaded dates grouped by year and, for the chosen date, its subjects. Each step runs as
 * a callback and re-checks isAdded() so late results don't touch a detached fragment.
 */
public class DatesFragment extends ADsFragment implements View.OnClickListener, DateCaller {

    private GridView gridView;
    private Button yearsButton, datesButton;
    private ImageView imageView;
    private ProgressBar progressBar;

    // lists
    private ArrayList<String> dates;
    private ArrayList<String> years;

    /**
     * Inflate the layout, bind the views and start loading the dates
     *
     * @param inflater           : required for the layout to be inflated
     * @param container          : required for the layout to be inflated
     * @param savedInstanceState: the saved state, unused here
     * @return the inflated view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate fragment layout
        View view = inflater.inflate(R.layout.fragment_dates, container, false);

        analytics = Enums.Analytics.Darsak_Dates_Activity;
        // buttons
        yearsButton = view.findViewById(R.id.yearsButton);
        datesButton = view.findViewById(R.id.datesButton);

        // views
        gridView = view.findViewById(R.id.gridView);
        imageView = view.findViewById(R.id.imageView);
        progressBar = view.findViewById(R.id.progressBar);

        // set click listeners
        yearsButton.setOnClickListener(this);
        datesButton.setOnClickListener(this);

        datesButton.requestFocus();

        // show loading views
        progressBar.setVisibility(View.VISIBLE);

        // load dates to initiate fragment
        MaterialsManager.getInstance(getActivity()).getDates(this);

        return view;
    }



    /**
     * Populate the years list from the loaded years
     */
    public void generateYears() {
        // getString needs an attached host, so loader results that arrive after detaching are
        // dropped.
        if (isAdded()) {
            // generate years
            years = new ArrayList<>();
            for (String year : MaterialsManager.years) {
                years.add(getString(R.string.year, year));
            }
            // Needs at least one loaded year, because index 0 is read directly.
            selectYear(0);
        }
    }



    /**
     * Populate the dates to a list using the selected year
     */
    public void generateDates() {
        if (isAdded()) {
            dates = new ArrayList<>();

            // get selected year
            String year = getSelectedYear();

            for (String date : MaterialsManager.dates) {
                // This is a substring match against the year text taken from the button label.
                if (date.contains(year)) {
                    // Inserting at the front and then reversing keeps the source order. For
                    // example, a,b,c is built up as c,b,a and then becomes a,b,c again.
                    dates.add(0, Utility.getDayName(date) + " - " + date);
                }
            }

            Collections.reverse(dates);

            // Needs at least one date in the selected year, because index 0 is read directly.
            selectDate(0);
        }
    }



    /**
     * Show dialog with a list of items to select from
     *
     * @param view : the button which was clicked
     */
    @Override
    public void onClick(View view) {
        // determine the callback at the back
        String callback = view.getId() == R.id.yearsButton ? "datesYears" : "dates";

        // show the dialog
        DarsakMaterialsDialog dialog = new DarsakMaterialsDialog(this, callback);
        Bundle bundle = new Bundle();

        // select the appropriate list to display
        bundle.putStringArrayList("data", view.getId() == R.id.yearsButton ? years : dates);
        dialog.setArguments(bundle);
        Utility.showDialog(getActivity(), dialog);
    }



    /**
     * * To be called when an item is selected by the user and done by the menu
     * * The text on the selected year button will be changed, and we will generate the
     * dates using that year
     *
     * @param position : the position of the selected year
     */
    public void selectYear(int position) {
        if (isAdded()) {
            // The label must be set before generateDates, because getSelectedYear reads the year
            // back from this button.
            yearsButton.setText(years.get(position));
            generateDates();
        }
    }



    /**
     * * To be called when an item is selected by the user and done by the menu
     * * The text on the selected day button will be changed, and we will generate the
     * subjects using that date
     *
     * @param position : the position of the selected day
     */
    public void selectDate(int position) {
        if (isAdded()) {
            progressBar.setVisibility(View.VISIBLE);

            // The label must be set first, because getSelectedDate parses this button's text.
            datesButton.setText(dates.get(position));
            MaterialsManager.getInstance(getActivity()).getSubjects(this, getSelectedDate());
        }
    }



    /**
     * Get the user selected year
     *
     * @return The year as a string
     */
    private String getSelectedYear() {
        // The year label must contain a ':' with the year after it, or index 1 throws.
        return yearsButton.getText().toString().split(":")[1].trim();
    }



    /**
     * Get the user selected date
     *
     * @return The date as a string
     */
    private String getSelectedDate() {
        return datesButton.getText().toString().split("-")[1].trim();
    }



    /**
     * To be called after retrieving the subjects for this date
     *
     * @param courses : The courses for this date
     */
    public void showSubjects(ArrayList<DarsakSubject> courses) {
        if (isAdded()) {
            // display the courses if we have them or show the no items icon
            if (!courses.isEmpty()) {
                gridView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                gridView.setAdapter(new MaterialAdapter(getActivity(), null).analytics(analytics).subjects(courses));
            } else {
                gridView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
            }

            // hide loading bar
            progressBar.setVisibility(View.GONE);
        }
    }



    /**
     * To be called after retrieving final list of dates
     */
    @Override
    public void onDatesLoaded() {
        // Starts the chain: years, then the first year's dates, then the first date's subjects.
        generateYears();
    }
}
