/*
 * Collects a search phrase and opens SearchActivity with it, set to search students. The
 * keyboard's done action is routed through the button, so both ways run the same checks. Input
 * that is blank after trimming does nothing and leaves the dialog open.
 */
package com.dorledor.tawjihi.students.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.utilities.activities.SearchActivity;

public class StudentsSearchDialog extends DialogFragment {
    Button button;
    Dialog dialog;
    EditText editText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_search_text, container);

        dialog = getDialog();
        editText = view.findViewById(R.id.editText);
        button = view.findViewById(R.id.button);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.custom_dialog_2);
        }

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // performClick reruns the button's handler, so the empty check and the launch live
                // in one place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    button.performClick();
                }

                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example "   " trims to "" and returns here; nothing is launched and the
                // dialog stays open.
                if (editText.getText().toString().trim().isEmpty()) {
                    return;
                }

                Intent intent = new Intent(getActivity(), SearchActivity.class);
                // "type" selects a student search, and the same trimmed text goes under "search".
                intent.putExtra("type", "students");
                intent.putExtra("search", editText.getText().toString().trim());
                startActivity(intent);

                getDialog().dismiss();
            }
        });

        return view;
    }
}
