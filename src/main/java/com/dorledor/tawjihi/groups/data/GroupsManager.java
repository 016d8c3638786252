package com.dorledor.tawjihi.groups.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.groups.activities.GroupActivity;
import com.dorledor.tawjihi.groups.adapters.CommentsAdapter;
import com.dorledor.tawjihi.groups.adapters.GroupsAdapter;
import com.dorledor.tawjihi.groups.adapters.MiniStudentsAdapter;
import com.dorledor.tawjihi.groups.adapters.PostsAdapter;
import com.dorledor.tawjihi.groups.adapters.StudentsAdapter;
import com.dorledor.tawjihi.groups.dialogs.PostsDialog;
import com.dorledor.tawjihi.utilities.activities.ShareActivity;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.data.UtilityManager;
import com.dorledor.tawjihi.utilities.notifications.SendNotification;
import com.dorledor.tawjihi.utilities.objects.Comment;
import com.dorledor.tawjihi.utilities.objects.Group;
import com.dorledor.tawjihi.utilities.objects.Post;
import com.dorledor.tawjihi.utilities.objects.PushNotification;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Invoker;
import com.dorledor.tawjihi.utilities.utility.Utility;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Singleton for groups, their members and their posts. Groups are kept under "Groups/<id>" (name,
 * type "Official", "School" or "Students", owner, cover, order and the members' ids under
 * "students"); a group's posts under "Posts/<groupId>/<postId>", each with its "likes" and
 * "comments", and each comment with its "replies". Posts, comments and replies belong to the group
 * that GroupActivity shows. Results go back through the Invoker that the context implements,
 * where the callers ask for one.
 */
public class GroupsManager {

    private static GroupsManager instance;
    private static final int PREVIEW = 6;
    private static final int MINI = 5;
    /**
     * Counts the finished sections of the groups hub; invoke() follows the fourth.
     */
    private int done;
    private DatabaseReference databaseReference;
    private Student student;
    private Query postsQuery, commentsQuery, repliesQuery;
    private ValueEventListener postsValue, commentsValue, repliesValue;

    private GroupsManager(Context context) {
        databaseReference = FirebaseDatabase.getInstance().getReference();
        student = SharedPreferences.getInstance(context).getStudent();
    }

    /**
     * The student is re-read while it is missing or has no Firebase id, as in the other managers.
     */
    public static GroupsManager getInstance(Context context) {
        if (instance == null)
            instance = new GroupsManager(context);

        if (instance.student == null || Utility.isEmptyOrNull(instance.student.getFirebaseId()))
            instance.student = SharedPreferences.getInstance(context).getStudent();

        return instance;
    }

    /**
     * The groups the student has joined. limit is the hub's preview, which hides linearLayout when
     * there is none and counts towards done(); the full list calls invoke().
     */
    public void getMyGroups(final Context context, final LinearLayout linearLayout, final RecyclerView recyclerView, final boolean limit) {
        databaseReference.child("Groups").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                ArrayList<Group> groups = new ArrayList<>();
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    Group group = child.getValue(Group.class);
                    if (group != null && group.getStudents() != null && group.getStudents().containsKey(student.getFirebaseId()))
                        groups.add(group);
                }
                showGroups(context, linearLayout, recyclerView, groups, limit);
                if (limit)
                    done(context);
                else
                    ((Invoker) context).invoke();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * The hub's students' groups section only links to the full list, so it is shown when such a
     * group exists.
     */
    public void getStudentsGroups(final Context context, final LinearLayout linearLayout) {
        // The hub asks for this section first, so a new round of counting starts here.
        done = 0;
        databaseReference.child("Groups").orderByChild("type").equalTo("Students").limitToFirst(1)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        linearLayout.setVisibility(dataSnapshot.hasChildren() ? View.VISIBLE : View.GONE);
                        done(context);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
    }

    /**
     * Groups of type "Students". The list comes whole, so order only marks the first request (-1).
     */
    public void getStudentsGroups(Context context, RecyclerView recyclerView, ProgressBar progressBar, TextView textView, boolean limit, long order) {
        getGroups(context, "Students", null, recyclerView, progressBar, textView, limit);
    }

