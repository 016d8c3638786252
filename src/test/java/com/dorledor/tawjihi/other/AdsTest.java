/*
 * Checks the banner holder in MainActivity and SettingsActivity under each ad mode held in the
 * Dynamic data, with other.json loaded and the student other-amal signed in. Before each test the
 * Dynamic data is loaded and the ads flag forced on; adsEnabled writes that static flag through
 * reflection. Tests that change the mode write it to the database and call loadDynamic again
 * before building the activity that shows the banner.
 */
package com.dorledor.tawjihi.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.adform.sdk.pub.views.AdInline;
import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.TestBase;
import com.dorledor.tawjihi.main.activities.MainActivity;
import com.dorledor.tawjihi.profile.activities.SettingsActivity;
import com.dorledor.tawjihi.utilities.ads.ADsUtility;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

/**
 * O5: ads and sponsors in the modes that Dynamic sets.
 */
public class AdsTest extends TestBase {

    @Override
    protected String[] data() {
        return new String[]{"other.json"};
    }

    @Before
    public void signInAmal() throws Exception {
        loadDynamic();
        signIn("other-amal");
        // Forced on before every test, since a test run earlier in the same class loader may leave
        // it off.
        adsEnabled(true);
    }

    /**
     * ADsUtility reads the enable flag once, when its class loads; tests share the loaded class.
     */
    static void adsEnabled(boolean enable) throws Exception {
        setStatic(ADsUtility.class, "enable", enable);
    }

    @Test
    public void notesPageShowsTheFirebaseBannerThatOpensItsSponsor() {
        // Static switches on MainActivity set before building it: dialogs hidden, opening on the
        // notes screen.
        MainActivity.hideDialogs = true;
        MainActivity.screen = Enums.Screen.notes;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        while (started(activity) != null) ;

        RelativeLayout holder = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.bannerAdHolder);
        assertEquals(View.VISIBLE, holder.getVisibility());
        // A shown holder wraps its content; with ads off its height is 0 instead.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, holder.getLayoutParams().height);
        ImageView banner = (ImageView) holder.getChildAt(0);

        int hits = GoogleAnalytics.getHits().size();
        banner.performClick();
        // The banner click opens the sponsor link and sends a Click event labelled with that same
        // link.
        assertEquals("https://joacademy.com", started(activity).getDataString());
        List<Map<String, String>> sent = GoogleAnalytics.getHits().subList(hits, GoogleAnalytics.getHits().size());
        assertEquals("Click", sent.get(0).get("ea"));
        assertEquals("https://joacademy.com", sent.get(0).get("el"));
    }

    @Test
    public void eachModePutsItsOwnAdInTheBanner() {
        // Modes and expected view classes pair up by index; null for popup means the holder stays
        // visible but has no child.
        String[] modes = {"admob", "atd", "firebase", "popup"};
        Class<?>[] views = {AdView.class, AdInline.class, ImageView.class, null};
        for (int i = 0; i < modes.length; i++) {
            FirebaseDatabase.getInstance().getReference().child("Dynamic/ads/mode").setValue(modes[i]);
            // The new mode applies only after Dynamic is loaded again, before each new activity is
            // built.
            loadDynamic();
            SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            RelativeLayout holder = activity.findViewById(R.id.bannerAdHolder);
            // The mode is the assertion message, so a failure names it.
            assertEquals(modes[i], View.VISIBLE, holder.getVisibility());
            if (views[i] == null)
                assertEquals(modes[i], 0, holder.getChildCount());
            else
                assertTrue(modes[i], views[i].isInstance(holder.getChildAt(0)));
        }
    }

    @Test
    public void adsTurnedOffCollapseTheBanner() throws Exception {
        adsEnabled(false);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RelativeLayout holder = activity.findViewById(R.id.bannerAdHolder);
        assertEquals(View.INVISIBLE, holder.getVisibility());
        assertEquals(0, holder.getLayoutParams().height);
        assertEquals(0, holder.getChildCount());
    }

    @Test
    public void aScreenComeBackToKeepsOneAd() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        // After a full stop and return, the holder still holds exactly one child, not a second ad.
        controller.pause().stop().restart().resume();
        RelativeLayout holder = controller.get().findViewById(R.id.bannerAdHolder);
        assertEquals(1, holder.getChildCount());
    }
}
