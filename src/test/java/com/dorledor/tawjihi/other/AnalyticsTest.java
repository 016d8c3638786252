/*
 * Counts the hits the shadowed GoogleAnalytics records when screens open and when ads are
 * reported. since returns only the hits added after a size taken before the action, so hits from
 * setup and earlier steps are left out. One test opens SettingsActivity and expects its screen
 * view from three distinct tracker ids. The other resets the throttle timestamps in Utility, then
 * shows that a second impression within the refresh period adds nothing while every click adds a
 * full set of hits.
 */
package com.dorledor.tawjihi.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorledor.tawjihi.TestBase;
import com.dorledor.tawjihi.profile.activities.SettingsActivity;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Utility;
import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * O9: analytics hits, sent to the three trackers.
 */
public class AnalyticsTest extends TestBase {

    @Override
    protected String[] data() {
        // Reads the other.json fixture, the same data the other tests in this package use.
        return new String[]{"other.json"};
    }

    @Before
    public void signInAmal() {
        loadDynamic();
        signIn("other-amal");
    }

    /**
     * Returns a view of the hit list from index count on; count must not exceed the current size,
     * or subList throws.
     */
    List<Map<String, String>> since(int count) {
        List<Map<String, String>> hits = GoogleAnalytics.getHits();
        return hits.subList(count, hits.size());
    }

    @Test
    public void openingAScreenSendsItsViewToEachTracker() {
        // The size is taken before the activity is built so only its hits are examined.
        int count = GoogleAnalytics.getHits().size();
        Robolectric.buildActivity(SettingsActivity.class).setup();
        Set<String> trackers = new HashSet<>();
        // Only screen views named Settings Activity are kept, and collecting their tid values in a
        // set means a tracker that sends twice is still counted once.
        for (Map<String, String> hit : since(count))
            if ("screenview".equals(hit.get("t")) && "Settings Activity".equals(hit.get("cd")))
                trackers.add(hit.get("tid"));
        assertEquals(3, trackers.size());
    }

    @Test
    public void anAdImpressionCountsOncePerRefreshPeriodAndEveryClickCounts() throws Exception {
        // Zeroing both timestamps makes the last recorded impression look long past, so the first
        // call below is always counted.
        for (String name : new String[]{"adTime", "sponsorTime"})
            setStatic(Utility.class, name, 0L);
        String ad = "https://www.awa2el.net/ar";
        int count = GoogleAnalytics.getHits().size();
        Utility.analytics(context, Enums.Analytics.Web_Activity, Enums.Analytics.Impression, ad);
        // The second impression comes within the refresh period and must add no hits.
        Utility.analytics(context, Enums.Analytics.Web_Activity, Enums.Analytics.Impression, ad);
        List<Map<String, String>> impressions = since(count);
        // Three trackers, each with the screen's event and the sponsor event.
        assertEquals(6, impressions.size());
        // Every one of the six hits names the ad as its label and Impression as its action.
        assertTrue(impressions.stream().allMatch(hit -> ad.equals(hit.get("el")) && "Impression".equals(hit.get("ea"))));

        count = GoogleAnalytics.getHits().size();
        Utility.analytics(context, Enums.Analytics.Web_Activity, Enums.Analytics.Click, ad);
        Utility.analytics(context, Enums.Analytics.Web_Activity, Enums.Analytics.Click, ad);
        // Clicks are not throttled: two clicks times three trackers times two events each gives 12
        // hits.
        assertEquals(12, since(count).size());
    }
}
