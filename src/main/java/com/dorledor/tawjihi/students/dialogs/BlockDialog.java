/*
 * Asks the user to confirm blocking a student and, on confirm, hands the student and flag to
 * StudentsManager.block and closes. The message, student and flag come from the fragment arguments
 * under "text", "student" and "flag". Without arguments they stay null, null and false.
 */
package com.dorledor.tawjihi.students.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.students.data.StudentsManager;
import com.dorledor.tawjihi.utilities.objects.Student;

public class BlockDialog extends DialogFragment {
    Button button;
    Dialog dialog;
    Student student;
    TextView textView;
    String text;
    /**
     * Passed to StudentsManager.block unchanged; what it means is decided there.
     */
    boolean flag;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_block, container);

        if (getArguments() != null) {
            student = (Student) getArguments().getSerializable("student");
            text = getArguments().getString("text");
            flag = getArguments().getBoolean("flag");
        }

        dialog = getDialog();
        textView = view.findViewById(R.id.textView);
        button = view.findViewById(R.id.button);

        // Drops the dialog's title bar so only the inflated layout shows, on the custom background
        // set next.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.custom_dialog_2);
        }

        textView.setText(text);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() is read at click time, so it is the host the dialog is attached to
                // when the button is pressed.
                StudentsManager.getInstance(getActivity()).block(getActivity(), student, flag);
                getDialog().dismiss();
            }
        });

        return view;
    }
}
