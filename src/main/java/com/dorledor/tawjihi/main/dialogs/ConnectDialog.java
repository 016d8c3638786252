/*
 * Offers three contact routes in one untitled dialog, and each button closes the dialog after
 * acting. One opens AdvertisementActivity with a Notification built from string resources. One
 * opens a web page in whatever app handles ACTION_VIEW. The third checks the stored student's type
 * and either shows AcademicStudentDialog or raises the static MainHolderFragment.connect flag
 * before calling MainActivity.select(0).
 */
package com.dorledor.tawjihi.main.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.main.activities.MainActivity;
import com.dorledor.tawjihi.materials.fragments.MainHolderFragment;
import com.dorledor.tawjihi.utilities.activities.AdvertisementActivity;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.dialogs.AcademicStudentDialog;
import com.dorledor.tawjihi.utilities.objects.Notification;
import com.dorledor.tawjihi.utilities.utility.Utility;

public class ConnectDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_connect, container);
        Dialog dialog = getDialog();

        Button skoolz = view.findViewById(R.id.skoolz),
                darsak = view.findViewById(R.id.darsak),
                teacher = view.findViewById(R.id.teacher);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.custom_dialog_2);
        }

        skoolz.setOnClickListener(v -> {
            // The Notification carries only the three resource texts and is passed to
            // AdvertisementActivity as the "advertisement" extra.
            Notification notification = new Notification();
            notification.setEditText(getString(R.string.notification_edit_text));
            notification.setButton(getString(R.string.notification_button));
            notification.setToast(getString(R.string.notification_toast));
            Intent intent = new Intent(getActivity(), AdvertisementActivity.class);
            intent.putExtra("advertisement", notification);
            startActivity(intent);
            dismiss();
        });

        darsak.setOnClickListener(v -> {
            // Any failure to start a viewer, such as no app able to open the link, is ignored, so
            // the dialog still closes.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://darsak.gov.jo/auth/technical-support-team")));
            } catch (Exception ignored) {
            }
            dismiss();
        });

        teacher.setOnClickListener(v -> {
            // A non-null stored student type picks the dialog path. With no type, the connect flag
            // is set before select(0) runs.
            if (SharedPreferences.getInstance(getActivity()).getStudent().getType() != null) {
                Utility.showDialog(getActivity(), new AcademicStudentDialog(true));
            } else {
                // The cast requires the host to be MainActivity, and any other host activity
                // throws ClassCastException here.
                if (getActivity() != null) {
                    MainHolderFragment.connect = true;
                    ((MainActivity) getActivity()).select(0);
                }
            }
            dismiss();
        });

        return view;
    }

}
