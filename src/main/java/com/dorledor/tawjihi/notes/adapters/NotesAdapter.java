/*
 * Draws note rows straight from the static MyNotesActivity.myNotes and keeps no copy of its own. A
 * change to that list shows after notifyDataSetChanged. Each row shows the note and its date, and
 * shows the link line only when the link has text.
 */
package com.dorledor.tawjihi.notes.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.notes.activities.MyNotesActivity;
import com.dorledor.tawjihi.utilities.objects.Note;

/**
 * Rows of MyNotesActivity.myNotes, in list order: the note, its date and its link. The empty
 * placeholder imageView is shown whenever the list is redrawn empty.
 */
public class NotesAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * This is the screen's empty-list placeholder, owned by the caller and toggled on each
     * refresh.
     */
    private ImageView imageView;

    public NotesAdapter(Activity activity, ImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
    }

    @Override
    public int getCount() {
        // myNotes must be set before the list first asks for its size.
        return MyNotesActivity.myNotes.size();
    }

    @Override
    public Object getItem(int position) {
        return MyNotesActivity.myNotes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        // The placeholder is updated after the redraw. For example, deleting the last note leaves
        // size 0, which makes it VISIBLE.
        super.notifyDataSetChanged();
        imageView.setVisibility(MyNotesActivity.myNotes.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused. Every field is set again below, so no old content remains.
        if (view == null)
            view = activity.getLayoutInflater().inflate(R.layout.item_note, parent, false);
        Note note = MyNotesActivity.myNotes.get(position);
        ((TextView) view.findViewById(R.id.note)).setText(note.getNote());
        ((TextView) view.findViewById(R.id.date)).setText(note.getDate());
        TextView link = view.findViewById(R.id.link);
        link.setText(note.getLink());
        // Both null and "" hide the link. Visibility is always set because a recycled row keeps
        // whatever the previous row had.
        link.setVisibility(note.getLink() == null || note.getLink().isEmpty() ? View.GONE : View.VISIBLE);
        return view;
    }
}
