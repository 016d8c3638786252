/*
 * Opens a page of the portal site in a WebView after signing in with the credentials stored in the
 * capsule. onCreate posts the login form, and the WebChromeClient watches load progress. When the
 * first load (the login) finishes, it navigates to the link from the Intent. When later loads
 * finish, it removes the site's header, menus and footer by script, and it shows the page a second
 * later. Downloads go to the system DownloadManager with the WebView's cookies, and Back moves
 * through the WebView history until the requested link is on screen.
 */
package com.dorledor.tawjihi.academic.activities;

import android.Manifest;
import android.app.DownloadManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.utilities.adapters.Sponsors;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.objects.Capsule;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NoorSpaceActivity extends AppCompatActivity {

    String title, link;
    /**
     * True from onCreate until the login post has finished loading; it tells the progress callback
     * which of its two jobs to do.
     */
    boolean loggingIn;

    ImageView toolbarImageView;
    TextView toolbarTextView;

    WebView webView;

    ProgressBar progressBar;

    Capsule capsule;

    Sponsors sponsors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noor_space);
        Utility.analytics(NoorSpaceActivity.this, Enums.Analytics.NS_WebView_Activity);

        capsule = SharedPreferences.getInstance(NoorSpaceActivity.this).getCapsule();

        title = getIntent().getStringExtra("title");
        link = getIntent().getStringExtra("link");
        loggingIn = true;
        toolbarImageView = findViewById(R.id.toolbarImageView);
        toolbarTextView = findViewById(R.id.toolbarTextView);
        webView = findViewById(R.id.webView);

        progressBar = findViewById(R.id.progressBar);

        // A plain WebViewClient keeps links and redirects inside this WebView instead of handing
        // them to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                try {
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.setMimeType(mimeType);

                    // Copying the WebView's cookies for this URL lets the download run in the same
                    // signed-in session.
                    request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(url));

                    request.addRequestHeader("User-Agent", userAgent);

                    request.setDescription("Downloading file...");
                    // The file name is guessed from the URL, the Content-Disposition header and
                    // the MIME type, and the same name is used for the title and the file in
                    // Downloads.
                    request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimeType));
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimeType));
                    DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    dm.enqueue(request);
                    Toast.makeText(getApplicationContext(), getString(R.string.downloading), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    // Any failure while queueing leads to a request for write permission (code
                    // 100) when it is missing, and otherwise to an error toast; the download
                    // itself is not queued in either case.
                    if (!Utility.isGranted(NoorSpaceActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                    } else {
                        Toast.makeText(NoorSpaceActivity.this, getString(R.string.an_error_has_occured_2), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Below 100 the WebView is hidden behind the progress bar, so the untrimmed page
                // is never shown while it loads.
                progressBar.setVisibility(View.VISIBLE);
                if (newProgress < 100) {
                    webView.setVisibility(View.GONE);
                } else {
                    // After the login post, strip the site's header, menus and footer from the loaded page
                    if (!loggingIn) {
                        webView.evaluateJavascript("document.getElementsByClassName('row-fluid clearfix header_top align_layout')[0].outerHTML = '';document.getElementsByClassName('col-lg-6 col-md-6 col-sm-6 col-xs-12 menu_mainContent')[0].outerHTML = '';document.getElementsByClassName('col-xl-6 col-lg-6 col-md-6 col-sm-6 col-xs-12 menu_mainContent menu_mainContent2')[0].outerHTML = '';document.getElementsByClassName('footer')[0].outerHTML = '';document.getElementById('menuToggle').outerHTML = '';", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {

                            }
                        });
                        // The page stays hidden for 1000 ms after the trimming script is sent, and
                        // then it is shown and the progress bar is removed.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                webView.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            }
                        }, 1000);
                    }
                    // The first finished load is the login page; then open the requested link
                    if (loggingIn) {
                        loggingIn = false;
                        // loggingIn is cleared before loadUrl, so finishing this load goes down the
                        // trimming branch instead of loading link again.
                        webView.loadUrl(link);
                    }
                }
            }
        });

        try {
            // Each field is URL-encoded, so the body is plain ASCII and the default charset of
            // getBytes cannot change it; UTF-8 is always supported, so the catch does not run in
            // practice.
            String postData =
                    "UserLogin[username]=" + URLEncoder.encode(capsule.getId(), "UTF-8") +
                    "&UserLogin[password]=" + URLEncoder.encode(capsule.getPassword(), "UTF-8") +
                    "&UserLogin[Language]=" + URLEncoder.encode("ar", "UTF-8");
            // Posting the form makes the first finished load the login result, which the progress
            // callback answers by loading link.
            webView.postUrl("https://noorspacejo.azurewebsites.net/", postData.getBytes());
        } catch (UnsupportedEncodingException ignored) {}

        // Started in onResume and stopped in onPause.
        sponsors = new Sponsors(NoorSpaceActivity.this, toolbarImageView, "banner", Enums.Analytics.NS_WebView_Activity);

        Utility.setupToolbar(NoorSpaceActivity.this, findViewById(R.id.toolbar));

        toolbarTextView.setText(getIntent().getStringExtra("title"));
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
        // Back steps through the WebView history but stops at the requested link, so it never
        // returns to the login page; from the link page it leaves the activity.
        if (webView.canGoBack() && !link.equals(webView.getUrl())) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
