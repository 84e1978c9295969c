package com.norvevan.bijunityplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the alarm that scheduleLocalNotification sets and hands it to BIJUnity, which posts the
 * local notification.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "bijunityplugin";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(LOG_TAG, "AlarmReceiver.onReceive " + intent);
        if (BIJUnity.LOCAL_NOTIFICATION.equals(intent.getAction())) {
            BIJUnity.consumeLocalNotification(context, intent);
        }
    }
}
