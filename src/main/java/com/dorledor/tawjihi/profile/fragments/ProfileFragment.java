/*
 * Builds a six-entry options grid for the profile screen and routes each tap by its position
 * either to an activity or to a dialog. The message and notification entries carry counts read
 * from SharedPreferences; opening either one resets its count to zero and swaps in an Option built
 * without a count. Student data and counts are read once when the view is created, and a
 * ShareDialog is shown at that time whenever getProfileShare is true.
 */
package com.dorledor.tawjihi.profile.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.main.dialogs.ConnectDialog;
import com.dorledor.tawjihi.main.dialogs.ShareDialog;
import com.dorledor.tawjihi.profile.activities.CommunityActivity;
import com.dorledor.tawjihi.profile.activities.ProfileActivity;
import com.dorledor.tawjihi.profile.activities.SettingsActivity;
import com.dorledor.tawjihi.profile.dialogs.SignOutDialog;
import com.dorledor.tawjihi.utilities.adapters.GridViewAdapter;
import com.dorledor.tawjihi.utilities.ads.ADsFragment;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.dialogs.AcademicStudentDialog;
import com.dorledor.tawjihi.utilities.objects.Option;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the profile options in a grid.
 */
public class ProfileFragment extends ADsFragment {

    GridView gridView;
    GridViewAdapter gridViewAdapter;
    List<Option> options;

    SharedPreferences sharedPreferences;
    /**
     * Read once in onCreateView, so a change to the stored student's type while this view lives is
     * not seen by the click handler.
     */
    Student student;

    RelativeLayout relativeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_grid_view, container, false);

        // analytics is inherited from ADsFragment and tags this screen as Profile_Activity.
        analytics = Enums.Analytics.Profile_Activity;

        sharedPreferences = SharedPreferences.getInstance(getActivity());
        student = sharedPreferences.getStudent();

        // List order defines the positions handled in onItemClick and the indices 2 and 3 passed
        // to options.set, so reordering entries means updating both.
        options = new ArrayList<>();
        options.add(new Option(getString(R.string.profile), R.drawable.icon_profile1));
        options.add(new Option(getString(R.string.settings), R.drawable.icon_settings1));
        // The third argument is the count from getNew; entries 2 and 3 are later rebuilt without
        // it once their count is cleared.
        options.add(new Option(getString(R.string.messages), R.drawable.icon_messages1, sharedPreferences.getNew("messages")));
        options.add(new Option(getString(R.string.notifications_2), R.drawable.icon_notification1, sharedPreferences.getNew("notifications")));
        // This change_grade_2 entry at position 4 opens SignOutDialog rather than an activity.
        options.add(new Option(getString(R.string.change_grade_2), R.drawable.icon_signout1));
        options.add(new Option(getString(R.string.connect_with_us), R.drawable.icon_announcements1));

        gridViewAdapter = new GridViewAdapter(getActivity(), options);
        gridView = v.findViewById(R.id.gridView);
        gridView.setAdapter(gridViewAdapter);
        // The grid's height is computed from the number of options, and requestLayout applies the
        // new size.
        gridView.getLayoutParams().height = Utility.getGridViewHeight(getActivity(), options.size());
        gridView.requestLayout();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Stays null for dialog entries and early returns, so only positions 0 to 3 can
                // start an activity.
                Intent intent = null;
                switch (position) {
                    case 0:
                        intent = new Intent(getActivity(), ProfileActivity.class);
                        break;
                    case 1:
                        // A student with any non-null type is stopped here and at position 2 with
                        // AcademicStudentDialog, returning before an intent is built;
                        // notifications at position 3 has no such check.
                        if (student.getType() != null) {
                            Utility.showDialog(getActivity(), new AcademicStudentDialog(Enums.Screen.profile));
                            return;
                        }
                        intent = new Intent(getActivity(), SettingsActivity.class);
                        break;
                    case 2:
                        if (student.getType() != null) {
                            Utility.showDialog(getActivity(), new AcademicStudentDialog(Enums.Screen.profile));
                            return;
                        }
                        intent = new Intent(getActivity(), CommunityActivity.class);
                        intent.putExtra("type", "messages");
                        // Clearing happens only when the count is above zero. For example, 4 new
                        // messages become 0 and the entry is replaced without a count so the
                        // adapter redraws it, while a count of 0 skips the write and refresh.
                        if (sharedPreferences.getNew("messages") > 0) {
                            sharedPreferences.setNew("messages", 0);
                            options.set(2, new Option(getString(R.string.messages), R.drawable.icon_messages1));
                            gridViewAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 3:
                        intent = new Intent(getActivity(), CommunityActivity.class);
                        intent.putExtra("type", "notifications");
                        if (sharedPreferences.getNew("notifications") > 0) {
                            sharedPreferences.setNew("notifications", 0);
                            options.set(3, new Option(getString(R.string.notifications_2), R.drawable.icon_notification1));
                            gridViewAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 4:
                        if (getActivity() != null) {
                            Utility.showDialog(getActivity(), new SignOutDialog());
                        }
                        break;
                    case 5:
                        if (getActivity() != null) {
                            Utility.showDialog(getActivity(), new ConnectDialog());
                        }
                        break;
                }

                if (intent != null) {
                    startActivity(intent);
                }
            }
        });

        // The check runs each time the view is created, so ShareDialog shows again on each
        // creation while the flag stays true.
        if (sharedPreferences.getProfileShare()) {
            Utility.showDialog(getActivity(), new ShareDialog());
        }

        return v;
    }
}
