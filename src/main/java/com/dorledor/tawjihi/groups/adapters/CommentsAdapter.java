/*
 * Binds item_comment rows in a RecyclerView, either for a post's comments or, when parent is
 * non-null, for one comment's replies. The signed-in student is read once in the constructor. Each
 * bind compares that student's Firebase id with the row writer's to decide whether the edit or
 * delete button shows. The student's type decides whether tapping the replies area opens
 * RepliesDialog or AcademicStudentDialog. Taps on the picture or name open the writer's profile in
 * StudentActivity.
 */
package com.dorledor.tawjihi.groups.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.groups.dialogs.EditDeleteDialog;
import com.dorledor.tawjihi.groups.dialogs.RepliesDialog;
import com.dorledor.tawjihi.students.activities.StudentActivity;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.dialogs.AcademicStudentDialog;
import com.dorledor.tawjihi.utilities.objects.Comment;
import com.dorledor.tawjihi.utilities.objects.Post;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Utility;

import java.util.ArrayList;

/**
 * Rows of a post's comments, or of a comment's replies when parent is set. A comment opens its
 * replies (RepliesDialog); the writer of a row can edit or delete it (EditDeleteDialog); the
 * writer's picture and name open the profile.
 */
public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.CommentHolder> {

    private Context context;
    /**
     * The post whose id and object are passed to the dialogs.
     */
    private Post post;
    /**
     * Null when the rows are top-level comments; otherwise the comment whose replies these rows
     * are.
     */
    private Comment parent;
    private ArrayList<Comment> comments;
    /**
     * Read once from SharedPreferences here, so a later change to the stored student is not seen
     * by this adapter.
     */
    private Student student;

    public CommentsAdapter(Context context, Post post, Comment parent, ArrayList<Comment> comments) {
        this.context = context;
        this.post = post;
        this.parent = parent;
        this.comments = comments;
        student = SharedPreferences.getInstance(context).getStudent();
    }

    @NonNull
    @Override
    public CommentHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new CommentHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_comment, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CommentHolder holder, int position) {
        final Comment comment = comments.get(position);
        Utility.loadImage(context, comment.getImage(), R.drawable.placeholder_profile, holder.imageView);
        holder.name.setText(comment.getName());
        holder.date.setText(comment.getDate());
        holder.text.setText(comment.getText());
        // Only the writer sees the "more" button: the signed-in student's Firebase id must equal
        // the comment's.
        holder.more.setVisibility(student.getFirebaseId().equals(comment.getFirebaseId()) ? View.VISIBLE : View.GONE);
        // Replies have no replies of their own.
        holder.replyLayout.setVisibility(parent == null ? View.VISIBLE : View.GONE);
        // A null replies list counts as 0.
        holder.replies.setText(String.valueOf(comment.getReplies() == null ? 0 : comment.getReplies().size()));

        // One listener serves both the picture and the name; it passes the writer's Firebase id as
        // the "key" extra.
        View.OnClickListener profile = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, StudentActivity.class);
                intent.putExtra("key", comment.getFirebaseId());
                context.startActivity(intent);
            }
        };
        holder.imageView.setOnClickListener(profile);
        holder.name.setOnClickListener(profile);
        holder.replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A student whose type is set gets AcademicStudentDialog for the community screen
                // instead of the replies.
                if (student.getType() != null) {
                    Utility.showDialog(context, new AcademicStudentDialog(Enums.Screen.community));
                    return;
                }
                RepliesDialog repliesDialog = new RepliesDialog();
                Bundle bundle = new Bundle();
                // The post and the comment are passed as Serializable arguments.
                bundle.putSerializable("post", post);
                bundle.putSerializable("comment", comment);
                repliesDialog.setArguments(bundle);
                Utility.showDialog(context, repliesDialog);
            }
        });
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditDeleteDialog editDeleteDialog = new EditDeleteDialog();
                Bundle bundle = new Bundle();
                // The type is "comment" or "reply"; only replies also carry their parent's id
                // under "commentId".
                bundle.putString("type", parent == null ? "comment" : "reply");
                bundle.putString("postId", post.getId());
                if (parent != null)
                    bundle.putString("commentId", parent.getId());
                bundle.putSerializable("comment", comment);
                editDeleteDialog.setArguments(bundle);
                Utility.showDialog(context, editDeleteDialog);
            }
        });
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * Looks up each row's views once, when the holder is created, so binds can reuse them.
     */
    public static class CommentHolder extends RecyclerView.ViewHolder {

        public ImageView imageView, more;
        public TextView name, date, text, replies;
        public LinearLayout replyLayout;

        CommentHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            more = itemView.findViewById(R.id.more);
            name = itemView.findViewById(R.id.name);
            date = itemView.findViewById(R.id.date);
            text = itemView.findViewById(R.id.text);
            replies = itemView.findViewById(R.id.replies);
            replyLayout = itemView.findViewById(R.id.replyLayout);
        }
    }
}
