/*
 * Asks the user to confirm signing out with two buttons. No just closes the dialog, while yes
 * calls Utility.signOut, opens SignInActivity with a slide-up animation and finishes the host
 * activity.
 */
package com.dorledor.tawjihi.profile.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.main.activities.SignInActivity;
import com.dorledor.tawjihi.utilities.utility.Utility;

public class SignOutDialog extends DialogFragment {

    Button no, yes;

    Dialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.dialog_sign_out, container);
        dialog = getDialog();

        no = v.findViewById(R.id.no);
        yes = v.findViewById(R.id.yes);

        // Window features must be requested before the dialog's content view is set, which happens
        // after onCreateView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.custom_dialog_2);
        }

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fragment may already be detached, in which case getActivity is null and the
                // click does nothing.
                if (getActivity() != null) {
                    Utility.signOut(getActivity());

                    dismiss();
                    // The transition override must follow startActivity to apply to it, and
                    // finishing the host keeps the back button from returning to the signed-out
                    // screen.
                    startActivity(new Intent(getActivity(), SignInActivity.class));
                    getActivity().overridePendingTransition(R.anim.pull_up_from_bottom, R.anim.fixed);
                    getActivity().finish();
                }
            }
        });


        return v;
    }
}
