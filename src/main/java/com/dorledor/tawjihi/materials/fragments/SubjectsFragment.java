/*
 * Lists subjects, lets the user pick one from a dialog, then pages that subject's courses into a
 * ListView one slice at a time. The fragment passes itself to MaterialsManager, and showSubjects
 * and showCourses take the results. Tapping the text field opens the dialog, and its choice goes
 * to selectCourse, which resets paging and calls loadMore. Scrolling to the bottom, or a short
 * list that cannot scroll, calls loadMore again. The courses list, adapter and start/end window
 * are shared by these steps.
 */
package com.dorledor.tawjihi.materials.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.materials.adapters.MaterialAdapter;
import com.dorledor.tawjihi.materials.data.MaterialsManager;
import com.dorledor.tawjihi.materials.dialogs.DarsakMaterialsDialog;
import com.dorledor.tawjihi.utilities.objects.DarsakCourse;
import com.dorledor.tawjihi.utilities.utility.Utility;

import java.util.ArrayList;

public class SubjectsFragment extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener {

    private EditText editText;
    private ListView listView;
    private ProgressBar progressBar;
    /**
     * Stays null until showSubjects runs, so the dialog receives null data before then.
     */
    private ArrayList<String> subjects;
    private ArrayList<DarsakCourse> courses;
    private MaterialAdapter materialAdapter;
    private int start;
    private int end;
    private String subject;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subjects, container, false);

        courses = new ArrayList<>();

        editText = view.findViewById(R.id.editText);
        listView = view.findViewById(R.id.listView);
        progressBar = view.findViewById(R.id.progressBar);

        editText.setOnClickListener(this);
        editText.requestFocus();

        progressBar.setVisibility(View.VISIBLE);
        MaterialsManager.getInstance(getActivity()).getSubjects(this);

        listView.setOnScrollListener(this);

        return view;
    }


    @Override
    public void onClick(View v) {
        // Sends the current subject names under the "data" key.
        DarsakMaterialsDialog darsakMaterialsDialog = new DarsakMaterialsDialog(this);
        Bundle args = new Bundle();
        args.putStringArrayList("data", subjects);
        darsakMaterialsDialog.setArguments(args);
        Utility.showDialog(getActivity(), darsakMaterialsDialog);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires on every scroll event; reaching the bottom asks for the next slice, and loadMore
        // stops once end equals the dates size.
        if (!listView.canScrollVertically(1)){
            loadMore();
        }
    }

    public void showSubjects(ArrayList<String> subjects) {
        this.subjects = subjects;
        progressBar.setVisibility(View.GONE);
    }

    public void selectCourse(int position) {
        subject = subjects.get(position);
        editText.setText(subjects.get(position));
        if (materialAdapter != null) {
            // A new empty list is handed to the adapter so the old subject's rows disappear before
            // the new ones arrive.
            courses = new ArrayList<>();
            materialAdapter.update2(courses);
        }
        materialAdapter = null;
        // With start at -1, the first loadMore moves the window to start 0, end 1.
        start = -1;
        end = 0;
        loadMore();
    }

    public void showCourses(ArrayList<DarsakCourse> courses, boolean checkListCanScroll) {
        // A null result adds nothing, but a list that still cannot scroll keeps asking for the
        // next slice.
        if (courses == null) {
            if (checkListCanScroll) {
                if (!listView.canScrollVertically(1))
                    loadMore();
            }
            return;
        }
        this.courses.addAll(courses);
        if (materialAdapter == null) {
            // The first non-null slice builds the adapter, and later slices refresh it with the
            // whole accumulated list.
            materialAdapter = new MaterialAdapter(getActivity()).courses(this.courses, subject);
            listView.setAdapter(materialAdapter);
        } else
            materialAdapter.update2(this.courses);

        progressBar.setVisibility(View.GONE);
        if (checkListCanScroll) {
            if (!listView.canScrollVertically(1))
                loadMore();
        }
    }

    private void loadMore() {
        // Loads only when dates exist, a subject is chosen and the window has not reached the end.
        if (MaterialsManager.dates != null &&  !editText.getText().toString().isEmpty() && end != MaterialsManager.dates.size()) {
            progressBar.setVisibility(View.VISIBLE);
            int toAdd = 1;
            start += toAdd;
            // Caps end at the dates size; with 3 dates the windows are (0,1), (1,2), (2,3), then
            // loading stops.
            end = Math.min(start + toAdd, MaterialsManager.dates.size());
            MaterialsManager.getInstance(getActivity()).getCourses(this, editText.getText().toString(), start, end);
        } else
            progressBar.setVisibility(View.GONE);
    }
}
