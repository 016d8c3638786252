// Replacement for Firebase Storage: files are kept under the folder that the system property
// "tawjihi.storage" names (default target/storage), at the reference's path; their download URLs
// have Firebase's form (https://firebasestorage.googleapis.com/v0/b/<bucket>/o/<path>?alt=media),
// which the local server (localserver.LocalServer) serves from that folder.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;
import java.util.List;

public class FirebaseStorage {

    private static final FirebaseStorage instance = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return instance;
    }

    /**
     * The bucket's root for a "gs://bucket" URL, the object a longer one names, or the object of a
     * download URL.
     */
    public StorageReference getReferenceFromUrl(String url) {
        Uri uri = Uri.parse(url);
        List<String> segments = uri.getPathSegments();
        if (segments.size() == 5 && segments.get(3).equals("o"))
            return new StorageReference(segments.get(2), "").child(segments.get(4));
        return new StorageReference(uri.getHost(), "").child(String.valueOf(uri.getPath()));
    }

    /**
     * The folder that holds every stored file.
     */
    static File folder() {
        return new File(System.getProperty("tawjihi.storage", "target/storage"));
    }
}
