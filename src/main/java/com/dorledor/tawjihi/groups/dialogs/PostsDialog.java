/*
 * Builds a dialog for writing a group post that may carry one image, and hands the finished Post
 * to GroupsManager.addPost. Picking an image goes through a storage permission check, then a
 * system content chooser, then onActivityResult, which resolves the chosen item to a file path and
 * passes it with the image views and progress bar to GroupsManager.uploadPostImage. The static key
 * and link describe the attached image: addPost reads link as the post's image, while deleting the
 * image or cancelling the dialog passes key to GroupsManager.deletePostImage.
 */
package com.dorledor.tawjihi.groups.dialogs;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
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
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.groups.data.GroupsManager;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.objects.Post;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.FileUtility;
import com.dorledor.tawjihi.utilities.utility.Utility;

public class PostsDialog extends DialogFragment {

    /**
     * Public and static, so code outside this instance can write them; within this class they are
     * only cleared in onCreateView and then read.
     */
    public static String key;
    public static String link;
    Dialog dialog;
    EditText editText;
    Button addPost;
    Button addImage;
    Button deleteImage;
    RelativeLayout imageLayout;
    ImageView imageView;
    ProgressBar progressBar;
    GroupsManager groupsManager;
    Student student;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;

        view = inflater.inflate(R.layout.dialog_posts, container);
        groupsManager = GroupsManager.getInstance(getActivity());
        student = SharedPreferences.getInstance(getActivity()).getStudent();
        // Clearing both on each creation keeps an image from an earlier dialog from being attached
        // to this post or deleted when it is cancelled.
        key = null;
        link = null;
        dialog = getDialog();
        editText = view.findViewById(R.id.editText);
        addPost = view.findViewById(R.id.addPost);
        addImage = view.findViewById(R.id.addImage);
        deleteImage = view.findViewById(R.id.deleteImage);
        imageLayout = view.findViewById(R.id.imageLayout);
        imageView = view.findViewById(R.id.imageView);
        progressBar = view.findViewById(R.id.progressBar);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.custom_dialog_2);
        }

        addPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A post needs text or an image; the text is not trimmed here, so a field holding
                // only spaces still counts as text.
                if (!editText.getText().toString().isEmpty() || link != null) {
                    Post post = new Post();
                    // Author fields come from the student read from SharedPreferences when the
                    // view was created, not at click time.
                    post.setDate(Utility.getDate());
                    post.setName(Utility.getShortName(getActivity(), student.getName()));
                    post.setFirebaseId(student.getFirebaseId());
                    post.setProfileImage(student.getImage());
                    post.setText(editText.getText().toString());
                    // link is null here when the post is text only.
                    post.setImage(link);
                    groupsManager.addPost(getActivity(), post);
                    dismiss();
                }
            }
        });

        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The permission check and the chooser both need a host activity, so a tap on a
                // detached fragment is ignored.
                if (getActivity() == null) {
                    return;
                }
                if (Utility.isGranted(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // Permission already granted, proceed
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // Request code 1 is the one matched in onActivityResult; the chooser is shown
                    // without a title.
                    startActivityForResult(Intent.createChooser(intent, null), 1);
                } else {
                    // Permission not granted, request
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                }
            }
        });

        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes the uploaded image through key and hides its preview.
                groupsManager.deletePostImage(getActivity(), key);
                imageLayout.setVisibility(View.GONE);
            }
        });

        return view;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // onCancel runs when the user backs out or taps outside, not after dismiss(), so an
        // uploaded image is removed only when the dialog is abandoned and is kept when addPost
        // dismisses it.
        super.onCancel(dialog);
        if (link != null) {
            groupsManager.deletePostImage(getActivity(), key);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, since one permission is requested; on grant the same
        // chooser as addImage opens, and on denial nothing happens, so the user has to tap again.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, null), 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the chooser returns without a pick, and getPath can return null for an
        // item it cannot map to a file; in either case no upload starts.
        if (requestCode == 1) {
            if (data == null) {
                return;
            }
            String filePath = FileUtility.getPath(getActivity(), data.getData());
            if (filePath == null) {
                return;
            }
            // Upload, preview and progress display are left to GroupsManager, which receives the
            // views to update.
            groupsManager.uploadPostImage(getActivity(), filePath, imageLayout, imageView, progressBar);
        }
    }

}
