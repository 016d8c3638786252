// Stand-in for Twitter Kit's TwitterAuthToken: a session's token and secret.
package com.twitter.sdk.android.core;

public class TwitterAuthToken {

    public final String token, secret;

    TwitterAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}
