/*
 * Loads and edits the signed-in student's own profile through Firebase. A new photo goes to
 * Storage, and its URL, like a new name, is written to the stored student in SharedPreferences and
 * to the remote record through MainManager. Both lists are bound to a RecyclerView with a
 * FirebaseRecyclerAdapter over the query. A one-time read of the same query shows the empty
 * placeholder, since a list with no rows never calls populateViewHolder. Every path is built from
 * the cached student, so getInstance must have found one with a Firebase id first; resetManager
 * drops the cache.
 */
package com.dorledor.tawjihi.profile.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.groups.activities.GroupActivity;
import com.dorledor.tawjihi.main.data.MainManager;
import com.dorledor.tawjihi.students.activities.ChatActivity;
import com.dorledor.tawjihi.students.activities.StudentActivity;
import com.dorledor.tawjihi.utilities.activities.AdvertisementActivity;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.objects.Message;
import com.dorledor.tawjihi.utilities.objects.Notification;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Utility;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;

/**
 * Singleton for the student's own profile: photo and name, and the in-app inbox and
 * notifications. Inbox entries (Students/<uid>/messages) are written by StudentsManager's chat,
 * notifications (Students/<uid>/notifications, or Guests/<uid>/notifications for a guest) by
 * UtilityManager.save; both carry a negated server time in "order", so ascending order lists the
 * newest first.
 */
public class ProfileManager {

    /**
     * One shared instance for the process; getInstance builds it on first use.
     */
    private static ProfileManager instance;
    /**
     * Root of the Realtime Database; every path below starts from here.
     */
    private DatabaseReference databaseReference;
    /**
     * The cached student whose Firebase id every path is built from; the upload and changeName
     * replace it with a fresh copy from SharedPreferences.
     */
    private Student student;
    private Context context;

    private ProfileManager(Context context) {
        databaseReference = FirebaseDatabase.getInstance().getReference();
        // Only the application context is kept, so an Activity passed in is not held by the
        // singleton.
        this.context = context.getApplicationContext();
    }

