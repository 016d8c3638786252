/*
 * Fills a spinner with text rows. Each row inflates item_spinner as a TextView showing the name at
 * its position. The names come either from a list held as given or from a JSON array read once
 * when the adapter is built.
 */
package com.dorledor.tawjihi.materials.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorledor.tawjihi.R;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * A spinner over plain names: a list of strings, or the "name" of each object of a JSON array
 * (an entry without one shows empty).
 */
public class SpinnerAdapter extends BaseAdapter {

    private Context context;
    private List<String> names;

    public SpinnerAdapter(Context context, List<String> names) {
        this.context = context;
        // The list is stored by reference, so later changes to it appear on the next redraw.
        this.names = names;
    }

    public SpinnerAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.names = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // Entries that are not objects give optJSONObject null and become "". A missing "name"
            // gives "" from optString. For example, [{"name":"Math"}, 5, {}] gives "Math", "", "".
            names.add(jsonArray.optJSONObject(i) == null ? "" : jsonArray.optJSONObject(i).optString("name"));
        }
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public String getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Recycled rows are reused. The root of item_spinner must be a TextView for the cast
        // below.
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.item_spinner, parent, false);
        ((TextView) view).setText(names.get(position));
        return view;
    }
}
