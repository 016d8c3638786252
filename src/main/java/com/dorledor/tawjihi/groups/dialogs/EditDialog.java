/*
 * Edits the text of a post, comment or reply chosen by the "type" argument, and for a post also
 * manages its attached image. For a post, the image area is shown and filled; if there is no
 * image, its delete button is hidden instead. Comments and replies only prefill the text box. The
 * edit button checks the input, writes the new text into the held object and hands it to the
 * matching GroupsManager edit call. Uploading runs through a storage-permission check, then a
 * system image chooser with request code 1. onActivityResult then turns the returned Uri into a
 * file path and passes it to GroupsManager.updatePostImage, along with the delete button, image
 * view and progress bar.
 */
package com.dorledor.tawjihi.groups.dialogs;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.groups.data.GroupsManager;
import com.dorledor.tawjihi.utilities.objects.Comment;
import com.dorledor.tawjihi.utilities.objects.Post;
import com.dorledor.tawjihi.utilities.utility.FileUtility;
import com.dorledor.tawjihi.utilities.utility.Utility;

public class EditDialog extends DialogFragment {
    Dialog dialog;
    ProgressBar progressBar;
    /**
     * Holds the image controls, and is made visible only for the "post" type.
     */
    RelativeLayout relativeLayout;
    ImageView imageView;
    EditText editText;
    Button edit, upload, delete;
    Comment comment;
    Post post;
    /**
     * postId and commentId locate a comment or reply under its parents, since GroupsManager edits
     * those by their parent ids.
     */
    String type, postId, commentId;
    GroupsManager groupsManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_comments_edit, container);
        groupsManager = GroupsManager.getInstance(getActivity());
        dialog = getDialog();
        editText = view.findViewById(R.id.editText);
        edit = view.findViewById(R.id.edit);
        upload = view.findViewById(R.id.upload);
        delete = view.findViewById(R.id.delete);
        relativeLayout = view.findViewById(R.id.relativeLayout);
        imageView = view.findViewById(R.id.imageView);
        progressBar = view.findViewById(R.id.progressBar);
        if (getArguments() != null) {
            type = getArguments().getString("type");
            if (type != null) {
                switch (type) {
                    case "post":
                        post = (Post) getArguments().getSerializable("post");
                        relativeLayout.setVisibility(View.VISIBLE);
                        // If the post has an image, it is loaded and the delete button stays. If
                        // it has none, only the delete button is hidden here.
                        if (!Utility.isEmptyOrNull(post.getImage()))
                            Utility.loadImage(getActivity(), post.getImage(), imageView);
                        else delete.setVisibility(View.GONE);
                        if (post != null) editText.setText(post.getText());
                        break;
                    case "comment":
                        comment = (Comment) getArguments().getSerializable("comment");
                        postId = getArguments().getString("postId");
                        if (comment != null) editText.setText(comment.getText());
                        break;
                    case "reply":
                        comment = (Comment) getArguments().getSerializable("comment");
                        postId = getArguments().getString("postId");
                        commentId = getArguments().getString("commentId");
                        if (comment != null) editText.setText(comment.getText());
                        break;
                }
            }
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.custom_dialog_2);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (type) {
                    case "post":
                        // A post can be saved with empty text as long as it has an image, so a
                        // blank box with an image still saves. The text is trimmed before it is
                        // stored.
                        if (editText.getText().toString().trim().isEmpty() && post.getImage() == null)
                            return;
                        post.setText(editText.getText().toString().trim());
                        groupsManager.editPost(post);
                        break;
                    case "comment":
                        // Comments and replies reject only an exactly empty string and keep the
                        // text untrimmed, so "  " is saved as is.
                        if (editText.getText().toString().isEmpty()) return;
                        comment.setText(editText.getText().toString());
                        groupsManager.editComment(comment, postId);
                        break;
                    case "reply":
                        if (editText.getText().toString().isEmpty()) return;
                        comment.setText(editText.getText().toString());
                        groupsManager.editReply(comment, postId, commentId);
                        break;
                }
                // Reached after a matching branch saves, or when the type matches none. An
                // empty-input return skips it and keeps the dialog open.
                dismiss();
            }
        });
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the permission is already held, the chooser opens directly. Otherwise the
                // answer to the request arrives in onRequestPermissionsResult, which opens the
                // same chooser.
                if (Utility.isGranted(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // Calling the fragment's own startActivityForResult routes the result back to
                    // this fragment's onActivityResult.
                    startActivityForResult(Intent.createChooser(intent, null), 1);
                } else
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the stored image by post id, then saves the post with its image set to
                // null. The buttons then swap so that upload is offered.
                groupsManager.deletePostImage(getActivity(), post.getId());
                post.setImage(null);
                groupsManager.editPost(post);
                imageView.setVisibility(View.GONE);
                delete.setVisibility(View.GONE);
                upload.setVisibility(View.VISIBLE);
            }
        });
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, which matches the single permission requested; a
        // denial does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, null), 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the code the chooser was started with. A pick that returns no data
        // stops at the null check.
        if (requestCode == 1) {
            if (data == null) return;
            String path = FileUtility.getPath(getActivity(), data.getData());
            // A null path stops here, and nothing is uploaded.
            if (path == null) return;
            groupsManager.updatePostImage(getActivity(), post, path, delete, imageView, progressBar);
        }
    }
}
