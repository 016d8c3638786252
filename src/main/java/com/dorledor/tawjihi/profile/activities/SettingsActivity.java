/*
 * Shows the five profile switches checked as stored for the student and writes each change back
 * through MainManager as soon as it is made; the notification time row opens NotificationsDialog
 * instead. bind is the one place that ties a switch to a StudentField and to its pair of analytics
 * actions, and it must show the stored value before adding the listener. The toolbar banner from
 * Sponsors runs only while the screen is resumed.
 */
package com.dorledor.tawjihi.profile.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;


import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.main.data.MainManager;
import com.dorledor.tawjihi.profile.dialogs.NotificationsDialog;
import com.dorledor.tawjihi.utilities.adapters.Sponsors;
import com.dorledor.tawjihi.utilities.ads.ADsActivity;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Utility;

/**
 * The student's settings: push notifications, their sound, showing whom the student follows,
 * showing the status, hiding the follow and chat actions from others, and (NotificationsDialog)
 * when notifications are shown. Each switch writes its field at once.
 */
public class SettingsActivity extends ADsActivity {

    TextView toolbarTextView, notificationTime;
    ImageView toolbarImageView;
    CompoundButton showNotifications, enableSound, showFollow, showStatus, hideActions;
    MainManager mainManager;
    /**
     * Read once in onCreate; it gives the starting switch states and the analytics label for every
     * later change.
     */
    Student student;
    Sponsors sponsors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Set before Sponsors is built, since Sponsors is handed the same analytics value.
        analytics = Enums.Analytics.Settings_Activity;
        mainManager = MainManager.getInstance(this);
        student = SharedPreferences.getInstance(this).getStudent();

        toolbarTextView = findViewById(R.id.toolbarTextView);
        toolbarImageView = findViewById(R.id.toolbarImageView);
        notificationTime = findViewById(R.id.notificationTime);
        showNotifications = findViewById(R.id.showNotifications);
        enableSound = findViewById(R.id.enableSound);
        showFollow = findViewById(R.id.showFollow);
        showStatus = findViewById(R.id.showStatus);
        hideActions = findViewById(R.id.hideActions);

        sponsors = new Sponsors(this, toolbarImageView, "banner", analytics);
        Utility.setupToolbar(this, findViewById(R.id.toolbar));
        toolbarTextView.setText(getString(R.string.settings));

        bind(showNotifications, student.getShowNotifications(), Enums.StudentField.showNotifications, Enums.Analytics.Show_Notifications, Enums.Analytics.Hide_Notifications);
        bind(enableSound, student.getEnableSound(), Enums.StudentField.enableSound, Enums.Analytics.Enable_Sound, Enums.Analytics.Disable_Sound);
        bind(showFollow, student.getShowFollow(), Enums.StudentField.showFollow, Enums.Analytics.Show_Follow, Enums.Analytics.Hide_Follow);
        bind(showStatus, student.getShowStatus(), Enums.StudentField.showStatus, Enums.Analytics.Show_Status, Enums.Analytics.Hide_Status);
        // For hideActions, checking the switch means hiding, so Hide_Actions is its on action and
        // Show_Actions its off one.
        bind(hideActions, student.getHideActions(), Enums.StudentField.hideActions, Enums.Analytics.Hide_Actions, Enums.Analytics.Show_Actions);

        notificationTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.showDialog(SettingsActivity.this, new NotificationsDialog());
            }
        });

        Utility.analytics(this, analytics);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the stop in onPause, so each resume starts the banner once and each pause
        // stops it.
        sponsors.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sponsors.stop();
    }

    /**
     * Shows the stored value, then writes each change to the student's field and the local copy.
     * on is the analytics action for checking the switch, off for clearing it.
     */
    private void bind(CompoundButton button, boolean value, final Enums.StudentField field, final Enums.Analytics on, final Enums.Analytics off) {
        // setChecked runs before the listener is attached, so showing the stored value writes and
        // logs nothing; swapping the two lines would write every field each time the screen opens.
        button.setChecked(value);
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Every flip writes its field at once and then refreshes the local student;
                // nothing is saved when the screen is left.
                mainManager.updateField(field, checked);
                mainManager.updateLocalStudent(SettingsActivity.this, false);
                // The label comes from the student read in onCreate, and the category is
                // Profile_Activity while the screen's own analytics value is Settings_Activity.
                Utility.analytics(SettingsActivity.this, Enums.Analytics.Profile_Activity, checked ? on : off, Utility.getLabel(SettingsActivity.this, student));
            }
        });
    }
}
