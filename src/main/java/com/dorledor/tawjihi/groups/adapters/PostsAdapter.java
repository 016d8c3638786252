/*
 * Binds each Post in the given list to an item_post row and wires that row's taps. The like icon,
 * the like and comment counts and the writer-only menu all depend on the signed-in student, read
 * once in the constructor. A tap either starts an activity with the writer's id or the image link,
 * calls GroupsManager or UtilityManager, or opens a dialog that gets the post in its arguments
 * bundle. Like, comment, share and save first pass through isGuest, which shows the registration
 * dialog itself and stops the action.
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
import com.dorledor.tawjihi.groups.data.GroupsManager;
import com.dorledor.tawjihi.groups.dialogs.CommentsDialog;
import com.dorledor.tawjihi.groups.dialogs.EditDeleteDialog;
import com.dorledor.tawjihi.students.activities.StudentActivity;
import com.dorledor.tawjihi.utilities.activities.ImageActivity;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.data.UtilityManager;
import com.dorledor.tawjihi.utilities.dialogs.AcademicStudentDialog;
import com.dorledor.tawjihi.utilities.dialogs.ShareDialog;
import com.dorledor.tawjihi.utilities.objects.Post;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Utility;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Rows of a group's posts: the writer (opens the profile), text, image (opens the viewer), likes,
 * comments (CommentsDialog), share (ShareDialog), save to notes, and edit or delete for the writer
 * (EditDeleteDialog). Guests are asked to register before liking, commenting, sharing or saving.
 */
public class PostsAdapter extends RecyclerView.Adapter<PostsAdapter.PostHolder> {

    private Context context;
    /**
     * The caller's list is kept by reference, so its later edits show once the caller calls
     * notifyDataSetChanged, as GroupsManager.getPosts does after refilling it.
     */
    private ArrayList<Post> posts;
    private Student student;

    public PostsAdapter(Context context, ArrayList<Post> posts) {
        this.context = context;
        this.posts = posts;
        // Read only here, so a sign-in or sign-out after construction is seen only by a new
        // adapter. Binds and isGuest use it without a null check, so a null student would throw on
        // the first bind.
        student = SharedPreferences.getInstance(context).getStudent();
    }

