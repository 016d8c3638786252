// Stand-in for Google Sign-In's GoogleSignInApi: the sign-in screen's intent and its result, for the account that the "tawjihi.account" setting names.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * No Google account chooser exists here: the intent names the sign-in screen, and whatever result
 * comes back for it is read as the account named by the system property "tawjihi.account"
 * (unset: a failed sign-in).
 */
public class GoogleSignInApi {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String name = System.getProperty("tawjihi.account");
        if (name == null || name.trim().isEmpty()) {
            return new GoogleSignInResult(null);
        }
        return new GoogleSignInResult(new GoogleSignInAccount(name.trim()));
    }
}
