// Stand-in for Firebase Auth: signs in the account that the "tawjihi.account" setting names (anonymous sign-in gives a fresh uid); no auth service is contacted.
package com.google.firebase.auth;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * One instance per process. Provider sign-ins (Google, Twitter, Microsoft) sign in the account
 * named by the system property "tawjihi.account", whose uid is derived from that name, so the same
 * name always gives the same uid; with the property unset they fail. Tasks complete at once and
 * call their listeners through the real play-services-tasks machinery.
 */
public class FirebaseAuth {

    private static FirebaseAuth instance;

    private volatile FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInAnonymously() {
        currentUser = new FirebaseUser(UUID.randomUUID().toString().replace("-", "").substring(0, 28),
                null, null);
        return Tasks.forResult(new AuthResult(currentUser));
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential == null) {
            return Tasks.forException(new IllegalArgumentException("No credential given"));
        }
        return signInAccount();
    }

    /**
     * No provider flow is ever left pending here, so this is always null.
     */
    public Task<AuthResult> getPendingAuthResult() {
        return null;
    }

    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
        return signInAccount();
    }

    public void signOut() {
        currentUser = null;
    }

    private Task<AuthResult> signInAccount() {
        String name = System.getProperty("tawjihi.account");
        if (name == null || name.trim().isEmpty()) {
            return Tasks.forException(new Exception("No account: the tawjihi.account setting is unset"));
        }
        name = name.trim();
        currentUser = new FirebaseUser(uidOf(name), name, emailOf(name));
        return Tasks.forResult(new AuthResult(currentUser));
    }

    /**
     * The stable uid of an account name: 28 hex digits of a name-based UUID.
     */
    public static String uidOf(String name) {
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString()
                .replace("-", "").substring(0, 28);
    }

    /**
     * The e-mail address that the stand-ins give an account name.
     */
    public static String emailOf(String name) {
        String local = name.toLowerCase().replaceAll("[^a-z0-9._-]", "");
        return (local.isEmpty() ? uidOf(name) : local) + "@example.com";
    }
}
