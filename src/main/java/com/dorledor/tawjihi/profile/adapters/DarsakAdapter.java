package com.dorledor.tawjihi.profile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorledor.tawjihi.R;

import java.util.ArrayList;

/**
 * The rows of the Darsak pick lists (years, months, days, subjects), one text each: the spinner's
 * list in the Darsak row layout.
 */
public class DarsakAdapter extends SpinnerAdapter {

    public DarsakAdapter(Context context, ArrayList<String> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null)
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_darsak, parent, false);
        ((TextView) view).setText(getItem(position));
        return view;
    }
}
