/*
 * Shows a web page from the "nameValue" extra in a WebView with site-specific setup; the extra's
 * name is the toolbar title and its value is the URL. webViewSetup tunes the WebView by substrings
 * of the URL before loading it, and the floating button opens the same URL outside the app. A
 * sponsors banner in the toolbar image runs between onResume and onPause. On back, web history is
 * walked first; leaving from a darsak.me page returns a "code" result set to DARSAK_ME or
 * SCHEDULE.
 */
package com.dorledor.tawjihi.utilities.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.utilities.adapters.Sponsors;
import com.dorledor.tawjihi.utilities.ads.ADsActivity;
import com.dorledor.tawjihi.utilities.objects.NameValue;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Utility;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class WebViewActivity extends ADsActivity {

    /**
     * Result codes sent back with RESULT_OK in the "code" extra when a darsak.me page is closed.
     */
    public static final int DARSAK_ME = 0;
    public static final int SCHEDULE = 1;

    NameValue nameValue;

    ImageView toolbarImageView;
    TextView toolbarTextView;
    FloatingActionButton floatingActionButton;
    WebView webView;
    ProgressBar progressBar;

    AppBarLayout appBarLayout;

    Sponsors sponsors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_links);

        analytics = Enums.Analytics.Web_Activity;

        nameValue = (NameValue) getIntent().getSerializableExtra("nameValue");

        appBarLayout = findViewById(R.id.appBarLayout);

        toolbarTextView = findViewById(R.id.toolbarTextView);
        toolbarImageView = findViewById(R.id.toolbarImageView);
        webView = findViewById(R.id.webView);
        floatingActionButton = findViewById(R.id.floatingActionButton);
        progressBar = findViewById(R.id.progressBar);

        RelativeLayout bannerAdHolder = findViewById(R.id.bannerAdHolder);

        // The banner ad holder is always hidden on this screen; the sponsors view in the toolbar
        // is used instead.
        bannerAdHolder.setVisibility(View.GONE);

        sponsors = new Sponsors(this, toolbarImageView, "banner", analytics);

        Toolbar toolbar = findViewById(R.id.toolbar);
        Utility.setupToolbarFinish(this, toolbar);

        toolbarTextView.setText(nameValue.getName());

        floatingActionButton.setOnClickListener(view -> {
            try {
                // Any failure to start a viewer, such as no app to handle the URL, is ignored.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(nameValue.getValue())));
            } catch (Exception ignored) {
            }
        });

        // When "flag" is true, the app bar and the external-open button are both hidden, leaving
        // only the page.
        if (getIntent().getBooleanExtra("flag", false)) {
            appBarLayout.setVisibility(View.GONE);

            floatingActionButton.setVisibility(View.GONE);
        }

        webViewSetup();
    }

    private void webViewSetup() {
        // The progress bar goes to the general setup only for URLs without awa2el.net; awa2el.net
        // pages give it to their own setup below instead.
        Utility.setupWebView(webView, !nameValue.getValue().contains("awa2el.net") ? progressBar : null, this);

        if (nameValue.getValue().contains("awa2el.net")) {
            Utility.setupAwa2elWebView(webView, progressBar, nameValue.getValue());
        }

        if (nameValue.getValue().contains("electronicteacher")) {
            Utility.setupElectronicTeacherWebView(this, webView);
        }

        if (nameValue.getValue().contains("unrwa.org")) {
            Utility.setupUNRWAWebView(webView);
        }

        // moe.gov.jo pages are requested with a desktop browser user agent.
        if (nameValue.getValue().contains("moe.gov.jo")) {
            webView.getSettings().setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_4) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/81.0.4044.129 Safari/537.36");
        }

        if (nameValue.getName().equals(getString(R.string.darsak_platform))) {
            webView.clearCache(true);
        }

        if (nameValue.getValue().contains("darsak.me")) {
            // This client replaces any earlier client on the WebView. install-app links open in an
            // outside app, and other URLs return false so the WebView loads them itself.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url.contains("darsak.me/install-app")) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    }
                    return false;
                }
            });
        }

        webView.loadUrl(nameValue.getValue());
    }

    @Override
    protected void onResume() {
        super.onResume();
        sponsors.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sponsors.stop();
    }

    @Override
    public void onBackPressed() {
        // Example: a darsak.me URL containing "multimedia" returns code 0 (DARSAK_ME), and any
        // other darsak.me URL returns 1 (SCHEDULE). Other sites return no result.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            if (nameValue.getValue().contains("darsak.me")) {
                Intent intent = new Intent();
                intent.putExtra("code", nameValue.getValue().contains("multimedia") ? WebViewActivity.DARSAK_ME : WebViewActivity.SCHEDULE);
                setResult(RESULT_OK, intent);
            }

            super.onBackPressed();
        }
    }
}
