/*
 * Shows a list in a dialog, filters it as the user types, and hands the chosen entry back to the
 * SignInDialog1 that opened it. The caller passes itself, a type tag and the list to the
 * three-argument constructor. onCreateView builds a SelectAdapter over that list and gives it the
 * trimmed search text after each edit. The adapter also holds this dialog, and setSelection
 * forwards a pick with the stored type and then dismisses. If the fields were never set, the view
 * is still inflated but the dialog closes at once.
 */
package com.dorledor.tawjihi.utilities.dialogs;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.utilities.adapters.SelectAdapter;

import java.util.List;

/**
 * The list picker of SignInDialog1 (cities, districts, schools), filtered by what is typed. The
 * pick goes back through SignInDialog1.setSelection with the type it was opened for.
 */
public class SelectDialog extends DialogFragment {

    /**
     * All three fields are set only by the three-argument constructor, so after the framework
     * recreates the dialog they stay null, which onCreateView checks.
     */
    private SignInDialog1 signInDialog1;
    private String type;
    private List<String> list;

    /**
     * The framework uses this constructor when it recreates the dialog; with no caller to answer,
     * the dialog then closes.
     */
    public SelectDialog() {
    }

    public SelectDialog(SignInDialog1 signInDialog1, String type, List<String> list) {
        this.signInDialog1 = signInDialog1;
        this.type = type;
        this.list = list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_select, container);
        // Only the caller reference is tested; list is filled by the same constructor, so the two
        // are set or unset together.
        if (signInDialog1 == null) {
            dismiss();
            return view;
        }
        // This has to run before the dialog's content is set, because a window feature can't be
        // requested after content is added.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getDialog().getWindow() != null)
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.custom_dialog_2);
        SelectAdapter selectAdapter = new SelectAdapter(this, list);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(selectAdapter);
        EditText editText = view.findViewById(R.id.editText);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming keeps outer spaces out of the filter: " Amman " filters the same as
                // "Amman", and a box holding only spaces passes an empty string.
                selectAdapter.update(s.toString().trim());
            }
        });
        return view;
    }

    public void setSelection(String selection) {
        // This relies on signInDialog1 being set, which holds for any dialog that got past the
        // null check in onCreateView.
        signInDialog1.setSelection(type, selection);
        dismiss();
    }
}
