/*
 * Takes a video URL and passes the trimmed value to NotesManager.addMyVideo, then closes. Blank
 * input is ignored without feedback. Input that Utility.isNotLink flags gets a wrong-link
 * MessageDialog instead.
 */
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
import com.dorledor.tawjihi.utilities.utility.Utility;

public class VideoDialog extends DialogFragment {
    Dialog dialog;
    EditText editText;
    Button button;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_video, container);

        dialog = getDialog();
        editText = view.findViewById(R.id.editText);
        button = view.findViewById(R.id.button);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.custom_dialog_2);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editText.getText().toString().trim().isEmpty())
                    return;

                if (Utility.isNotLink(editText.getText().toString())) {
                    MessageDialog dialog = new MessageDialog();

                    Bundle bundle = new Bundle();
                    bundle.putString("text", getString(R.string.wrong_link));
                    dialog.setArguments(bundle);

                    // This dialog is not dismissed on this path, so the URL can be edited and
                    // submitted again.
                    Utility.showDialog(getActivity(), dialog);
                } else {
                    String videoUrl = editText.getText().toString().trim();

                    // Example: " x.m3u8 " is stored as "x.m3u8"; only surrounding whitespace is
                    // changed.
                    NotesManager.getInstance(getActivity()).addMyVideo(getActivity(), videoUrl);

                    dismiss();
                }
            }
        });

        return view;
    }
}
