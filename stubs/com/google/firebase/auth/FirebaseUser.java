// Stand-in for Firebase Auth's FirebaseUser: the signed-in account that FirebaseAuth's stand-in makes.
package com.google.firebase.auth;

import android.net.Uri;

/**
 * A signed-in user: its uid, and for a provider account its name and e-mail (no photo).
 */
public class FirebaseUser {

    private final String uid, displayName, email;

    FirebaseUser(String uid, String displayName, String email) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return null;
    }
}
