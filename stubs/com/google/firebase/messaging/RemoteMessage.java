// Replacement for Firebase Cloud Messaging (see FirebaseMessaging): a received data message.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    /**
     * Stub only: the message that FirebaseMessaging.deliver hands to the service.
     */
    public RemoteMessage(Map<String, String> data) {
        this.data = new HashMap<>(data);
    }

    /**
     * The message's data payload.
     */
    public Map<String, String> getData() {
        return data;
    }
}
