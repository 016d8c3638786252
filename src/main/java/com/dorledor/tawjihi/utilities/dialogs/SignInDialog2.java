/*
 * A small sign-in dialog with Microsoft, Google and Twitter buttons. Any button turns on the
 * rate-prompt flag, stores the screen in MainActivity, and starts SignInActivity for that
 * platform. It then finishes the host activity.
 */
package com.dorledor.tawjihi.utilities.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.main.activities.MainActivity;
import com.dorledor.tawjihi.main.activities.SignInActivity;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.utility.Enums;

public class SignInDialog2 extends DialogFragment implements View.OnClickListener {
    /**
     * Screen to return to after sign-in; restored from the "screen" argument because the no-arg
     * constructor leaves it null.
     */
    private Enums.Screen screen;

    public SignInDialog2() {
    }

    public SignInDialog2(Enums.Screen screen) {
        this.screen = screen;
        setArguments(new Bundle());
        getArguments().putSerializable("screen", screen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_sign_in_2, container);
        // The arguments bring the screen back to a dialog that the framework made again, on
        // turning the device.
        if (getArguments() != null)
            screen = (Enums.Screen) getArguments().getSerializable("screen");

        // The dialog is shown without a title, and the custom background is applied only when a
        // window exists.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getDialog().getWindow() != null)
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.custom_dialog_2);

        Button microsoft = view.findViewById(R.id.microsoft);
        Button google = view.findViewById(R.id.google);
        Button twitter = view.findViewById(R.id.twitter);

        microsoft.setOnClickListener(this);
        google.setOnClickListener(this);
        twitter.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Sets the flag that CommunityFragment checks to offer a rate dialog later; it is set
        // before the screen is stored and before any platform is handled.
        SharedPreferences.getInstance(getActivity()).setShowRate(true);
        MainActivity.screen = screen;
        switch (v.getId()) {
            case R.id.microsoft:
                signIn("microsoft");
                break;
            case R.id.google:
                signIn("google");
                break;
            case R.id.twitter:
                signIn("twitter");
                break;

        }
    }

    /**
     * Starts SignInActivity with "flag" true and the platform name, slides it up from the bottom,
     * and finishes the host activity so Back does not return to it.
     */
    private void signIn(String platform) {
        Intent intent = new Intent(getActivity(), SignInActivity.class);
        intent.putExtra("flag", true);
        intent.putExtra("platform", platform);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.pull_up_from_bottom, R.anim.fixed);
        getActivity().finish();
    }
}
