/*
 * Turns one JSON array of marks into item_academic rows. Each row shows the subject and the total
 * formatted by the total string. Tapping a row opens a MarkDialog built from that row's JSON, so
 * it needs no callback into the activity and no cast.
 */
package com.dorledor.tawjihi.academic.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.academic.dialogs.MarkDialog;
import com.dorledor.tawjihi.utilities.utility.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rows of one semester's marks: subject and total. A row opens a MarkDialog with the whole mark.
 */
public class MarkAdapter extends BaseAdapter {

    private Activity activity;
    private JSONArray marks;

    public MarkAdapter(Activity activity, JSONArray marks) {
        this.activity = activity;
        this.marks = marks;
    }

    @Override
    public int getCount() {
        return marks.length();
    }

    @Override
    public Object getItem(int position) {
        return marks.optJSONObject(position);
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
        final JSONObject mark = marks.optJSONObject(position);
        ((TextView) view.findViewById(R.id.title)).setText(mark.optString("subject"));
        ((TextView) view.findViewById(R.id.text)).setText(activity.getString(R.string.total, Utility.getText(mark.optString("total"))));
        // Marks have no date, so the date field is hidden on every bind, including on reused rows.
        view.findViewById(R.id.date).setVisibility(View.GONE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarkDialog dialog = new MarkDialog();
                Bundle bundle = new Bundle();
                // The dialog gets the whole mark object as a JSON string under "mark".
                bundle.putString("mark", mark.toString());
                dialog.setArguments(bundle);
                // Utility.showDialog is given the plain Activity here, without casting it to a
                // particular screen.
                Utility.showDialog(activity, dialog);
            }
        });
        return view;
    }
}
