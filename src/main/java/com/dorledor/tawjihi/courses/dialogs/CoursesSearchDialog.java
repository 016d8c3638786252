/*
 * Shows a title-less dialog with a two-entry spinner (course or teacher) and a text field, and on
 * submit passes the trimmed query to SearchActivity as intent extras, then dismisses itself. The
 * keyboard's Done action calls the button's click handler, so both ways of submitting pass the
 * same empty check and build the same intent.
 */
package com.dorledor.tawjihi.courses.dialogs;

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
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.utilities.activities.SearchActivity;
import com.dorledor.tawjihi.utilities.adapters.SpinnerAdapter;
import com.dorledor.tawjihi.utilities.objects.NameValue;

import java.util.ArrayList;

public class CoursesSearchDialog extends DialogFragment {

    Dialog dialog;
    Spinner spinner;
    EditText editText;
    Button button;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_search_spinner, container);
        dialog = getDialog();

        spinner = view.findViewById(R.id.spinner);
        editText = view.findViewById(R.id.editText);
        button = view.findViewById(R.id.button);

        // The title feature has to be requested before the dialog's content view is set, which is
        // why it happens here in onCreateView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(dialog.getWindow() != null){
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.custom_dialog_2);
        }

        // The order of these entries matters: the click handler maps position 0 to mode "name" and
        // any other position to "teacher". The values stay empty because only the selected
        // position is read.
        ArrayList<NameValue> nameValues = new ArrayList<>();
        nameValues.add(new NameValue(getString(R.string.search_course), ""));
        nameValues.add(new NameValue(getString(R.string.search_teacher), ""));

        SpinnerAdapter adapter = new SpinnerAdapter(getActivity(), nameValues);
        spinner.setAdapter(adapter);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input is ignored without any message, and the dialog stays open.
                if(editText.getText().toString().trim().isEmpty()){
                    return;
                }

                Intent searchIntent = new Intent(getActivity(), SearchActivity.class);
                searchIntent.putExtra("type", "courses");
                // For example, picking the second entry (position 1) sends mode "teacher".
                searchIntent.putExtra("mode", spinner.getSelectedItemPosition() == 0 ? "name" : "teacher");
                searchIntent.putExtra("search", editText.getText().toString().trim());
                startActivity(searchIntent);
                getDialog().dismiss();
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false lets the framework's default handling of the action still run
                // after the click is triggered.
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    button.performClick();
                }
                return false;
            }
        });

        return view;
    }
}
