/*
 * Shows one homework entry from a JSON string passed in the "homework" argument. The text fields
 * go through Utility.getText and their string resources. Empty notes hide the notes view, and an
 * empty attachment link hides the button that opens it. A missing key throws JSONException, which
 * stops the filling at that point.
 */
package com.dorledor.tawjihi.academic.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.utilities.utility.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_homework, container);
        TextView subject, name, description, grade, mark, from, to, notes;
        Button button;

        subject = rootView.findViewById(R.id.subject);
        name = rootView.findViewById(R.id.name);
        description = rootView.findViewById(R.id.description);
        grade = rootView.findViewById(R.id.grade);
        mark = rootView.findViewById(R.id.mark);
        from = rootView.findViewById(R.id.from);
        to = rootView.findViewById(R.id.to);
        notes = rootView.findViewById(R.id.notes);
        button = rootView.findViewById(R.id.button);

        Dialog dialog = getDialog();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.custom_dialog_2);

        if (getArguments() != null) {
            try {
                JSONObject object = new JSONObject(getArguments().getString("homework"));

                subject.setText(object.getString("subject"));
                name.setText(Utility.getText(object.getString("name")));
                description.setText(Utility.getText(object.getString("description")));
                // The grade value is shown with the homework_group format string.
                grade.setText(getString(R.string.homework_group, Utility.getText(object.getString("grade"))));
                mark.setText(getString(R.string.homework_mark, Utility.getText(object.getString("mark"))));
                from.setText(getString(R.string.homework_from, Utility.getText(object.getString("from"))));
                to.setText(getString(R.string.homework_to, Utility.getText(object.getString("to"))));

                // An empty notes string hides the view so that no blank gap is left.
                if (!object.getString("notes").isEmpty())
                    notes.setText(object.getString("notes"));
                else
                    notes.setVisibility(View.GONE);

                // The link is captured by the click listener below, and the button is hidden when
                // the link is empty.
                String link = object.getString("attachmentView");
                if (link.isEmpty()) {
                    button.setVisibility(View.GONE);
                }
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_VIEW hands the parsed link to whatever app on the device handles
                        // that kind of URI.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                    }
                });
            } catch (JSONException ignored) {
            }
        }

        return rootView;
    }
}
