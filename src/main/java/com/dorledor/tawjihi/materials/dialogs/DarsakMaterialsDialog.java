/*
 * Shows a list of strings from the "data" argument and forwards the tapped position to a
 * DatesFragment or a SubjectsFragment, chosen by the type string. Each constructor sets only one
 * fragment, so the type must pair with it: "datesYears" and "dates" drive the dates fragment,
 * while "subjectsYears" and "subjects" drive the subjects fragment. Every tap closes the dialog,
 * whether or not a handler ran.
 */
package com.dorledor.tawjihi.materials.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.materials.fragments.darsak.DatesFragment;
import com.dorledor.tawjihi.materials.fragments.darsak.SubjectsFragment;
import com.dorledor.tawjihi.profile.adapters.DarsakAdapter;
import com.dorledor.tawjihi.utilities.utility.Utility;

import java.util.ArrayList;

public class DarsakMaterialsDialog extends DialogFragment implements AdapterView.OnItemClickListener {

    private String type;

    private SubjectsFragment subjectsFragment;

    private DatesFragment datesFragment;

    public DarsakMaterialsDialog() {
    }

    public DarsakMaterialsDialog(DatesFragment datesFragment, String type) {
        this.datesFragment = datesFragment;
        this.type = type;
    }

    public DarsakMaterialsDialog(SubjectsFragment subjectsFragment, String type) {
        this.subjectsFragment = subjectsFragment;
        this.type = type;
    }

    //Initialize Views, Data, Classes and Methods.
    //And triggerListenersObjects.
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_darsak_materials, container);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getDialog().getWindow() != null)
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.custom_dialog_1);
        // Arguments must be set before the dialog is shown, since getArguments() is used without a
        // null check; a missing or empty "data" list closes the dialog at once.
        ArrayList<String> list = getArguments().getStringArrayList("data");
        if (list == null || list.isEmpty()) {
            dismiss();
            return view;
        }
        ListView listView = view.findViewById(R.id.listView);
        listView.setAdapter(new DarsakAdapter(getActivity(), list));
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the position is passed on, so the receiving fragment must index the same order of
        // items that was put into "data".
        if (!Utility.isEmptyOrNull(type)) {
            // A type with no matching case, or a type whose fragment is null, does nothing but
            // close the dialog.
            switch (type) {
                case "datesYears": {
                    if (datesFragment != null)
                        datesFragment.selectYear(position);
                    break;
                }
                case "subjectsYears": {
                    if (subjectsFragment != null)
                        subjectsFragment.selectYear(position);
                    break;
                }
                case "dates": {
                    if (datesFragment != null)
                        datesFragment.selectDate(position);
                    break;
                }
                case "subjects": {
                    if (subjectsFragment != null)
                        subjectsFragment.selectSubject(position);
                    break;
                }
            }
        }
        dismiss();
    }
}
