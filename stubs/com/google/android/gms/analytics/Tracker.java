// Stand-in for Google Analytics' Tracker: records each hit locally in GoogleAnalytics' hit list.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final String trackingId;
    private String screenName;
    private boolean advertisingIdCollection;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    /**
     * Records the hit with this tracker's id and current screen name.
     */
    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("tid", trackingId);
        if (screenName != null && !hit.containsKey("cd")) {
            hit.put("cd", screenName);
        }
        GoogleAnalytics.record(hit);
    }
}
