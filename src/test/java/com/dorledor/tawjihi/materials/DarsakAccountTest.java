/*
 * Robolectric tests of the Darsak account: the login dialog's checks and what a good login stores
 * and opens, a birthday kept in another form, a server that never answers, and the alarm that
 * fetches Darsak alerts. main() from MaterialsBase gives the signed-in MainActivity. login() fills
 * and submits a DarsakDialog that is already shown, and message() reads the MessageDialog that
 * reports the result. One test changes the default time zone, so the zone is saved on the instance
 * and put back after every test.
 */
package com.dorledor.tawjihi.materials;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.main.activities.MainActivity;
import com.dorledor.tawjihi.materials.activities.DarsakWebViewActivity;
import com.dorledor.tawjihi.materials.data.DarsakManager;
import com.dorledor.tawjihi.materials.dialogs.DarsakDialog;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.dialogs.MessageDialog;
import com.dorledor.tawjihi.utilities.notifications.AlarmReceiver;
import com.dorledor.tawjihi.utilities.objects.DarsakAlerts;
import com.dorledor.tawjihi.utilities.objects.Student;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * M10 and M11: the Darsak account login, and the alerts that the alarm fetches with it.
 */
public class DarsakAccountTest extends MaterialsBase {

    /**
     * JUnit 4 makes a new instance for each test, so this holds the default zone as it was before
     * the test ran.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // Put back after each test, because the alarm test sets another default zone, which would
        // otherwise carry over into later tests.
        TimeZone.setDefault(zone);
    }

    /**
     * Expects a DarsakDialog already shown on the activity; idle() lets the click's work run
     * before the caller reads the result.
     */
    DarsakDialog login(MainActivity activity, String id, String birthdate) throws Exception {
        DarsakDialog dialog = shown(activity, DarsakDialog.class);
        ((EditText) dialog.getView().findViewById(R.id.id)).setText(id);
        ((EditText) dialog.getView().findViewById(R.id.birthdate)).setText(birthdate);
        dialog.getView().findViewById(R.id.button).performClick();
        idle();
        return dialog;
    }

    /**
     * Returns null while no MessageDialog is shown, which lets waitFor poll it until a message
     * appears.
     */
    static String message(MainActivity activity) {
        MessageDialog dialog = shown(activity, MessageDialog.class);
        return dialog == null ? null : ((TextView) dialog.getView().findViewById(R.id.textView)).getText().toString();
    }

    @Test
    public void darsakLoginKeepsTheAccountAndOpensTheSite() throws Exception {
        MainActivity activity = main("mat-student");
        new DarsakDialog().show(activity.getSupportFragmentManager(), null);
        idle();

        // A five-digit national id is refused with the invalid id message, read at once with no
        // wait.
        login(activity, "20061", "05/07/2006");
        assertEquals("الرقم الوطني غير صحيح", message(activity));
        shown(activity, MessageDialog.class).dismiss();
        idle();

        // A well-formed id with the wrong birthdate is refused only after the answer comes back,
        // so the message is awaited.
        login(activity, "2006123456", "06/07/2006");
        waitFor(() -> message(activity) != null);
        assertEquals("الرقم الوطني أو تاريخ الميلاد غير صحيح", message(activity));
        shown(activity, MessageDialog.class).dismiss();
        idle();

        // With the right pair, the dd/MM/yyyy birthdate is split into extras: 05/07/2006 gives day
        // "05", month "07" and year "2006".
        login(activity, "2006123456", "05/07/2006");
        Intent[] site = new Intent[1];
        waitFor(() -> (site[0] = started(activity)) != null);
        assertEquals(DarsakWebViewActivity.class.getName(), site[0].getComponent().getClassName());
        assertEquals("login", site[0].getStringExtra("type"));
        assertEquals("2006", site[0].getStringExtra("year"));
        assertEquals("07", site[0].getStringExtra("month"));
        assertEquals("05", site[0].getStringExtra("day"));
        // The account is kept in three places: the student's record, the Darsak Login record with
        // grade and branch joined by " - ", and the local student.
        Map<?, ?> student = (Map<?, ?>) value("Students/mat-student");
        assertEquals("2006123456", student.get("nationalId"));
        assertEquals("05/07/2006", student.get("birthday"));
        assertEquals("2006123456", value("Darsak Login/mat-student/nationalId"));
        assertEquals("الثاني ثانوي - العلمي", value("Darsak Login/mat-student/grade"));
        assertEquals("2006123456", SharedPreferences.getInstance(context).getStudent().getNationalId());
    }

