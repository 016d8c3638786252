// Stand-in for Twitter Kit's TwitterLoginButton: a plain button whose click signs in the account that the "tawjihi.account" setting names (unset: a failure); no Twitter screen opens.
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterLoginButton extends Button {

    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context) {
        this(context, null);
    }

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public TwitterLoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getText() == null || getText().length() == 0) {
            setText("Twitter");
        }
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    /**
     * The stand-in's sign-in answers straight from the click, so no result comes back here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Answers the callback on the main thread, as the real button does after its sign-in screen.
     */
    private void login() {
        final Callback<TwitterSession> target = callback;
        if (target == null) {
            return;
        }
        final String name = System.getProperty("tawjihi.account");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (name == null || name.trim().isEmpty()) {
                    target.failure(new TwitterException("No account: the tawjihi.account setting is unset"));
                } else {
                    target.success(new Result<>(new TwitterSession(name.trim())));
                }
            }
        });
    }
}
