/*
 * Draws rows from the static MyVideosActivity.myVideos. An entry containing ".m3u8" is a lesson
 * stream followed by its description. Such a row shows the description and plays in VideoActivity.
 * Any other entry is shown as is and opened with ACTION_VIEW. A long press opens OptionsDialog
 * with type "video" and the row's position.
 */
package com.dorledor.tawjihi.notes.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.materials.activities.VideoActivity;
import com.dorledor.tawjihi.notes.activities.MyVideosActivity;
import com.dorledor.tawjihi.notes.dialogs.OptionsDialog;
import com.dorledor.tawjihi.utilities.utility.Utility;

/**
 * Rows of MyVideosActivity.myVideos. A saved lesson is its m3u8 stream followed by its
 * description (UtilityManager.saveVideo): it shows the description and plays in VideoActivity.
 * Any other entry is a link, shown as is and opened outside. A long press offers share and delete
 * (OptionsDialog).
 */
public class VideosAdapter extends BaseAdapter {

    private Activity activity;

    public VideosAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Redraws the list and shows the empty placeholder when no video is left.
     */
    public void notify(ImageView imageView) {
        notifyDataSetChanged();
        // The redraw runs first, then the placeholder becomes VISIBLE for an empty list and GONE
        // otherwise.
        imageView.setVisibility(MyVideosActivity.myVideos.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getCount() {
        return MyVideosActivity.myVideos.size();
    }

    @Override
    public Object getItem(int position) {
        return MyVideosActivity.myVideos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null)
            view = activity.getLayoutInflater().inflate(R.layout.item_video, parent, false);
        final String video = MyVideosActivity.myVideos.get(position);
        // The first ".m3u8" anywhere in the entry decides whether it is a stream.
        final boolean stream = video.contains(".m3u8");
        // The 5 is the length of ".m3u8". For example, "lesson.m3u8 Algebra 1" gives "Algebra 1",
        // and the text before it stays the stream.
        final String description = stream ? video.substring(video.indexOf(".m3u8") + 5).trim() : video;
        ((TextView) view.findViewById(R.id.textView)).setText(description.isEmpty() ? video : description);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any failure to start an activity is swallowed, such as no app handling a link.
                // The tap then does nothing.
                try {
                    if (stream) {
                        Intent intent = new Intent(activity, VideoActivity.class);
                        // Cuts the entry right after ".m3u8", so only the stream address reaches
                        // VideoActivity.
                        intent.putExtra("video", video.substring(0, video.indexOf(".m3u8") + 5));
                        activity.startActivity(intent);
                    } else {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(video)));
                    }
                } catch (Exception ignored) {
                }
            }
        });
        // The position is captured at draw time and passed as the index OptionsDialog acts on.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                OptionsDialog dialog = new OptionsDialog();
                Bundle bundle = new Bundle();
                bundle.putString("type", "video");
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
