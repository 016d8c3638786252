// Stand-in for Google Analytics (play-services-analytics-impl is not served): trackers whose hits are kept in this process, readable through getHits().
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;
    private static final List<Map<String, String>> hits = new ArrayList<>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /**
     * Every hit sent so far by any tracker, oldest first; each holds "tid" (the tracking id), "t"
     * (screenview or event) and the screen name "cd" or the event's "ec", "ea" and "el".
     */
    public static List<Map<String, String>> getHits() {
        synchronized (hits) {
            return new ArrayList<>(hits);
        }
    }

    static void record(Map<String, String> hit) {
        synchronized (hits) {
            hits.add(hit);
        }
    }
}
