/*
 * Runs the app's entry screen. It shows a splash backed by remotely loaded images and texts, and
 * then either opens MainActivity for a student who already signed in or lets a new user pick a
 * grade. The student can also sign in with Twitter, Google, Microsoft or anonymously. onCreate
 * wires the buttons, handles the "flag" (sign-out and re-login) and "restart" intent extras, then
 * asks UtilityManager for dynamic data, passing this activity as the Invoker whose invoke() fills
 * the splash and then checks for deep links and advertisement notifications. Every sign-in path
 * writes the shared Student to SharedPreferences, signs into FirebaseAuth, stores the Firebase uid
 * on the student and finishes through MainManager.signIn. The sponsor rotators are stopped in
 * onPause and restarted in onResume through two flags.
 */
package com.dorledor.tawjihi.main.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.groups.activities.GroupActivity;
import com.dorledor.tawjihi.main.adapters.GradesAdapter;
import com.dorledor.tawjihi.main.data.MainManager;
import com.dorledor.tawjihi.utilities.adapters.Sponsors;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.data.UtilityManager;
import com.dorledor.tawjihi.utilities.dialogs.MessageDialog;
import com.dorledor.tawjihi.utilities.objects.Notification;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Invoker;
import com.dorledor.tawjihi.utilities.utility.Utility;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.OAuthProvider;
import com.google.firebase.auth.TwitterAuthProvider;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

/**
 * Implementing Invoker lets UtilityManager.getDynamicData(this) call back into this activity once
 * the remote content is available.
 */
public class SignInActivity extends AppCompatActivity implements Invoker {

    ImageView splashBackground, signInBackground, splashSponsor, signInSponsor, logoSplash;
    TextView textView1, textView2, splashSponsorText, signInSponsorText;
    RelativeLayout splashLayout, signInLayout;
    Animation fadeIn, fadeOut;
    LinearLayout selectGradeLayout, splashSponsorLayout, signInSponsorLayout;
    /**
     * splashFlag and signInFlag record that onPause stopped a running sponsor rotation, so
     * onResume restarts only those. signedOutFlag is set when the activity was opened to sign out,
     * which stops the enter button from jumping straight to MainActivity and keeps the progress
     * bar visible in invoke().
     */
    boolean splashFlag, signInFlag, signedOutFlag;
    /**
     * Chooses which branch of onActivityResult handles a returning result. It is set just before
     * each provider flow starts.
     */
    String signInType;
    ProgressBar progressBar;
    Button enter;
    RecyclerView recyclerView;
    TwitterLoginButton twitterLoginButton;
    SignInButton googleLoginButton;
    Student student;
    SharedPreferences sharedPreferences;
    FirebaseAuth firebaseAuth;
    MainManager mainManager;
    GoogleApiClient googleApiClient;
    Sponsors splashSponsors, signInSponsors;
    /**
     * Built once in initialize(); checkNotification may add an "intent" extra to it before the
     * enter button starts it.
     */
    Intent mainIntent;