    /**
     * Groups of type "School": the subject groups named "<course> - <grade>[ / <branch>]".
     */
    public void getSchoolsGroups(Context context, LinearLayout linearLayout, RecyclerView recyclerView, ProgressBar progressBar, TextView textView, boolean limit, long order) {
        getGroups(context, "School", linearLayout, recyclerView, progressBar, textView, limit);
    }

    /**
     * Groups of type "Official". The full list calls invoke().
     */
    public void getOfficialGroups(Context context, RecyclerView recyclerView, boolean limit) {
        getGroups(context, "Official", null, recyclerView, null, null, limit);
    }

    /**
     * Lists the groups of one type. The preview takes PREVIEW of them and counts towards done();
     * the full list hides its own progress views when it has them and calls invoke() otherwise.
     */
    private void getGroups(final Context context, String type, final LinearLayout linearLayout, final RecyclerView recyclerView,
                           final ProgressBar progressBar, final TextView textView, final boolean limit) {
        Query query = databaseReference.child("Groups").orderByChild("type").equalTo(type);
        if (limit)
            query = query.limitToFirst(PREVIEW);
        else if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
        }
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                showGroups(context, linearLayout, recyclerView, toGroups(dataSnapshot), limit);
                if (limit)
                    done(context);
                else if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                    textView.setVisibility(View.GONE);
                } else
                    ((Invoker) context).invoke();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    private ArrayList<Group> toGroups(DataSnapshot dataSnapshot) {
        ArrayList<Group> groups = new ArrayList<>();
        for (DataSnapshot child : dataSnapshot.getChildren()) {
            Group group = child.getValue(Group.class);
            if (group != null)
                groups.add(group);
        }
        return groups;
    }

    /**
     * Fills a three-column grid, newest first. A preview keeps PREVIEW groups, and its section
     * (when given) is hidden while empty.
     */
    private void showGroups(Context context, LinearLayout linearLayout, RecyclerView recyclerView, ArrayList<Group> groups, boolean limit) {
        GroupsAdapter adapter = new GroupsAdapter(groups, true, true);
        if (limit) {
            while (groups.size() > PREVIEW)
                groups.remove(groups.size() - 1);
            if (linearLayout != null)
                linearLayout.setVisibility(groups.isEmpty() ? View.GONE : View.VISIBLE);
        }
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.setAdapter(adapter);
    }

    // Notifies the groups hub once its four sections have loaded
    private void done(Context context) {
        done++;
        if (done >= 4)
            ((Invoker) context).invoke();
    }

    /**
     * Lists up to 99 groups whose name starts with the text. "search" also uses the textView and
     * the empty-state image and opens a tapped group; "share" only toggles the progress bar and
     * adds a tapped group to ShareActivity's selection.
     */
    public void searchGroup(final Context context, final String type, String name, final RecyclerView recyclerView,
                            final TextView textView, final ImageView imageView, final ProgressBar progressBar) {
        if (type.equals("search"))
            textView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        databaseReference.child("Groups").orderByChild("name").startAt(name).endAt(name + "\uf8ff").limitToFirst(99)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        ArrayList<Group> groups = toGroups(dataSnapshot);
                        if (type.equals("search")) {
                            textView.setVisibility(View.GONE);
                            imageView.setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
                        }
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
                        recyclerView.setAdapter(new GroupsAdapter(groups, type.equals("search"), false));
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Passes the group to the Invoker, or null when there is none with that id.
     */
    public void getGroupById(final Context context, String id) {
        databaseReference.child("Groups").child(id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                loaded(context, dataSnapshot.getValue(Group.class));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                ((Invoker) context).invoke(null);
            }
        });
    }

    /**
     * Passes the first group with that exact name to the Invoker, or null when there is none.
     */
    public void getGroupByName(final Context context, String name) {
        databaseReference.child("Groups").orderByChild("name").equalTo(name).limitToFirst(1)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        Group group = null;
                        for (DataSnapshot child : dataSnapshot.getChildren())
                            group = child.getValue(Group.class);
                        loaded(context, group);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        ((Invoker) context).invoke(null);
                    }
                });
    }

    private void loaded(Context context, Group group) {
        if (group != null)
            Utility.analytics(context, Enums.Analytics.Group_Activity, Enums.Analytics.Load_Group, Utility.getLabel(context, student) + " - " + Utility.getLabel(group));
        ((Invoker) context).invoke(group);
    }

    /**
     * Adds the student to the members of the group that GroupActivity shows.
     */
    public void joinGroup(Context context) {
        databaseReference.child("Groups").child(GroupActivity.group.getId()).child("students").child(student.getFirebaseId()).setValue("");
        Utility.analytics(context, Enums.Analytics.Group_Activity, Enums.Analytics.Join_Group, Utility.getLabel(context, student) + " - " + Utility.getLabel(GroupActivity.group));
    }

    public void leaveGroup(Context context) {
        databaseReference.child("Groups").child(GroupActivity.group.getId()).child("students").child(student.getFirebaseId()).removeValue();
        Utility.analytics(context, Enums.Analytics.Group_Activity, Enums.Analytics.Leave_Group, Utility.getLabel(context, student) + " - " + Utility.getLabel(GroupActivity.group));
    }

    /**
     * Removes the shown group and its posts, then leaves the screen.
     */
    public void deleteGroup(Context context) {
        databaseReference.child("Posts").child(GroupActivity.group.getId()).removeValue();
        databaseReference.child("Groups").child(GroupActivity.group.getId()).removeValue();
        ((Activity) context).onBackPressed();
    }

    /**
     * Joins the student to the subject group with that name (see Utility.getCourseName), making it
     * first when none exists: type "School", owned by the admin. open then shows the group.
     * Guests join none.
     */
    public void joinOfficialGroup(final Context context, final String name, final boolean open) {
        if (student == null || student.getType() != null)
            return;
        databaseReference.child("Groups").orderByChild("name").equalTo(name).limitToFirst(1)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        String id = null;
                        for (DataSnapshot child : dataSnapshot.getChildren())
                            id = child.getKey();
                        if (id == null) {
                            id = databaseReference.child("Groups").push().getKey();
                            Group group = new Group();
                            group.setId(id);
                            group.setName(name);
                            group.setType("School");
                            group.setOwner(context.getString(R.string.admin_id));
                            group.setStudents(new HashMap<>());
                            databaseReference.child("Groups").child(id).setValue(group);
                            // Negated once it is read back, so newer groups sort first.
                            databaseReference.child("Groups").child(id).child("order").setValue(ServerValue.TIMESTAMP);
                            invertGroupTimeStamp(id);
                        }
                        databaseReference.child("Groups").child(id).child("students").child(student.getFirebaseId()).setValue("");
                        if (open) {
                            Intent intent = new Intent(context, GroupActivity.class);
                            intent.putExtra("type", "key");
                            intent.putExtra("key", id);
                            context.startActivity(intent);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
    }

    private void invertGroupTimeStamp(final String id) {
        databaseReference.child("Groups").child(id).child("order").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Object order = dataSnapshot.getValue();
                if (order instanceof Number && ((Number) order).longValue() > 0)
                    databaseReference.child("Groups").child(id).child("order").setValue(((Number) order).longValue() * -1);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Uploads the owner's picture as the group's cover and shows it in imageView.
     */
    public void uploadGroupImage(final Context context, String path, final String id, final ImageView imageView, final ProgressBar progressBar) {
        upload(context, "Groups/" + id + "/cover", path, progressBar, new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                String url = uri.toString();
                databaseReference.child("Groups").child(id).child("cover").setValue(url);
                if (GroupActivity.group != null && id.equals(GroupActivity.group.getId()))
                    GroupActivity.group.setCover(url);
                Utility.loadImage(context, url, imageView);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Stores the file at path under the Storage path and passes its download link on. A failure
     * hides the progress bar and asks to try again.
     */
    private void upload(final Context context, String child, String path, final ProgressBar progressBar, OnSuccessListener<Uri> onSuccess) {
        progressBar.setVisibility(View.VISIBLE);
        final StorageReference storageReference = storage(context).child(child);
        storageReference.putFile(Uri.fromFile(new File(path))).continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) {
                return storageReference.getDownloadUrl();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                progressBar.setVisibility(View.GONE);
                Utility.tryAgainMessage(context);
            }
        }).addOnSuccessListener(onSuccess);
    }

    private StorageReference storage(Context context) {
        return FirebaseStorage.getInstance().getReferenceFromUrl(context.getString(R.string.storage_link));
    }

    private DatabaseReference posts() {
        return databaseReference.child("Posts").child(GroupActivity.group.getId());
    }

    /**
     * Shows the shown group's posts live, newest first. The post and share buttons hide while the
     * page scrolls down and come back when it scrolls up.
     */
    public void getPosts(Context context, RecyclerView recyclerView, final FloatingActionButton post, final FloatingActionButton share,
                         final ScrollView scrollView, final ProgressBar progressBar) {
        removePostsListener();
        final ArrayList<Post> posts = new ArrayList<>();
        final PostsAdapter adapter = new PostsAdapter(context, posts);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The list scrolls with the page around it.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);

        postsQuery = posts();
        postsValue = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                posts.clear();
                // Push keys sort oldest first, so each post goes to the top.
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    Post p = child.getValue(Post.class);
                    if (p != null)
                        posts.add(0, p);
                }
                adapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                progressBar.setVisibility(View.GONE);
            }
        };
        postsQuery.addValueEventListener(postsValue);

        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            int last = 0;

            @Override
            public void onScrollChanged() {
                int y = scrollView.getScrollY();
                if (y > last) {
                    post.hide();
                    share.hide();
                } else if (y < last) {
                    post.show();
                    share.show();
                }
                last = y;
            }
        });
    }

    public void removePostsListener() {
        if (postsQuery != null && postsValue != null)
            postsQuery.removeEventListener(postsValue);
        postsQuery = null;
        postsValue = null;
    }

    /**
     * Shows the first MINI members of the shown group, and a "more" entry when there are others.
     */
    public void getMiniStudents(final Context context, final RecyclerView recyclerView) {
        final int count = GroupActivity.group.getStudents().size();
        ArrayList<String> ids = new ArrayList<>(GroupActivity.group.getStudents().keySet());
        getMembers(ids.subList(0, Math.min(MINI, ids.size())), new Invoker() {
            @Override
            public void invoke() {

            }

            @Override
            public void invoke(Object object) {
                ArrayList<Student> students = (ArrayList<Student>) object;
                if (count > MINI) {
                    Student more = new Student();
                    more.setFirebaseId("more");
                    students.add(more);
                }
                recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                recyclerView.setAdapter(new MiniStudentsAdapter(students));
            }
        });
    }

    /**
     * Shows every member of the shown group.
     */
    public void getStudents(final Context context, final RecyclerView recyclerView, final ProgressBar progressBar) {
        progressBar.setVisibility(View.VISIBLE);
        getMembers(new ArrayList<>(GroupActivity.group.getStudents().keySet()), new Invoker() {
            @Override
            public void invoke() {

            }

            @Override
            public void invoke(Object object) {
                recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
                recyclerView.setAdapter(new StudentsAdapter((ArrayList<Student>) object));
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Reads each id's entry in "Students IDs/All" (the students lists' index) and passes the found
     * students on once every reply is in.
     */
    private void getMembers(final List<String> ids, final Invoker invoker) {
        final ArrayList<Student> students = new ArrayList<>();
        if (ids.isEmpty()) {
            invoker.invoke(students);
            return;
        }
        final int[] replies = {0};
        for (String id : ids) {
            databaseReference.child("Students IDs").child("All").child(id).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    Student member = dataSnapshot.getValue(Student.class);
                    if (member != null)
                        students.add(member);
                    if (++replies[0] == ids.size())
                        invoker.invoke(students);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    if (++replies[0] == ids.size())
                        invoker.invoke(students);
                }
            });
        }
    }

    /**
     * Adds a post to the shown group. A post with an image takes the key that uploadPostImage
     * stored the image under.
     */
    public void addPost(Context context, Post post) {
        String key = post.getImage() != null && PostsDialog.key != null ? PostsDialog.key : posts().push().getKey();
        post.setId(key);
        posts().child(key).setValue(post);
    }

    /**
     * Shares a post to another group as a new post there, with no likes or comments. ShareActivity
     * calls it once per chosen group; the last one confirms the share.
     */
    public void addPost(Context context, Group group, Post post) {
        String key = databaseReference.child("Posts").child(group.getId()).push().getKey();
        post.setId(key);
        post.setLikes(new HashMap<>());
        post.setComments(new HashMap<>());
        databaseReference.child("Posts").child(group.getId()).child(key).setValue(post);
        if (ShareActivity.groups == null || ShareActivity.groups.indexOf(group) == ShareActivity.groups.size() - 1)
            Utility.showMessageDialog(context, context.getString(R.string.share_done));
    }

    /**
     * Uploads the image of a post being written. Its key becomes PostsDialog.key (and the post's
     * id), its link PostsDialog.link; an image uploaded before it in the dialog is deleted.
     */
    public void uploadPostImage(final Context context, String path, final RelativeLayout imageLayout, final ImageView imageView, final ProgressBar progressBar) {
        if (PostsDialog.link != null)
            deletePostImage(context, PostsDialog.key);
        final String key = posts().push().getKey();
        upload(context, "Groups/" + GroupActivity.group.getId() + "/Posts/" + key, path, progressBar, new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                PostsDialog.key = key;
                PostsDialog.link = uri.toString();
                imageLayout.setVisibility(View.VISIBLE);
                Utility.loadImage(context, PostsDialog.link, imageView);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Deletes the stored image of the post with that key. When it is the image of the post being
     * written, that post no longer has one.
     */
    public void deletePostImage(Context context, String key) {
        if (key == null)
            return;
        storage(context).child("Groups/" + GroupActivity.group.getId() + "/Posts/" + key).delete();
        if (key.equals(PostsDialog.key)) {
            PostsDialog.key = null;
            PostsDialog.link = null;
        }
    }

    /**
     * Replaces a post's image: uploads it under the post's id, saves the post and shows the image
     * with its delete button.
     */
    public void updatePostImage(final Context context, final Post post, String path, final Button delete, final ImageView imageView, final ProgressBar progressBar) {
        upload(context, "Groups/" + GroupActivity.group.getId() + "/Posts/" + post.getId(), path, progressBar, new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                post.setImage(uri.toString());
                editPost(post);
                imageView.setVisibility(View.VISIBLE);
                Utility.loadImage(context, post.getImage(), imageView);
                delete.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Saves a post's text and image; its likes and comments stay as they are.
     */
    public void editPost(Post post) {
        posts().child(post.getId()).child("text").setValue(post.getText());
        if (post.getImage() == null)
            posts().child(post.getId()).child("image").removeValue();
        else
            posts().child(post.getId()).child("image").setValue(post.getImage());
    }

    public void deletePost(Context context, Post post) {
        posts().child(post.getId()).removeValue();
        if (!Utility.isEmptyOrNull(post.getImage()))
            deletePostImage(context, post.getId());
    }

    /**
     * Likes the post, or takes the like back.
     */
    public void like(Post post) {
        DatabaseReference like = posts().child(post.getId()).child("likes").child(student.getFirebaseId());
        if (post.getLikes() != null && post.getLikes().containsKey(student.getFirebaseId()))
            like.removeValue();
        else
            like.setValue("");
    }

    /**
     * Shows a post's comments live, oldest first; the empty image shows while there is none.
     */
    public void getComments(Context context, Post post, RecyclerView recyclerView, ImageView imageView, ProgressBar progressBar) {
        removeCommentsListener();
        commentsQuery = posts().child(post.getId()).child("comments");
        commentsValue = list(context, post, null, recyclerView, imageView, progressBar);
        commentsQuery.addValueEventListener(commentsValue);
    }

    /**
     * Shows a comment's replies live, oldest first.
     */
    public void getReplies(Context context, Post post, Comment comment, RecyclerView recyclerView, ImageView imageView, ProgressBar progressBar) {
        removeRepliesListener();
        repliesQuery = posts().child(post.getId()).child("comments").child(comment.getId()).child("replies");
        repliesValue = list(context, post, comment, recyclerView, imageView, progressBar);
        repliesQuery.addValueEventListener(repliesValue);
    }

    private ValueEventListener list(final Context context, Post post, Comment parent, RecyclerView recyclerView, final ImageView imageView, final ProgressBar progressBar) {
        final ArrayList<Comment> comments = new ArrayList<>();
        final CommentsAdapter adapter = new CommentsAdapter(context, post, parent, comments);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        progressBar.setVisibility(View.VISIBLE);
        return new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                comments.clear();
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    Comment comment = child.getValue(Comment.class);
                    if (comment != null)
                        comments.add(comment);
                }
                adapter.notifyDataSetChanged();
                imageView.setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                progressBar.setVisibility(View.GONE);
            }
        };
    }

    public void removeCommentsListener() {
        if (commentsQuery != null && commentsValue != null)
            commentsQuery.removeEventListener(commentsValue);
        commentsQuery = null;
        commentsValue = null;
    }

    public void removeRepliesListener() {
        if (repliesQuery != null && repliesValue != null)
            repliesQuery.removeEventListener(repliesValue);
        repliesQuery = null;
        repliesValue = null;
    }

    /**
     * Adds a comment and tells the post's writer.
     */
    public void addComment(Context context, Post post, Comment comment) {
        DatabaseReference reference = posts().child(post.getId()).child("comments").push();
        comment.setId(reference.getKey());
        reference.setValue(comment);
        notify(context, post.getFirebaseId(), "قام " + Utility.getShortName(context, student.getName()) + " بالتعليق على منشورك");
    }

    /**
     * Adds a reply to a comment and tells the comment's writer.
     */
    public void addReply(Context context, Post post, Comment comment, Comment reply) {
        DatabaseReference reference = posts().child(post.getId()).child("comments").child(comment.getId()).child("replies").push();
        reply.setId(reference.getKey());
        reference.setValue(reply);
        notify(context, comment.getFirebaseId(), "قام " + Utility.getShortName(context, student.getName()) + " بالرد على تعليقك");
    }

    public void editComment(Comment comment, String postId) {
        posts().child(postId).child("comments").child(comment.getId()).child("text").setValue(comment.getText());
    }

    public void editReply(Comment reply, String postId, String commentId) {
        posts().child(postId).child("comments").child(commentId).child("replies").child(reply.getId()).child("text").setValue(reply.getText());
    }

    public void deleteComment(String postId, String commentId) {
        posts().child(postId).child("comments").child(commentId).removeValue();
    }

    public void deleteReply(String postId, String commentId, String replyId) {
        posts().child(postId).child("comments").child(commentId).child("replies").child(replyId).removeValue();
    }

    /**
     * Sends a "group" push, keyed by the shown group, to another student and keeps it in that
     * student's notifications.
     */
    private void notify(final Context context, String firebaseId, final String message) {
        if (firebaseId == null || firebaseId.equals(student.getFirebaseId()))
            return;
        final String key = GroupActivity.group.getId();
        databaseReference.child("Students").child(firebaseId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Student receiver = dataSnapshot.getValue(Student.class);
                if (receiver == null)
                    return;
                PushNotification push = new PushNotification();
                push.setToken(receiver.getToken());
                push.setUnique(Utility.getUniqueValue(student.getToken()) + "3");
                push.setType("group");
                push.setKey(key);
                push.setMessage(message);
                push.setImage(student.getImage());
                if (receiver.getToken() != null)
                    new SendNotification(push).execute();
                UtilityManager.getInstance(context).savePushNotification(push, receiver.getType(), dataSnapshot.getKey());
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * The next getInstance builds a new manager and reloads the student.
     */
    public static void resetManager() {
        instance = null;
    }
}
