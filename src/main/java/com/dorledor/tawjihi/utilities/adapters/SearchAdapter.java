/*
 * Backs a list of invitees built from static lists on ShareActivity. ShareActivity.type picks
 * whether rows come from students or groups, and every method reads that flag on each call, so
 * changing it switches the data source on the next refresh. Each row shows a name and a button.
 * Pressing the button deletes the row's entry from ids and from the active list at the same index,
 * then asks the list to redraw.
 */
package com.dorledor.tawjihi.utilities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.utilities.activities.ShareActivity;
import com.dorledor.tawjihi.utilities.utility.Utility;

public class SearchAdapter extends BaseAdapter {

    private Context context;

    public SearchAdapter(Context context) {
        this.context = context;
    }

    /**
     * Any type other than the two handled values yields an empty list.
     */
    @Override
    public int getCount() {
        switch (ShareActivity.type) {
            case "students":
                return ShareActivity.students.size();
            case "groups":
                return ShareActivity.groups.size();
            default:
                return 0;
        }
    }

    /**
     * Unknown types return the boxed Integer 0 instead of a row object.
     */
    @Override
    public Object getItem(int position) {
        switch (ShareActivity.type) {
            case "students":
                return ShareActivity.students.get(position);
            case "groups":
                return ShareActivity.groups.get(position);
            default:
                return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when the list offers no recycled row; the ViewHolder kept in the tag
        // avoids repeated findViewById lookups on reuse.
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.item_search_invite, parent, false);

            holder = new ViewHolder(rowView);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        switch (ShareActivity.type) {
            case "students":
                // Student names pass through Utility.getShortName with the context; group names
                // are shown unchanged.
                holder.textView.setText(Utility.getShortName(context, ShareActivity.students.get(position).getName()));
                break;
            case "groups":
                holder.textView.setText(ShareActivity.groups.get(position).getName());
                break;
        }

        // A new listener is attached on every bind so it captures this bind's position; ids and
        // the active list are both removed at that index, so they must share positions.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareActivity.ids.remove(position);
                switch (ShareActivity.type) {
                    case "students":
                        ShareActivity.students.remove(position);
                        break;
                    case "groups":
                        ShareActivity.groups.remove(position);
                        break;
                }
                notifyDataSetChanged();
            }
        });

        return rowView;
    }

    class ViewHolder {
        TextView textView;
        Button button;

        ViewHolder(View view) {
            textView = view.findViewById(R.id.textView);
            button = view.findViewById(R.id.button);
        }
    }
}
