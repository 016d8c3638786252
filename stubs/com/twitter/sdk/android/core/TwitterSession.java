// Stand-in for Twitter Kit's TwitterSession: the session of the account that the "tawjihi.account" setting names.
package com.twitter.sdk.android.core;

import com.google.firebase.auth.FirebaseAuth;

public class TwitterSession {

    private final String userName;
    private final TwitterAuthToken authToken;

    public TwitterSession(String userName) {
        this.userName = userName;
        String uid = FirebaseAuth.uidOf(userName);
        authToken = new TwitterAuthToken("twitter-token:" + uid, "twitter-secret:" + uid);
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }

    public String getUserName() {
        return userName;
    }
}
