// Replacement for Firebase Storage: files are kept under the folder that the system property
// "tawjihi.storage" names (default target/storage), at the reference's path; their download URLs
// are the file: URIs of those copies.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    private static final FirebaseStorage instance = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return instance;
    }

    /**
     * The bucket's root for a "gs://bucket" URL, or the object a longer URL names.
     */
    public StorageReference getReferenceFromUrl(String url) {
        String path = url.replaceFirst("^[a-z]+://[^/]*/?", "");
        return new StorageReference("").child(path);
    }

    /**
     * The folder that holds every stored file.
     */
    static File folder() {
        return new File(System.getProperty("tawjihi.storage", "target/storage"));
    }
}
