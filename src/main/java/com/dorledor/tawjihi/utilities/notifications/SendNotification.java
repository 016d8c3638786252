/*
 * Sends one PushNotification in the background as a form POST to the API's "/send" endpoint. It
 * passes the target token as registration_id and the message fields as data.unique, data.type,
 * data.key, data.text and data.image, matching the keys NotificationService reads. A null image is
 * sent as an empty string. The request times out after 10 seconds, any failure is dropped
 * silently, and no result reaches the caller.
 */
package com.dorledor.tawjihi.utilities.notifications;

import android.os.AsyncTask;

import com.dorledor.tawjihi.utilities.data.UtilityManager;
import com.dorledor.tawjihi.utilities.objects.PushNotification;

import org.jsoup.Jsoup;

public class SendNotification extends AsyncTask<Void, Void, Void> {

    private PushNotification pushNotification;

    public SendNotification(PushNotification pushNotification) {
        this.pushNotification = pushNotification;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // The app's API sends the push on with the messaging server key, which stays there.
            Jsoup.connect(UtilityManager.getDynamic().getKeys().api + "/send")
                    .data("registration_id", pushNotification.getToken())
                    .data("data.unique", pushNotification.getUnique())
                    .data("data.type", pushNotification.getType())
                    .data("data.key", pushNotification.getKey())
                    .data("data.text", pushNotification.getMessage())
                    .data("data.image", pushNotification.getImage() == null ? "" : pushNotification.getImage())
                    .timeout(10000)
                    .post();
        } catch (Exception ignored) {
        }
        // The task reports nothing back, so success and failure look the same to the caller.
        return null;
    }
}