    @NonNull
    @Override
    public PostHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; parent is still
        // passed so the row's layout params apply.
        return new PostHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PostHolder holder, int position) {
        // position indexes the list directly, so the list must not shrink between a notify call
        // and the binds it triggers.
        final Post post = posts.get(position);
        Utility.loadImage(context, post.getProfileImage(), R.drawable.placeholder_profile, holder.profileImage);
        holder.name.setText(post.getName());
        holder.date.setText(post.getDate());
        // Rows are recycled, so every visibility is set both ways; a branch that only hid a view
        // would leave it hidden when the row later shows a post that has the value.
        holder.share.setVisibility(Utility.isEmptyOrNull(post.getShare()) ? View.GONE : View.VISIBLE);
        holder.share.setText(post.getShare());
        holder.text.setVisibility(Utility.isEmptyOrNull(post.getText()) ? View.GONE : View.VISIBLE);
        holder.text.setText(post.getText());
        if (Utility.isEmptyOrNull(post.getImage()))
            holder.image.setVisibility(View.GONE);
        else {
            holder.image.setVisibility(View.VISIBLE);
            Utility.loadImageFitCenter(context, post.getImage(), R.drawable.placeholder_image, holder.image);
        }

        // The _1 icon marks the student's own like, as on the course rows.
        boolean liked = post.getLikes() != null && post.getLikes().containsKey(student.getFirebaseId());
        holder.likeImage.setImageResource(liked ? R.drawable.icon_like_course_1 : R.drawable.icon_like_course_2);
        // The count is the number of keys in the map, with null counting as zero: three likers
        // show "3", and a post never liked shows "0".
        holder.likes.setText(String.valueOf(post.getLikes() == null ? 0 : post.getLikes().size()));
        holder.comments.setText(String.valueOf(post.getComments() == null ? 0 : post.getComments().size()));
        // Compared with equals on the student's id, so a post with a null writer id hides the menu
        // instead of throwing.
        holder.more.setVisibility(student.getFirebaseId().equals(post.getFirebaseId()) ? View.VISIBLE : View.GONE);

        // post is final, so each listener made in this bind keeps this row's post even after the
        // view is rebound to another one.
        View.OnClickListener profile = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, StudentActivity.class);
                intent.putExtra("key", post.getFirebaseId());
                context.startActivity(intent);
            }
        };
        holder.profileImage.setOnClickListener(profile);
        holder.name.setOnClickListener(profile);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ImageActivity.class);
                intent.putExtra("image", post.getImage());
                context.startActivity(intent);
            }
        });
        holder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GroupsManager.like checks the same likes map to choose between adding and
                // removing the like, so the toggle follows the data of the last bind; the live
                // posts listener then rebinds the row with the new count.
                if (!isGuest())
                    GroupsManager.getInstance(context).like(post);
            }
        });
        holder.commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isGuest())
                    return;
                CommentsDialog commentsDialog = new CommentsDialog();
                Bundle bundle = new Bundle();
                bundle.putSerializable("post", post);
                commentsDialog.setArguments(bundle);
                Utility.showDialog(context, commentsDialog);
            }
        });
        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isGuest())
                    return;
                ShareDialog shareDialog = new ShareDialog();
                Bundle bundle = new Bundle();
                bundle.putString("type", "post");
                // ShareDialog rewrites the post as the sharer's, so it gets a copy.
                bundle.putSerializable("post", new Gson().fromJson(new Gson().toJson(post), Post.class));
                shareDialog.setArguments(bundle);
                Utility.showDialog(context, shareDialog);
            }
        });
        holder.saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isGuest())
                    UtilityManager.getInstance(context).save(context, post);
            }
        });
        // No guest check here, because the menu is visible only on the student's own posts.
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditDeleteDialog editDeleteDialog = new EditDeleteDialog();
                Bundle bundle = new Bundle();
                bundle.putString("type", "post");
                bundle.putSerializable("post", post);
                editDeleteDialog.setArguments(bundle);
                Utility.showDialog(context, editDeleteDialog);
            }
        });
    }

    /**
     * Guests get the registration dialog instead of the action.
     */
    private boolean isGuest() {
        // A null type marks a registered student, as joinOfficialGroup in GroupsManager also reads
        // it; any non-null type is treated as a guest.
        if (student.getType() == null)
            return false;
        // The dialog opens on every guest tap, and returning true makes each caller drop its
        // action.
        Utility.showDialog(context, new AcademicStudentDialog(Enums.Screen.community));
        return true;
    }

    @Override
    public int getItemCount() {
        // Reads the shared list's current size, so any change to that list must be followed by a
        // notify call before the next layout.
        return posts.size();
    }

    public static class PostHolder extends RecyclerView.ViewHolder {

        public ImageView profileImage, image, likeImage, more;
        public TextView name, date, share, text, likes, comments;
        public LinearLayout likeLayout, commentLayout, shareLayout, saveLayout;

        /**
         * Each id is looked up once per row, not on every bind. An id missing from item_post would
         * leave its field null, and the first bind that touches it would throw.
         */
        PostHolder(View itemView) {
            super(itemView);
            profileImage = itemView.findViewById(R.id.profileImage);
            image = itemView.findViewById(R.id.image);
            likeImage = itemView.findViewById(R.id.likeImage);
            more = itemView.findViewById(R.id.more);
            name = itemView.findViewById(R.id.name);
            date = itemView.findViewById(R.id.date);
            share = itemView.findViewById(R.id.share);
            text = itemView.findViewById(R.id.text);
            likes = itemView.findViewById(R.id.likes);
            comments = itemView.findViewById(R.id.comments);
            likeLayout = itemView.findViewById(R.id.likeLayout);
            commentLayout = itemView.findViewById(R.id.commentLayout);
            shareLayout = itemView.findViewById(R.id.shareLayout);
            saveLayout = itemView.findViewById(R.id.saveLayout);
        }
    }
}
