package com.dorledor.tawjihi.materials.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dorledor.tawjihi.R;

/**
 * Asks whether to leave the screen. Continue only closes the dialog; Back closes it and finishes
 * the host activity.
 */
public class BackOrContinueDialog extends DialogFragment {

    Dialog dialog;

    TextView textView;

    Button continueButton, backeButton;

    //Initialize Views, Data, Classes and Methods.
    //And triggerListenersObjects.
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_back_or_continue, container);
        dialog = getDialog();
        textView = view.findViewById(R.id.textView);
        continueButton = view.findViewById(R.id.continueButton);
        backeButton = view.findViewById(R.id.backeButton);

        //make dialog without title.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //Make dialog it's shape.
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.custom_dialog_2);
        //set the text.
        textView.setText(getString(R.string.back_or_continue_1));
        //set listeners.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //dismiss the dialog.
                dismiss();
            }
        });
        backeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //check if the activity is not null.
                if (getActivity() != null) {
                    //dismiss the dialog, and finish the activity and back.
                    dismiss();
                    // Skipped when the fragment is detached, since getActivity() then returns
                    // null. The dialog is dismissed before the activity finishes.
                    getActivity().finish();
                }
            }
        });
        return view;
    }
}
