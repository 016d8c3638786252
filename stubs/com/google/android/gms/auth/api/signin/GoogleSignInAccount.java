// Stand-in for Google Sign-In's GoogleSignInAccount: the account that the "tawjihi.account" setting names.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import com.google.firebase.auth.FirebaseAuth;

/**
 * Name as display name, the stand-ins' e-mail for it, no photo, and an id token that names the
 * account.
 */
public class GoogleSignInAccount {

    private final String name;

    GoogleSignInAccount(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return name;
    }

    public String getEmail() {
        return FirebaseAuth.emailOf(name);
    }

    public Uri getPhotoUrl() {
        return null;
    }

    public String getIdToken() {
        return "google-id-token:" + FirebaseAuth.uidOf(name);
    }
}
