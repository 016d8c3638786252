/*
 * Shows the calendar screen: a button that opens the stored calendar link in an external viewer, a
 * placeholder image and a sponsor banner. On first display it uses the cached calendar when the
 * database has one; otherwise it fetches the calendar through GetCalendar with the progress bar as
 * the indicator. A swipe always fetches again, passing the swipe layout instead of the progress
 * bar, so that only the spinner is cleared when the task ends. The host calls start and stop to
 * run or pause the banner.
 */
package com.dorledor.tawjihi.calendar.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.calendar.data.GetCalendar;
import com.dorledor.tawjihi.utilities.adapters.Sponsors;
import com.dorledor.tawjihi.utilities.data.Database;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Utility;

public class CalendarFragment extends Fragment {

    SwipeRefreshLayout swipeRefreshLayout;
    ImageView sponsor, placeholder;
    Sponsors sponsors;
    Button button;
    ProgressBar progressBar;
    Database database;

    public CalendarFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar, container, false);
        database = Database.getInstance(getActivity());
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        sponsor = view.findViewById(R.id.sponsor);
        placeholder = view.findViewById(R.id.placeholder);
        button = view.findViewById(R.id.button);
        progressBar = view.findViewById(R.id.progressBar);
        sponsors = new Sponsors(getActivity(), sponsor, "banner", Enums.Analytics.Calendar_Activity);
        // getActivity can return null when the fragment is detached, so the color setup is skipped
        // in that case.
        if (getActivity() != null)
            swipeRefreshLayout.setColorSchemeColors
                    (ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark),
                            ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        // When a row is cached, no request is made here, and only a swipe refresh replaces the
        // cached row.
        if (!database.getCalendar().isEmpty()) {
            button.setVisibility(View.VISIBLE);
        } else {
            if (Utility.isNetworkAvailable(getActivity())){
                new GetCalendar(getActivity(), button, placeholder, progressBar, null).execute();
            }else {
                Utility.noConnectionMessage(getActivity());
            }
        }
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (Utility.isNetworkAvailable(getActivity())){
                    new GetCalendar(getActivity(), button, placeholder, null, swipeRefreshLayout).execute();
                }else {
                    Utility.noConnectionMessage(getActivity());
                    // No task runs in this branch, so the spinner has to be stopped here.
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the first row, the only one GetCalendar writes. Any exception, such as
                    // one from an empty table or a link that no app can view, is swallowed, so the
                    // tap does nothing.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(database.getCalendar().get(0).getLink())));
                } catch (Exception ignored) {
                }
            }
        });
        return view;
    }

    public void start() {
        // sponsors is null until onCreateView runs, and the isStarted check keeps the banner from
        // being started twice.
        if (sponsors != null)
            if (!sponsors.isStarted())
                sponsors.start();
    }

    public void stop() {
        if (sponsors != null)
            sponsors.stop();
    }
}