    /**
     * The student is re-read from SharedPreferences while it is missing or has no Firebase id.
     */
    public static ProfileManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileManager(context);
        }
        // Once a student with an id is cached, later calls skip the SharedPreferences read, so a
        // student stored there elsewhere is not picked up until resetManager.
        if (instance.student == null || Utility.isEmptyOrNull(instance.student.getFirebaseId()))
            instance.student = SharedPreferences.getInstance(context).getStudent();
        return instance;
    }

    /**
     * Uploads the picture at the local path as the student's photo, then stores its download URL
     * in the student's "image" and shows it. A failure hides the progress bar and asks to try again.
     */
    public void uploadProfileImage(final Context context, String path, final ImageView imageView, final ProgressBar progressBar) {
        // Shown at once; only the two listeners below hide it again, so it stays up for the whole
        // upload.
        progressBar.setVisibility(View.VISIBLE);

        // push() only names the stored file here.
        String key = databaseReference.child("Students").child(student.getFirebaseId()).push().getKey();
        // The file lands at Students/<id>/Profile/<key> under the bucket from
        // R.string.storage_link, so each upload gets a new path and never replaces an earlier
        // file.
        final StorageReference storageReference = FirebaseStorage.getInstance().getReferenceFromUrl(context.getString(R.string.storage_link)).
                child("Students/" + student.getFirebaseId() + "/Profile/" + key);

        // The download URL is requested only after the upload task settles, and the listeners
        // below hang on that chained task, so they see either the URL or its failure.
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
        }).addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                String url = uri.toString();
                // The stored student is read again rather than reusing the cached one, so fields
                // saved since getInstance are kept when the image is written back.
                student = SharedPreferences.getInstance(context).getStudent();
                student.setImage(url);
                SharedPreferences.getInstance(context).setStudent(student);
                MainManager.getInstance(context).updateField(Enums.StudentField.image, url);
                MainManager.getInstance(context).updateLocalStudent(context, true);
                Utility.loadImage(context, url, R.drawable.placeholder_profile, imageView);
                progressBar.setVisibility(View.GONE);
                Utility.analytics(context, Enums.Analytics.Profile_Activity, Enums.Analytics.Update_Profile, Utility.getLabel(context, student));
            }
        });
    }

    /**
     * The local student takes the name at once, so the drawer shows it on its next resume.
     */
    public void changeName(String name) {
        // Same order as the upload: fresh read, set the value, save locally, then write the remote
        // field and refresh.
        student = SharedPreferences.getInstance(context).getStudent();
        student.setName(name);
        SharedPreferences.getInstance(context).setStudent(student);
        MainManager.getInstance(context).updateField(Enums.StudentField.name, name);
        MainManager.getInstance(context).updateLocalStudent(context, true);
        Utility.analytics(context, Enums.Analytics.Profile_Activity, Enums.Analytics.Update_Profile, Utility.getLabel(context, student));
    }

    /**
     * The inbox, one row per student chatted with, newest first; a row opens that chat. imageView
     * is the empty placeholder.
     */
    public void getMessages(final Context context, RecyclerView recyclerView, final ImageView imageView, final ProgressBar progressBar) {
        progressBar.setVisibility(View.VISIBLE);
        // Sorted ascending by "order", which holds the negated send time. A chat at times 100 and
        // 200 has orders -100 and -200, so the one at 200 comes first.
        Query query = databaseReference.child("Students").child(student.getFirebaseId()).child("messages").orderByChild("order");

        // The adapter binds nothing when there are no children, so this read ends the spinner then.
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Only the empty case is handled here; when rows exist, populateViewHolder hides
                // the spinner itself.
                if (!dataSnapshot.hasChildren()) {
                    imageView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // FirebaseRecyclerAdapter makes a Message from each child and a CommunityHolder from
        // item_community for each row, and keeps the list in step with the query.
        FirebaseRecyclerAdapter<Message, CommunityHolder> adapter = new FirebaseRecyclerAdapter<Message, CommunityHolder>(
                Message.class,
                R.layout.item_community,
                CommunityHolder.class,
                query) {
            @Override
            protected void populateViewHolder(CommunityHolder holder, final Message model, int position) {
                // Hidden on every bind, so the first row to appear also clears a placeholder that
                // the empty read may have shown.
                progressBar.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                Utility.loadImage(context, model.getImage(), R.drawable.placeholder_profile, holder.imageView);
                // Made visible explicitly, since the notifications list hides this field in the
                // same layout.
                holder.name.setVisibility(View.VISIBLE);
                holder.name.setText(model.getName());
                holder.text.setText(model.getMessage());
                holder.date.setText(model.getDate());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ChatActivity.class);
                        // The chat is opened by the id stored in the inbox entry.
                        intent.putExtra("key", model.getId());
                        context.startActivity(intent);
                        Utility.analytics(context, Enums.Analytics.Profile_Activity, Enums.Analytics.Open_Message, Utility.getLabel(context, student));
                    }
                });
            }
        };
        // A new layout manager and adapter are set on each call, replacing whatever the
        // RecyclerView had before.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
    }

    /**
     * The student's notifications, newest first. A follow or community row opens the student it
     * names, a group row the group, an announcement its screen. scrollView holds the empty
     * placeholder.
     */
    public void getNotifications(final Context context, RecyclerView recyclerView, final ScrollView scrollView, final ProgressBar progressBar) {
        progressBar.setVisibility(View.VISIBLE);
        // A guest's notifications are kept under "Guests", as UtilityManager.save writes them.
        Query query = databaseReference.child(student.getType() == null ? "Students" : "Guests")
                .child(student.getFirebaseId()).child("notifications").orderByChild("order");

        // Same empty check as in getMessages, here showing the scroll view that holds the
        // placeholder.
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (!dataSnapshot.hasChildren()) {
                    scrollView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        FirebaseRecyclerAdapter<Notification, CommunityHolder> adapter = new FirebaseRecyclerAdapter<Notification, CommunityHolder>(
                Notification.class,
                R.layout.item_community,
                CommunityHolder.class,
                query) {
            @Override
            protected void populateViewHolder(CommunityHolder holder, final Notification model, int position) {
                progressBar.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
                // An advertisement without its own image shows the app logo; every other row uses
                // the profile placeholder as its fallback.
                if ("advertisement".equals(model.getType()) && Utility.isEmptyOrNull(model.getImage()))
                    Utility.loadImage(context, R.drawable.logo2, holder.imageView);
                else
                    Utility.loadImage(context, model.getImage(), R.drawable.placeholder_profile, holder.imageView);
                // Notification rows show only text and date, so the name field is hidden.
                holder.name.setVisibility(View.GONE);
                holder.text.setText(model.getText());
                holder.date.setText(model.getDate());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = null;
                        // String.valueOf turns a null type into "null", which matches no case. A
                        // row with a null or unknown type therefore does nothing on tap instead of
                        // throwing.
                        switch (String.valueOf(model.getType())) {
                            case "follow":
                            case "community":
                                intent = new Intent(context, StudentActivity.class);
                                // For both follow and community rows, the notification's key names
                                // the student to open.
                                intent.putExtra("key", model.getKey());
                                break;
                            case "group":
                                intent = new Intent(context, GroupActivity.class);
                                intent.putExtra("type", "key");
                                intent.putExtra("key", model.getKey());
                                break;
                            case "advertisement":
                                intent = new Intent(context, AdvertisementActivity.class);
                                // The whole notification is passed as the advertisement, so
                                // Notification must be Parcelable or Serializable for this
                                // putExtra.
                                intent.putExtra("advertisement", model);
                                break;
                        }
                        // Analytics are logged only when a screen was actually opened.
                        if (intent != null) {
                            context.startActivity(intent);
                            Utility.analytics(context, Enums.Analytics.Profile_Activity, Enums.Analytics.Open_Notification, Utility.getLabel(context, student));
                        }
                    }
                });
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
    }

    /**
     * The next getInstance builds a fresh manager and reloads the student.
     */
    public static void resetManager() {
        instance = null;
    }

    /**
     * Row views of R.layout.item_community. FirebaseRecyclerAdapter creates it, so it stays public
     * and static with a public View constructor.
     */
    public static class CommunityHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        /**
         * Shown for inbox rows and hidden for notification rows, so each bind sets its visibility.
         */
        public TextView name;
        public TextView text;
        public TextView date;

        public CommunityHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            name = itemView.findViewById(R.id.name);
            text = itemView.findViewById(R.id.text);
            date = itemView.findViewById(R.id.date);
        }
    }
}
