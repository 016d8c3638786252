// Replacement for Firebase Storage (see FirebaseStorage): the place of one stored file.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;

public class StorageReference {

    private final String bucket, path;

    StorageReference(String bucket, String path) {
        this.bucket = bucket;
        this.path = path;
    }

    /**
     * pathString may hold several segments separated by "/".
     */
    public StorageReference child(String pathString) {
        StringBuilder childPath = new StringBuilder(path);
        for (String segment : pathString.split("/"))
            if (!segment.isEmpty()) childPath.append(childPath.length() > 0 ? "/" : "").append(segment);
        return new StorageReference(bucket, childPath.toString());
    }

    String getPath() {
        return "/" + path;
    }

    File file() {
        return new File(FirebaseStorage.folder(), path);
    }

    /**
     * Copies the file or content that uri names to this place; the copy's progress and its end are
     * told on the main thread.
     */
    public UploadTask putFile(Uri uri) {
        return new UploadTask(this, uri);
    }

    /**
     * The download URL of the stored copy; fails when there is none.
     */
    public Task<Uri> getDownloadUrl() {
        File file = file();
        if (!file.isFile()) return Tasks.forException(new StorageException("Object does not exist at location " + getPath()));
        return Tasks.forResult(Uri.parse("https://firebasestorage.googleapis.com/v0/b/" + bucket + "/o/" + Uri.encode(path) + "?alt=media"));
    }

    /**
     * Removes the stored copy; fails when there is none.
     */
    public Task<Void> delete() {
        if (!file().delete()) return Tasks.forException(new StorageException("Object does not exist at location " + getPath()));
        return Tasks.forResult(null);
    }
}
