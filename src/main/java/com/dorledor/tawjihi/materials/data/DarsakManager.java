/*
 * Signs in to a remote student portal in the background and either reports the login result to a
 * dialog or fetches the student's alerts and turns new ones into an app badge and a system
 * notification. A caller picks one job by calling login or getNotifications, which sets the mode
 * in type, loads the stored student and alert state, and starts the task. The background step runs
 * the login request and, for alerts, reuses its session cookies for a second page; the main-thread
 * step then hands the login result back to the dialog. Because a task object runs only once, each
 * job needs a fresh instance.
 */
package com.dorledor.tawjihi.materials.data;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.main.data.MainManager;
import com.dorledor.tawjihi.materials.dialogs.DarsakDialog;
import com.dorledor.tawjihi.utilities.activities.LandingActivity;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.notifications.DismissReceiver;
import com.dorledor.tawjihi.utilities.objects.DarsakAlerts;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Utility;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Random;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Held only weakly, so a running request does not keep the activity or service context alive after
 * it is gone.
 */
public class DarsakManager extends AsyncTask<Void, Void, Void> {

    WeakReference<Context> context;
    SharedPreferences sharedPreferences;
    Student student;
    DarsakAlerts darsakAlerts;
    DarsakDialog darsakDialog;
    /**
     * Written on the background thread and read in onPostExecute; for the alert job it is set but
     * never read.
     */
    boolean result;
    /**
     * Either "login" or "notifications"; it picks the branch in both doInBackground and
     * onPostExecute, and loginProcess also checks it so that only a real login changes the stored
     * account.
     */
    String type;
    Connection.Response response;
    Document document;
    String id;
    String year, month, day;

    public DarsakManager(Context current) {
        context = new WeakReference<>(current);
    }

    /**
     * Needs a live context, since initialize dereferences it with no null check, unlike
     * getNotifications.
     */
    public void login(DarsakDialog dialog, String nationalId, String year, String month, String day) {
        type = "login";
        initialize();
        darsakDialog = dialog;
        id = nationalId;
        this.year = year;
        this.month = month;
        this.day = day;
        execute();
    }

    public void getNotifications() {
        if (context == null || context.get() == null)
            return;
        type = "notifications";
        initialize();
        // The stored birthday must hold three parts split on "/"; otherwise the task is never
        // started and nothing is fetched.
        if (Utility.isEmptyOrNull(student.getNationalId()) || Utility.isEmptyOrNull(student.getBirthday())
                || student.getBirthday().split("/").length != 3)
            return;
        id = student.getNationalId();
        // The birthday is stored day first, so "05/03/2004" gives day "05", month "03" and year
        // "2004", the same order update writes.
        year = student.getBirthday().split("/")[2];
        month = student.getBirthday().split("/")[1];
        day = student.getBirthday().split("/")[0];
        execute();
    }

