package com.rallelin.boafocus2018.Util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The app's push entry: the push service delivers a message as the intent ACTION_PUSH_MESSAGE with
 * the payload JSON in the extra EXTRA_MESSAGE, and NotificationHandler acts on it.
 */
public class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_PUSH_MESSAGE = "com.rallelin.boafocus2018.PUSH_MESSAGE";
    public static final String EXTRA_MESSAGE = "message";

    @Override
    public void onReceive(Context context, Intent intent) {
        String payload = intent.getStringExtra(EXTRA_MESSAGE);
        if (payload != null) {
            new NotificationHandler().handleNotification(context, payload);
        }
    }
}
