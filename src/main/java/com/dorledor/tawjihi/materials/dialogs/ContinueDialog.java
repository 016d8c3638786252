/*
 * Asks the student to confirm the grade stored in preferences, showing the grade and the branch
 * together in one message. The yes button only closes the dialog. The edit button signs out
 * through Utility.signOut, opens SignInActivity with a slide-up transition and finishes the
 * current activity, so the student enters their data again.
 */
package com.dorledor.tawjihi.materials.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.main.activities.SignInActivity;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Utility;

public class ContinueDialog extends DialogFragment {

    Dialog dialog;

    TextView textView;

    Button yes, edit;

    //Initialize Views, Data, Classes and Methods.
    //And triggerListenersObjects.
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_continue, container);
        dialog = getDialog();
        textView = view.findViewById(R.id.textView);
        edit = view.findViewById(R.id.edit);
        yes = view.findViewById(R.id.yes);
        //make dialog without title.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //Make dialog it's shape.
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.custom_dialog_2);
        //fetch the student's data.
        try {
            // Any exception while reading the student falls back to the generic message; a null
            // student leaves the layout's own text untouched.
            Student student = SharedPreferences.getInstance(getActivity()).getStudent();
            if (student != null) {
                // Without a branch only the grade fills the format argument; otherwise both are
                // joined, e.g. "G" and "B" give "G - B".
                if (Utility.isEmptyOrNull(student.getBranch())) {
                    textView.setText(getActivity().getString(R.string.grade_continue_1, student.getGrade()));
                } else {
                    textView.setText(getActivity().getString(R.string.grade_continue_1, student.getGrade() + " - " + student.getBranch()));
                }
            }
        } catch (Exception e) {
            textView.setText(getActivity().getString(R.string.grade_continue_2));
        }
        //set listeners.
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //dismiss the dialog, and continue the app normally.
                dismiss();
            }
        });
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //check if the activity is not null.
                if (getActivity() != null) {
                    //clear information, and go to the SignIn Screen.
                    Utility.signOut(getActivity());
                    dismiss();
                    startActivity(new Intent(getActivity(), SignInActivity.class));
                    // overridePendingTransition applies to the startActivity call just made, so it
                    // must come after it; finish then closes this screen so back cannot return to
                    // the signed-out data.
                    getActivity().overridePendingTransition(R.anim.pull_up_from_bottom, R.anim.fixed);
                    getActivity().finish();
                }
            }
        });
        return view;
    }
}
