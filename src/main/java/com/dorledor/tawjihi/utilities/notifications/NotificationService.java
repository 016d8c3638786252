/*
 * Handles each incoming Firebase data message for the stored student. It bumps an unread counter
 * ("messages" for chat, "notifications" otherwise) and stores advertisement and community messages
 * through UtilityManager. When the student allows notifications, it posts a system notification,
 * except for community messages and for a chat whose conversation is already open. Advertisements
 * show the app logo and carry the whole stored Notification in their tap intent. Other types
 * download the payload's image as a round icon and pass type and key to LandingActivity. Each
 * notification gets a delete intent that reports dismissals to DismissReceiver.
 */
package com.dorledor.tawjihi.utilities.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.students.activities.ChatActivity;
import com.dorledor.tawjihi.utilities.activities.LandingActivity;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.data.UtilityManager;
import com.dorledor.tawjihi.utilities.objects.Notification;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Utility;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class NotificationService extends FirebaseMessagingService {

    SharedPreferences sharedPreferences;
    /**
     * These fields are overwritten at the start of every message, so they only describe the
     * message currently being handled.
     */
    String type, key;
    Student student;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        sharedPreferences = SharedPreferences.getInstance(this);
        student = sharedPreferences.getStudent();
        // type and key come from the message's data payload. Either may be absent, in which case
        // the value is null.
        type = remoteMessage.getData().get("type");
        key = remoteMessage.getData().get("key");
        // A missing type becomes the empty string, so the equals checks below cannot throw.
        // Unknown types take the generic notification path.
        if (type == null)
            type = "";
        // Without a stored student the message is dropped before any counter changes.
        if (student == null)
            return;
        // A community message whose key equals this student's own Firebase id is ignored
        // completely: nothing is counted, saved or shown.
        if (type.equals("community") && student.getFirebaseId().equals(key)) {
            return;
        }
        // For example, a chat message raises "messages" from 3 to 4. Every other type, including
        // advertisement and community, raises "notifications" instead.
        if (type.equals("chat")) {
            sharedPreferences.setNew("messages", sharedPreferences.getNew("messages") + 1);
        } else {
            sharedPreferences.setNew("notifications", sharedPreferences.getNew("notifications") + 1);
        }
        // Only these two types are saved. Community messages are saved and counted but never
        // shown, because the check below excludes them.
        if (type.equals("advertisement")) {
            UtilityManager.getInstance(this).save(advertisementToNotification(remoteMessage), student.getType(), student.getFirebaseId());
        } else if (type.equals("community")) {
            UtilityManager.getInstance(this).save(toNotification(remoteMessage), student.getType(), student.getFirebaseId());
        }
        if (student.getShowNotifications() && !type.equals("community")) {
            if (!type.equals("advertisement")) {
                // Skip chat notifications while that chat is open
                if (type.equals("chat")) {
                    if (ChatActivity.chatActivity && ChatActivity.chatKey != null) {
                        // The open chat's key is compared with the one Utility.getKey builds from
                        // this student's id and the message key. On a match the counter has
                        // already been raised, but no notification is posted.
                        if (ChatActivity.chatKey.equals(Utility.getKey(student.getFirebaseId(), key))) {
                            return;
                        }
                    }
                }
                Intent notificationIntent = new Intent(this, LandingActivity.class);
                notificationIntent.putExtra("notification", true);
                notificationIntent.putExtra("type", type);
                notificationIntent.putExtra("key", key);
                // CLEAR_TOP brings an already running LandingActivity forward instead of stacking
                // another copy.
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // A random request code keeps each tap intent separate, so the type and key extras
                // of one notification are not replaced by a later one.
                PendingIntent contentIntent = PendingIntent.getActivity(this, new Random().nextInt(), notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                Bitmap bitmap;
                try {
                    // The image is fetched synchronously on the thread running this callback. A
                    // missing "image" value makes new URL throw, and that falls into the
                    // placeholder branch just like a network error.
                    URL url = new URL(remoteMessage.getData().get("image"));
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream inputStream = connection.getInputStream();
                    bitmap = BitmapFactory.decodeStream(inputStream);
                } catch (Exception e) {
                    bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.placeholder_profile)).getBitmap();
                }
                // The image is first cropped to a circle and then scaled to 150 by 150 pixels for
                // the large icon.
                Bitmap notificationImage = Utility.getCircularBitmap(bitmap);
                notificationImage = Bitmap.createScaledBitmap(notificationImage, 150, 150, true);
                // Splitting colorPrimaryDark into red, green and blue and rebuilding it with
                // Color.rgb drops any alpha, so the accent colour is always fully opaque.
                int r = Color.red(ContextCompat.getColor(this, R.color.colorPrimaryDark));
                int g = Color.green(ContextCompat.getColor(this, R.color.colorPrimaryDark));
                int b = Color.blue(ContextCompat.getColor(this, R.color.colorPrimaryDark));
                Intent dismissIntent = new Intent(this, DismissReceiver.class);
                dismissIntent.putExtra("type", type);
                PendingIntent deleteIntent = PendingIntent.getBroadcast(this, new Random().nextInt(), dismissIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.dorledor.tawjihi")
                        .setLargeIcon(notificationImage)
                        .setSmallIcon(R.drawable.icon_notification_2)
                        .setColor(Color.rgb(r, g, b))
                        .setContentTitle(getString(R.string.app_name_notification))
                        .setContentText(remoteMessage.getData().get("text"))
                        .setAutoCancel(true)
                        .setLights(Color.WHITE, 500, 2000)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setWhen(System.currentTimeMillis())
                        .setContentIntent(contentIntent)
                        .setDeleteIntent(deleteIntent);
                // Sound is added only when the student has enabled it. Lights and priority are set
                // either way.
                if (student.getEnableSound()) {
                    builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                }
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (mNotificationManager != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel notificationChannel = new NotificationChannel("com.dorledor.tawjihi", "Skoolz JO", NotificationManager.IMPORTANCE_HIGH);
                        notificationChannel.setDescription("Skoolz JO");
                        notificationChannel.enableLights(true);
                        notificationChannel.setLightColor(Color.WHITE);
                        notificationChannel.enableVibration(false);
                        notificationChannel.setShowBadge(false);
                        mNotificationManager.createNotificationChannel(notificationChannel);
                    }
                    // The notification id comes from the payload's "unique" value. A missing or
                    // non-numeric value throws inside parseInt and falls back to 0. Messages that
                    // share an id replace each other, so two pushes with unique "42" leave a
                    // single notification, and all messages without a valid id share slot 0.
                    int unique = 0;
                    try {
                        unique = Integer.parseInt(remoteMessage.getData().get("unique"));
                    } catch (Exception ignored) {
                        unique = 0;
                    }
                    mNotificationManager.notify(unique, builder.build());
                }
                Utility.analytics(this, Enums.Analytics.Notification, Enums.Analytics.Show, type);
                Utility.analytics(this, Enums.Analytics.Notification_Activity);
            } else {
                // For advertisements the full Notification built from the payload travels inside
                // the tap intent, instead of a key, so LandingActivity receives all of its fields
                // directly.
                Intent notificationIntent = new Intent(this, LandingActivity.class);
                notificationIntent.putExtra("notification", true);
                notificationIntent.putExtra("type", "advertisement");
                // This builds a second Notification, separate from the one saved above, with its
                // own date taken from Utility.getDate.
                notificationIntent.putExtra("advertisement", advertisementToNotification(remoteMessage));
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent contentIntent = PendingIntent.getActivity(this, new Random().nextInt(), notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                Intent dismissIntent = new Intent(this, DismissReceiver.class);
                dismissIntent.putExtra("type", "advertisement");
                PendingIntent deleteIntent = PendingIntent.getBroadcast(this, new Random().nextInt(), dismissIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.dorledor.tawjihi")
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.logo2))
                        .setSmallIcon(R.drawable.icon_notification_2)
                        .setContentTitle(getString(R.string.app_name_notification))
                        .setContentText(remoteMessage.getData().get("text"))
                        .setAutoCancel(true)
                        .setLights(Color.WHITE, 500, 2000)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setWhen(System.currentTimeMillis())
                        .setContentIntent(contentIntent)
                        .setDeleteIntent(deleteIntent);
                if (student.getEnableSound()) {
                    builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                }
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (mNotificationManager != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel notificationChannel = new NotificationChannel("com.dorledor.tawjihi", "Skoolz JO", NotificationManager.IMPORTANCE_HIGH);
                        notificationChannel.setDescription("Skoolz JO");
                        notificationChannel.enableLights(true);
                        notificationChannel.setLightColor(Color.WHITE);
                        notificationChannel.enableVibration(false);
                        notificationChannel.setShowBadge(false);
                        mNotificationManager.createNotificationChannel(notificationChannel);
                    }
                    // Advertisements always get a random id, so a new one never replaces an
                    // earlier one.
                    mNotificationManager.notify(new Random().nextInt(), builder.build());
                }
                Utility.analytics(this, Enums.Analytics.Notification, Enums.Analytics.Show, "advertisement");
                Utility.analytics(this, Enums.Analytics.Notification_Activity);
            }
        }
    }

    /**
     * Copies the advertisement fields from the payload, stamps the time of receipt on this device,
     * and fixes the type as "advertisement". Any key missing from the payload leaves its field
     * null.
     */
    private Notification advertisementToNotification(RemoteMessage remoteMessage) {
        Notification notification = new Notification();
        notification.setText(remoteMessage.getData().get("text"));
        notification.setImage(remoteMessage.getData().get("image"));
        notification.setDetails(remoteMessage.getData().get("details"));
        notification.setLink(remoteMessage.getData().get("link"));
        notification.setEditText(remoteMessage.getData().get("editText"));
        notification.setButton(remoteMessage.getData().get("button"));
        notification.setToast(remoteMessage.getData().get("toast"));
        // Boolean.valueOf gives true only for the text "true", ignoring case. A missing or other
        // value gives false.
        notification.setFull(Boolean.valueOf(remoteMessage.getData().get("full")));
        notification.setDate(Utility.getDate());
        notification.setType("advertisement");
        return notification;
    }

    /**
     * This is only called for community messages, so the type it copies is always "community".
     * Unlike the advertisement form, it keeps the key and no button, link or toast fields.
     */
    private Notification toNotification(RemoteMessage remoteMessage) {
        Notification notification = new Notification();
        notification.setType(remoteMessage.getData().get("type"));
        notification.setKey(remoteMessage.getData().get("key"));
        notification.setText(remoteMessage.getData().get("text"));
        notification.setImage(remoteMessage.getData().get("image"));
        notification.setDate(Utility.getDate());
        return notification;
    }
}
