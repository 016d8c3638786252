/*
 * Logs a Dismiss analytics event when a notification is swiped away, tagged with the "type" extra
 * that AlarmReceiver and NotificationService put on their delete intents.
 */
package com.dorledor.tawjihi.utilities.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Utility;

public class DismissReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Utility.analytics(context, Enums.Analytics.Notification, Enums.Analytics.Dismiss, intent.getStringExtra("type"));
    }
}
