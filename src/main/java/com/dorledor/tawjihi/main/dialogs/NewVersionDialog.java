/*
 * Prompts the user to update the app and reports what happens through Utility.analytics. Building
 * the view logs a bare New_Version_Dialog event. Update now opens the Play Store page for this
 * package, and update later only closes the dialog. onDismiss logs Update_Later on every
 * dismissal, including those triggered by the two buttons.
 */
package com.dorledor.tawjihi.main.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Utility;

public class NewVersionDialog extends DialogFragment {

    Button updateLater, updateNow;
    Dialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_new_version, container);
        dialog = getDialog();

        updateNow = view.findViewById(R.id.updateNow);
        updateLater = view.findViewById(R.id.updateLater);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.custom_dialog_2);
        }

        updateLater.setOnClickListener(v -> {
            // Each event label is derived from the stored student through Utility.getLabel, so the
            // stored student is read on every click.
            Utility.analytics(getActivity(), Enums.Analytics.New_Version_Dialog, Enums.Analytics.Update_Later, Utility.getLabel(getActivity(), SharedPreferences.getInstance(getActivity()).getStudent()));
            dismiss();
        });

        updateNow.setOnClickListener(v -> {
            // The store link is built from the running package name and needs the attached
            // activity. The analytics event and dismissal below run either way.
            if (getActivity() != null) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
            }
            Utility.analytics(getActivity(), Enums.Analytics.New_Version_Dialog, Enums.Analytics.Update_Now, Utility.getLabel(getActivity(), SharedPreferences.getInstance(getActivity()).getStudent()));
            dismiss();
        });

        // Logged each time the view is created, marking that the dialog was shown.
        Utility.analytics(getActivity(), Enums.Analytics.New_Version_Dialog);

        return view;
    }

    /**
     * Runs on any dismissal, whether from a button, Back or an outside tap, and sends the same
     * Update_Later event each time.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        Utility.analytics(getActivity(), Enums.Analytics.New_Version_Dialog, Enums.Analytics.Update_Later, Utility.getLabel(getActivity(), SharedPreferences.getInstance(getActivity()).getStudent()));
    }

}
