/*
 * Runs when its broadcast fires and, if a student is stored, starts the DarsakManager notification
 * fetch and a GetFeeds task for each of five feed types, except on Fridays. It also offers
 * showNotification, which posts a notification on the shared "com.dorledor.tawjihi" channel and
 * logs analytics. Its delete intent goes to DismissReceiver with the notification type.
 * showNotification reads the sharedPreferences field, which only onReceive assigns, so it must be
 * called on an instance whose onReceive has already run.
 */
package com.dorledor.tawjihi.utilities.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.feeds.data.GetFeeds;
import com.dorledor.tawjihi.materials.data.DarsakManager;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Utility;

import java.util.Calendar;
import java.util.Random;

public class AlarmReceiver extends BroadcastReceiver {

    SharedPreferences sharedPreferences;
    public static boolean flag = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The field is refreshed on every broadcast, so it reflects the current stored student
        // rather than one cached from an earlier run.
        sharedPreferences = SharedPreferences.getInstance(context);
        // With no stored student nothing is fetched at all.
        if (sharedPreferences.getStudent() == null)
            return;
        // No scheduled notifications on Fridays
        Calendar rightNow = Calendar.getInstance();
        // Calendar.getInstance uses the device's default time zone, so the Friday test follows
        // local device time.
        if (rightNow.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY) {
            new DarsakManager(context).getNotifications();
            // Counts each feed's new items for the badges; the youtube run, last, tells of them.
            for (String type : new String[]{"announcements", "news", "twitter", "facebook", "youtube"})
                new GetFeeds(context, type).execute();
        }
    }

    /**
     * The caller's pendingIntent becomes the tap action, and type is passed both to the dismiss
     * broadcast and to the Show analytics event.
     */
    public void showNotification(Context context, PendingIntent pendingIntent, String type, String message) {
        Intent dismissIntent = new Intent(context, DismissReceiver.class);
        dismissIntent.putExtra("type", type);
        // A random request code keeps this PendingIntent apart from earlier dismiss intents for
        // the same receiver, so one notification's type extra does not overwrite another's.
        PendingIntent deleteIntent = PendingIntent.getBroadcast(context, new Random().nextInt(), dismissIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // The channel id here must match the channel created below, or on Android 8 and later the
        // notification is not shown.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.dorledor.tawjihi")
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo2))
                .setSmallIcon(R.drawable.icon_notification_2)
                .setContentTitle(context.getString(R.string.app_name_notification))
                .setContentText(message)
                .setAutoCancel(true)
                .setLights(Color.WHITE, 500, 2000)
                .setPriority(Notification.PRIORITY_MAX)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setDeleteIntent(deleteIntent);
        // The student is null-checked again because it may have been cleared since onReceive; only
        // the sound depends on it.
        if (sharedPreferences.getStudent() != null) {
            if (sharedPreferences.getStudent().getEnableSound()) {
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }
        }
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            // Channels exist only from Android 8. Creating one with an id that already exists does
            // not make a duplicate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("com.dorledor.tawjihi", "Skoolz JO", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription("Skoolz JO");
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.WHITE);
                notificationChannel.enableVibration(false);
                notificationChannel.setShowBadge(false);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
            // A random id gives each notification its own slot, so a new one does not replace the
            // previous one.
            mNotificationManager.notify(new Random().nextInt(), builder.build());
        }
        // Each shown notification logs two events: one tagged with its type and a general activity
        // event.
        Utility.analytics(context, Enums.Analytics.Notification, Enums.Analytics.Show, type);
        Utility.analytics(context, Enums.Analytics.Notification_Activity);
    }
}
