/*
 * Shows one exam's details from a JSON string passed in the "exam" argument. Each value goes
 * through Utility.getText and into its string resource before display. A missing key throws
 * JSONException, which stops the filling at that field, so the later views keep their layout text.
 */
package com.dorledor.tawjihi.academic.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.utilities.utility.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_exam, container);
        TextView subject, questions, valid, invalid, mark, total, result;

        subject = rootView.findViewById(R.id.subject);
        questions = rootView.findViewById(R.id.questions);
        valid = rootView.findViewById(R.id.valid);
        invalid = rootView.findViewById(R.id.invalid);
        mark = rootView.findViewById(R.id.mark);
        total = rootView.findViewById(R.id.total);
        result = rootView.findViewById(R.id.result);

        // Removes the title bar and applies the shared rounded dialog background, the same setup
        // the other dialogs use.
        Dialog dialog = getDialog();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.custom_dialog_2);

        // Without arguments, the dialog shows the bare layout.
        if (getArguments() != null) {
            try {
                JSONObject object = new JSONObject(getArguments().getString("exam"));

                subject.setText(object.getString("subject"));
                // Example: a "questions" value of "20" is placed into the exams_questions format
                // string.
                questions.setText(getString(R.string.exams_questions, Utility.getText(object.getString("questions"))));
                valid.setText(getString(R.string.exams_valid, Utility.getText(object.getString("valid"))));
                invalid.setText(getString(R.string.exams_invalid, Utility.getText(object.getString("invalid"))));
                mark.setText(getString(R.string.exams_marks, Utility.getText(object.getString("mark"))));
                total.setText(getString(R.string.exams_total, Utility.getText(object.getString("total"))));
                result.setText(getString(R.string.exams_result, Utility.getText(object.getString("result"))));
            } catch (JSONException ignored) {
            }
        }

        return rootView;
    }
}
