/*
 * Turns a JSON array of homeworks into item_academic rows for a list inside HomeworksActivity.
 * Tapping a row calls HomeworksActivity.load with the homework's code, reached by casting the
 * activity.
 */
package com.dorledor.tawjihi.academic.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.academic.activities.HomeworksActivity;
import com.dorledor.tawjihi.utilities.utility.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rows of homeworks: subject, name and due date. A row loads its details by code.
 */
public class HomeworkAdapter extends BaseAdapter {

    private Activity activity;
    private JSONArray homeworks;

    public HomeworkAdapter(Activity activity, JSONArray homeworks) {
        this.activity = activity;
        this.homeworks = homeworks;
    }

    @Override
    public int getCount() {
        return homeworks.length();
    }

    @Override
    public Object getItem(int position) {
        return homeworks.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused; a new one is inflated only when none is given.
        if (view == null)
            view = activity.getLayoutInflater().inflate(R.layout.item_academic, parent, false);
        // The date line shows the "to" field through Utility.getText, formatted by the homework_to
        // string.
        final JSONObject homework = homeworks.optJSONObject(position);
        ((TextView) view.findViewById(R.id.title)).setText(homework.optString("subject"));
        ((TextView) view.findViewById(R.id.text)).setText(Utility.getText(homework.optString("name")));
        ((TextView) view.findViewById(R.id.date)).setText(activity.getString(R.string.homework_to, Utility.getText(homework.optString("to"))));
        // Set again on every bind so a recycled row loads its current homework; a missing code is
        // passed as "".
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeworksActivity) activity).load(homework.optString("code"));
            }
        });
        return view;
    }
}
