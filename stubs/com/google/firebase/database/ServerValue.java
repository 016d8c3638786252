// Replacement for the Firebase Realtime Database (see FirebaseDatabase): placeholders that the
// database fills in when it writes them.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {

    /**
     * Written as the current time in milliseconds since the epoch.
     */
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
