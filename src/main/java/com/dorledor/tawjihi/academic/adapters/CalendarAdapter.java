/*
 * Turns a JSON array of calendar entries into item_academic rows for a list inside
 * CalendarActivity. Tapping a row with a code calls CalendarActivity.load(code); the click handler
 * casts the activity to CalendarActivity.
 */
package com.dorledor.tawjihi.academic.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.academic.activities.CalendarActivity;
import com.dorledor.tawjihi.utilities.utility.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rows of the school calendar: entry name, subject and date. An entry with a code loads its
 * details; one without (a holiday, say) does nothing.
 */
public class CalendarAdapter extends BaseAdapter {

    private Activity activity;
    private JSONArray calendar;

    public CalendarAdapter(Activity activity, JSONArray calendar) {
        this.activity = activity;
        this.calendar = calendar;
    }

    @Override
    public int getCount() {
        return calendar.length();
    }

    @Override
    public Object getItem(int position) {
        // optJSONObject gives null for a position that does not hold an object.
        return calendar.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Only inflates when there is no recycled row to reuse.
        if (view == null)
            view = activity.getLayoutInflater().inflate(R.layout.item_academic, parent, false);
        final JSONObject entry = calendar.optJSONObject(position);
        ((TextView) view.findViewById(R.id.title)).setText(entry.optString("name"));
        ((TextView) view.findViewById(R.id.text)).setText(Utility.getText(entry.optString("subject")));
        ((TextView) view.findViewById(R.id.date)).setText(entry.optString("date"));
        // The listener is replaced on every bind, so a recycled row opens the entry it now shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // optString returns "" for a missing code, so such entries ignore taps.
                if (!entry.optString("code").isEmpty())
                    ((CalendarActivity) activity).load(entry.optString("code"));
            }
        });
        return view;
    }
}
