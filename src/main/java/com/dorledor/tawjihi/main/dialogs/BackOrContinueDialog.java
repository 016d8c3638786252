/*
 * Shows an untitled dialog with a fixed message and two buttons. The continue button only closes
 * it, while the back button closes it and then opens DarsakWebViewActivity. All setup happens in
 * onCreateView, which inflates the layout, styles the dialog window and wires both listeners.
 */
package com.dorledor.tawjihi.main.dialogs;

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
import com.dorledor.tawjihi.materials.activities.DarsakWebViewActivity;

public class BackOrContinueDialog extends DialogFragment {

    Dialog             dialog;
    TextView           textView;
    Button             continueButton, backeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_back_or_continue, container);
        dialog = getDialog();

        textView = view.findViewById(R.id.textView);
        continueButton = view.findViewById(R.id.continueButton);
        backeButton = view.findViewById(R.id.backeButton);

        // The title feature is requested while building the view, because a window feature has to
        // be set before the dialog's content is installed.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.custom_dialog_2);
        }

        textView.setText(getString(R.string.back_or_continue_2));

        continueButton.setOnClickListener(v -> dismiss());

        backeButton.setOnClickListener(v -> {
            // The Intent needs the activity as its Context, so if the fragment is detached the
            // click does nothing and the dialog stays open.
            if (getActivity() != null) {
                dismiss();
                startActivity(new Intent(getActivity(), DarsakWebViewActivity.class));
            }
        });

        return view;
    }

}
