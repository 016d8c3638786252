package com.dorledor.tawjihi.notes.data;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.main.data.MainManager;
import com.dorledor.tawjihi.notes.activities.MyNotesActivity;
import com.dorledor.tawjihi.notes.activities.MyPhotosActivity;
import com.dorledor.tawjihi.notes.activities.MyVideosActivity;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.objects.Note;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Invoker;
import com.dorledor.tawjihi.utilities.utility.Utility;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that keeps the student's notes, photos and videos. The screens hold the lists
 * (MyNotesActivity.myNotes, MyPhotosActivity.myPhotos, MyVideosActivity.myVideos); each change
 * writes the whole list to Students/<uid>/myNotes, myPhotos or myVideos, refreshes the local
 * student and calls the screen's Invoker. Photos are kept in Storage under
 * Students/<uid>/MyPhotos/.
 */
public class NotesManager {

    private static NotesManager instance;
    private DatabaseReference databaseReference;
    private Student student;

    private NotesManager(Context context) {
        databaseReference = FirebaseDatabase.getInstance().getReference();
        student = SharedPreferences.getInstance(context).getStudent();
    }

    /**
     * The student is re-read from SharedPreferences while it is missing or has no Firebase id.
     */
    public static NotesManager getInstance(Context context) {
        if (instance == null) {
            instance = new NotesManager(context);
            instance.student = null;
        }
        if (instance.student == null || Utility.isEmptyOrNull(instance.student.getFirebaseId()))
            instance.student = SharedPreferences.getInstance(context).getStudent();
        return instance;
    }

    /**
     * The newest note goes first, as UtilityManager saves them. Outside MyNotesActivity the list is
     * read again, since notes saved elsewhere since it was loaded are only in the stored student.
     */
    public void addMyNote(Context context, Note note) {
        if (MyNotesActivity.myNotes == null || !(context instanceof MyNotesActivity))
            MyNotesActivity.myNotes = list(SharedPreferences.getInstance(context).getStudent().getMyNotes());
        MyNotesActivity.myNotes.add(0, note);
        save(context, "myNotes", MyNotesActivity.myNotes);
        ((Invoker) context).invoke();
    }

    /**
     * Writes MyNotesActivity.myNotes after a note was changed in place, and marks the list for a
     * redraw when MyNotesActivity resumes.
     */
    public void editMyNote(Context context) {
        save(context, "myNotes", MyNotesActivity.myNotes);
        MyNotesActivity.editNote = true;
    }

    /**
     * Uploads the file at the local path, then puts its download URL first in the photos.
     */
    public void uploadMyPhoto(final Context context, String file, final ProgressBar progressBar) {
        progressBar.setVisibility(View.VISIBLE);

        // push() only names the stored file here.
        String key = databaseReference.child("Students").child(student.getFirebaseId()).push().getKey();
        final StorageReference storageReference = FirebaseStorage.getInstance().getReferenceFromUrl(context.getString(R.string.storage_link)).
                child("Students/" + student.getFirebaseId() + "/MyPhotos/" + key);

        storageReference.putFile(Uri.fromFile(new File(file))).continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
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
                MyPhotosActivity.myPhotos.add(0, uri.toString());
                save(context, "myPhotos", MyPhotosActivity.myPhotos);
                progressBar.setVisibility(View.GONE);
                ((Invoker) context).invoke();
            }
        });
    }

    /**
     * The photo is already out of MyPhotosActivity.myPhotos; fileName is its name in Storage.
     */
    public void deleteMyPhoto(Context context, String fileName) {
        FirebaseStorage.getInstance().getReferenceFromUrl(context.getString(R.string.storage_link)).
                child("Students/" + student.getFirebaseId() + "/MyPhotos/" + fileName).delete();
        save(context, "myPhotos", MyPhotosActivity.myPhotos);
        ((Invoker) context).invoke();
    }

    public void addMyVideo(Context context, String video) {
        if (MyVideosActivity.myVideos == null)
            MyVideosActivity.myVideos = list(SharedPreferences.getInstance(context).getStudent().getMyVideos());
        MyVideosActivity.myVideos.add(0, video);
        save(context, "myVideos", MyVideosActivity.myVideos);
        ((Invoker) context).invoke();
    }

    /**
     * The video is already out of MyVideosActivity.myVideos.
     */
    public void deleteMyVideo(Context context) {
        save(context, "myVideos", MyVideosActivity.myVideos);
        ((Invoker) context).invoke();
    }

    private void save(Context context, String child, List<?> list) {
        databaseReference.child("Students").child(student.getFirebaseId()).child(child).setValue(list);
        MainManager.getInstance(context).updateLocalStudent(context, false);
    }

    private static <T> List<T> list(List<T> list) {
        return list == null ? new ArrayList<T>() : list;
    }

    /**
     * The next getInstance builds a fresh manager and reloads the student.
     */
    public static void resetManager() {
        instance = null;
    }
}
