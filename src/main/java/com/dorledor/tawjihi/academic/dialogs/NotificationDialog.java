/*
 * Shows one notification's sender and text from a JSON string passed in the "notification"
 * argument. When the notification has an id, a button closes the dialog and asks the host
 * NotificationsActivity to load that id. The host must be NotificationsActivity, because the click
 * casts getActivity() to it.
 */
package com.dorledor.tawjihi.academic.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.academic.activities.NotificationsActivity;
import com.dorledor.tawjihi.utilities.utility.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_notification, container);
        TextView sender, text;
        Button button;

        sender = rootView.findViewById(R.id.sender);
        text = rootView.findViewById(R.id.text);
        button = rootView.findViewById(R.id.button);

        Dialog dialog = getDialog();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.custom_dialog_2);

        // Without arguments, the dialog keeps the bare layout.
        if (getArguments() != null) {
            try {
                JSONObject object = new JSONObject(getArguments().getString("notification"));

                sender.setText(object.getString("sender"));
                // Only the message text goes through Utility.getText; the sender is shown as it
                // is.
                text.setText(Utility.getText(object.getString("text")));

                String id = object.getString("id");
                // An empty id hides the button, so there is nothing to open.
                if (id.isEmpty())
                    button.setVisibility(View.GONE);
                // The dialog is dismissed before load is called, so whatever load shows is not
                // behind this dialog.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        ((NotificationsActivity) getActivity()).load(id);
                    }
                });
            } catch (JSONException ignored) {
            }
        }

        return rootView;
    }
}
