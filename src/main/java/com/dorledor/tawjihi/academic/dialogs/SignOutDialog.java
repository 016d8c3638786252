/*
 * Asks the user to confirm signing out and, on yes, removes the stored sign-in state. It clears
 * the capsule, nulls the student's national id and password while saving the rest of the student
 * back, removes the Noor space data and resets the managers. It then dismisses itself and passes
 * "sign out" to the host activity, which has to implement Invoker.
 */
package com.dorledor.tawjihi.academic.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Invoker;
import com.dorledor.tawjihi.utilities.utility.Utility;

public class SignOutDialog extends DialogFragment {
    Dialog dialog;
    Button yes, no;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_sign_out, container);
        dialog = getDialog();
        no = view.findViewById(R.id.no);
        yes = view.findViewById(R.id.yes);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.custom_dialog_2);
        }
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is cleared if the dialog is already detached from its activity.
                if (getActivity() != null) {
                    SharedPreferences sharedPreferences = SharedPreferences.getInstance(getActivity());
                    Student student = sharedPreferences.getStudent();
                    Utility.resetManagers();
                    sharedPreferences.setCapsule(null);
                    // Only the credentials are nulled; the same student object, with its other
                    // values, is written back.
                    student.setNationalId(null);
                    student.setPassword(null);
                    sharedPreferences.setStudent(student);
                    sharedPreferences.removeNoorSpace();
                    // Dismissing comes first, then the host is told; the cast that follows throws
                    // if the activity does not implement Invoker.
                    dismiss();
                    ((Invoker) getActivity()).invoke("sign out");
                }
            }
        });
        return view;
    }
}
