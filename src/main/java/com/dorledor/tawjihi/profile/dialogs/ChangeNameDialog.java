/*
 * Shows a title-less dialog with a text field prefilled from the stored student's name. Its button
 * hands the trimmed input to the hosting ProfileActivity's changeName and closes the dialog, but
 * only when the input is 3 to 25 characters; shorter or longer input leaves the dialog open with
 * no message.
 */
package com.dorledor.tawjihi.profile.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.profile.activities.ProfileActivity;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.objects.Student;

public class ChangeNameDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.dialog_change_name, container);
        // Android only accepts window features before the dialog's content view is set, which
        // DialogFragment does after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.custom_dialog_2);
        }

        final EditText editText = v.findViewById(R.id.editText);
        Button button = v.findViewById(R.id.button);

        Student student = SharedPreferences.getInstance(getActivity()).getStudent();
        editText.setText(student.getName());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = editText.getText().toString().trim();
                // Names must be between 3 and 25 characters long
                if (name.length() >= 3 && name.length() <= 25) {
                    ((ProfileActivity) getActivity()).changeName(name);
                    dismiss();
                }
            }
        });


        return v;
    }
}
