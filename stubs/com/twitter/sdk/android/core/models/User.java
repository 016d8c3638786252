// Stand-in for Twitter Kit's User model: the fields that the app reads.
package com.twitter.sdk.android.core.models;

public class User {

    public final String name, email, profileImageUrl;

    public User(String name, String email, String profileImageUrl) {
        this.name = name;
        this.email = email;
        this.profileImageUrl = profileImageUrl;
    }
}
