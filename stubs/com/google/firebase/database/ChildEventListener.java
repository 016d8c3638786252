// Replacement for the Firebase Realtime Database (see FirebaseDatabase): the listener that is told
// of each child of a location or query.
package com.google.firebase.database;

/**
 * Told of each child when added, then of children added, changed, removed and moved, on the main
 * thread. previousChildName is the key of the child before it in the query's order, or null.
 */
public interface ChildEventListener {

    void onChildAdded(DataSnapshot dataSnapshot, String previousChildName);

    void onChildChanged(DataSnapshot dataSnapshot, String previousChildName);

    void onChildRemoved(DataSnapshot dataSnapshot);

    void onChildMoved(DataSnapshot dataSnapshot, String previousChildName);

    /**
     * Never called by this replacement, which has no access rules.
     */
    void onCancelled(DatabaseError databaseError);
}
