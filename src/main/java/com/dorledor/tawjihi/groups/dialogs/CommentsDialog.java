/*
 * Shows a post's comments in a title-less dialog and lets the student saved in SharedPreferences
 * add new ones. The post comes from the "post" argument. GroupsManager does both jobs: it fills
 * the list, given the recycler, image and progress views, and it stores new comments. Loading
 * starts when the view is created. Cancelling the dialog tells GroupsManager to remove its
 * comments listener, so these two calls go together.
 */
package com.dorledor.tawjihi.groups.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.groups.data.GroupsManager;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.objects.Comment;
import com.dorledor.tawjihi.utilities.objects.Post;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Utility;

public class CommentsDialog extends DialogFragment {
    Dialog dialog;
    ProgressBar progressBar;
    RecyclerView recyclerView;
    ImageView imageView;
    EditText editText;
    Button button;

    Post post;
    Student student;
    GroupsManager groupsManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_comments, container);
        groupsManager = GroupsManager.getInstance(getActivity());
        student = SharedPreferences.getInstance(getActivity()).getStudent();
        if (getArguments() != null) post = (Post) getArguments().getSerializable("post");
        dialog = getDialog();
        imageView = view.findViewById(R.id.imageView);
        recyclerView = view.findViewById(R.id.recyclerView);
        editText = view.findViewById(R.id.editText);
        button = view.findViewById(R.id.button);
        progressBar = view.findViewById(R.id.progressBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.custom_dialog_2);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is ignored, but whitespace-only text still goes through because no
                // trim is applied.
                if (editText.getText().toString().isEmpty()) return;
                Comment comment = new Comment();
                comment.setText(editText.getText().toString());
                // Name, id and photo are copied from the stored student, so each comment carries
                // its author's display data.
                comment.setName(Utility.getShortName(getActivity(), student.getName()));
                comment.setFirebaseId(student.getFirebaseId());
                comment.setDate(Utility.getDate());
                comment.setImage(student.getImage());
                groupsManager.addComment(getActivity(), post, comment);
                // The field is cleared as soon as addComment returns, ready for the next comment.
                editText.setText("");
            }
        });
        groupsManager.getComments(getActivity(), post, recyclerView, imageView, progressBar);
        return view;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        // onCancel runs when the dialog is cancelled, such as by back press or an outside touch; a
        // direct dismiss() call does not reach it.
        groupsManager.removeCommentsListener();
    }
}
