/*
 * Collects a title, an optional web address, a grade and a subject, then hands them to the
 * AddLinksFragment given in the constructor through one of its two addLink overloads. onCreateView
 * builds the student's own grade key from stored preferences, fills the grade spinner with it
 * preselected, and each grade selection then rebuilds the subject spinner for that grade. When a
 * link title is supplied, the link field is hidden, the title is prefilled, and onClick adds the
 * entry without an address. The dialog closes itself at once if it was created without a fragment,
 * as happens after the no-argument constructor.
 */
package com.dorledor.tawjihi.materials.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.materials.adapters.SpinnerAdapter;
import com.dorledor.tawjihi.materials.fragments.add.AddLinksFragment;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Utility;

import java.util.List;

public class AddLinkDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * The student's grade, extended with the branch for grades holding the fixed word checked in
     * onCreateView; it must match an entry in gradesList for the preselection to find it.
     */
    private String grade;

    private EditText title, link;

    private Spinner grades, subjects;

    private List<String> gradesList, subjectsList;

    private AddLinksFragment addLinksFragment;

    /**
     * Non-null selects the preset-title mode: the link field is hidden, the title is prefilled and
     * the three-argument addLink is used.
     */
    private String linkTitle;

    public AddLinkDialog() {
    }

    public AddLinkDialog(AddLinksFragment addLinksFragment, String linkTitle) {
        this.addLinksFragment = addLinksFragment;
        this.linkTitle = linkTitle;
    }

    //Initialize Views, Data, Classes and Methods.
    //And triggerListenersObjects.
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_add_link, container);
        // A dialog rebuilt through the empty constructor has no fragment to report to, so it
        // closes rather than collect input that nothing receives.
        if (addLinksFragment == null) {
            dismiss();
            return view;
        }
        Student student = SharedPreferences.getInstance(getActivity()).getStudent();
        grade = student.getGrade();
        // For such grades the branch is appended after a space, e.g. grade "G" and branch "B" give
        // "G B", so the key matches the combined entries in the grades and subjects lists.
        if (grade.contains("ثانوي")) {
            grade += " " + student.getBranch();
        }
        gradesList = Utility.getList(getActivity(), "grades", null);
        subjectsList = Utility.getList(getActivity(), "subjects", grade);
        title = view.findViewById(R.id.title);
        link = view.findViewById(R.id.link);
        grades = view.findViewById(R.id.grades);
        subjects = view.findViewById(R.id.subjects);
        Button button = view.findViewById(R.id.button);
        //make dialog without title.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        //Make dialog it's shape.
        if (getDialog().getWindow() != null)
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.custom_dialog_2);
        //attach events.
        grades.setOnItemSelectedListener(this);
        button.setOnClickListener(this);
        //init our spinners.
        grades.setAdapter(new SpinnerAdapter(getActivity(), gradesList));
        subjects.setAdapter(new SpinnerAdapter(getActivity(), subjectsList));
        //select the student's grade.
        grades.setSelection(gradesList.indexOf(grade));
        //if linkTitle is set, hide the link field and prefill the title.
        if (linkTitle != null) {
            link.setVisibility(View.GONE);
            title.setText(linkTitle);
        }
        return view;
    }

    //reset subjectsList and get subjects for selected grade at grades spinner.
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Subjects depend on the chosen grade, so the list field is replaced along with the
        // adapter; onClick reads subjectsList by the subject spinner's position, so the two must
        // stay in step.
        subjects.setSelection(0);
        subjectsList = Utility.getList(getActivity(), "subjects", gradesList.get(position));
        subjects.setAdapter(new SpinnerAdapter(getActivity(), subjectsList));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    //actions for clicking button.
    @Override
    public void onClick(View v) {
        //set the link to our website.
        if (linkTitle != null)
            link.setText("https://tutoring.example/");
        //check inputs.
        if (!title.getText().toString().trim().isEmpty() && !link.getText().toString().trim().isEmpty() && subjects.getSelectedItemPosition() != 0) {
            String linkText = link.getText().toString().trim();
            if (!linkText.isEmpty()) {
                if (!linkText.startsWith("http")) {
                    linkText = "http://" + linkText;
                }
                if (Utility.isNotLink(linkText)) {
                    Toast.makeText(getActivity(), getString(R.string.wrong_link), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            String titleText = title.getText().toString().trim();
            // Grade and subject are read from the lists at the spinners' current positions, so the
            // grade saved can differ from the student's own grade.
            String selectedGrade = gradesList.get(grades.getSelectedItemPosition());
            String subject = subjectsList.get(subjects.getSelectedItemPosition());
            //with a preset title, add it without the link.
            if (linkTitle != null)
                addLinksFragment.addLink(titleText, selectedGrade, subject);
            else
                addLinksFragment.addLink(titleText, linkText, selectedGrade, subject);
            dismiss();
        } else {
            Toast.makeText(getActivity(), getString(R.string.fill_data), Toast.LENGTH_SHORT).show();
        }
    }
}
