/*
 * A plain message box: onCreateView fills the layout's text from the "text" argument and wires the
 * OK button to dismiss.
 */
package com.dorledor.tawjihi.utilities.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dorledor.tawjihi.R;

/**
 * Shows the "text" argument with an OK button that closes it.
 */
public class MessageDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.dialog_message, container);
        // The title bar is removed so only the custom layout shows.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window can be null, so the custom background is applied only when it exists.
        if (getDialog().getWindow() != null)
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.custom_dialog_2);
        // Without arguments, the layout's own text is left as it is.
        if (getArguments() != null)
            ((TextView) view.findViewById(R.id.textView)).setText(getArguments().getString("text"));
        view.findViewById(R.id.ok).setOnClickListener(v -> dismiss());
        return view;
    }
}
