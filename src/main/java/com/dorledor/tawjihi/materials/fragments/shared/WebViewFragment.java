/*
 * Shows one or more web pages in an embedded WebView. A floating button opens the current
 * selectedLink fullscreen in WebViewActivity and logs analytics. onCreateView reads the links,
 * sets two mode flags from the first link, and then calls spinner, awa2el and electronicTeacher in
 * that order; each returns at once unless its case applies. With several links, a spinner switches
 * pages and keeps selectedLink in step. On awa2el.net pages, each navigation the WebView is asked
 * to follow is also opened in WebViewActivity. On electronicteacher pages, the WebView stays
 * hidden, and a tap on the overlay presses the fullscreen button instead.
 */
package com.dorledor.tawjihi.materials.fragments.shared;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.materials.adapters.SpinnerAdapter;
import com.dorledor.tawjihi.utilities.activities.WebViewActivity;
import com.dorledor.tawjihi.utilities.data.UtilityManager;
import com.dorledor.tawjihi.utilities.objects.NameValue;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Utility;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class WebViewFragment extends Fragment {

    Spinner spinner;
    WebView webView;
    View clickHandler;
    LinearLayout linearLayout;
    FloatingActionButton floatingActionButton;
    ProgressBar progressBar;
    String[] links;
    String selectedLink;
    /**
     * Both flags are fixed in onCreateView and never change, even when the spinner switches links.
     */
    boolean awa2el, electronicTeacher;
    private Enums.Analytics analytics;

    public static WebViewFragment newInstance(Enums.Analytics analytics, final String... links) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArray("links", links);
        bundle.putSerializable("analytics", analytics);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        links = getArguments().getStringArray("links");
        // At least one link is required. The awa2el and electronicTeacher checks look at this
        // first link only, and the fullscreen button opens selectedLink, the spinner's pick.
        selectedLink = links[0];
        awa2el = selectedLink.contains("awa2el.net");
        electronicTeacher = selectedLink.contains("electronicteacher");
        analytics = (Enums.Analytics) getArguments().getSerializable("analytics");
        spinner = view.findViewById(R.id.spinner);
        webView = view.findViewById(R.id.webView);
        floatingActionButton = view.findViewById(R.id.floatingActionButton);
        progressBar = view.findViewById(R.id.progressBar);
        linearLayout = view.findViewById(R.id.linearLayout);
        clickHandler = view.findViewById(R.id.clickHandler);
        // awa2el pages get no progress bar here. They receive it later through setupAwa2elWebView.
        Utility.setupWebView(webView, awa2el ? null : progressBar, getActivity());
        floatingActionButton.setImageResource(R.drawable.icon_fullscreen);
        Utility.increaseHitArea(floatingActionButton);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("flag", true);
                intent.putExtra("nameValue", new NameValue("",selectedLink));
                // Logs twice: once for the activity itself, and once as a View event that carries
                // the URL being opened.
                Utility.analytics(getActivity(), Enums.Analytics.Web_Activity);
                Utility.analytics(getActivity(), Enums.Analytics.Web_Activity, Enums.Analytics.View, selectedLink);
                startActivity(intent);
            }
        });
        // awa2el() must follow setupWebView, so that its WebViewClient is the one set last on the
        // WebView.
        spinner();
        awa2el();
        electronicTeacher();
        // electronicteacher pages are never loaded inline. They are reached only through the
        // fullscreen button.
        if (!electronicTeacher)
            webView.loadUrl(links[0]);
        return view;
    }

    private void spinner(){
        // A single link needs no chooser, so the spinner stays hidden.
        if(links.length == 1) return;
        List<String> list = new ArrayList<>();
        // The three labels come from the dynamic texts, with string resources as a fallback. Only
        // awa2el_1 is checked, so an empty awa2el_1 sends all three labels to the resources. The
        // spinner position indexes links directly, so links needs an entry for each of the three
        // labels.
        if(UtilityManager.getDynamic().getTexts().awa2el_1.isEmpty()){
            list.add(getString(R.string.awa2el_1));
            list.add(getString(R.string.awa2el_2));
            list.add(getString(R.string.awa2el_3));
        } else {
            list.add(UtilityManager.getDynamic().getTexts().awa2el_1);
            list.add(UtilityManager.getDynamic().getTexts().awa2el_2);
            list.add(UtilityManager.getDynamic().getTexts().awa2el_3);
        }
        spinner.setVisibility(View.VISIBLE);
        spinner.setAdapter(new SpinnerAdapter(getActivity(), list));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The fullscreen button opens the page shown.
                selectedLink = links[i];
                webView.loadUrl(links[i]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void awa2el(){
        // Nothing here applies unless the first link is on awa2el.net.
        if(!awa2el) return;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Any exception while starting WebViewActivity is swallowed, and the result below
                // is still returned.
                try {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("flag", true);
                    intent.putExtra("nameValue", new NameValue("",request.getUrl().toString()));
                    Utility.analytics(getActivity(), Enums.Analytics.Web_Activity);
                    Utility.analytics(getActivity(), Enums.Analytics.Web_Activity, Enums.Analytics.View, request.getUrl().toString());
                    startActivity(intent);
                } catch (Exception e) {
                }
                // Returns the base class result, so the WebView's default handling of the request
                // applies besides the new activity.
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        // At this point selectedLink is still links[0], because no spinner pick has been handled
        // yet.
        Utility.setupAwa2elWebView(webView, progressBar, selectedLink);
    }

    private void electronicTeacher(){
        // The page is replaced by linearLayout and the clickHandler overlay, so it is never shown
        // inline.
        if(!electronicTeacher) return;
        webView.setVisibility(View.GONE);
        linearLayout.setVisibility(View.VISIBLE);
        clickHandler.setVisibility(View.VISIBLE);
        clickHandler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps run the fullscreen button's own handler, which opens selectedLink and logs
                // the same analytics.
                floatingActionButton.performClick();
            }
        });
    }
}
