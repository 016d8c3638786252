// Replacement for Firebase Storage (see FirebaseStorage): the failure of a storage task.
package com.google.firebase.storage;

public class StorageException extends Exception {

    public StorageException(String message) {
        super(message);
    }

    public StorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
