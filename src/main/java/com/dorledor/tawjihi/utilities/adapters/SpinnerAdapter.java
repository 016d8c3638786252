/*
 * Backs a spinner with NameValue pairs: rows from item_spinner show each pair's name, while
 * getItem returns the whole pair, so a selection can read its value without a second lookup. The
 * list is read on each call, so changes show after notifyDataSetChanged.
 */
package com.dorledor.tawjihi.utilities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.utilities.objects.NameValue;

import java.util.ArrayList;

/**
 * A spinner over name and value pairs: it shows the names, and getItem gives the pair.
 */
public class SpinnerAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<NameValue> nameValues;

    public SpinnerAdapter(Context context, ArrayList<NameValue> nameValues) {
        this.context = context;
        this.nameValues = nameValues;
    }

    @Override
    public int getCount() {
        return nameValues.size();
    }

    @Override
    public NameValue getItem(int position) {
        return nameValues.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.item_spinner, parent, false);
        ((TextView) view).setText(nameValues.get(position).getName());
        return view;
    }
}
