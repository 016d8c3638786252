// Replacement for the Firebase Realtime Database (see FirebaseDatabase): the listener that is told
// the whole value of a location or query.
package com.google.firebase.database;

/**
 * Told the value of a location once when added and again after each change, on the main thread.
 */
public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    /**
     * Never called by this replacement, which has no access rules.
     */
    void onCancelled(DatabaseError databaseError);
}
