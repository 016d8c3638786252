// Stand-in for Twitter Kit's AccountService: verifyCredentials answers with the session's own account; no Twitter server is contacted.
package com.twitter.sdk.android.core.services;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

public class AccountService {

    private final TwitterSession session;

    public AccountService(TwitterSession session) {
        this.session = session;
    }

    /**
     * Answers on the main thread, like the real client, with the session's account: its name, the
     * stand-ins' e-mail for it and no profile image.
     */
    public void verifyCredentials(Boolean includeEntities, Boolean skipStatus, final Callback<User> callback) {
        final User user = new User(session.getUserName(), FirebaseAuth.emailOf(session.getUserName()), "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.success(new Result<>(user));
            }
        });
    }
}
