/*
 * Loads the page named by the "link" argument into a WebView with a progress bar. A floating
 * button opens the same link in an external app. canGoBack lets the host step back through the
 * page history before leaving.
 */
package com.dorledor.tawjihi.utilities.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.utilities.utility.Utility;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class LinkFragment extends Fragment {
    WebView webView;
    FloatingActionButton floatingActionButton;
    ProgressBar progressBar;

    String link;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_link, container, false);

        if (getArguments() != null) {
            // Without arguments link stays null, and that null is then passed to loadUrl and
            // Uri.parse.
            link = getArguments().getString("link");
        }

        webView = view.findViewById(R.id.webView);
        floatingActionButton = view.findViewById(R.id.floatingActionButton);
        progressBar = view.findViewById(R.id.progressBar);

        Utility.setupWebView(webView, progressBar, null);

        // Passing true clears the disk cache as well, so the page is fetched fresh each time the
        // view is created.
        webView.clearCache(true);
        webView.loadUrl(link);

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception, such as no app able to open the link, is caught and ignored, so
                // the tap then does nothing.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                } catch (Exception e) {
                }
            }
        });

        return view;
    }

    /**
     * Steps the WebView back one page and returns true when it has history; false tells the caller
     * that Back was not used here.
     */
    public boolean canGoBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

}
