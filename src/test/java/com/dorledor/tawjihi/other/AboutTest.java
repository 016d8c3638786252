/*
 * Hosts AboutUsHolderFragment in a bare AppCompatActivity and checks its tabbed pages: the tab
 * count and first title, the page shown first, and what each TolApp button starts. Pages are child
 * fragments of the holder, found through fragment, and started intents are read back one at a time
 * with started. The second test replaces the holder with a new one to check that the pages load
 * again.
 */
package com.dorledor.tawjihi.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.TestBase;
import com.dorledor.tawjihi.about.fragments.AboutUsHolderFragment;
import com.dorledor.tawjihi.about.fragments.TolAppFragment;
import com.dorledor.tawjihi.utilities.fragments.LinkFragment;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * O1: the about pages (no drawer row names them, so they are hosted in a plain activity).
 */
public class AboutTest extends TestBase {

    @Test
    public void aboutOpensOnTheSocialPageAndTolAppButtonsLeaveTheApp() throws Exception {
        // commitNow attaches the holder at once, before the looper is run for the pager.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new AboutUsHolderFragment()).commitNow();
        idle();

        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(3, tabs.getTabCount());
        assertEquals(activity.getString(R.string.opportunities), ((TextView) tabs.getTabAt(0).getCustomView()).getText().toString());
        // The pager opens on the last of the three pages, index 2, the social page, whose WebView
        // has already loaded the social URL.
        assertEquals(2, pager.getCurrentItem());
        WebView social = fragment(activity, LinkFragment.class).getView().findViewById(R.id.webView);
        assertEquals("https://social.example/app-page", shadowOf(social).getLastLoadedUrl());

        // Selecting tab 1 moves the pager to the TolApp page.
        tabs.getTabAt(1).select();
        idle();
        assertEquals(1, pager.getCurrentItem());
        Fragment tolApp = fragment(activity, TolAppFragment.class);

        tolApp.getView().findViewById(R.id.rate).performClick();
        Intent rate = started(activity);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rating opens the store page for this app's own package name.
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), rate.getDataString());

        // Hits are counted before the click so that only those the share sends are read; the first
        // must carry "Share Application" under "cd".
        int hits = GoogleAnalytics.getHits().size();
        tolApp.getView().findViewById(R.id.share).performClick();
        // Share and email start choosers, so their content is read from the wrapped EXTRA_INTENT.
        Intent share = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(activity.getString(R.string.app_link)));
        List<Map<String, String>> sent = GoogleAnalytics.getHits().subList(hits, GoogleAnalytics.getHits().size());
        assertEquals("Share Application", sent.get(0).get("cd"));

        tolApp.getView().findViewById(R.id.email).performClick();
        Intent email = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        // The mail address list is exactly the one contact_us string.
        assertEquals(Arrays.asList(activity.getString(R.string.contact_us)), Arrays.asList(email.getStringArrayExtra(Intent.EXTRA_EMAIL)));

        tolApp.getView().findViewById(R.id.privacyPolicy).performClick();
        assertEquals(activity.getString(R.string.privacy_policy), started(activity).getDataString());
    }

    @Test
    public void aboutShownAgainShowsItsPages() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new AboutUsHolderFragment()).commitNow();
        idle();
        // Shown again, as a host does on coming back to it.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new AboutUsHolderFragment()).commitNow();
        idle();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // The WebView is looked up under the new pager, so a loaded URL shows the replacing holder
        // built and loaded its pages again.
        WebView social = pager.findViewById(R.id.webView);
        assertEquals("https://social.example/app-page", shadowOf(social).getLastLoadedUrl());
    }

    /**
     * A page of the shown holder; the pages are its child fragments.
     */
    static <T extends Fragment> T fragment(AppCompatActivity activity, Class<T> type) {
        // Looks only one level down, at each top-level fragment's children, and returns the first
        // of the given type.
        for (Fragment holder : activity.getSupportFragmentManager().getFragments())
            for (Fragment fragment : holder.getChildFragmentManager().getFragments())
                if (type.isInstance(fragment))
                    return type.cast(fragment);
        throw new AssertionError("no " + type.getSimpleName());
    }
}
