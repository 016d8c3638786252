/*
 * Shows a title-less dialog with one text field and a button that opens SearchActivity to search
 * groups with the entered text. Pressing the keyboard's done action runs the same path as tapping
 * the button, so both routes share one check for blank input and one way to start the search.
 */
package com.dorledor.tawjihi.groups.dialogs;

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

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.utilities.activities.SearchActivity;

public class GroupsSearchDialog extends DialogFragment {

    Dialog dialog;
    EditText editText;
    Button button;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view;

        view = inflater.inflate(R.layout.dialog_search_text, container);
        dialog = getDialog();
        editText = view.findViewById(R.id.editText);
        button = view.findViewById(R.id.button);

        // Removing the title has to happen before the dialog gets its content, which
        // DialogFragment sets after onCreateView returns, so it is done here.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.custom_dialog_2);
        }

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    button.performClick();
                }
                // Returning false leaves the done action to its default handling, so the keyboard
                // still behaves as usual after the click is triggered.
                return false;
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Input is trimmed before both the check and the search, so "  math " searches for
                // "math", and a field of only spaces does nothing and keeps the dialog open.
                if (!editText.getText().toString().trim().isEmpty()) {
                    Intent intent = new Intent(getActivity(), SearchActivity.class);
                    // The extras are keyed "type" and "search"; the receiving activity has to read
                    // the same keys.
                    intent.putExtra("type", "groups");
                    intent.putExtra("search", editText.getText().toString().trim());
                    startActivity(intent);
                    // The dialog closes only after a search has been launched.
                    getDialog().dismiss();
                }
            }
        });

        return view;
    }
}
