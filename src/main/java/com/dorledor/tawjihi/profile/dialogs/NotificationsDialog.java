/*
 * Lets the student pick when notifications arrive from three radio buttons, each tied to a stored
 * code: "-1" for at opening, "8", or "12, 18". The current code is read from the student in
 * SharedPreferences to preselect a button. Choosing one writes the code through
 * MainManager.updateField, calls updateLocalStudent, logs an analytics event labelled from the
 * student, and closes the dialog.
 */
package com.dorledor.tawjihi.profile.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.main.data.MainManager;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Utility;

public class NotificationsDialog extends DialogFragment {

    /**
     * Views and shared objects are kept as fields so the anonymous listeners below can reach them.
     */
    RadioButton at_opening, at_8, at_12_18;

    MainManager mainManager;
    Student student;
    Dialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.dialog_notifications, container);
        mainManager = MainManager.getInstance(getActivity());
        student = SharedPreferences.getInstance(getActivity()).getStudent();

        dialog = getDialog();

        at_opening = v.findViewById(R.id.at_opening);
        at_8 = v.findViewById(R.id.at_8);
        at_12_18 = v.findViewById(R.id.at_12_18);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.custom_dialog_2);
        }

        // A missing value falls back to "12, 18" on the loaded Student, so the switch below never
        // sees null and that option is preselected.
        if (Utility.isEmptyOrNull(student.getNotificationTime())) {
            student.setNotificationTime("12, 18");
        }

        // Matching is by exact string, including the space in "12, 18"; any other stored value
        // leaves every button unchecked.
        switch (student.getNotificationTime()) {
            case "-1":
                at_opening.setChecked(true);
                break;
            case "8":
                at_8.setChecked(true);
                break;
            case "12, 18":
                at_12_18.setChecked(true);
                break;
        }

        // Listeners are attached only after the preselection above, so setting the initial check
        // neither fires a write nor closes the dialog.
        at_opening.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // dismiss runs on any state change, but only a button becoming checked writes; one
                // becoming unchecked just closes.
                if (checked) {
                    mainManager.updateField(Enums.StudentField.notificationTime, "-1");
                    // updateLocalStudent runs after the new code has been passed to updateField;
                    // the other two listeners keep the same order.
                    mainManager.updateLocalStudent(getActivity(), false);
                    Utility.analytics(getActivity(), Enums.Analytics.Profile_Activity, Enums.Analytics.Show_Notifications_At_Start, Utility.getLabel(getActivity(), student));
                }
                dismiss();
            }
        });

        at_8.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    mainManager.updateField(Enums.StudentField.notificationTime, "8");
                    mainManager.updateLocalStudent(getActivity(), false);
                    Utility.analytics(getActivity(), Enums.Analytics.Profile_Activity, Enums.Analytics.Show_Notifications_At_8, Utility.getLabel(getActivity(), student));
                }
                dismiss();
            }
        });

        at_12_18.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    mainManager.updateField(Enums.StudentField.notificationTime, "12, 18");
                    mainManager.updateLocalStudent(getActivity(), false);
                    Utility.analytics(getActivity(), Enums.Analytics.Profile_Activity, Enums.Analytics.Show_Notifications_At_12_And_18, Utility.getLabel(getActivity(), student));
                }
                dismiss();
            }
        });


        return v;
    }
}
