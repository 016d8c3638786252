/*
 * A grid of community options: students, groups, connect, and a rates entry added only when the
 * stored schedule has entries. Item clicks start the matching activity. The students screen is
 * started for a result, and a successful return can show a one-time app rating dialog after a
 * short delay. The rating prompt runs only while the flag set during sign-in is still on.
 */
package com.dorledor.tawjihi.utilities.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.courses.activities.CoursesActivity;
import com.dorledor.tawjihi.groups.activities.GroupsActivity;
import com.dorledor.tawjihi.main.dialogs.RateDialog;
import com.dorledor.tawjihi.students.activities.ChatActivity;
import com.dorledor.tawjihi.students.activities.StudentsActivity;
import com.dorledor.tawjihi.utilities.adapters.GridViewAdapter;
import com.dorledor.tawjihi.utilities.ads.ADsFragment;
import com.dorledor.tawjihi.utilities.data.Database;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.objects.Option;
import com.dorledor.tawjihi.utilities.objects.Schedule;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Utility;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class CommunityFragment extends ADsFragment {
    private static InterstitialAd interstitialAd;
    private static int counter;

    GridView gridView;
    ImageView imageView;

    List<Option> options;
    String university;
    List<Schedule> scheduleList;

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_grid_view, container, false);

        // analytics comes from ADsFragment; setting it here tags this screen as the community
        // activity.
        analytics = Enums.Analytics.Community_Activity;

        loadInterstitialAd(getActivity());

        university = SharedPreferences.getInstance(getActivity()).getStudent().getSchool();
        // The schedule list decides whether the fourth grid option exists.
        scheduleList = Database.getInstance(getActivity()).getSchedule("");

        options = new ArrayList<>();
        options.add(new Option(getString(R.string.students), R.drawable.icon_members1));
        options.add(new Option(getString(R.string.groups), R.drawable.icon_groups1));
        options.add(new Option(getString(R.string.connect), R.drawable.icon_messages1));
        // With a null or empty schedule only three options are shown, so position 3 can never be
        // clicked.
        if (scheduleList != null && !scheduleList.isEmpty())
            options.add(new Option(getString(R.string.rates), R.drawable.icon_reviews1));

        gridView = view.findViewById(R.id.gridView);
        imageView = view.findViewById(R.id.imageView);

        gridView.setAdapter(new GridViewAdapter(getActivity(), options));
        // The grid height is set from the option count through Utility.getGridViewHeight, then
        // requestLayout applies the new height.
        gridView.getLayoutParams().height = Utility.getGridViewHeight(getActivity(), options.size());
        gridView.requestLayout();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = null;
                // Positions follow the order the options were added: students, groups, connect,
                // then rates.
                switch (position) {
                    case 0:
                        intent = new Intent(getActivity(), StudentsActivity.class);
                        // Request code 1 is the one onActivityResult checks; returning here keeps
                        // startActivity below from opening the screen a second time.
                        startActivityForResult(intent, 1);
                        return;
                    case 1:
                        intent = new Intent(getActivity(), GroupsActivity.class);
                        break;
                    case 2:
                        intent = new Intent(getActivity(), ChatActivity.class);
                        intent.putExtra("key", "0-JO");
                        break;
                    case 3:
                        intent = new Intent(getActivity(), CoursesActivity.class);
                        break;
                }

                if (intent != null)
                    startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the students screen, request code 1, can lead to the rating
        // prompt.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            final SharedPreferences pref = SharedPreferences.getInstance(getActivity());
            if (pref.getShowRate()) {
                // The prompt waits 1000 ms on a Handler, and the flag is cleared only once the
                // dialog is actually shown.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A screen left in the meantime keeps the flag for the next return.
                        if (!isResumed())
                            return;
                        pref.setShowRate(false);
                        RateDialog dialog = new RateDialog();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "app");
                        dialog.setArguments(bundle);
                        Utility.showDialog(getActivity(), dialog);
                    }
                }, 1000);
            }
        }
    }

    // ADs
    public static void interstitialAdCheck(Context context) {
    }

    private static void loadInterstitialAd(Context context) {
    }
}
