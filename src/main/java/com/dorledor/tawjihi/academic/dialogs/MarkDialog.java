/*
 * Shows one subject's four period marks and its total from a JSON string passed in the "mark"
 * argument. An empty value is shown as "-". Each period line uses the calendar_2 format with its
 * ordinal label.
 */
package com.dorledor.tawjihi.academic.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dorledor.tawjihi.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MarkDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_mark, container);
        TextView subject, first, second, third, fourth, total;

        subject = rootView.findViewById(R.id.subject);
        first = rootView.findViewById(R.id.first);
        second = rootView.findViewById(R.id.second);
        third = rootView.findViewById(R.id.third);
        fourth = rootView.findViewById(R.id.fourth);
        total = rootView.findViewById(R.id.total);

        Dialog dialog = getDialog();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.custom_dialog_2);

        if (getArguments() != null) {
            try {
                // A missing key throws JSONException, which leaves the views from that point on
                // with their layout text.
                JSONObject object = new JSONObject(getArguments().getString("mark"));

                subject.setText(object.getString("subject"));

                // Example: a "first" value of "" gives the first label with "-", and "18" gives
                // the first label with 18.
                first.setText(getString(R.string.calendar_2, getString(R.string.first), !object.getString("first").isEmpty() ? object.getString("first") : "-"));
                second.setText(getString(R.string.calendar_2, getString(R.string.second), !object.getString("second").isEmpty() ? object.getString("second") : "-"));
                third.setText(getString(R.string.calendar_2, getString(R.string.third), !object.getString("third").isEmpty() ? object.getString("third") : "-"));
                fourth.setText(getString(R.string.calendar_2, getString(R.string.fourth), !object.getString("fourth").isEmpty() ? object.getString("fourth") : "-"));
                // The total uses its own format string, with the same rule that an empty value
                // becomes "-".
                total.setText(getString(R.string.total, !object.getString("total").isEmpty() ? object.getString("total") : "-"));
            } catch (JSONException ignored) {
            }
        }

        return rootView;
    }
}
