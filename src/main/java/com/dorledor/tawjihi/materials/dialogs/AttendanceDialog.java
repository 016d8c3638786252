/*
 * Offers two buttons: one opens the login page in DarsakWebViewActivity, the other closes the
 * dialog, first opening LandingActivity with the "advertisement" and "type" extras when the "flag"
 * argument is true. However the dialog closes, onDismiss calls resume() on the VideoActivity
 * passed to the constructor, if there is one.
 */
package com.dorledor.tawjihi.materials.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.materials.activities.DarsakWebViewActivity;
import com.dorledor.tawjihi.materials.activities.VideoActivity;
import com.dorledor.tawjihi.utilities.activities.LandingActivity;

public class AttendanceDialog extends DialogFragment implements View.OnClickListener {

    VideoActivity videoActivity;
    /**
     * Read from the "flag" argument, and false when that argument is absent; only the ignore
     * button uses it.
     */
    boolean flag;

    public AttendanceDialog() {
    }

    public AttendanceDialog(VideoActivity videoActivity) {
        this.videoActivity = videoActivity;
    }

    //Initialize Views, Data, Classes and Methods.
    //And triggerListenersObjects.
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_attendance, container);
        //make dialog without title.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        //Make dialog it's shape.
        if (getDialog().getWindow() != null)
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.custom_dialog_2);
        Button login = view.findViewById(R.id.login);
        Button ignore = view.findViewById(R.id.ignore);
        login.setOnClickListener(this);
        ignore.setOnClickListener(this);
        if (getArguments() != null)
            flag = getArguments().getBoolean("flag", false);
        return view;
    }

    /**
     * onDismiss runs for button dismissals and any other way of closing, so the video resumes on
     * every close; a dialog made with the empty constructor has no activity and skips the call.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (videoActivity != null)
            videoActivity.resume();
    }

    //actions for clicking button.
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.login:
                //open the Darsak login page.
                startActivity(new Intent(getActivity(), DarsakWebViewActivity.class));
                dismiss();
                break;
            case R.id.ignore:
                //open the advertisement landing page.
                if (flag) {
                    Intent intent = new Intent(getActivity(), LandingActivity.class);
                    intent.putExtra("advertisement", true);
                    intent.putExtra("type", "Darsak");
                    // FLAG_ACTIVITY_CLEAR_TOP brings an existing LandingActivity in the task to
                    // the front and finishes the activities above it, instead of stacking a second
                    // copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                dismiss();
                break;
        }
    }
}
