/*
 * Turns a JSON array of exams into item_academic rows for a list inside ExamsActivity. Tapping a
 * row hands its code and school to ExamsActivity.load, which the handler reaches by casting the
 * activity.
 */
package com.dorledor.tawjihi.academic.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.academic.activities.ExamsActivity;
import com.dorledor.tawjihi.utilities.utility.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rows of exams: subject, name and date. A row loads its details by code and school.
 */
public class ExamAdapter extends BaseAdapter {

    private Activity activity;
    private JSONArray exams;

    public ExamAdapter(Activity activity, JSONArray exams) {
        this.activity = activity;
        this.exams = exams;
    }

    @Override
    public int getCount() {
        return exams.length();
    }

    @Override
    public Object getItem(int position) {
        return exams.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused; a new one is inflated only when none is given.
        if (view == null)
            view = activity.getLayoutInflater().inflate(R.layout.item_academic, parent, false);
        final JSONObject exam = exams.optJSONObject(position);
        ((TextView) view.findViewById(R.id.title)).setText(exam.optString("subject"));
        ((TextView) view.findViewById(R.id.text)).setText(Utility.getText(exam.optString("name")));
        ((TextView) view.findViewById(R.id.date)).setText(exam.optString("date"));
        // Set again on every bind so a recycled row acts on its current exam; a missing code or
        // school is passed as "".
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ExamsActivity) activity).load(exam.optString("code"), exam.optString("school"));
            }
        });
        return view;
    }
}
