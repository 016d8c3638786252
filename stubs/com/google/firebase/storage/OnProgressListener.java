// Replacement for Firebase Storage (see FirebaseStorage): told of an upload's progress.
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {

    void onProgress(ProgressT snapshot);
}
