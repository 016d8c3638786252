package com.dorledor.tawjihi.utilities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.utilities.objects.Option;

import java.util.List;

/**
 * The tiles of a grid: each option's icon and title, with its count on a badge when it has new
 * items. The list is read on every bind, so changes show after notifyDataSetChanged.
 */
public class GridViewAdapter extends BaseAdapter {

    private Context context;
    private List<Option> options;

    public GridViewAdapter(Context context, List<Option> options) {
        this.context = context;
        this.options = options;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.item_grid_option, parent, false);
        Option option = options.get(position);
        ((ImageView) view.findViewById(R.id.imageView)).setImageResource(option.getImage());
        ((TextView) view.findViewById(R.id.textView)).setText(option.getName());
        TextView badge = view.findViewById(R.id.badge);
        // -1 means no badge, and a count of 0 has nothing new to show.
        badge.setVisibility(option.getCount() > 0 ? View.VISIBLE : View.GONE);
        badge.setText(String.valueOf(option.getCount()));
        return view;
    }
}
