/*
 * Feeds one day's schedule rows into a list view. The constructor loads that day's entries from
 * the Database singleton once and toggles the supplied empty-state image. When entries exist, it
 * appends a blank Schedule as a final placeholder row. getView then picks a layout for each row:
 * rows with a name use the course layout, and the nameless placeholder uses the empty layout. Each
 * inflated view carries a ViewHolder whose type tag lets wrongView decide whether a recycled view
 * can be reused.
 */
package com.dorledor.tawjihi.schedule.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.utilities.data.Database;
import com.dorledor.tawjihi.utilities.objects.Schedule;

import java.util.ArrayList;

public class ScheduleAdapter extends BaseAdapter {

    /**
     * Caches the course row's text views and records which layout the view was built from; for
     * "empty" only the tag is set, so name and time stay null.
     */
    class ViewHolder {
        TextView name, time;
        String type;

        ViewHolder(View view, String type) {
            switch (type) {
                case "course":
                    name = view.findViewById(R.id.name);
                    time = view.findViewById(R.id.time);
                    this.type = "course";
                    break;
                case "empty":
                    this.type = "empty";
                    break;
            }
        }
    }

    private Context context;
    private ArrayList<Schedule> schedule;

    public ScheduleAdapter(Context context, ImageView empty, String day) {
        this.context = context;
        schedule = Database.getInstance(context).getSchedule(day);
        // With no entries no placeholder is added, so getCount returns 0 and only the image shows;
        // with three entries the count becomes 4.
        if (schedule.size() == 0) {
            empty.setVisibility(View.VISIBLE);
        } else {
            // trailing placeholder row, drawn with the empty layout
            schedule.add(new Schedule());
            empty.setVisibility(View.GONE);
        }
    }

    @Override
    public int getCount() {
        return schedule.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the row's name rather than the Schedule object, so the placeholder row yields
        // its name, not an entry.
        return schedule.get(position).getName();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A null name marks the placeholder row.
        if (schedule.get(position).getName() != null) {
            if (wrongView(view, "course")) {
                view = LayoutInflater.from(context).inflate(R.layout.item_schedule, parent, false);
                holder = new ViewHolder(view, "course");
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.name.setText(schedule.get(position).getName());
            holder.time.setText(schedule.get(position).getTime());
            // Visibility is set in both branches because a recycled view may still carry the
            // previous row's GONE state.
            if (schedule.get(position).getTime().isEmpty()) {
                holder.time.setVisibility(View.GONE);
            } else {
                holder.time.setVisibility(View.VISIBLE);
            }
        } else {
            if (wrongView(view, "empty")) {
                view = LayoutInflater.from(context).inflate(R.layout.item_empty_2, parent, false);
                holder = new ViewHolder(view, "empty");
                view.setTag(holder);
            }
        }

        return view;
    }

    /**
     * True when there is nothing to reuse or the recycled view was inflated for the other layout,
     * for example a course view offered to the placeholder row.
     */
    private boolean wrongView(View view, String type) {
        return view == null || !((ViewHolder) view.getTag()).type.equals(type);
    }
}
