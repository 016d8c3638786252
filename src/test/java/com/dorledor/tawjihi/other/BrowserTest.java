/*
 * Checks WebViewActivity in its two modes, selected by the boolean flag extra next to a NameValue
 * that holds the title and the address. With the flag off the page shows its toolbar title, loads
 * the address, and its floating button starts a view intent for the same address. With the flag on
 * the toolbar and button are hidden, and pressing back sets RESULT_OK with DARSAK_ME under code so
 * the calling menu knows which page closed.
 */
package com.dorledor.tawjihi.other;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.TestBase;
import com.dorledor.tawjihi.main.activities.MainActivity;
import com.dorledor.tawjihi.utilities.activities.WebViewActivity;
import com.dorledor.tawjihi.utilities.objects.NameValue;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * O8: the in-app browser (the image viewer is reached from an offer in OffersTest).
 */
public class BrowserTest extends TestBase {

    @Before
    public void load() {
        // Only the dynamic settings are needed; neither test signs anyone in.
        loadDynamic();
    }

    /**
     * Builds the activity from an intent carrying the page under nameValue and the mode under
     * flag, the two extras WebViewActivity reads.
     */
    WebViewActivity open(NameValue page, boolean flag) {
        return Robolectric.buildActivity(WebViewActivity.class, new Intent(context, WebViewActivity.class)
                .putExtra("nameValue", page).putExtra("flag", flag)).setup().get();
    }

    @Test
    public void pageShowsItsTitleAndOpensOutside() {
        WebViewActivity activity = open(new NameValue("أوائل", "https://www.awa2el.net/ar"), false);
        assertEquals("أوائل", ((TextView) activity.findViewById(R.id.toolbarTextView)).getText().toString());
        // The shadowed WebView records the last URL passed to it, which must be the NameValue's
        // address.
        assertEquals("https://www.awa2el.net/ar", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        activity.findViewById(R.id.floatingActionButton).performClick();
        Intent outside = started(activity);
        // The floating button hands the page to an outside browser through a plain view intent.
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://www.awa2el.net/ar", outside.getDataString());
    }

    @Test
    public void darsakMePageIsBareAndTellsTheMenuWhichOneClosed() {
        // MainActivity.multimediaLink is the address opened in the bare mode.
        WebViewActivity activity = open(new NameValue("درسك", MainActivity.multimediaLink), true);
        assertEquals(View.GONE, activity.findViewById(R.id.appBarLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.floatingActionButton).getVisibility());
        assertEquals(MainActivity.multimediaLink, shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent's code defaults to -1 here, so a missing extra fails the check instead
        // of matching.
        assertEquals(WebViewActivity.DARSAK_ME, shadowOf(activity).getResultIntent().getIntExtra("code", -1));
    }
}
