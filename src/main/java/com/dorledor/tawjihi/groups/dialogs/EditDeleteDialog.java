/*
 * Offers edit and delete actions for a post, comment or reply, picked by the "type" argument.
 * onCreateView unpacks only the arguments that type needs: a Post for "post", and a post id plus a
 * Comment for "comment". Any other type also gets a comment id. Edit repackages every field, null
 * or not, into a new EditDialog and closes this one. Delete calls the GroupsManager method for the
 * type and then closes. A reply is carried as a Comment together with its parent ids.
 */
package com.dorledor.tawjihi.groups.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.groups.data.GroupsManager;
import com.dorledor.tawjihi.utilities.objects.Comment;
import com.dorledor.tawjihi.utilities.objects.Post;
import com.dorledor.tawjihi.utilities.utility.Utility;

public class EditDeleteDialog extends DialogFragment {
    Button edit, delete;
    Dialog dialog;
    Comment comment;
    String postId, commentId;
    GroupsManager groupsManager;
    Post post;
    /**
     * Drives both the argument unpacking and the delete branch. A type other than the three named
     * ones deletes nothing but still dismisses the dialog.
     */
    String type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_edit, container);
        groupsManager = GroupsManager.getInstance(getActivity());
        if (getArguments() != null) {
            type = getArguments().getString("type");
            if (type != null) {
                switch (type) {
                    case "post":
                        post = (Post) getArguments().getSerializable("post");
                        break;
                    case "comment":
                        postId = getArguments().getString("postId");
                        comment = (Comment) getArguments().getSerializable("comment");
                        break;
                    // Every type other than "post" and "comment" is read the reply way, and this
                    // is the only branch that fills commentId.
                    default:
                        postId = getArguments().getString("postId");
                        commentId = getArguments().getString("commentId");
                        comment = (Comment) getArguments().getSerializable("comment");
                        break;
                }
            }
        }

        dialog = getDialog();
        edit = view.findViewById(R.id.edit);
        delete = view.findViewById(R.id.delete);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.custom_dialog_2);

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditDialog editDialog = new EditDialog();
                Bundle bundle = new Bundle();
                // Fields not set for this type travel as null, and EditDialog reads only the ones
                // its own switch on type expects.
                bundle.putSerializable("post", post);
                bundle.putSerializable("comment", comment);
                bundle.putString("type", type);
                bundle.putString("postId", postId);
                bundle.putString("commentId", commentId);
                editDialog.setArguments(bundle);
                Utility.showDialog(getActivity(), editDialog);
                dismiss();
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (type) {
                    case "post":
                        groupsManager.deletePost(getActivity(), post);
                        break;
                    case "comment":
                        // Comments and replies are deleted by ids alone, while the post delete
                        // also gets the activity and the whole Post.
                        groupsManager.deleteComment(postId, comment.getId());
                        break;
                    case "reply":
                        groupsManager.deleteReply(postId, commentId, comment.getId());
                        break;
                }
                // The dialog is dismissed after every delete click, whether or not a branch
                // matched.
                dismiss();
            }
        });

        return view;
    }
}
