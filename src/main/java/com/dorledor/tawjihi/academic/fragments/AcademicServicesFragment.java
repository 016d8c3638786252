/*
 * Shows the academic services as a grid of seven options, with a sign-in overlay placed over it.
 * The overlay is visible when no national id or no capsule is stored, except that while offline a
 * stored id alone hides it. Grid taps do nothing while the overlay is visible. Each position opens
 * its activity, and the last one opens the sign-out dialog when a network is available. The
 * overlay button shows a SignInDialog. Through Invoker, "sign in" dismisses that dialog and hides
 * the overlay, and "sign out" shows the overlay again.
 */
package com.dorledor.tawjihi.academic.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.academic.activities.CalendarActivity;
import com.dorledor.tawjihi.academic.activities.ExamsActivity;
import com.dorledor.tawjihi.academic.activities.HomeworksActivity;
import com.dorledor.tawjihi.academic.activities.MarksActivity;
import com.dorledor.tawjihi.academic.activities.MessagesActivity;
import com.dorledor.tawjihi.academic.activities.NotificationsActivity;
import com.dorledor.tawjihi.academic.dialogs.SignInDialog;
import com.dorledor.tawjihi.academic.dialogs.SignOutDialog;
import com.dorledor.tawjihi.utilities.adapters.GridViewAdapter;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.objects.Capsule;
import com.dorledor.tawjihi.utilities.objects.Option;
import com.dorledor.tawjihi.utilities.utility.Invoker;
import com.dorledor.tawjihi.utilities.utility.Utility;

import java.util.ArrayList;
import java.util.List;

public class AcademicServicesFragment extends Fragment implements Invoker {
    GridViewAdapter gridViewAdapter;
    GridView gridView;
    Button button;
    List<Option> options;
    RelativeLayout relativeLayout;
    String id;
    /**
     * Keeps the dialog most recently shown by the button, so invoke("sign in") can dismiss that
     * instance.
     */
    SignInDialog signInDialog;
    SharedPreferences sharedPreferences;
    Capsule capsule;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_academic_services, container, false);
        sharedPreferences = SharedPreferences.getInstance(getActivity());
        capsule = sharedPreferences.getCapsule();
        // The order of these seven entries fixes the grid positions 0 to 6 used by the click
        // switch below; reordering one requires changing both.
        options = new ArrayList<>();
        options.add(new Option(getString(R.string.marks), R.drawable.icon_marks1));
        options.add(new Option(getString(R.string.homeworks), R.drawable.icon_notes1));
        options.add(new Option(getString(R.string.exams), R.drawable.icon_plan1));
        options.add(new Option(getString(R.string.calendar), R.drawable.icon_schedule1));
        options.add(new Option(getString(R.string.messages), R.drawable.icon_messages1));
        options.add(new Option(getString(R.string.notifications), R.drawable.icon_notification1));
        options.add(new Option(getString(R.string.logout), R.drawable.icon_signout1));
        gridViewAdapter = new GridViewAdapter(getActivity(), options);
        // The stored national id is one of the two values that decide whether the user counts as
        // signed in.
        id = sharedPreferences.getStudent().getNationalId();
        gridView = view.findViewById(R.id.gridView);
        relativeLayout = view.findViewById(R.id.relativeLayout);
        button = view.findViewById(R.id.button);
        signInDialog = new SignInDialog();
        // For example, a stored id with a null capsule still shows the overlay at this point.
        if (Utility.isEmptyOrNull(id) || capsule == null) {
            relativeLayout.setVisibility(View.VISIBLE);
        } else {
            relativeLayout.setVisibility(View.GONE);
        }
        // Offline, a stored id is enough to hide the overlay even without a capsule, so the grid
        // stays usable without a connection.
        if (!Utility.isNetworkAvailable(getActivity()) && !Utility.isEmptyOrNull(id)) {
            relativeLayout.setVisibility(View.GONE);
        }
        gridView.setAdapter(gridViewAdapter);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isAdded stops a second copy from being shown while one is open; each new
                // instance replaces the field that invoke dismisses.
                if (!signInDialog.isAdded()) {
                    signInDialog = new SignInDialog();
                    Utility.showDialog(getActivity(), signInDialog);
                }
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The overlay's visibility doubles as the signed-in check: taps pass only when it
                // is GONE.
                if (relativeLayout.getVisibility() == View.GONE) {
                    Intent intent = null;
                    switch (position) {
                        case 0:
                            intent = new Intent(getActivity(), MarksActivity.class);
                            break;
                        case 1:
                            intent = new Intent(getActivity(), HomeworksActivity.class);
                            break;
                        case 2:
                            intent = new Intent(getActivity(), ExamsActivity.class);
                            break;
                        case 3:
                            intent = new Intent(getActivity(), CalendarActivity.class);
                            break;
                        case 4:
                            intent = new Intent(getActivity(), MessagesActivity.class);
                            break;
                        case 5:
                            intent = new Intent(getActivity(), NotificationsActivity.class);
                            break;
                        case 6:
                            // Sign-out is only offered online; offline the user gets the
                            // no-connection message and nothing is cleared.
                            if (Utility.isNetworkAvailable(getActivity())) {
                                Utility.showDialog(getActivity(), new SignOutDialog());
                            } else {
                                if (getActivity() != null) {
                                    Utility.noConnectionMessage(getActivity());
                                }
                            }
                            break;
                    }
                    // Position 6 leaves intent null, so only the six activity entries start an
                    // activity.
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            }
        });
        return view;
    }

    /**
     * The no-argument form does nothing here.
     */
    @Override
    public void invoke() {
    }

    @Override
    public void invoke(Object object) {
        // The argument must be non-null; its string form picks the action, and strings other than
        // the two below are ignored.
        switch (object.toString()) {
            case "sign in":
                // Dismisses the latest dialog opened from the overlay button.
                signInDialog.dismiss();
                relativeLayout.setVisibility(View.GONE);
                break;
            case "sign out":
                relativeLayout.setVisibility(View.VISIBLE);
                break;
        }
    }
}
