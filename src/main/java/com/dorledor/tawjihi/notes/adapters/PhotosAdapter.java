/*
 * Fills a grid straight from the static MyPhotosActivity.myPhotos, such as the download URLs that
 * NotesManager adds. Each cell loads its image with a placeholder. A tap opens it in ImageActivity
 * under the "image" extra. A long press opens OptionsDialog with type "photo" and the cell's
 * position, so the dialog acts on that index. After the list changes, notify redraws the grid.
 */
package com.dorledor.tawjihi.notes.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.notes.activities.MyPhotosActivity;
import com.dorledor.tawjihi.notes.dialogs.OptionsDialog;
import com.dorledor.tawjihi.utilities.activities.ImageActivity;
import com.dorledor.tawjihi.utilities.utility.Utility;

/**
 * Cells of MyPhotosActivity.myPhotos. A tap opens the photo in ImageActivity; a long press offers
 * share and delete (OptionsDialog).
 */
public class PhotosAdapter extends BaseAdapter {

    private Activity activity;

    public PhotosAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Redraws the grid and shows the empty placeholder when no photo is left.
     */
    public void notify(ImageView imageView) {
        // The redraw runs first, then the placeholder becomes VISIBLE for an empty list and GONE
        // otherwise.
        notifyDataSetChanged();
        imageView.setVisibility(MyPhotosActivity.myPhotos.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getCount() {
        return MyPhotosActivity.myPhotos.size();
    }

    @Override
    public Object getItem(int position) {
        return MyPhotosActivity.myPhotos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null)
            view = activity.getLayoutInflater().inflate(R.layout.item_photo, parent, false);
        // Captured as final so the tap opens the entry that was drawn in this cell.
        final String photo = MyPhotosActivity.myPhotos.get(position);
        // The placeholder image shows while the photo loads, and stays if loading fails.
        Utility.loadImage(activity, photo, R.drawable.placeholder_image, (ImageView) view.findViewById(R.id.imageView));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ImageActivity.class);
                intent.putExtra("image", photo);
                activity.startActivity(intent);
            }
        });
        // Listeners are replaced on every getView, so a recycled cell always carries its current
        // position.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                OptionsDialog dialog = new OptionsDialog();
                Bundle bundle = new Bundle();
                bundle.putString("type", "photo");
                bundle.putInt("position", position);
                dialog.setArguments(bundle);
                Utility.showDialog(activity, dialog);
                // Returning true consumes the long press, so the tap listener does not also fire.
                return true;
            }
        });
        return view;
    }
}
