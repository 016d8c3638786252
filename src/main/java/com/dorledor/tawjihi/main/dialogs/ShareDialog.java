/*
 * Builds the share prompt as a dialog fragment with no title bar and a custom window background.
 * The share button sends a plain-text message through the system chooser and logs a share event.
 * Both buttons close the dialog.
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
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Utility;

/**
 * Asks the student to share the app. "share" opens the system chooser with the app link, "later"
 * only closes the dialog.
 */
public class ShareDialog extends DialogFragment {

    Button share, later;
    Dialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_share_app, container);
        dialog = getDialog();

        share = view.findViewById(R.id.share);
        later = view.findViewById(R.id.later);

        // Window features must be requested before the dialog receives its content. DialogFragment
        // creates its dialog before calling onCreateView, so it already exists here.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The window can be null, so the background is set only when there is one.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.custom_dialog_2);
        }

        share.setOnClickListener(v -> {
            // If the fragment is detached, nothing is sent or logged, but dismiss() below still
            // closes the dialog.
            if (getActivity() != null) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                // The message is the download_app text, a space, the app name, a line break, then
                // the app_link string.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.download_app) + " " + getString(R.string.app_name) + "\n" + getString(R.string.app_link));
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share_via)));
                Utility.analytics(getActivity(), Enums.Analytics.Share_Application);
            }
            dismiss();
        });

        later.setOnClickListener(v -> dismiss());

        return view;
    }
}
