/*
 * Connects the app's screens to the Firebase Realtime Database: it loads remote settings into a
 * static field, shows the links list through a FirebaseUI adapter, saves notes, videos and
 * notifications under a user's node, and reads school lists for the sign-in dialog. The singleton
 * caches the signed-in student from SharedPreferences and reloads that copy whenever it is missing
 * or has no Firebase id, and the link and note methods build their paths from its school and
 * Firebase id. Each single-value read has a failure callback that does nothing, so on a failed
 * read the waiting screen gets no callback. Notes and videos are written as whole lists taken from
 * the locally stored student, after which MainManager is asked to update the local student.
 */
package com.dorledor.tawjihi.utilities.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.main.data.MainManager;
import com.dorledor.tawjihi.notes.dialogs.NoteAddedDialog;
import com.dorledor.tawjihi.students.activities.StudentActivity;
import com.dorledor.tawjihi.utilities.dialogs.AcademicStudentDialog;
import com.dorledor.tawjihi.utilities.dialogs.SignInDialog1;
import com.dorledor.tawjihi.utilities.objects.Dynamic;
import com.dorledor.tawjihi.utilities.objects.Feed;
import com.dorledor.tawjihi.utilities.objects.Message;
import com.dorledor.tawjihi.utilities.objects.Note;
import com.dorledor.tawjihi.utilities.objects.Notification;
import com.dorledor.tawjihi.utilities.objects.Offer;
import com.dorledor.tawjihi.utilities.objects.Post;
import com.dorledor.tawjihi.utilities.objects.PushNotification;
import com.dorledor.tawjihi.utilities.objects.Statistics;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.objects.StudentLink;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Invoker;
import com.dorledor.tawjihi.utilities.utility.Utility;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class UtilityManager {

    private static UtilityManager instance;
    /**
     * Signed-in student read from SharedPreferences; getInstance reloads it while it is null or
     * lacks a Firebase id.
     */
    private Student student;
    private DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
    /**
     * Remote settings shared across instances; null until getDynamicData has loaded them, and kept
     * through resetManager.
     */
    private static Dynamic dynamic;
    private static Enums.ADSModes mode;

    public static UtilityManager getInstance(Context context) {
        if (instance == null) {
            instance = new UtilityManager(context);
            instance.student = null;
        }
        // Covers a student who signs in after the first call: the cached copy is replaced from
        // storage until it carries a Firebase id.
        if (instance.student == null || Utility.isEmptyOrNull(instance.student.getFirebaseId())) {
            instance.student = SharedPreferences.getInstance(context).getStudent();
        }
        return instance;
    }

    private UtilityManager(Context context) {
        student = SharedPreferences.getInstance(context).getStudent();
    }

    public void getDynamicData(Context context) {
        // One read of the "Dynamic" node; the context must implement Invoker, since it is cast and
        // told to go on once the data has arrived.
        databaseReference
                .child("Dynamic").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                dynamic = dataSnapshot.getValue(Dynamic.class);
                if (dynamic == null) {
                    // A missing node still leaves a default object, so hasDynamic turns true and
                    // readers get default values.
                    dynamic = new Dynamic();
                }
                ((Invoker) context).invoke();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    public static Dynamic getDynamic() {
        // Before loading, each call returns a new default object, so changes made to it are not
        // kept.
        if (dynamic == null) {
            return new Dynamic();
        } else {
            return dynamic;
        }
    }

    /**
     * Whether getDynamicData has loaded the remote settings in this process.
     */
    public static boolean hasDynamic() {
        return dynamic != null;
    }

    /**
     * A missing mode, or one that matches no ADSModes constant, reads as undefined.
     */
    public static Enums.ADSModes getMode() {
        // Matches the stored text against each constant's exact name, case included.
        for (Enums.ADSModes mode : Enums.ADSModes.values())
            if (mode.name().equals(getDynamic().getADS().mode))
                return mode;
        return Enums.ADSModes.undefined;
    }

    public void getLinks(
            final Context context,
            final String filter,
            RecyclerView recyclerView,
            ImageView emptyImageView,
            ProgressBar loadingProgressBar) {

        // Stays visible until the empty check below finds nothing or the adapter binds its first
        // row.
        loadingProgressBar.setVisibility(View.VISIBLE);

        // A separate one-shot read of the same filtered query, used only to detect an empty list,
        // since the adapter binds no row when nothing matches. Filter "school" reads the student's
        // school node; any other value reads "All Links".
        databaseReference
                .child("Links")
                .child(filter.equals("school") ? student.getSchool() : "All Links")
                .orderByChild("show")
                .equalTo(true)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (!dataSnapshot.hasChildren()) {
                            emptyImageView.setVisibility(View.VISIBLE);
                            loadingProgressBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });

        // Live adapter on the same query: only links whose "show" child equals true appear, and
        // database changes update the list while it is attached.
        final FirebaseRecyclerAdapter firebaseRecyclerAdapter = new FirebaseRecyclerAdapter<StudentLink, LinkHolder>(
                StudentLink.class,
                R.layout.item_link,
                LinkHolder.class,
                databaseReference.child("Links").child(filter.equals("school") ? student.getSchool() : "All Links")
                        .orderByChild("show")
                        .equalTo(true)
        ) {
            @Override
            protected void populateViewHolder(final LinkHolder viewHolder, final StudentLink model, int position) {
                // Hides the progress bar on the first bind; later binds find it already gone.
                if (loadingProgressBar.getVisibility() == View.VISIBLE) {
                    loadingProgressBar.setVisibility(View.GONE);
                }

                Utility.loadImage(context, model.getStudentImage(), R.drawable.placeholder_profile, viewHolder.imageView);
                viewHolder.name.setText(model.getStudentName());
                viewHolder.link.setText(model.getName() + "\n\n" + model.getValue());
                viewHolder.views.setText(String.valueOf(model.getViews()));
                // A tap on the name is forwarded to the image, so both open the same profile.
                viewHolder.name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewHolder.imageView.performClick();
                    }
                });
                viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, StudentActivity.class);
                        // The profile screen gets the poster's Firebase id under "key".
                        intent.putExtra("key", model.getFirebaseId());
                        context.startActivity(intent);
                    }
                });
                viewHolder.link.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(model.getValue())));
                            // Runs only after startActivity returns, so a value that no app can
                            // open, which makes startActivity throw, is not counted as a view.
                            updateLinkViews(filter, model.getId());
                        } catch (Exception e) {
                        }
                    }
                });
                viewHolder.shareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
                        sendIntent.putExtra(Intent.EXTRA_TEXT, Utility.getShareText(context, model.getValue()));
                        context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share_via)));
                    }
                });
                viewHolder.saveLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A stored student with any non-null type gets a dialog instead of a saved
                        // note; only students with no type reach save.
                        if (SharedPreferences.getInstance(context).getStudent().getType() != null) {
                            new AcademicStudentDialog(Enums.Screen.community).show(((FragmentActivity) context).getSupportFragmentManager(), null);
                            return;
                        }
                        UtilityManager.getInstance(context).save(context, model);
                    }
                });
            }
        };

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        // Reverse layout stacks items from the bottom of the view, so the last adapter position is
        // drawn at the bottom.
        linearLayoutManager.setReverseLayout(true);

        firebaseRecyclerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);

                // E.g. with 10 links and position 9 fully visible, a link inserted at 10 makes the
                // count 11, so 10 >= 10 and 9 == 10 - 1, and the list scrolls to it; a user
                // scrolled elsewhere is left in place.
                int lastVisiblePosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                // If the recycler view is initially being loaded or the user is at the bottom of the list, scroll
                // to the bottom of the list to show the newly added link.
                if (lastVisiblePosition == -1 ||
                        (positionStart >= (firebaseRecyclerAdapter.getItemCount() - 1) &&
                                lastVisiblePosition == (positionStart - 1))) {
                    linearLayoutManager.scrollToPosition(positionStart);
                }
            }
        });

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(firebaseRecyclerAdapter);
    }

    /**
     * Public and static with a View constructor because the adapter is given the class, not an
     * instance, and builds each holder from the inflated item_link view.
     */
    public static class LinkHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView name;
        public TextView link;
        public TextView views;
        public LinearLayout saveLayout;
        public LinearLayout shareLayout;
        public RelativeLayout line;
        public RelativeLayout relativeLayout;
        public RelativeLayout emptyLayout;

        public LinkHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imageView);
            name = itemView.findViewById(R.id.name);
            link = itemView.findViewById(R.id.link);
            views = itemView.findViewById(R.id.views);
            saveLayout = itemView.findViewById(R.id.saveLayout);
            shareLayout = itemView.findViewById(R.id.shareLayout);
            line = itemView.findViewById(R.id.line);
            relativeLayout = itemView.findViewById(R.id.relativeLayout);
            emptyLayout = itemView.findViewById(R.id.emptyLayout);
        }
    }

    /**
     * Turns a link into a note: its name as the text and its value as the link, stamped with
     * Utility.getDate.
     */
    public void save(final Context context, StudentLink link) {
        Note note = new Note();
        note.setNote(link.getName());
        note.setDate(Utility.getDate());
        note.setLink(link.getValue());
        save(context, note);
    }

    public void save(final Context context, Feed feed) {
        Note note = new Note();
        note.setNote(feed.getTitle());
        note.setDate(Utility.getDate());
        note.setLink(feed.getLink());
        save(context, note);
    }

    public void save(final Context context, Statistics statistics) {
        Note note = new Note();
        note.setNote(statistics.getTitle());
        note.setDate(Utility.getDate());
        note.setLink(statistics.getLink());
        // Items with an m3u8 value are kept as videos, not notes; this branch shows the added
        // dialog itself because saveVideo does not.
        if (statistics.getM3u8() == null) {
            save(context, note);
        } else {
            saveVideo(context, statistics);
            Utility.showDialog(context, new NoteAddedDialog());
        }
    }

    public void save(final Context context, Post post) {
        Note note = new Note();
        // Falls back to the poster's name when the post has no text; the post's image serves as
        // the link.
        note.setNote(!Utility.isEmptyOrNull(post.getText()) ? post.getText() : post.getName());
        note.setDate(Utility.getDate());
        note.setLink(post.getImage());
        save(context, note);
    }

    public void save(final Context context, Offer offer) {
        Note note = new Note();
        // Falls back to the offer's link when it has no text, so the note is never left without a
        // line to show.
        note.setNote(!Utility.isEmptyOrNull(offer.getText()) ? offer.getText() : offer.getLink());
        note.setDate(Utility.getDate());
        note.setLink(offer.getLink());
        save(context, note);
    }

    private void save(final Context context, Note note) {
        // Any exception in these steps, including a missing stored student, ends the save silently
        // and skips the dialog.
        try {
            // The list comes from the locally stored student, not from the database; the new note
            // is put first.
            List<Note> myNotes = SharedPreferences.getInstance(context).getStudent().getMyNotes();
            if (myNotes == null) {
                myNotes = new ArrayList<>();
            }

            myNotes.add(0, note);

            // Writes the whole list, replacing myNotes under the cached student's Firebase id.
            databaseReference.child("Students").child(student.getFirebaseId()).child("myNotes").setValue(myNotes);

            MainManager.getInstance(context).updateLocalStudent(context, false);
            Utility.showDialog(context, new NoteAddedDialog());
        } catch (Exception e) {
        }
    }

    private void saveVideo(final Context context, Statistics lesson) {
        try {
            List<String> myVideos = SharedPreferences.getInstance(context).getStudent().getMyVideos();
            if (myVideos == null) {
                myVideos = new ArrayList<>();
            }
            // Each entry joins the m3u8 value, the subject, a blank line and the title into one
            // string, newest first.
            myVideos.add(0, lesson.getM3u8() + lesson.getSubject() + "\n\n" + lesson.getTitle());
            databaseReference.child("Students").child(student.getFirebaseId()).child("myVideos").setValue(myVideos);

            MainManager.getInstance(context).updateLocalStudent(context, false);
        } catch (Exception e) {
        }
    }

    private void updateLinkViews(String filter, final String id) {
        // Same path rule as getLinks: "school" picks the student's school node, anything else "All
        // Links".
        final String child = filter.equals("school") ? student.getSchool() : "All Links";
        databaseReference
                .child("Links").child(child).child(id)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        StudentLink studentLink = dataSnapshot.getValue(StudentLink.class);
                        if (studentLink != null && studentLink.getId() != null) {
                            // Sets views to the value just read plus one, e.g. 4 becomes 5.
                            databaseReference
                                    .child("Links").child(child).child(studentLink.getId()).child("views")
                                    .setValue(studentLink.getViews() + 1);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    public void addLink(StudentLink link) {
        // push makes a new unique key; the same key is used for the school copy and the "All
        // Links" copy, so both carry one id, which is set on the link before either write.
        String key = databaseReference.child("Links").child(student.getSchool()).push().getKey();
        link.setId(key);
        databaseReference.child("Links").child(student.getSchool()).child(key).setValue(link);
        databaseReference.child("Links").child("All Links").child(key).setValue(link);
    }

    public void savePushNotification(PushNotification pushNotification, String from, String to) {
        Notification notification = new Notification();
        // The push type picks which fields are copied; any other type leaves the key, text, image,
        // date and type unset, and the notification is still saved below.
        switch (pushNotification.getType()) {
            case "community":
            case "follow":
                notification.setKey(pushNotification.getKey());
                notification.setText(pushNotification.getMessage());
                notification.setImage(pushNotification.getImage());
                notification.setDate(Utility.getDate());
                notification.setType(pushNotification.getType());
                break;
            case "group":
                notification.setKey(pushNotification.getKey());
                notification.setText(pushNotification.getMessage());
                notification.setImage(pushNotification.getImage());
                notification.setDate(Utility.getDate());
                notification.setType("group");
                break;
        }

        save(notification, from, to);
    }

    public void save(Notification notification, String from, String to) {
        // A null sender writes under "Students", any other sender under "Guests"; to names the
        // receiving user's node.
        String key = from == null ? "Students" : "Guests";
        // push creates the id on the device, so it can be stored in the notification before the
        // write.
        notification.setId(databaseReference
                .child(key)
                .child(to)
                .child("notifications")
                .push()
                .getKey());
        databaseReference
                .child(key)
                .child(to)
                .child("notifications").child(notification.getId()).setValue(notification);

        // ServerValue.TIMESTAMP is replaced by the server's clock in milliseconds when the write
        // lands.
        databaseReference
                .child(key)
                .child(to)
                .child("notifications").child(notification.getId()).child("order").setValue(ServerValue.TIMESTAMP);

        // Reads the node back to get the resolved timestamp and stores its negative, so an
        // ascending sort on "order" lists newer notifications first, e.g. 2000 becomes -2000 and
        // sorts before 1000's -1000.
        databaseReference
                .child(key)
                .child(to)
                .child("notifications").child(notification.getId())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Message message = dataSnapshot.getValue(Message.class);

                        if (message != null)
                            databaseReference
                                    .child(key)
                                    .child(to)
                                    .child("notifications").child(notification.getId()).child("order").setValue(message.getOrder() * -1L);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /**
     * Reads the list under Screens/Schools/type/parent and hands it to the dialog with the same
     * type; a missing node passes a null list.
     */
    public void getList(final SignInDialog1 dialog, final String type, String parent) {
        databaseReference
                .child("Screens").child("Schools")
                .child(type).child(parent)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        List<String> value = (List<String>) dataSnapshot.getValue();
                        dialog.showDialog(type, value);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /**
     * Drops the instance, so the next getInstance builds a new one and reloads the student; the
     * static remote settings stay loaded.
     */
    public static void resetManager() {
        instance = null;
    }

    public static String gradeToTopic(Context context, String grade, String type) {
        return "";
    }
}