    /**
     * The order matters: initialize() must run first because every listener below uses its views,
     * student and clients, and the dynamic-data request comes last so invoke() runs with all
     * intent extras already handled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        initialize();

        // Twitter sign-in runs in two stages: the login result is used first to fetch the account
        // profile, and only after that profile is copied into the student does
        // twitterAuthentication exchange the session token with Firebase.
        twitterLoginButton.setCallback(new Callback<TwitterSession>() {
            @Override
            public void success(final Result<TwitterSession> result) {

                progressBar.setVisibility(View.VISIBLE);

                Twitter.getApiClient(result.data).getAccountService()
                        .verifyCredentials(true, false, new Callback<com.twitter.sdk.android.core.models.User>() {
                            @Override
                            public void failure(TwitterException exception) {
                                progressBar.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void success(Result<com.twitter.sdk.android.core.models.User> userResult) {
                                com.twitter.sdk.android.core.models.User user = userResult.data;
                                student.setName(user.name);
                                // A Twitter account may not share its email, so both email fields
                                // become empty strings instead of null. Either way the primary and
                                // secondary email always hold the same value.
                                if (user.email != null) {
                                    student.setEmail(user.email);
                                    student.setSecondaryEmail(user.email);
                                } else {
                                    student.setEmail("");
                                    student.setSecondaryEmail("");
                                }

                                student.setImage(user.profileImageUrl);
                                sharedPreferences.setStudent(student);

                                twitterAuthentication(result.data);
                            }
                        });
            }

            @Override
            public void failure(TwitterException exception) {
                progressBar.setVisibility(View.GONE);
            }
        });

        // Request code 1 is passed, but onActivityResult dispatches on signInType and never reads
        // the code, so signInType must be set before the intent starts.
        googleLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signInType = "google";
                progressBar.setVisibility(View.VISIBLE);
                startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), 1);
            }
        });

        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without Google Play Services the screen stops here with an error dialog and does
                // not move on to MainActivity or the grade list.
                if (!Utility.isGooglePlayServicesAvailable(SignInActivity.this)) {
                    MessageDialog messageDialog = new MessageDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("text", getString(R.string.an_error_has_occured));
                    messageDialog.setArguments(bundle);
                    Utility.showDialog(SignInActivity.this, messageDialog);

                    return;
                }

                // The splash sponsor rotation is stopped before either branch runs, because both
                // of them take the splash off screen.
                if (splashSponsors != null) {
                    splashSponsors.stop();
                }

                // A saved student with a Firebase id goes straight to MainActivity, unless this
                // launch came from a sign-out, in which case grade selection is shown even though
                // a student is stored.
                if (student != null && student.getFirebaseId() != null && !signedOutFlag) {

                    finish();
                    startActivity(mainIntent);
                    overridePendingTransition(R.anim.pull_up_from_bottom, R.anim.fixed);

                } else {

                    selectGradeLayout.startAnimation(fadeIn);

                    selectGradeLayout.setVisibility(View.VISIBLE);
                    splashLayout.setVisibility(View.GONE);

                    // The grade list uses a two-column vertical grid.
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(recyclerView.getContext(), 2,
                            GridLayoutManager.VERTICAL, false);
                    recyclerView.setLayoutManager(gridLayoutManager);

                    recyclerView.setAdapter(new GradesAdapter(SignInActivity.this));

                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {

                            // The items at adapter positions 0, 12 and 22 take the full row (both
                            // spans), and every other item takes one column. For example,
                            // positions 1 and 2 share a row, and position 12 sits alone.
                            if (position == 0 || position == 12 || position == 22) {
                                return 2;
                            } else {
                                return 1;
                            }
                        }
                    });

                }
            }
        });

        // The "flag" extra means this activity was opened to sign out and then sign in again with
        // the provider named in "platform".
        if (getIntent().getBooleanExtra("flag", false)) {
            progressBar.setVisibility(View.VISIBLE);
            signedOutFlag = true;

            // The extra is cleared on the intent itself, because recreate() reuses the same intent
            // and would otherwise repeat this block.
            getIntent().putExtra("flag", false);
            String platform = getIntent().getStringExtra("platform");

            MainManager.getInstance(this).deleteGuest();

            Student savedStudent = sharedPreferences.getStudent();

            // With no stored student there is nothing to re-authenticate, so the activity restarts
            // and this block is skipped on the next run because the flag was cleared above.
            if (savedStudent == null) {
                recreate();
                return;
            }

            // The stored type is cleared, and the student is written back after Utility.signOut
            // and read again, so the provider flows below fill the same stored profile.
            savedStudent.setType(null);

            Utility.signOut(SignInActivity.this);

            sharedPreferences.setStudent(savedStudent);
            student = sharedPreferences.getStudent();

            // A missing "platform", or any value other than these four, leaves signInType unset.
            // "facebook" only records the type and starts nothing.
            switch (platform == null ? "" : platform) {
                case "facebook":
                    signInType = "facebook";
                    break;

                case "twitter":
                    signInType = "twitter";
                    twitterLoginButton.performClick();
                    break;

                case "google":
                    signInType = "google";
                    progressBar.setVisibility(View.VISIBLE);
                    startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), 1);
                    break;

                case "microsoft":
                    signInType = "microsoft";
                    microsoftAuthentication();
                    break;
            }
        }

        // The "restart" extra carries a Student to restore; when one is present the sign-in layout
        // is shown together with a please-try-again dialog.
        if (getIntent().getBooleanExtra("restart", false)) {

            getIntent().putExtra("restart", false);

            student = (Student) getIntent().getSerializableExtra("student");
            if (student != null) {
                signInLayout.setVisibility(View.VISIBLE);
            }

            MessageDialog messageDialog = new MessageDialog();
            Bundle bundle = new Bundle();
            bundle.putString("text", getString(R.string.please_try_again));
            messageDialog.setArguments(bundle);

            Utility.showDialog(this, messageDialog);
        }

        // When offline, a student with a stored grade that does not contain the fixed grade text
        // is sent on as if enter were pressed. Any other student, including one without a grade,
        // sees the no-connection message instead.
        if (!Utility.isNetworkAvailable(this)) {

            if (student != null && student.getGrade() != null && !student.getGrade().contains("الثاني ثانوي")) {
                enter.performClick();
            } else {
                Utility.noConnectionMessage(this);
            }
        }

        // The progress bar stays up until invoke() hides it, or stays up longer when signedOutFlag
        // is set.
        progressBar.setVisibility(View.VISIBLE);
        UtilityManager.getInstance(this).getDynamicData(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any exception while handling the result, from any branch below, ends in the try-again
        // message with the progress bar hidden.
        try {
            super.onActivityResult(requestCode, resultCode, data);

            switch (signInType) {

                case "facebook":
                    break;

                case "twitter":
                    // Forwarding the result lets the TwitterLoginButton deliver it to the callback
                    // set in onCreate.
                    twitterLoginButton.onActivityResult(requestCode, resultCode, data);
                    break;

                case "google":
                    // On success the Google profile fills the student before googleAuthentication
                    // exchanges the account's ID token with Firebase. A missing account shows the
                    // try-again message, and a failed result only hides the progress bar.
                    GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

                    if (result.isSuccess()) {

                        GoogleSignInAccount account = result.getSignInAccount();

                        if (account != null) {
                            student.setName(account.getDisplayName());
                            student.setEmail(account.getEmail());
                            student.setSecondaryEmail(account.getEmail());

                            // A Google account without a photo gets an empty image string instead
                            // of null.
                            if (account.getPhotoUrl() != null) {
                                student.setImage(account.getPhotoUrl().toString());
                            } else {
                                student.setImage("");
                            }

                            sharedPreferences.setStudent(student);

                            googleAuthentication(account);
                        } else {

                            Utility.tryAgainMessage(SignInActivity.this);
                            progressBar.setVisibility(View.GONE);
                        }

                    } else {
                        progressBar.setVisibility(View.GONE);
                    }

                    break;
            }
        } catch (Exception ex) {
            Utility.tryAgainMessage(SignInActivity.this);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * When the sign-in layout is not showing, the splash sponsor rotation is stopped before
     * leaving. In both cases the default back action follows.
     */
    @Override
    public void onBackPressed() {

        if (signInLayout.getVisibility() != View.VISIBLE) {
            if (splashSponsors != null) {
                splashSponsors.stop();
            }

            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each rotation restarts only if onPause stopped it, and its flag is cleared first so a
        // later resume does not restart it twice.
        if (splashSponsors != null && splashFlag) {
            splashFlag = false;
            splashSponsors.start();
        }

        if (signInSponsors != null && signInFlag) {
            signInFlag = false;
            signInSponsors.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Only rotations that were actually running are stopped and flagged, so onResume restores
        // just the state that onPause interrupted.
        if (splashSponsors != null && splashSponsors.isStarted()) {
            splashFlag = true;
            splashSponsors.stop();
        }

        if (signInSponsors != null && signInSponsors.isStarted()) {
            signInFlag = true;
            signInSponsors.stop();
        }
    }

    /**
     * Called back once the dynamic data is loaded. It reads backgrounds and texts from
     * UtilityManager.getDynamic(), so it depends on that data being present. It then starts the
     * splash sponsors, and only after that does it check for a deep link and an advertisement
     * notification, either of which can leave this screen.
     */
    @Override
    public void invoke() {

        Utility.loadImage(this, UtilityManager.getDynamic().getBackgrounds().splash, splashBackground);
        Utility.loadImage(this, UtilityManager.getDynamic().getBackgrounds().signIn, signInBackground);
        Utility.loadImage(this, UtilityManager.getDynamic().getBackgrounds().logo, logoSplash);

        splashSponsorText.setText(UtilityManager.getDynamic().getTexts().splash);
        signInSponsorText.setText(UtilityManager.getDynamic().getTexts().signIn);

        textView1.setText(UtilityManager.getDynamic().getTexts().title);
        textView2.startAnimation(fadeIn);
        textView2.setVisibility(View.VISIBLE);
        enter.setText(UtilityManager.getDynamic().getTexts().button);

        enter.startAnimation(fadeIn);
        enter.setVisibility(View.VISIBLE);

        splashSponsorLayout.setVisibility(View.VISIBLE);

        splashSponsors = new Sponsors(this, splashSponsor, "splash", Enums.Analytics.Splash_Activity);
        splashSponsors.start();

        // During a sign-out flow the progress bar stays visible because a provider sign-in is
        // still running.
        if (!signedOutFlag) {
            progressBar.setVisibility(View.GONE);
        }

        // Both checks run only after the splash is filled, so a notification that presses enter
        // already finds the button text and sponsors in place.
        checkDeepLink();

        checkNotification();
    }

    /**
     * Called with the chosen grade and branch, which start a brand-new Student with an empty
     * school. That student is then signed in anonymously, so any stored profile is replaced.
     */
    public void selectGrade(String grade, String branch) {
        student = new Student();
        student.setSchool("");
        student.setGrade(grade);
        student.setBranch(branch);

        anonymousAuthentication();
    }

    /**
     * Click handler keyed by view id. The Google and Twitter cases set signInType before starting,
     * just as the other entry points do, and unknown ids do nothing.
     */
    public void signIn(View view) {

        switch (view.getId()) {
            case R.id.anonymousSignIn:
                anonymousAuthentication();
                break;
            case R.id.googleSignIn:
                signInType = "google";
                progressBar.setVisibility(View.VISIBLE);
                startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), 1);
                break;
            case R.id.twitterSignIn:
                signInType = "twitter";
                twitterLoginButton.performClick();
                break;
        }
    }

