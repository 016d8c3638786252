/*
 * Lists strings in a RecyclerView for either a SelectDialog or an EditDialog, and tapping a row
 * passes its displayed text to whichever dialog built the adapter. With a SelectDialog the adapter
 * keeps the given list as backupList and shows a copy, which update filters by substring. With an
 * EditDialog it shows the given list directly. Each position gets its own view type, so
 * onCreateViewHolder receives the position as viewType.
 */
package com.dorledor.tawjihi.utilities.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.materials.dialogs.EditDialog;
import com.dorledor.tawjihi.utilities.dialogs.SelectDialog;

import java.util.ArrayList;
import java.util.List;

public class SelectAdapter extends RecyclerView.Adapter<SelectAdapter.SelectHolder> {

    private SelectDialog selectDialog;
    private EditDialog editDialog;
    /**
     * list is what is shown; backupList is the unfiltered source that update rebuilds from.
     */
    private List<String> list, backupList;

    public SelectAdapter(SelectDialog selectDialog, List<String> list) {
        this.selectDialog = selectDialog;
        this.backupList = list;
        getList();
    }

    public SelectAdapter(EditDialog editDialog, List<String> list) {
        this.editDialog = editDialog;
        this.list = list;
    }

    @Override
    public SelectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select, parent, false);
        // viewType equals the position (see getItemViewType), so list.get(viewType) is the row's
        // value, which the holder stores as the row's tag.
        return selectDialog != null ? new SelectHolder(view, selectDialog, list.get(viewType))
                : new SelectHolder(view, editDialog, list.get(viewType));
    }

    @Override
    public void onBindViewHolder(SelectHolder holder, int position) {
        holder.display(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Copies backupList into a fresh list, so filtering never removes items from backupList
     * itself.
     */
    private void getList() {
        list = new ArrayList<>();
        list.addAll(backupList);
    }

    public void update(String value) {
        getList();
        // Walks backwards so removals don't shift indexes not yet visited. Example:
        // ["Math","Physics"] with value "at" keeps only "Math". An empty value keeps every item,
        // and matching is case-sensitive.
        for (int i = list.size() - 1; i >= 0; i--)
            if (!list.get(i).contains(value))
                list.remove(i);
        notifyDataSetChanged();
    }

    /**
     * Returning the position makes every row a distinct type, so a holder is only reused for the
     * same position.
     */
    @Override
    public int getItemViewType(final int position) {
        return position;
    }

    class SelectHolder extends RecyclerView.ViewHolder {

        private LinearLayout linearLayout;
        private ImageView imageView;
        private TextView textView;

        public SelectHolder(View view, final SelectDialog selectDialog, String value) {
            super(view);

            linearLayout = view.findViewById(R.id.linearLayout);
            textView = view.findViewById(R.id.textView);

            linearLayout.setTag(value);

            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the text set by display, so the selection is the string currently
                    // shown in this row.
                    selectDialog.setSelection(textView.getText().toString());
                }
            });
        }

        public SelectHolder(View view, final EditDialog editDialog, String value) {
            super(view);

            linearLayout = view.findViewById(R.id.linearLayout);
            textView = view.findViewById(R.id.textView);

            linearLayout.setTag(value);

            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editDialog.setSelection(textView.getText().toString());
                }
            });
        }

        public void display(final String value) {
            textView.setText(value);
        }
    }
}
