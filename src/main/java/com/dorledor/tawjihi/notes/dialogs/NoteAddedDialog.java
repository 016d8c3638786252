/*
 * Confirms that a note was added and offers two ways out. OK only closes the dialog. The second
 * button sets MainActivity.hideDialogs and replaces the current activity with MainActivity,
 * passing a "note" extra set to true and playing a pull-up transition.
 */
package com.dorledor.tawjihi.notes.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.main.activities.MainActivity;

public class NoteAddedDialog extends DialogFragment {
    Dialog dialog;
    TextView textView;
    Button ok, go;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_note_added, container);

        dialog = getDialog();
        textView = view.findViewById(R.id.textView);
        ok = view.findViewById(R.id.ok);
        go = view.findViewById(R.id.go);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.custom_dialog_2);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                try {
                    // The static flag is set before the intent is built, so it already holds when
                    // MainActivity starts.
                    MainActivity.hideDialogs = true;

                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.putExtra("note", true);
                    // The calling activity is finished so it is not kept behind the new
                    // MainActivity. Any exception in these steps is swallowed, leaving only the
                    // dismissal done.
                    getActivity().finish();
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.pull_up_from_bottom, R.anim.fixed);
                } catch (Exception e) {
                }
            }
        });

        return view;
    }
}
