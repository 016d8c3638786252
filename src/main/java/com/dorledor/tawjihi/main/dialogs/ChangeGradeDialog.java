/*
 * Asks the user to confirm a grade change. Confirming signs the user out through Utility.signOut
 * and sends them to SignInActivity, while declining only closes the dialog.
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

import androidx.fragment.app.DialogFragment;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.main.activities.SignInActivity;
import com.dorledor.tawjihi.utilities.utility.Utility;

public class ChangeGradeDialog extends DialogFragment {

    Dialog dialog;
    Button no, yes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_change_grade, container);
        dialog = getDialog();

        no = view.findViewById(R.id.no);
        yes = view.findViewById(R.id.yes);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.custom_dialog_2);
        }

        no.setOnClickListener(v -> dismiss());

        yes.setOnClickListener(v -> {
            // With no attached activity nothing in this branch runs, so the dialog stays open and
            // the user stays signed in.
            if (getActivity() != null) {
                Utility.signOut(getActivity());
                dismiss();
                startActivity(new Intent(getActivity(), SignInActivity.class));
                // The sign-in screen slides up while the current one stays fixed. Finishing the
                // current activity takes it off the back stack, so Back cannot return to it after
                // sign-out.
                getActivity().overridePendingTransition(R.anim.pull_up_from_bottom, R.anim.fixed);
                getActivity().finish();
            }
        });

        return view;
    }

}