    /**
     * Turns the Twitter session's token and secret into a Firebase credential. A failed task or a
     * null current user shows the try-again message.
     */
    public void twitterAuthentication(TwitterSession session) {

        AuthCredential credential = TwitterAuthProvider.getCredential(session.getAuthToken().token, session.getAuthToken().secret);

        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {

                // The uid is stored on the student and saved before MainManager.signIn, so the
                // stored profile carries the Firebase id when the next step runs.
                if (task.isSuccessful() && firebaseAuth.getCurrentUser() != null) {
                    student.setFirebaseId(firebaseAuth.getCurrentUser().getUid());
                    sharedPreferences.setStudent(student);
                    mainManager.signIn(SignInActivity.this, progressBar);
                } else {
                    Utility.tryAgainMessage(SignInActivity.this);
                    progressBar.setVisibility(View.GONE);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Utility.tryAgainMessage(SignInActivity.this);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same flow as twitterAuthentication but with a Google credential.
     */
    public void googleAuthentication(GoogleSignInAccount account) {

        // The ID token exists because initialize() requests it through requestIdToken. No access
        // token is passed.
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);

        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {

                if (task.isSuccessful() && firebaseAuth.getCurrentUser() != null) {
                    student.setFirebaseId(firebaseAuth.getCurrentUser().getUid());
                    sharedPreferences.setStudent(student);
                    mainManager.signIn(SignInActivity.this, progressBar);
                } else {
                    Utility.tryAgainMessage(SignInActivity.this);
                    progressBar.setVisibility(View.GONE);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Utility.tryAgainMessage(SignInActivity.this);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Signs in through Firebase's generic OAuth provider for "microsoft.com". If Firebase already
     * holds a pending result from an earlier start of this flow, that result is reused instead of
     * opening a second sign-in.
     */
    private void microsoftAuthentication() {

        OAuthProvider.Builder provider = OAuthProvider.newBuilder("microsoft.com");

        Task<AuthResult> pendingResultTask = firebaseAuth.getPendingAuthResult();

        if (pendingResultTask == null) {

            firebaseAuth.startActivityForSignInWithProvider(this, provider.build())
                    .addOnSuccessListener(
                            new OnSuccessListener<AuthResult>() {
                                @Override
                                public void onSuccess(AuthResult authResult) {
                                    // The current Firebase user is preferred, and the user from
                                    // the result is used only when no current user is set.
                                    microsoftSignIn(firebaseAuth.getCurrentUser() != null ? firebaseAuth.getCurrentUser() : authResult.getUser());
                                }
                            })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Utility.tryAgainMessage(SignInActivity.this);
                            progressBar.setVisibility(View.GONE);
                        }
                    });
        } else {
            pendingResultTask.addOnSuccessListener(
                    new OnSuccessListener<AuthResult>() {
                        @Override
                        public void onSuccess(AuthResult authResult) {
                            microsoftSignIn(firebaseAuth.getCurrentUser() != null ? firebaseAuth.getCurrentUser() : authResult.getUser());
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Utility.tryAgainMessage(SignInActivity.this);
                            progressBar.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Copies the Firebase user's name, email and photo into the student, with a missing photo
     * becoming an empty string. It then stores the uid and hands off to MainManager.signIn like
     * the other providers.
     */
    private void microsoftSignIn(FirebaseUser fUser) {

        student.setName(fUser.getDisplayName());
        student.setEmail(fUser.getEmail());
        student.setSecondaryEmail(fUser.getEmail());

        if (fUser.getPhotoUrl() != null) {
            student.setImage(fUser.getPhotoUrl().toString());
        } else {
            student.setImage("");
        }

        sharedPreferences.setStudent(student);

        student.setFirebaseId(firebaseAuth.getCurrentUser().getUid());
        sharedPreferences.setStudent(student);
        mainManager.signIn(SignInActivity.this, progressBar);
    }

    /**
     * Signs in a Firebase anonymous user and marks the student as "guest". It works on the current
     * student field, which selectGrade has just created when called from there.
     */
    public void anonymousAuthentication() {

        progressBar.setVisibility(View.VISIBLE);

        try {
            firebaseAuth.signInAnonymously().addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {

                    if (task.isSuccessful() && firebaseAuth.getCurrentUser() != null) {
                        student.setFirebaseId(firebaseAuth.getCurrentUser().getUid());
                        // Guests get an empty name and a fixed default profile image.
                        student.setName("");
                        student.setImage("https://firebasestorage.googleapis.com/v0/b/example-bucket/o/images%2Facademic_student.png?alt=media&token=YOUR_DOWNLOAD_TOKEN");
                        student.setType("guest");

                        sharedPreferences.setStudent(student);
                        mainManager.signIn(SignInActivity.this, progressBar);
                    } else {
                        Utility.tryAgainMessage(SignInActivity.this);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception ex) {
            Utility.tryAgainMessage(SignInActivity.this);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Reads a Firebase Dynamic Link from the launch intent and takes its "type" and "id" query
     * parameters. A failed lookup leaves the screen as it is.
     */
    public void checkDeepLink() {

        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {

                        if (pendingDynamicLinkData != null) {

                            Intent i = null;

                            Uri deepLink = pendingDynamicLinkData.getLink();

                            String type = deepLink.getQueryParameter("type");
                            String id = deepLink.getQueryParameter("id");

                            // Only "group" links open a screen. Any other or missing type leaves
                            // i null, and this activity stays.
                            switch (type == null ? "" : type) {
                                case "group":
                                    i = new Intent(SignInActivity.this, GroupActivity.class);
                                    break;
                            }

                            if (i != null) {
                                // GroupActivity receives the group id under "key", with "type" set
                                // to "key". CLEAR_TOP is set, and this activity finishes so back
                                // does not return to the splash.
                                i.putExtra("type", "key");
                                i.putExtra("key", id);
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                                finish();
                            }
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception ex) {

                    }
                });
    }

    /**
     * A launch intent whose extras hold type "advertisement" is turned into a Notification,
     * attached to mainIntent, and sent on by pressing enter. Any exception here is dropped and the
     * splash stays.
     */
    public void checkNotification() {

        try {
            if (getIntent() != null && getIntent().getExtras() != null) {

                if ("advertisement".equals(getIntent().getExtras().getString("type"))) {

                    Intent launchIntent = getIntent();
                    launchIntent.putExtra("notification", true);
                    launchIntent.putExtra("advertisement", advertisementToNotification());
                    // MainActivity receives the whole launch intent, now also carrying
                    // "notification" true and the built Notification.
                    mainIntent.putExtra("intent", launchIntent);

                    // Pressing enter follows the normal rules: a signed-in student opens
                    // MainActivity with these extras, and anyone else sees grade selection.
                    enter.performClick();
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Every field is copied from string extras of the launch intent, so a missing extra becomes
     * null.
     */
    private Notification advertisementToNotification() throws Exception {

        Notification notification = new Notification();

        notification.setText(getIntent().getStringExtra("text"));
        notification.setImage(getIntent().getStringExtra("image"));
        notification.setDetails(getIntent().getStringExtra("details"));
        notification.setLink(getIntent().getStringExtra("link"));
        notification.setEditText(getIntent().getStringExtra("editText"));
        notification.setButton(getIntent().getStringExtra("button"));
        notification.setToast(getIntent().getStringExtra("toast"));
        // Boolean.valueOf is true only for "true" in any case. For example "TRUE" gives true,
        // while "yes" or a missing extra give false.
        notification.setFull(Boolean.valueOf(getIntent().getStringExtra("full")));
        notification.setDate(Utility.getDate());
        notification.setType("advertisement");

        try {
            // Failure to save the notification, including when student is null, is caught here so
            // the built notification is still returned.
            UtilityManager.getInstance(this).save(notification, student.getType(), student.getFirebaseId());
        } catch (Exception ex) {

        }

        return notification;
    }

    /**
     * Must run before any other method in this class. It loads the stored student, sets up the
     * Firebase and Google clients, loads the animations, builds mainIntent and finds every view.
     */
    public void initialize() {

        mainManager = MainManager.getInstance(this);
        sharedPreferences = SharedPreferences.getInstance(this);
        student = sharedPreferences.getStudent();

        firebaseAuth = FirebaseAuth.getInstance();

        // Configure Twitter
        new TwitterAuthConfig(getString(R.string.twitter_key), getString(R.string.twitter_secret));

        // Configure Google Login
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // enableAutoManage ties the Google client's connection to this activity's lifecycle.
        // Connection failures take no action here.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);

        // Starts false on every creation; only the "flag" block in onCreate sets it.
        signedOutFlag = false;

        mainIntent = new Intent(this, MainActivity.class);

        splashLayout = findViewById(R.id.splashLayout);
        signInLayout = findViewById(R.id.signInLayout);

        textView1 = findViewById(R.id.textView1);
        textView2 = findViewById(R.id.textView2);

        splashSponsorText = findViewById(R.id.splashSponsorText);
        signInSponsorText = findViewById(R.id.signInSponsorText);

        enter = findViewById(R.id.enter);

        splashSponsorLayout = findViewById(R.id.splashSponsorLayout);
        selectGradeLayout = findViewById(R.id.selectGradeLayout);
        signInSponsorLayout = findViewById(R.id.signInSponsorLayout);

        splashBackground = findViewById(R.id.splashBackground);
        signInBackground = findViewById(R.id.signInBackground);

        splashSponsor = findViewById(R.id.splashSponsor);
        signInSponsor = findViewById(R.id.signInSponsor);

        logoSplash = findViewById(R.id.logoSplash);

        recyclerView = findViewById(R.id.recyclerView);

        twitterLoginButton = findViewById(R.id.twitterLoginButton);
        googleLoginButton = findViewById(R.id.googleLoginButton);

        progressBar = findViewById(R.id.progressBar);

        // When the sign-out check is set, the stored student is cleared and the field becomes
        // null, so the enter button leads to grade selection instead of MainActivity.
        if (sharedPreferences.getSignOutCheck()) {
            sharedPreferences.setSignOutCheck();
            sharedPreferences.setStudent(null);
            student = null;
        }
    }

    /**
     * The one-argument Invoker callback takes no action on this screen.
     */
    @Override
    public void invoke(Object object) {

    }
}
