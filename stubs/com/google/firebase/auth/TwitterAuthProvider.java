// Stand-in for Firebase Auth's TwitterAuthProvider: wraps a Twitter session's token in a credential.
package com.google.firebase.auth;

public class TwitterAuthProvider {

    public static AuthCredential getCredential(String token, String secret) {
        return new AuthCredential("twitter.com", token, secret);
    }
}
