/*
 * Shows one of the student's two saved links ("link1" or "link2", from the "type" extra) in an
 * in-app WebView. One button edits the link through AddLinkDialog and another opens it in an
 * outside app. The link is read from the student stored in SharedPreferences, and when none is set
 * the edit dialog opens straight away. Through Invoker, invoke() reads the stored student again
 * and updates the title, WebView and buttons to match. Back steps through the WebView history
 * before leaving, and the sponsor banner runs between onResume and onPause.
 */
package com.dorledor.tawjihi.feeds.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;


import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.feeds.dialogs.AddLinkDialog;
import com.dorledor.tawjihi.utilities.adapters.Sponsors;
import com.dorledor.tawjihi.utilities.ads.ADsActivity;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.objects.NameValue;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Invoker;
import com.dorledor.tawjihi.utilities.utility.Utility;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class StudentLinkActivity extends ADsActivity implements Invoker {

    ImageView toolbarImageView;
    TextView toolbarTextView;
    FloatingActionButton edit, link;
    WebView webView;
    ProgressBar progressBar;
    Student student;
    /**
     * The name is the toolbar title and the value is the URL; null when no link is saved.
     */
    NameValue nameValue;
    SharedPreferences sharedPreferences;
    Sponsors sponsors;
    String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_student_link);

        sharedPreferences = SharedPreferences.getInstance(this);
        student = sharedPreferences.getStudent();

        type = getIntent().getStringExtra("type");
        // Type picks the link and the analytics tag, for example "link2" gives getLink2 and
        // NS_Services_Activity. An unlisted type leaves nameValue null, which leads to the
        // add-link path; a null type throws.
        switch (type) {
            case "link1":
                nameValue = student.getLink1();
                analytics = Enums.Analytics.Feeds_Activity;
                break;

            case "link2":
                nameValue = student.getLink2();
                analytics = Enums.Analytics.NS_Services_Activity;
                break;
        }

        toolbarTextView = findViewById(R.id.toolbarTextView);
        toolbarImageView = findViewById(R.id.toolbarImageView);
        webView = findViewById(R.id.webView);
        edit = findViewById(R.id.edit);
        link = findViewById(R.id.link);
        progressBar = findViewById(R.id.progressBar);

        // Built after the switch because it takes the analytics value the switch sets.
        sponsors = new Sponsors(this, toolbarImageView, "banner", analytics);

        Utility.setupToolbar(this, findViewById(R.id.toolbar));
        Utility.setupWebView(webView, progressBar, null);

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddLinkDialog addLinkDialog = new AddLinkDialog();
                Bundle bundle = new Bundle();
                // The arguments tell the dialog the calling screen and which of the two links is
                // being edited.
                bundle.putString("activity", "student");
                bundle.putString("type", type);
                addLinkDialog.setArguments(bundle);
                Utility.showDialog(StudentLinkActivity.this, addLinkDialog);
            }
        });

        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from parsing or launching is swallowed, so a tap that no app can
                // handle does nothing.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(nameValue.getValue())));
                } catch (Exception ignored) {
                }
            }
        });

        // With no saved link, the external-open button is hidden and the edit dialog opens
        // immediately.
        if (nameValue != null) {
            toolbarTextView.setText(nameValue.getName());
            webView.loadUrl(nameValue.getValue());
        } else {
            toolbarTextView.setText(getString(R.string.add_link));
            link.setVisibility(View.GONE);
            edit.performClick();
        }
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
        // Back moves through pages visited inside the WebView before closing the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void invoke() {
        // Reads from sharedPreferences again rather than from the student field, which still holds
        // what was loaded in onCreate.
        switch (type) {
            case "link1":
                nameValue = sharedPreferences.getStudent().getLink1();
                break;

            case "link2":
                nameValue = sharedPreferences.getStudent().getLink2();
                break;
        }

        // Visibility is set both ways here because an earlier call may have hidden the WebView and
        // the link button.
        if (nameValue != null) {
            toolbarTextView.setText(nameValue.getName());
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(nameValue.getValue());
            link.setVisibility(View.VISIBLE);
        } else {
            toolbarTextView.setText(getString(R.string.add_link));
            webView.setVisibility(View.GONE);
            link.setVisibility(View.GONE);
            // If there is still no link, the edit dialog is opened again.
            edit.performClick();
        }
    }

    @Override
    public void invoke(Object o) {

    }
}
