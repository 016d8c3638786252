/*
 * Shows the replies under one comment of a post and lets the signed-in student add new ones. The
 * post and parent comment arrive as serializable arguments; GroupsManager.getReplies fills the
 * list, image and progress bar once when the view is built, new replies go to
 * GroupsManager.addReply, and onCancel calls removeRepliesListener.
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
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.groups.data.GroupsManager;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.objects.Comment;
import com.dorledor.tawjihi.utilities.objects.Post;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Utility;

public class RepliesDialog extends DialogFragment {

    Dialog dialog;
    ImageView imageView;
    RecyclerView recyclerView;
    EditText editText;
    Button button;
    ProgressBar progressBar;
    Post post;
    Comment comment;
    Student student;
    GroupsManager groupsManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;

        view = inflater.inflate(R.layout.dialog_replies, container);
        groupsManager = GroupsManager.getInstance(getActivity());
        student = SharedPreferences.getInstance(getActivity()).getStudent();
        // Without arguments, post and comment stay null and are passed on as null to getReplies
        // and addReply.
        if (getArguments() != null) {
            post = (Post) getArguments().getSerializable("post");
            comment = (Comment) getArguments().getSerializable("comment");
        }
        dialog = getDialog();
        imageView = view.findViewById(R.id.imageView);
        recyclerView = view.findViewById(R.id.recyclerView);
        editText = view.findViewById(R.id.editText);
        button = view.findViewById(R.id.button);
        progressBar = view.findViewById(R.id.progressBar);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.custom_dialog_2);
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!(editText.getText().toString().isEmpty())) {
                    // This local Comment is the new reply; the field of the same name, reached as
                    // RepliesDialog.this.comment, is the parent it answers.
                    Comment comment = new Comment();
                    comment.setText(editText.getText().toString());
                    comment.setName(Utility.getShortName(getActivity(), student.getName()));
                    comment.setFirebaseId(student.getFirebaseId());
                    comment.setDate(Utility.getDate());
                    comment.setImage(student.getImage());
                    groupsManager.addReply(getActivity(), post, RepliesDialog.this.comment, comment);
                    // Clearing the field keeps the dialog open for another reply and stops the
                    // same text from being sent twice by a second tap.
                    editText.setText("");
                }
            }
        });

        // Called once per view creation and only after every view is bound, since GroupsManager is
        // handed them to fill.
        groupsManager.getReplies(getActivity(), post, comment, recyclerView, imageView, progressBar);

        return view;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // dismiss() does not call onCancel, so this removal happens only when the dialog is
        // cancelled.
        super.onCancel(dialog);
        groupsManager.removeRepliesListener();
    }
}
