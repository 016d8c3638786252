/*
 * Shows a title-less dialog with a caption taken from the "text" argument and a list of students
 * that GroupsManager loads into the RecyclerView while handling the progress bar.
 */
package com.dorledor.tawjihi.groups.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.groups.data.GroupsManager;

public class StudentsDialog extends DialogFragment {

    TextView textView;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    Dialog dialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;

        view = inflater.inflate(R.layout.dialog_students, container);
        dialog = getDialog();
        textView = view.findViewById(R.id.textView);
        recyclerView = view.findViewById(R.id.recyclerView);
        progressBar = view.findViewById(R.id.progressBar);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.custom_dialog_2);
        }

        // Without arguments the caption keeps whatever the layout defines.
        if(getArguments() != null) {
            textView.setText(getArguments().getString("text"));
        }

        // The load is requested last, so the list and progress bar are already found when
        // GroupsManager receives them.
        GroupsManager.getInstance(getActivity()).getStudents(getActivity(), recyclerView, progressBar);

        return view;
    }
}
