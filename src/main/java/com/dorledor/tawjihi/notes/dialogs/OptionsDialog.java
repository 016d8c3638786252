/*
 * Offers share and delete for one entry of either the MyPhotosActivity photo list or the
 * MyVideosActivity video list. The entry is chosen by the "type" argument ("photo" or "video") and
 * by "position". Share sends the entry as plain text through the system chooser. Delete removes it
 * from the shared static list and has NotesManager persist the change. Both actions close the
 * dialog afterwards.
 */
package com.dorledor.tawjihi.notes.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.notes.activities.MyPhotosActivity;
import com.dorledor.tawjihi.notes.activities.MyVideosActivity;
import com.dorledor.tawjihi.notes.data.NotesManager;

public class OptionsDialog extends DialogFragment {
    Dialog dialog;
    TextView share, delete;
    String type;
    int position;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_share_delete, container);

        // Without arguments, type stays null and position stays 0; switching on a null String
        // throws, so callers are expected to supply both values.
        if (getArguments() != null) {
            type = getArguments().getString("type");
            position = getArguments().getInt("position");
        }

        dialog = getDialog();
        share = view.findViewById(R.id.share);
        delete = view.findViewById(R.id.delete);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.custom_dialog_2);

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = null;

                switch (type) {
                    case "photo":
                        input = MyPhotosActivity.myPhotos.get(position);
                        break;

                    case "video":
                        input = MyVideosActivity.myVideos.get(position);

                        // Stream entries hold the stream URL followed by the lesson URL;
                        // share the lesson URL together with a web player link for the stream
                        if (input.contains(".m3u8")) {
                            // For an entry "A/index.m3u8B", lessonUrl is "B" and m3u8 is
                            // "A/index.m3u8", because split drops the separator and it is appended
                            // back here.
                            String lessonUrl = input.split(".m3u8")[1];
                            String m3u8 = input.split(".m3u8")[0] + ".m3u8";
                            String playerUrl = "https://www.hlsplayer.net/#type=m3u8&src=" + m3u8;
                            input = lessonUrl + "\n\n" + playerUrl;
                        }

                        break;
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, input);
                // The chooser asks the user to pick the receiving app on each share.
                startActivity(Intent.createChooser(intent, getString(R.string.share_via)));

                dismiss();
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an attached activity, the click does nothing, not even dismiss.
                if (getActivity() != null) {
                    switch (type) {
                        case "photo":
                            // The storage file name sits between the encoded prefix "MyPhotos%2F",
                            // which is 11 characters (hence the +11), and the "?alt" query. For
                            // example, "…/o/MyPhotos%2Fpic1.jpg?alt=media" gives "pic1.jpg". The
                            // name is read before the entry is removed, because removal shifts
                            // every later position.
                            int begin = MyPhotosActivity.myPhotos.get(position).indexOf("MyPhotos%2F");
                            begin += 11;

                            int end = MyPhotosActivity.myPhotos.get(position).indexOf("?alt");

                            String fileName = MyPhotosActivity.myPhotos.get(position).substring(begin, end);

                            MyPhotosActivity.myPhotos.remove(position);

                            NotesManager.getInstance(getActivity()).deleteMyPhoto(getActivity(), fileName);
                            break;

                        case "video":
                            // deleteMyVideo receives no index, so the entry is taken out of the
                            // shared list before it is called.
                            MyVideosActivity.myVideos.remove(position);
                            NotesManager.getInstance(getActivity()).deleteMyVideo(getActivity());
                            break;
                    }

                    dismiss();
                }
            }
        });

        return view;
    }
}