    private void initialize() {
        sharedPreferences = SharedPreferences.getInstance(context.get());
        student = sharedPreferences.getStudent();
        darsakAlerts = sharedPreferences.getDarsakAlerts();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        switch (type) {
            case "login":
                try {
                    // A null return means the page lacked the expected marker or the context was
                    // gone, and both count as a failed login, as does any thrown error.
                    result = loginProcess() != null;
                } catch (Exception ignored) {
                    result = false;
                }
                break;
            case "notifications":
                try {
                    // Here result stays true even when loginProcess returned null and nothing was
                    // fetched.
                    getNotificationsProcess();
                    result = true;
                } catch (Exception ignored) {
                    result = false;
                }
                break;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        switch (type) {
            case "login":
                // Results are only delivered while the dialog reports it is still added; a login
                // finished after the dialog closed is dropped.
                if (darsakDialog.isAdded())
                    darsakDialog.handleResult(result, id, year, month, day);
                break;
        }
    }

    private Map<String, String> loginProcess() throws Exception {
        if (context == null || context.get() == null)
            return null;
        // A server that stalls is given up after ten seconds, as the app's other requests are, so
        // the login gets its answer and later tasks on the serial executor run.
        response = Jsoup.connect("https://darsak.gov.jo/auth/login")
                .timeout(10000)
                .data("national_id", id)
                .data("year", year)
                .data("month", month)
                .data("day", day)
                .method(Connection.Method.POST)
                .execute();
        document = response.parse();
        // The login counts as a success only when the response page contains the text from the
        // darsak_key string resource.
        if (!document.toString().contains(context.get().getString(R.string.darsak_key)))
            return null;
        if (type.equals("login"))
            update();
        // These session cookies let getNotificationsProcess open the alerts page as the logged-in
        // student.
        return response.cookies();
    }

    private void getNotificationsProcess() throws Exception {
        Map<String, String> cookies = loginProcess();
        if (cookies == null)
            return;
        document = Jsoup.connect("https://darsak.gov.jo/notifications")
                .timeout(10000)
                .cookies(cookies)
                .get();
        // Alert data is read as JSON from the "data" attribute of the notifications element, and
        // the count element is read as a fallback.
        String data = document.getElementsByTag("notifications").attr("data");
        Element counterElement = document.getElementById("notifications-count");
        int counter = counterElement != null ? Integer.parseInt(counterElement.text().trim()) : 0;
        JSONObject tempJO = new JSONObject(data);
        JSONArray tempJA = tempJO.getJSONArray("data");
        int oldAlertId = darsakAlerts.getLastAlertId();
        // Taking the first entry as the newest alert means the list must come newest first; an
        // empty list throws here, and doInBackground turns that into a false result.
        tempJO = tempJA.getJSONObject(0);
        darsakAlerts.setLastAlertId(tempJO.getInt("id"));
        // An old id of zero means no alert was seen before, so the page's own unread counter is
        // used. Otherwise, with a stored id of 40 and ids 45 (unread), 44 (read), 43 (unread), 40,
        // the loop stops at 40 and counts 2. If the stored id is missing from the list, every
        // unread entry is counted.
        if (oldAlertId != 0) {
            // Count unread alerts newer than the last one seen
            int newAlertsCount = 0;
            for (int i = 0; i < tempJA.length(); i++) {
                JSONObject alertJO = tempJA.getJSONObject(i);
                if (oldAlertId == alertJO.getInt("id"))
                    break;
                if (alertJO.isNull("read_at"))
                    newAlertsCount++;
            }
            darsakAlerts.setAlertsCount(newAlertsCount);
        } else
            darsakAlerts.setAlertsCount(counter);
        // The newest id and count are saved before any notification, so the next run counts only
        // alerts after this one.
        sharedPreferences.setDarsakAlerts(darsakAlerts);
        if (darsakAlerts.getAlertsCount() > 0) {
            ShortcutBadger.applyCount(context.get(), darsakAlerts.getAlertsCount());
            showNotification();
        } else
            ShortcutBadger.removeCount(context.get());
    }

    private void update() {
        // Runs only when a login uses a different national ID from the stored one, so repeat
        // logins with the same account change nothing.
        if (context == null || context.get() == null || id.equals(student.getNationalId()))
            return;
        MainManager mainManager = MainManager.getInstance(context.get());
        mainManager.updateField(Enums.StudentField.nationalId, id);
        mainManager.updateField(Enums.StudentField.birthday, day + "/" + month + "/" + year);
        mainManager.updateLocalStudent(context.get(), true);
        MaterialsManager.getInstance(context.get())
                .save(id, day + "/" + month + "/" + year);
        // Clearing the saved alert state drops the previous account's last seen id, so its count
        // and badge do not carry over to the new account.
        sharedPreferences.setDarsakAlerts(null);
        ShortcutBadger.removeCount(context.get());
    }

    private void showNotification() {
        if (context == null || context.get() == null || !student.getShowNotifications())
            return;
        String title = context.get().getString(R.string.app_name_notification);
        String text;
        // Counts of 1 and 2 use their own strings, 3 to 9 use one format, and anything else (10 or
        // more, as this is only called with a positive count) uses the other.
        if (darsakAlerts.getAlertsCount() == 1)
            text = context.get().getString(R.string.one_alert);
        else if (darsakAlerts.getAlertsCount() == 2)
            text = context.get().getString(R.string.two_alerts);
        else if (darsakAlerts.getAlertsCount() >= 3 && darsakAlerts.getAlertsCount() <= 9)
            text = context.get().getString(R.string.few_alerts, darsakAlerts.getAlertsCount());
        else
            text = context.get().getString(R.string.many_alerts, darsakAlerts.getAlertsCount());
        Intent notificationIntent = new Intent(context.get(), LandingActivity.class)
                .putExtra("notification", true)
                .putExtra("type", "darsak")
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A random request code gives each notification its own PendingIntent, so
        // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier notification still on
        // screen.
        PendingIntent pendingIntent = PendingIntent.getActivity(context.get(), new Random().nextInt(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Intent dismissIntent = new Intent(context.get(), DismissReceiver.class)
                .putExtra("type", "darsak");
        PendingIntent dismissPendingIntent = PendingIntent.getBroadcast(context.get(), new Random().nextInt(), dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context.get(), "com.dorledor.tawjihi")
                .setLargeIcon(BitmapFactory.decodeResource(context.get().getResources(), R.drawable.logo2))
                .setSmallIcon(R.drawable.icon_notification_2)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setLights(Color.WHITE, 500, 2000)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setDeleteIntent(dismissPendingIntent);
        if (student.getEnableSound())
            notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        NotificationManager notificationManager = (NotificationManager) context.get().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // From Android O on, a notification must name an existing channel. Creating the
            // channel again with the same id on each call does not reset settings the user
            // changed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("com.dorledor.tawjihi", "Skoolz JO", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription("Skoolz JO");
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.WHITE);
                notificationChannel.enableVibration(false);
                notificationChannel.setShowBadge(false);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            // A random notification id posts each alert batch as a new notification instead of
            // replacing the previous one.
            notificationManager.notify(new Random().nextInt(), notificationBuilder.build());
        }
        Utility.analytics(context.get(), Enums.Analytics.Notification, Enums.Analytics.Show, "darsak");
        Utility.analytics(context.get(), Enums.Analytics.Notification_Activity);
    }

}
