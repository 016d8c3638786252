/*
 * Shows a list of subject names and hands the one the user picks back to AddLinksFragment's
 * editLink, along with the stored type and position. The list is a string-array resource. A type
 * of "grades" always gets one fixed array. Any other type turns the grade text into an index from
 * 0 to 29, and that index picks one of ten subject arrays. The adapter receives this dialog
 * together with the list, and setSelection is the method that closes the dialog and forwards the
 * chosen name.
 */
package com.dorledor.tawjihi.materials.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.materials.fragments.add.AddLinksFragment;
import com.dorledor.tawjihi.utilities.adapters.SelectAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EditDialog extends DialogFragment {

    /**
     * type decides which array is used, and grade is read only when type is not "grades"; both are
     * passed back unchanged, and position is passed back as given.
     */
    private String type, grade;
    private int position;
    private AddLinksFragment addLinksFragment;

    /**
     * With this constructor every field stays null, so onCreateView closes the dialog without
     * building the list.
     */
    public EditDialog() {
    }

    public EditDialog(String type, String grade, int position, AddLinksFragment addLinksFragment) {
        this.type = type;
        this.grade = grade;
        this.position = position;
        this.addLinksFragment = addLinksFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated before the null check so that a view is returned even when the
        // dialog closes at once.
        View view = inflater.inflate(R.layout.dialog_edit_links, container);
        // Without a target fragment there is nowhere to send a selection, so the dialog closes and
        // the list is never filled.
        if (addLinksFragment == null) {
            dismiss();
            return view;
        }
        // The title feature must be requested before the dialog's content is set, which has not
        // yet happened while the view is being created.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getDialog().getWindow() != null)
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.custom_dialog_2);
        // Holds the resource id of the string array whose entries fill the list.
        int subjects;
        if (type.equals("grades")) subjects = R.array.subjects_grades;
        else {
            // Map the grade name to an index, then pick the subject list for that index
            int gradeInt = -1;
            // Turns the grade text into an index; text matching no case leaves -1, for example
            // "الثاني ثانوي" gives 11.
            switch (grade) {
                case "الأول":
                    gradeInt = 0;
                    break;
                case "الثاني":
                    gradeInt = 1;
                    break;
                case "الثالث":
                    gradeInt = 2;
                    break;
                case "الرابع":
                    gradeInt = 3;
                    break;
                case "الخامس":
                    gradeInt = 4;
                    break;
                case "السادس":
                    gradeInt = 5;
                    break;
                case "السابع":
                    gradeInt = 6;
                    break;
                case "الثامن":
                    gradeInt = 7;
                    break;
                case "التاسع":
                    gradeInt = 8;
                    break;
                case "العاشر":
                    gradeInt = 9;
                    break;
                case "الأول ثانوي":
                    gradeInt = 10;
                    break;
                case "الثاني ثانوي":
                    gradeInt = 11;
                    break;
                case "الأول ثانوي المهني":
                    gradeInt = 12;
                    break;
                case "الثاني ثانوي المهني":
                    gradeInt = 13;
                    break;
                case "الأول ثانوي العلمي":
                    gradeInt = 14;
                    break;
                case "الثاني ثانوي العلمي":
                    gradeInt = 15;
                    break;
                case "الأول ثانوي الأدبي":
                    gradeInt = 16;
                    break;
                case "الثاني ثانوي الأدبي":
                    gradeInt = 17;
                    break;
                case "الأول ثانوي الشرعي":
                    gradeInt = 18;
                    break;
                case "الثاني ثانوي الشرعي":
                    gradeInt = 19;
                    break;
                case "الأول ثانوي الفندقي":
                    gradeInt = 20;
                    break;
                case "الثاني ثانوي الفندقي":
                    gradeInt = 21;
                    break;
                case "الأول ثانوي السياحي":
                    gradeInt = 22;
                    break;
                case "الثاني ثانوي السياحي":
                    gradeInt = 23;
                    break;
                case "الأول ثانوي الصناعي":
                    gradeInt = 24;
                    break;
                case "الثاني ثانوي الصناعي":
                    gradeInt = 25;
                    break;
                case "الأول ثانوي الزراعي":
                    gradeInt = 26;
                    break;
                case "الثاني ثانوي الزراعي":
                    gradeInt = 27;
                    break;
                case "الأول ثانوي الإقتصاد المنزلي":
                    gradeInt = 28;
                    break;
                case "الثاني ثانوي الإقتصاد المنزلي":
                    gradeInt = 29;
                    break;
            }
            // Groups neighbouring indexes that share a list, for example 0 to 4 share subjects_1_5
            // and 10 to 13 share subjects_11_12, so 12 ("الأول ثانوي المهني") gets the same
            // subjects as 11.
            switch (gradeInt) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    subjects = R.array.subjects_1_5;
                    break;
                case 5:
                case 6:
                case 7:
                    subjects = R.array.subjects_6_8;
                    break;
                case 8:
                case 9:
                    subjects = R.array.subjects_9_10;
                    break;
                case 10:
                case 11:
                case 12:
                case 13:
                    subjects = R.array.subjects_11_12;
                    break;
                case 14:
                case 15:
                    subjects = R.array.subjects_3ilmi;
                    break;
                case 16:
                case 17:
                case 18:
                case 19:
                    subjects = R.array.subjects_adbi_shr3i;
                    break;
                case 20:
                case 21:
                case 22:
                case 23:
                    subjects = R.array.subjects_fondiqi_sya7i;
                    break;
                case 24:
                case 25:
                    subjects = R.array.subjects_sina3i;
                    break;
                case 26:
                case 27:
                    subjects = R.array.subjects_zira3i;
                    break;
                case 28:
                case 29:
                    subjects = R.array.subjects_eqtsad;
                    break;
                // Reached for -1, so subjects has a value on every path, as Java requires before
                // it is read below.
                default:
                    subjects = 0;
            }
        }
        // Arrays.asList gives a fixed-size view, so copying it into an ArrayList gives the adapter
        // a list that can grow and shrink; getActivity() needs the dialog to be attached.
        List<String> data = new ArrayList<>(Arrays.asList(getActivity().getResources().getStringArray(subjects)));
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets this dialog as well as the data.
        recyclerView.setAdapter(new SelectAdapter(this, data));
        return view;
    }

    /**
     * Closes the dialog first, then sends the chosen name with the type and position it was opened
     * with, so editLink knows which entry to change.
     */
    public void setSelection(String name) {
        dismiss();
        addLinksFragment.editLink(type, name, position);
    }
}