    @Test
    public void aBirthdayInAnotherFormIsLeftForThePicker() {
        MainActivity activity = main("mat-darsak");
        Student student = SharedPreferences.getInstance(context).getStudent();
        // The birthday is stored as yyyy-MM-dd rather than the dd/MM/yyyy that the dialog uses.
        student.setBirthday("2006-07-05");
        SharedPreferences.getInstance(context).setStudent(student);
        // The alarm's poll asks nothing with it, and the login dialog shows the id alone.
        new DarsakManager(context).getNotifications();
        new DarsakDialog().show(activity.getSupportFragmentManager(), null);
        idle();
        DarsakDialog dialog = shown(activity, DarsakDialog.class);
        assertEquals("2006123456", ((EditText) dialog.getView().findViewById(R.id.id)).getText().toString());
        // The id is filled in from the student, and the birthdate field is left empty.
        assertEquals("", ((EditText) dialog.getView().findViewById(R.id.birthdate)).getText().toString());
    }

    @Test
    public void aStalledDarsakServerEndsInAFailedLogin() throws Exception {
        MainActivity activity = main("mat-student");
        // Saved so the finally block can put the server base back for the tests that follow.
        String base = System.getProperty("localserver.base");
        // A server that takes the connection and never answers.
        try (ServerSocket stalled = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            System.setProperty("localserver.base", "http://127.0.0.1:" + stalled.getLocalPort());
            new DarsakDialog().show(activity.getSupportFragmentManager(), null);
            idle();
            login(activity, "2006123456", "05/07/2006");
            // Ten seconds of waiting for the answer, twice over.
            waitFor(() -> message(activity) != null);
            waitFor(() -> message(activity) != null);
        } finally {
            System.setProperty("localserver.base", base);
        }
        // A request that times out ends in the same message as a wrong id or birthdate.
        assertEquals("الرقم الوطني أو تاريخ الميلاد غير صحيح", message(activity));
    }

    @Test
    public void theAlarmFetchesNewDarsakAlertsIntoANotification() throws Exception {
        // Not a Friday, when the alarm fetches nothing.
        for (String id : new String[]{"GMT-12:00", "GMT+12:00"}) {
            TimeZone.setDefault(TimeZone.getTimeZone(id));
            if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY)
                break;
        }
        // main() is expected to leave the Darsak alarms scheduled; they are read back from the
        // shadow AlarmManager.
        main("mat-darsak");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // At Dynamic's hours, 16:00 and 20:00.
        Set<Integer> hours = new HashSet<>();
        // Each alarm's trigger time is turned into an hour in the zone set above, and every alarm
        // must repeat once a day.
        for (ShadowAlarmManager.ScheduledAlarm each : scheduled) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(each.triggerAtTime);
            hours.add(at.get(Calendar.HOUR_OF_DAY));
            assertEquals(AlarmManager.INTERVAL_DAY, each.interval);
        }
        assertEquals(new HashSet<>(Arrays.asList(16, 20)), hours);
        // Robolectric does not fire scheduled alarms, so the first alarm's saved intent is handed
        // to AlarmReceiver by hand.
        Intent alarm = shadowOf(scheduled.get(0).operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), alarm.getComponent().getClassName());

        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        new AlarmReceiver().onReceive(context, alarm);
        // Waits for both the notification and the youtube count, since they may arrive at
        // different times.
        waitFor(() -> darsakNotifications(notifications) == 1
                && SharedPreferences.getInstance(context).getNew("youtube") > 0);
        assertEquals(1, darsakNotifications(notifications));
        DarsakAlerts alerts = SharedPreferences.getInstance(context).getDarsakAlerts();
        // The fetched alerts leave 45 as the last alert id seen, with one new alert counted.
        assertEquals(45, alerts.getLastAlertId());
        assertEquals(1, alerts.getAlertsCount());
        // The same alarm counts each feed's new items for the feeds page's badges.
        assertEquals(3, SharedPreferences.getInstance(context).getNew("announcements"));
        assertEquals(2, SharedPreferences.getInstance(context).getNew("youtube"));

        // Nothing newer than the last alert seen: no new notification.
        new AlarmReceiver().onReceive(context, alarm);
        // The second run finds nothing newer than id 45: the count falls to 0 and the total of
        // Darsak notifications stays at 1.
        waitFor(() -> SharedPreferences.getInstance(context).getDarsakAlerts().getAlertsCount() == 0);
        assertEquals(1, darsakNotifications(notifications));
    }

    /**
     * Counts only the posted notifications whose text is the Darsak alert message, so other
     * notifications that the alarm posts are left out.
     */
    private static int darsakNotifications(NotificationManager notifications) {
        int count = 0;
        for (Notification notification : shadowOf(notifications).getAllNotifications())
            if ("لديك تنبيه جديد في درسك".equals(String.valueOf(shadowOf(notification).getContentText())))
                count++;
        return count;
    }
}
