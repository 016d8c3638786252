/*
 * Offers two choices for adding material to AddLinksFragment: the file button calls its addFiles
 * directly, and the link button opens an AddLinkDialog bound to the same fragment. Either way this
 * dialog closes first. When it was created without a fragment, it closes as soon as its view is
 * made.
 */
package com.dorledor.tawjihi.materials.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.materials.fragments.add.AddLinksFragment;
import com.dorledor.tawjihi.utilities.utility.Utility;

public class FileOrLinkDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Set only by the one-argument constructor, and every click action calls it.
     */
    private AddLinksFragment addLinksFragment;

    /**
     * Used when the framework recreates the dialog; addLinksFragment then stays null and the
     * dialog closes.
     */
    public FileOrLinkDialog() {
    }

    public FileOrLinkDialog(AddLinksFragment addLinksFragment) {
        this.addLinksFragment = addLinksFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_file_or_link, container);
        // Stops before any listener is attached, so no click can reach the null fragment.
        if (addLinksFragment == null) {
            dismiss();
            return view;
        }
        Button file = view.findViewById(R.id.file);
        Button link = view.findViewById(R.id.link);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getDialog().getWindow() != null)
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.custom_dialog_2);
        file.setOnClickListener(this);
        link.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Closing before acting means the file flow or the link dialog appears without this dialog
        // still on screen; a click from any other view only closes it.
        dismiss();
        switch (v.getId()) {
            case R.id.file:
                addLinksFragment.addFiles();
                break;
            case R.id.link:
                // The new dialog is given the same fragment, so the link it collects goes to the
                // same place as the files.
                Utility.showDialog(getActivity(), new AddLinkDialog(addLinksFragment, null));
                break;
        }
    }
}
