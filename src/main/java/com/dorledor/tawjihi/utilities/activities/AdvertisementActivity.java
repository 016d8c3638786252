/*
 * Shows one advertisement or notice, passed in the intent as a Notification: an optional image,
 * full or small, plus optional details text, button and input field. An impression is logged on
 * open. showViews reveals the text parts after the image loads or fails, or at once when there is
 * no image, but a loaded full image keeps them hidden. openLink, a click handler taking a View,
 * either posts the typed text as feedback to a remote API on a background thread and closes, or
 * follows the advertisement's link to a web address, a named dialog or LandingActivity.
 */
package com.dorledor.tawjihi.utilities.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.materials.dialogs.AttendanceDialog;
import com.dorledor.tawjihi.materials.dialogs.DarsakDialog;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.data.UtilityManager;
import com.dorledor.tawjihi.utilities.dialogs.NoorSpaceDialog;
import com.dorledor.tawjihi.utilities.objects.Notification;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Utility;

import org.jsoup.Jsoup;

public class AdvertisementActivity extends AppCompatActivity {
    Button button;
    EditText editText;
    ImageView imageViewLarge;
    ImageView imageViewSmall;
    Notification advertisement;
    ProgressBar progressBar;
    TextView textView;
    TextView update;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertisement);

        // Read without a null check, so this activity needs the "advertisement" extra to be
        // present.
        advertisement = (Notification) getIntent().getSerializableExtra("advertisement");
        imageViewLarge = findViewById(R.id.imageViewLarge);
        imageViewSmall = findViewById(R.id.imageViewSmall);
        textView = findViewById(R.id.textView);
        update = findViewById(R.id.update);
        editText = findViewById(R.id.editText);
        button = findViewById(R.id.button);
        progressBar = findViewById(R.id.progressBar);

        // Keeps the keyboard closed on open, even when the input field will be shown.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Analytics.
        if (!isEmptyOrNull(advertisement.getLink())) {
            // The impression carries the link, so it is logged only when a link exists; the plain
            // screen event below is always logged.
            Utility.analytics(this, Enums.Analytics.Advertisements_Activity, Enums.Analytics.Impression, advertisement.getLink());
        }

        Utility.analytics(this, Enums.Analytics.Advertisements_Activity);

        if (!isEmptyOrNull(advertisement.getImage())) {
            progressBar.setVisibility(View.VISIBLE);

            // getFull picks which of the two image views is shown, and the same choice picks the
            // Glide target below.
            if (advertisement.getFull()) {
                imageViewLarge.setVisibility(View.VISIBLE);
            } else {
                imageViewSmall.setVisibility(View.VISIBLE);
            }

            try {
                Glide.with(this)
                        .load(advertisement.getImage())
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                // On a failed load both image views are hidden and the text parts
                                // are shown instead, so the screen isn't left with an empty image.
                                imageViewLarge.setVisibility(View.GONE);
                                imageViewSmall.setVisibility(View.GONE);

                                showViews();

                                progressBar.setVisibility(View.GONE);
                                // Returning false leaves the failure unconsumed, so Glide still
                                // reports it to the target.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                // With a full image the text, button and field stay hidden; with a
                                // small image they are shown beside it.
                                if (!advertisement.getFull()) {
                                    showViews();
                                }

                                progressBar.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .into(advertisement.getFull() ? imageViewLarge : imageViewSmall);
            } catch (Exception ignore) {
                // If setting up the request throws, the text parts are shown without waiting for
                // an image.
                showViews();
                progressBar.setVisibility(View.GONE);
            }
        } else {
            showViews();
        }
    }

    private void showViews() {
        // Each part appears only when its field has text.
        if (!isEmptyOrNull(advertisement.getDetails())) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(advertisement.getDetails());
        }

        if (!isEmptyOrNull(advertisement.getButton())) {
            button.setVisibility(View.VISIBLE);
            button.setText(advertisement.getButton());
        }

        if (!isEmptyOrNull(advertisement.getEditText())) {
            editText.setVisibility(View.VISIBLE);
            editText.setHint(advertisement.getEditText());

            // The update view is shown only when the field's hint equals the app's notification
            // edit-text string.
            if (advertisement.getEditText().equals(getString(R.string.notification_edit_text))) {
                update.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Besides null and whitespace-only text, this treats the literal text "null" as empty.
     */
    private boolean isEmptyOrNull(String s) {
        return s == null || s.trim().isEmpty() || s.equals("null");
    }

    public void openLink(View view) {
        // With an input field, the advertisement works as a feedback form and its link is never
        // followed. Empty input returns without sending or closing.
        if (!isEmptyOrNull(advertisement.getEditText())) {
            if (editText.getText().toString().trim().isEmpty()) {
                return;
            }

            final SharedPreferences sharedPreferences = SharedPreferences.getInstance(this);
            // The API base and the student are read on the main thread before the thread starts;
            // only the network post runs in the background.
            final String API = UtilityManager.getDynamic().getKeys().api2;
            final Student student = sharedPreferences.getStudent();

            // Send feedback.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Posts to the API base plus "/feedback", with the student's name as
                        // subject and the HTML from generateText as text. In Jsoup a timeout of 0
                        // means no limit, and any failure is dropped without telling the user.
                        Jsoup.connect(API + "/feedback")
                                .data("subject", student.getName())
                                .data("text", generateText(student))
                                .timeout(0)
                                .post();
                    } catch (Exception ignore) {
                    }
                }
            }).start();

            if (!isEmptyOrNull(advertisement.getToast())) {
                Toast.makeText(this, advertisement.getToast(), Toast.LENGTH_LONG).show();
            }

            // Closes at once, without waiting for the post to finish.
            onBackPressed();
            return;
        }

        if (isEmptyOrNull(advertisement.getLink())) {
            return;
        }

        // Links starting with "http" open through ACTION_VIEW, and a failure to start, such as no
        // app to handle it, is ignored. Three fixed names open in-app dialogs. Any other value
        // goes to LandingActivity as "type", together with the "advertisement" flag.
        if (advertisement.getLink().startsWith("http")) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(advertisement.getLink())));
            } catch (Exception ignore) {
            }
        } else if (advertisement.getLink().equals("Noor Space")) {
            Utility.showDialog(this, new NoorSpaceDialog());
        } else if (advertisement.getLink().equals("Darsak Login")) {
            Utility.showDialog(this, new DarsakDialog());
        } else if (advertisement.getLink().equals("Darsak")) {
            AttendanceDialog dialog = new AttendanceDialog();
            Bundle bundle = new Bundle();
            // AttendanceDialog receives "flag" true; what it means is decided there.
            bundle.putBoolean("flag", true);
            dialog.setArguments(bundle);

            Utility.showDialog(this, dialog);
        } else {
            Intent intent = new Intent(this, LandingActivity.class);
            intent.putExtra("advertisement", true);
            intent.putExtra("type", advertisement.getLink());
            // CLEAR_TOP closes any activities above an existing LandingActivity in the task before
            // it receives this intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        // Analytics.
        Utility.analytics(this, Enums.Analytics.Advertisements_Activity, Enums.Analytics.Click, advertisement.getLink());
    }

    /**
     * Builds an HTML body with one "Label: value<br>" line per field. The ID is linked to the
     * profile address from the string resource. Email and phone each use the primary value, fall
     * back to the secondary one, and are left out when both are empty. For example, a student with
     * only a secondary phone gets "Phone: " plus that number. The typed text follows after a blank
     * line.
     */
    private String generateText(Student student) {
        String document = "";
        document += "ID: " + "<a href=" + getString(R.string.student_profile, student.getFirebaseId()) + ">" + student.getFirebaseId() + "</a><br>";
        document += "Name: " + student.getName() + "<br>";
        document += "School: " + student.getSchool() + "<br>";

        if (!isEmptyOrNull(student.getEmail())) {
            document += "Email: " + student.getEmail() + "<br>";
        } else if (!isEmptyOrNull(student.getSecondaryEmail())) {
            document += "Email: " + student.getSecondaryEmail() + "<br>";
        }

        if (!isEmptyOrNull(student.getPhone())) {
            document += "Phone: " + student.getPhone() + "<br>";
        } else if (!isEmptyOrNull(student.getSecondaryPhone())) {
            document += "Phone: " + student.getSecondaryPhone() + "<br>";
        }

        document += "Version: " + student.getData().getAppVersionName() + "<br>";
        document += "<br>" + editText.getText().toString().trim();

        return document;
    }
}
