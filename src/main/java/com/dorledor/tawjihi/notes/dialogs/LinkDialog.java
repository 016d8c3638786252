package com.dorledor.tawjihi.notes.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.notes.activities.MyNotesActivity;
import com.dorledor.tawjihi.notes.data.NotesManager;
import com.dorledor.tawjihi.utilities.dialogs.MessageDialog;
import com.dorledor.tawjihi.utilities.utility.Invoker;
import com.dorledor.tawjihi.utilities.utility.Utility;

public class LinkDialog extends DialogFragment {
    Dialog dialog;
    EditText editText;
    Button button;
    int position;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_link, container);

        // Without arguments, position stays 0, so the first note is edited.
        if (getArguments() != null) {
            position = getArguments().getInt("position");
        }

        dialog = getDialog();
        editText = view.findViewById(R.id.editText);
        button = view.findViewById(R.id.button);

        editText.setText(MyNotesActivity.myNotes.get(position).getLink());

        // Drops the title bar so that the custom background drawable frames the dialog instead of
        // the default window.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.custom_dialog_2);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String link = editText.getText().toString().trim();

                if (!link.isEmpty()) {
                    link = link.startsWith("http") ? link : "http://" + link;

                    if (!Utility.isNotLink(link)) {
                        MyNotesActivity.myNotes.get(position).setLink(link);
                        NotesManager.getInstance(getActivity()).editMyNote(getActivity());

                        // The host activity must implement Invoker, or this cast fails.
                        if (getActivity() != null)
                            ((Invoker) getActivity()).invoke();

                        dismiss();
                        return;
                    }

                    // This local dialog shadows the field of the same name; the link dialog is not
                    // dismissed here, so the user can correct the entry.
                    MessageDialog dialog = new MessageDialog();

                    Bundle bundle = new Bundle();
                    bundle.putString("text", getString(R.string.wrong_link));
                    dialog.setArguments(bundle);

                    Utility.showDialog(getActivity(), dialog);
                } else {
                    // An empty entry is stored as the note's link, removing any earlier one, and
                    // then goes through the same save, notify and dismiss steps as a valid link.
                    MyNotesActivity.myNotes.get(position).setLink(link);
                    NotesManager.getInstance(getActivity()).editMyNote(getActivity());

                    if (getActivity() != null)
                        ((Invoker) getActivity()).invoke();

                    dismiss();
                }
            }
        });

        return view;
    }
}
