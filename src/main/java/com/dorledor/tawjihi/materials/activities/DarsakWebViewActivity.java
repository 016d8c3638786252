/*
 * Shows one WebView with JavaScript and DOM storage enabled, and keeps all navigation inside it.
 * The launching intent's extras decide what loads. Either the student's national id and birth date
 * are posted as a form, a given link is opened, or the students page from the dynamic materials
 * settings is opened.
 */
package com.dorledor.tawjihi.materials.activities;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.utilities.data.UtilityManager;

import java.nio.charset.StandardCharsets;

/**
 * Darsak's site in a WebView. Type "login" signs in with the id and birth date it is given, a
 * "link" opens that page, and anything else opens the students' login page.
 */
public class DarsakWebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_darsak_web_view);

        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps followed links in this WebView instead of passing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());

        // Calling equals on the literal means a missing "type" extra is not an error. It simply
        // falls through to the other branches.
        if ("login".equals(getIntent().getStringExtra("type"))) {
            // A builder with only query parameters yields a form-encoded body with each value
            // escaped. For example, it produces national_id=123&year=2005&month=3&day=7.
            String data = new Uri.Builder()
                    .appendQueryParameter("national_id", getIntent().getStringExtra("id"))
                    .appendQueryParameter("year", getIntent().getStringExtra("year"))
                    .appendQueryParameter("month", getIntent().getStringExtra("month"))
                    .appendQueryParameter("day", getIntent().getStringExtra("day"))
                    .build().getEncodedQuery();
            // postUrl sends the encoded query bytes as the POST body of the login request.
            webView.postUrl("https://darsak.gov.jo/auth/login", data.getBytes(StandardCharsets.UTF_8));
        } else if (getIntent().getStringExtra("link") != null) {
            webView.loadUrl(getIntent().getStringExtra("link"));
        } else {
            webView.loadUrl(UtilityManager.getDynamic().getMaterials().students);
        }
    }
}
