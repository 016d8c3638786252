package com.dorledor.tawjihi.materials.fragments.darsak;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.materials.adapters.MaterialAdapter;
import com.dorledor.tawjihi.materials.data.MaterialsManager;
import com.dorledor.tawjihi.materials.dialogs.DarsakMaterialsDialog;
import com.dorledor.tawjihi.utilities.ads.ADsFragment;
import com.dorledor.tawjihi.utilities.data.UtilityManager;
import com.dorledor.tawjihi.utilities.objects.DarsakCourse;
import com.dorledor.tawjihi.utilities.utility.DateCaller;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Utility;

import java.util.ArrayList;

/**
 * Lists a subject's courses one date at a time, loading the next date when the list bottom is
 * reached. With a "course" argument it skips the year and subject pickers and shows only that
 * course.
 */
public class SubjectsFragment extends ADsFragment implements View.OnClickListener, AbsListView.OnScrollListener, DateCaller {

    private LinearLayout linearLayout;
    private ListView listView;
    private Button yearsButton, subjectsButton;
    private ImageView imageView;
    private ProgressBar progressBar;

    // lists
    private ArrayList<String> subjects;
    private ArrayList<String> years;
    private ArrayList<DarsakCourse> courses;

    // variables
    private int selectedPosition;
    private String subject;
    private int start, end, loadLimit;
    // Whether a date's courses are on their way; loadMore then waits for them.
    private boolean loading;
    // Counts the picks of a subject or year, so that courses asked for an earlier pick are dropped.
    public int selection;

    /**
     * A null subject lets the user pick one. A non-null subject fixes the course and hides the
     * pickers.
     */
    public static SubjectsFragment newInstance(String subject, Enums.Analytics analytics) {
        SubjectsFragment subjectsFragment = new SubjectsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("course", subject);
        bundle.putSerializable("analytics", analytics);
        subjectsFragment.setArguments(bundle);
        return subjectsFragment;
    }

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
        View view = inflater.inflate(R.layout.fragment_subjects, container, false);

        analytics = (Enums.Analytics) getArguments().getSerializable("analytics");
        courses = new ArrayList<>();
        // -1 means no subject has been picked yet, so selectYear only updates its label.
        selectedPosition = -1;

        // buttons
        linearLayout = view.findViewById(R.id.linearLayout);
        yearsButton = view.findViewById(R.id.yearsButton);
        subjectsButton = view.findViewById(R.id.subjectsButton);

        // views
        listView = view.findViewById(R.id.listView);
        imageView = view.findViewById(R.id.imageView);
        progressBar = view.findViewById(R.id.progressBar);

        // set click listeners
        yearsButton.setOnClickListener(this);
        subjectsButton.setOnClickListener(this);
        listView.setOnScrollListener(this);

        // load dates to initiate fragment
        if (MaterialsManager.dates == null) {
            MaterialsManager.getInstance(getActivity()).getDates(this);
        } else {
            onDatesLoaded();
        }

