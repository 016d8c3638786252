package com.dorledor.tawjihi.utilities.utility;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDexApplication;

import com.adform.sdk.utils.AdApplicationService;
import com.dorledor.tawjihi.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Application subclass that serves as the ad service listener and holds the lazily created
 * analytics trackers.
 */
public class Analytics extends MultiDexApplication implements AdApplicationService.ServiceListener {

    private AdApplicationService adApplicationService;

    Tracker tracker, joTracker, lbTracker;

    @Override
    public void onCreate() {
        super.onCreate();

        // This is assigned in onCreate, so getAdService returns null if it is called before the
        // application is created.
        adApplicationService = AdApplicationService.init();
    }

    @Override
    public AdApplicationService getAdService() {
        return adApplicationService;
    }

    /**
     * Gets the default {@link Tracker}, created on first use.
     * @return tracker
     */
    @NonNull
    public synchronized Tracker getDefaultTracker() {
        // The method is synchronized so two threads cannot both see null and each build a tracker.
        // Advertising id collection is turned on once, when the tracker is built.
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker =  analytics.newTracker(getString(R.string.analytics_id));
            tracker.enableAdvertisingIdCollection(true);
        }
        return tracker;
    }

    /**
     * Gets the {@link Tracker} for the JO analytics id, created on first use.
     * @return tracker
     */
    @NonNull
    public synchronized Tracker getJOTracker() {
        // Same pattern as the default tracker, but it uses the analytics_id_jo resource.
        if (joTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            joTracker =  analytics.newTracker(getString(R.string.analytics_id_jo));
            joTracker.enableAdvertisingIdCollection(true);
        }
        return joTracker;
    }

    /**
     * Gets the {@link Tracker} for the LB analytics id, created on first use.
     * @return tracker
     */
    @NonNull
    public synchronized Tracker getLBTracker() {
        // Same pattern as the default tracker, but it uses the analytics_id_lb resource.
        if (lbTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            lbTracker =  analytics.newTracker(getString(R.string.analytics_id_lb));
            lbTracker.enableAdvertisingIdCollection(true);
        }
        return lbTracker;
    }

}
