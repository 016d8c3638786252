// Replacement for the Firebase Realtime Database (see FirebaseDatabase): the error handed to
// onCancelled.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    public DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