        return view;
    }



    /**
     * Show dialog with a list of items to select from
     *
     * @param view : the button which was clicked
     */
    @Override
    public void onClick(View view) {
        // determine the callback at the back
        String callback = view.getId() == R.id.yearsButton ? "subjectsYears" : "subjects";

        // show the dialog
        DarsakMaterialsDialog dialog = new DarsakMaterialsDialog(this, callback);
        Bundle bundle = new Bundle();

        // select the appropriate list to display
        bundle.putStringArrayList("data", view.getId() == R.id.yearsButton ? years : subjects);
        dialog.setArguments(bundle);
        Utility.showDialog(getActivity(), dialog);
    }



    /**
     * Listen for the list scroll and load more items once the bottom is reached
     *
     * @param view             : the scrolled list
     * @param firstVisiblePos  : the position of the first visible item on the list when scrolling
     * @param visibleItemCount : the number of visible items
     * @param totalItemCount   : the number of items in the list
     */
    @Override
    public void onScroll(AbsListView view, int firstVisiblePos, int visibleItemCount, int totalItemCount) {
        // This also fires when the content is shorter than the list. That keeps requesting dates
        // until the screen fills or loading stops.
        if (!listView.canScrollVertically(1)) loadMore();
    }



    /**
     * To be called after retrieving final list of subjects
     *
     * @param subjects : The subjects to be displayed
     */
    public void showSubjects(ArrayList<String> subjects) {
        if (isAdded()) {
            this.subjects = subjects;
            progressBar.setVisibility(View.GONE);

            // generate years
            if (MaterialsManager.years == null) return;
            years = new ArrayList<>();
            for (String year : MaterialsManager.years) {
                years.add(getString(R.string.year, year));
            }

            selectYear(0);
        }
    }



    /**
     * To be called when an item is selected by the user from the menu and done by the menu
     * The selected subject button will be changed then the courses of the subject selected will be
     * displayed
     *
     * @param position : the position of the selected subject
     */
    public void selectSubject(int position) {
        if (isAdded()) {
            selectedPosition = position;
            imageView.setVisibility(View.GONE);
            subject = subjects.get(position);
            subjectsButton.setText(subjects.get(position));

            // reset
            if (materialAdapter != null) {
                courses = new ArrayList<>();
                materialAdapter.updateCourses(courses);
            }
            // Dropping the adapter makes the next showCourses build a fresh one bound to the new
            // subject.
            materialAdapter = null;

            // start is -1 so that loadMore's pre-increment requests date index 0 first.
            start = -1;
            end = 0;
            loadLimit = 0;
            loading = false;
            selection++;
            loadMore();
        }
    }



    /**
     * To be called when an item is selected by the user from the menu and done by the menu
     * The text on the selected year button will be changed, and if a subject is already
     * selected its courses will be reloaded
     *
     * @param position : the position of the selected year
     */
    public void selectYear(int position) {
        if (isAdded()) {
            yearsButton.setText(years.get(position));
            if (selectedPosition != -1) selectSubject(selectedPosition);
        }
    }



    /**
     * Get user selected year
     *
     * @return the year as a string, or an empty string when a single course was given
     */
    private String getSelectedYear() {
        // A fixed course sends an empty year instead of parsing the hidden year label.
        return getArguments().getString("course") != null ? "" : yearsButton.getText().toString().split(":")[1].trim();
    }



    /**
     * To be called after retrieving the courses for the selected subject
     *
     * @param newCourses       : The new courses for the user selected subject
     * @param isScrollingEvent : whether more items may be requested right away when the list can't scroll
     */
    public void showCourses(ArrayList<DarsakCourse> newCourses, boolean isScrollingEvent) {
        if (isAdded()) {
            loading = false;
            // A null result counts as a failed or empty date. loadLimit counts consecutive nulls
            // and resets on any success.
            if (newCourses == null) { //error happened or there is nothing
                // increment amount of times we failed to load stuff
                loadLimit++;

                // after too many failed attempts stop loading and show the no items found icon
                if (loadLimit >= UtilityManager.getDynamic().getDarsakLoadLimit()) {
                    progressBar.setVisibility(View.GONE);
                    if (courses.isEmpty()) { //don't show the icon if user managed to load something
                        imageView.setVisibility(View.VISIBLE);
                    }
                    return;
                }

                // maybe the screen is very small and the items didn't scroll then we can load more
                if (isScrollingEvent && !listView.canScrollVertically(1)) {
                    loadMore();
                }
                return;
            }

            // add the courses to the list
            courses.addAll(newCourses);

            // set adapter to handle the items if not done already
            if (materialAdapter == null) {
                // The adapter holds this same courses list, and updateCourses refreshes it after
                // later pages.
                materialAdapter = new MaterialAdapter(getActivity(), listView).analytics(analytics).subjectsFragment(this).courses(courses, subject);
                listView.setAdapter(materialAdapter);
            } else {
                materialAdapter.updateCourses(courses);
            }

            // hide loading bar
            progressBar.setVisibility(View.GONE);

            // reset the failed attempts count
            loadLimit = 0;

            // maybe the screen is very small and the items didn't scroll then we can load more
            if (isScrollingEvent && !listView.canScrollVertically(1)) {
                loadMore();
            }
        }
    }



    /**
     * to be called after retrieving no courses for a selected subject and for the range of dates
     */
    public void noMoreCoursesForTheSelectedDates() {
        loading = false;
        if (isAdded())
            progressBar.setVisibility(View.GONE);
    }



    /**
     * When the scroll end is reached, this function is tasked with making sure the process of requesting items
     * out of the database is repeated
     */
    public void loadMore() {
        // The scroll listeners call this on every pass at the list's end; one date is asked for
        // at a time.
        if (loading) return;
        // Loading stops when dates aren't loaded, no subject is chosen, or the last date was
        // requested. Then end equals the size, so with zero dates nothing is requested.
        if (MaterialsManager.dates == null || subjectsButton.getText().toString().isEmpty() || end == MaterialsManager.dates.size()) {
            progressBar.setVisibility(View.GONE);
            // The empty icon here is shown only for a fixed course.
            if (courses.isEmpty() && getArguments().getString("course") != null) {
                imageView.setVisibility(View.VISIBLE);
            }
            return;
        }
        progressBar.setVisibility(View.VISIBLE);

        // Each request covers one date index, from start up to end. With 3 dates the requests are
        // (0,1), (1,2), (2,3), then end == 3 stops loading.
        end = Math.min(++start + 1, MaterialsManager.dates.size());
        loading = true;
        MaterialsManager.getInstance(getActivity()).getCourses(this, subjectsButton.getText().toString(), getSelectedYear(), start, end);
    }



    /**
     * To be called after retrieving final list of dates
     */
    @Override
    public void onDatesLoaded() {
        // show loading bar
        if (getArguments().getString("course") == null) {
            progressBar.setVisibility(View.VISIBLE);
            MaterialsManager.getInstance(getActivity()).getSubjects(this);
        } else {
            // The fixed course is treated as a one-item subject list. showSubjects must run first,
            // because selectSubject reads that list.
            linearLayout.setVisibility(View.GONE);
            ArrayList<String> list = new ArrayList<>();
            list.add(getArguments().getString("course"));
            showSubjects(list);
            selectSubject(0);
        }
    }

    /**
     * This is required by OnScrollListener; loading is driven only from onScroll.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}
}
