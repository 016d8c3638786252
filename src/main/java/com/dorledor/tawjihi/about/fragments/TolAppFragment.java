/*
 * Turns four buttons into outbound actions: rating the app on the store, sharing a text about it,
 * writing an email and opening the privacy policy. onCreateView inflates the layout, looks up each
 * button and gives it its own click listener. Each listener hands its work to another app through
 * an Intent. The only state is the four button fields, which are set again each time the view is
 * created.
 */
package com.dorledor.tawjihi.about.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Utility;

public class TolAppFragment extends Fragment {

    Button rate;
    Button share;
    Button email;
    Button privacyPolicy;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_tolapp, container, false);

        rate = view.findViewById(R.id.rate);
        share = view.findViewById(R.id.share);
        email = view.findViewById(R.id.email);
        privacyPolicy = view.findViewById(R.id.privacyPolicy);

        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    // The store address is built from the running package name, so it points at
                    // whichever app id is installed. getActivity is checked first because the
                    // fragment may be detached by the time the click arrives.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                }
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    // The shared text is the download line and the app name, then the app link on
                    // a new line, all taken from string resources.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.download_app)+" "+getString(R.string.app_name)+"\n"+getString(R.string.app_link));
                    startActivity(Intent.createChooser(sendIntent, getString(R.string.share_via)));
                    // The event is logged after the chooser is started, so it counts opened
                    // choosers, not completed shares.
                    Utility.analytics(getActivity(), Enums.Analytics.Share_Application);
                }
            }
        });

        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("plain/text");
                // EXTRA_EMAIL takes a String array, so the single address from resources is
                // wrapped in a one-element array.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.contact_us)});
                emailIntent.putExtra(Intent.EXTRA_TITLE, (getString(R.string.send_email)));
                startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
            }
        });

        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The policy address is read from a string resource and opened by whatever app
                // handles ACTION_VIEW for it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy))));
            }
        });

        return view;
    }

}
