/*
 * Shows one day's schedule in a list and opens a detail dialog for a tapped entry. The day comes
 * from the "day" argument and is handed to ScheduleAdapter together with the layout's image view.
 * On a tap, the same day's schedules are read again from the database, and the entry at the tapped
 * position is packed into a Bundle for ScheduleDialog.
 */
package com.dorledor.tawjihi.schedule.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.schedule.adapters.ScheduleAdapter;
import com.dorledor.tawjihi.schedule.dialogs.ScheduleDialog;
import com.dorledor.tawjihi.utilities.data.Database;
import com.dorledor.tawjihi.utilities.objects.Schedule;
import com.dorledor.tawjihi.utilities.utility.Utility;

import java.util.ArrayList;

public class ScheduleFragment extends Fragment
{
    ListView listView;
    /**
     * Short day string from the "day" argument. It stays null if the fragment was created without
     * arguments, and both the adapter and the click lookup use it.
     */
    String day;
    ImageView imageView;

    public ScheduleFragment()
    {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_schedule_2, container, false);

        if(getArguments() != null)
        {
            day = getArguments().getString("day");
        }

        listView = view.findViewById(R.id.listView);
        imageView = view.findViewById(R.id.imageView);

        ScheduleAdapter adapter = new ScheduleAdapter(getActivity(), imageView, day);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The list is read again on each tap instead of reusing the adapter's copy, so a
                // position only points to the right entry if both lists are in the same order. The
                // check below drops taps past the end of this list.
                ArrayList<Schedule> schedules = Database.getInstance(getActivity()).getSchedule(day);
                if(position >= schedules.size())
                {
                    return;
                }
                Schedule schedule = schedules.get(position);

                ScheduleDialog dialog = new ScheduleDialog();
                Bundle bundle = new Bundle();
                bundle.putString("name", schedule.getName());
                bundle.putString("teacher", schedule.getTeacher());
                bundle.putString("map", schedule.getPlace());
                bundle.putString("section", schedule.getSection());
                bundle.putString("number", schedule.getNumber());
                bundle.putString("map", schedule.getPlace());
                bundle.putString("hours", schedule.getHours());
                bundle.putString("time", schedule.getTime());
                bundle.putString("days", schedule.getDays());

                // The alarm key is set only for a non-empty time. For a range, the part after the
                // dash is kept: "08:00 - 09:30" becomes "09:30". A time without a dash is passed
                // whole.
                if(!schedule.getTime().isEmpty())
                {
                    if(schedule.getTime().contains("-"))
                    {
                        bundle.putString("alarm", schedule.getTime().split("-")[1].trim());
                    }
                    else
                    {
                        bundle.putString("alarm", schedule.getTime());
                    }
                }

                dialog.setArguments(bundle);
                Utility.showDialog(getActivity(), dialog);
            }
        });

        return view;
    }
}
