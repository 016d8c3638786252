package com.dorledor.tawjihi.profile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorledor.tawjihi.R;

import java.util.ArrayList;

/**
 * The rows of the Darsak pick lists (years, months, days, subjects), one text each.
 */
public class DarsakAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> list;

    public DarsakAdapter(Context context, ArrayList<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public String getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.item_darsak, parent, false);
        ((TextView) view).setText(list.get(position));
        return view;
    }
}
