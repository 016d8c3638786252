/*
 * Checks the app-rating dialog, which MainActivity shows a second after a student returns from
 * StudentsActivity when the showRate flag is set. The setup opens MainActivity on the community
 * screen and drains its launch intents. The first test presses the first grid item, feeds back a
 * result, waits, and then picks the dialog's stars and presses rate; the feedback form opens and
 * showRate is cleared. The second test stops the activity before the delay runs out, which keeps
 * showRate set. The third shows the dialog directly, where button5 leads to the store listing,
 * sets the share flag and closes the dialog.
 */
package com.dorledor.tawjihi.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.TestBase;
import com.dorledor.tawjihi.main.activities.MainActivity;
import com.dorledor.tawjihi.main.dialogs.RateDialog;
import com.dorledor.tawjihi.students.activities.StudentsActivity;
import com.dorledor.tawjihi.utilities.activities.AdvertisementActivity;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.objects.Notification;
import com.dorledor.tawjihi.utilities.utility.Enums;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * O4: rating the app (RateDialog "app"), offered after a visit to the students screen.
 */
public class RateAppTest extends TestBase {

    /**
     * Kept beside the activity so a test can drive its lifecycle, as the pause and stop in the
     * second test do.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Override
    protected String[] data() {
        return new String[]{"other.json"};
    }

    @Before
    public void openCommunity() {
        loadDynamic();
        signIn("other-amal");
        MainActivity.hideDialogs = true;
        // The community screen places the grid whose first item starts StudentsActivity.
        MainActivity.screen = Enums.Screen.community;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        while (started(activity) != null) ;
    }

    @Test
    public void ratingAfterTheStudentsScreenOpensTheFeedbackForm() {
        SharedPreferences.getInstance(context).setShowRate(true);
        GridView grid = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.gridView);
        grid.performItemClick(null, 0, 0);
        Intent students = started(activity);
        assertEquals(StudentsActivity.class.getName(), students.getComponent().getClassName());
        // A RESULT_OK from StudentsActivity is what arms the rating dialog.
        shadowOf(activity).receiveResult(students, Activity.RESULT_OK, new Intent());
        // The dialog appears after a delay, so the main looper is advanced a full second rather
        // than just idled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        RateDialog dialog = dialog();
        // The flag is cleared as soon as the dialog is shown, so it is offered only once.
        assertFalse(SharedPreferences.getInstance(context).getShowRate());
        View rate = dialog.getView().findViewById(R.id.button);
        // The rate button is disabled until a star is picked; button4 enables it.
        assertFalse(rate.isEnabled());
        dialog.getView().findViewById(R.id.button4).performClick();
        assertTrue(rate.isEnabled());
        rate.performClick();
        idle();

        Intent feedback = started(activity);
        // Choosing fewer than five stars and pressing rate opens AdvertisementActivity as a
        // feedback form instead of the store.
        assertEquals(AdvertisementActivity.class.getName(), feedback.getComponent().getClassName());
        AdvertisementActivity form = Robolectric.buildActivity(AdvertisementActivity.class, feedback).setup().get();
        assertEquals(View.VISIBLE, form.findViewById(R.id.editText).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.update).getVisibility());
        // The form's hint comes from the notification_edit_text string inside the Notification
        // extra.
        assertEquals(activity.getString(R.string.notification_edit_text),
                ((Notification) feedback.getSerializableExtra("advertisement")).getEditText());
    }

    @Test
    public void leavingBeforeTheRatingKeepsItForLater() {
        SharedPreferences.getInstance(context).setShowRate(true);
        GridView grid = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.gridView);
        grid.performItemClick(null, 0, 0);
        shadowOf(activity).receiveResult(started(activity), Activity.RESULT_OK, new Intent());
        // Pausing and stopping inside the one-second wait means the delayed dialog never shows, so
        // showRate stays true.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(SharedPreferences.getInstance(context).getShowRate());
    }

    @Test
    public void fiveStarsOpenTheStoreListing() {
        // The dialog is built by hand with type app, so it shows without waiting for the students
        // screen.
        RateDialog rateDialog = new RateDialog();
        Bundle arguments = new Bundle();
        arguments.putString("type", "app");
        rateDialog.setArguments(arguments);
        rateDialog.show(activity.getSupportFragmentManager(), null);
        idle();

        rateDialog.getView().findViewById(R.id.button5).performClick();
        idle();
        // Five stars start a view intent for the store page named by the app's package.
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), started(activity).getDataString());
        assertTrue(SharedPreferences.getInstance(context).getShare());
        // The dialog dismisses itself after sending the user to the store.
        assertFalse(rateDialog.isAdded());
    }

    /**
     * Returns the first RateDialog among the activity's fragments and fails the test with an
     * AssertionError if there is none.
     */
    RateDialog dialog() {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof RateDialog)
                return (RateDialog) fragment;
        throw new AssertionError("no rate dialog");
    }
}
