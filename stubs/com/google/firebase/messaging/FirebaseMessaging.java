// Replacement for Firebase Cloud Messaging: this install's token and topics, kept in the app's
// shared preferences "firebase_messaging", and deliver(), by which the local FCM send replacement
// hands a data message to the app's FirebaseMessagingService.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<String> getToken() {
        return Tasks.forResult(currentToken());
    }

    public Task<Void> subscribeToTopic(String topic) {
        Set<String> topics = topics();
        topics.add(topic);
        preferences().edit().putStringSet("topics", topics).apply();
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        Set<String> topics = topics();
        topics.remove(topic);
        preferences().edit().putStringSet("topics", topics).apply();
        return Tasks.forResult(null);
    }

    /**
     * Stub only: this install's token, made once and kept.
     */
    public static synchronized String currentToken() {
        String token = preferences().getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences().edit().putString("token", token).apply();
        }
        return token;
    }

    private static Set<String> topics() {
        return new HashSet<>(preferences().getStringSet("topics", new HashSet<>()));
    }

    /**
     * Stub only: hands data to the app's FirebaseMessagingService (the manifest's service for
     * "com.google.firebase.MESSAGING_EVENT") when to is this install's token or "/topics/<name>" of
     * a subscribed topic. The service is made, given the application context, and runs onCreate
     * and onMessageReceived on the calling thread, or on a new thread when called on the main
     * thread. Answers whether the message was delivered.
     */
    public static boolean deliver(String to, Map<String, String> data) {
        if (to == null || !(to.equals(currentToken())
                || to.startsWith("/topics/") && topics().contains(to.substring("/topics/".length()))))
            return false;
        Context context = application();
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services.isEmpty()) return false;
        FirebaseMessagingService service;
        try {
            service = (FirebaseMessagingService) Class.forName(services.get(0).serviceInfo.name, true,
                    context.getClassLoader()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        service.attach(context);
        Runnable receive = () -> {
            service.onCreate();
            service.onMessageReceived(new RemoteMessage(data));
        };
        if (Looper.myLooper() == Looper.getMainLooper()) new Thread(receive, "FirebaseMessagingService").start();
        else receive.run();
        return true;
    }

    private static SharedPreferences preferences() {
        return application().getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE);
    }

    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
