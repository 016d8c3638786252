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
import com.dorledor.tawjihi.notes.data.NotesManager;
import com.dorledor.tawjihi.utilities.dialogs.MessageDialog;
import com.dorledor.tawjihi.utilities.objects.Note;
import com.dorledor.tawjihi.utilities.utility.Utility;

public class NoteDialog extends DialogFragment {
    Dialog dialog;
    EditText note, link;
    Button button;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_note, container);

        dialog = getDialog();
        note = view.findViewById(R.id.note);
        link = view.findViewById(R.id.link);
        button = view.findViewById(R.id.button);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.custom_dialog_2);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptiness is judged on trimmed text, so a note of only spaces is ignored and the
                // dialog stays open without feedback.
                if (note.getText().toString().trim().isEmpty())
                    return;

                String url = link.getText().toString().trim();

                if (!url.isEmpty()) {
                    url = url.startsWith("http") ? url : "http://" + url;

                    if (!Utility.isNotLink(url)) {
                        Note myNote = new Note();
                        myNote.setNote(note.getText().toString().trim());
                        myNote.setDate(Utility.getDate());
                        myNote.setLink(url);

                        NotesManager.getInstance(getActivity()).addMyNote(getActivity(), myNote);

                        dismiss();
                        return;
                    }

                    // This local dialog shadows the field of the same name; the note dialog stays
                    // open so the link can be corrected and resubmitted.
                    MessageDialog dialog = new MessageDialog();

                    Bundle bundle = new Bundle();
                    bundle.putString("text", getString(R.string.wrong_link));
                    dialog.setArguments(bundle);

                    Utility.showDialog(getActivity(), dialog);
                    return;
                }

                // Reached only when the link field is empty, so url is the empty string and the
                // note is saved without a link.
                Note myNote = new Note();
                myNote.setNote(note.getText().toString().trim());
                myNote.setDate(Utility.getDate());
                myNote.setLink(url);

                NotesManager.getInstance(getActivity()).addMyNote(getActivity(), myNote);

                dismiss();
            }
        });

        return view;
    }
}
