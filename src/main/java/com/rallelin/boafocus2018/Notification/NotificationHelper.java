/*
 * Wraps a context to post system notifications on one high-importance channel. The constructor
 * creates the channel, and both builder methods return NotificationCompat.Builders tied to that
 * channel id, one plain and one with a big picture. The caller builds a Notification from a
 * builder and passes it to show with an id. The NotificationManager is fetched once on first use
 * and cached.
 */
package com.rallelin.boafocus2018.Notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.rallelin.boafocus2018.ConferenceApplication;
import com.rallelin.boafocus2018.R;

public class NotificationHelper extends ContextWrapper {

    private NotificationManager notificationManager;

    public NotificationHelper(Context base) {
        super(base);
        createChannel();
    }

    /**
     * NotificationChannel needs API 26 or later. Creating a channel whose id already exists is
     * allowed, so each construction may call this. The id must match the one the builders use, or
     * notifications posted on API 26 and later are not shown.
     */
    public void createChannel() {
        NotificationManager notificationManager = this.notificationManager;
        NotificationChannel channel = null;
        channel = new NotificationChannel("com.rallelin.boafocus2018.ONE",
                "Notification",
                NotificationManager.IMPORTANCE_HIGH);

        channel.enableLights(true);
        channel.setLightColor(Color.RED);
        channel.setShowBadge(true);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        // Goes through getNotificationManager so the cached manager is set up by the first call.
        getNotificationManager().createNotificationChannel(channel);
    }

    /**
     * Returns an unbuilt builder so the caller can still change it. The large app icon is decoded
     * from resources on every call.
     */
    public NotificationCompat.Builder buildNotification(String title, String message, int icon,
            boolean isAutoCancel, Uri defaultSound,
            PendingIntent pendingIntent, long when)
    {
        NotificationCompat.Builder b = null;
        b = new NotificationCompat.Builder(getApplicationContext(), "com.rallelin.boafocus2018.ONE")
                .setContentTitle(title)
                .setContentText(message)
                .setWhen(when)
                .setContentIntent(pendingIntent)
                .setSound(defaultSound)
                .setSmallIcon(icon)
                .setLargeIcon(BitmapFactory.decodeResource(ConferenceApplication.getInstance().getResources(), R.mipmap.app_icon))
                .setAutoCancel(isAutoCancel);
        return b;
    }

    /**
     * Collapsed, it shows the title and message; expanded, it shows the attachment bitmap.
     */
    public NotificationCompat.Builder buildBigPictureNotification(String title, String message,
            int icon, boolean isAutoCancel,
            Uri defaultSound,
            PendingIntent pendingIntent,
            long when, Bitmap attachment)
    {
        NotificationCompat.Builder b=null;
        b = new NotificationCompat.Builder(getApplicationContext(), "com.rallelin.boafocus2018.ONE")
                .setContentTitle(title)
                .setContentText(message)
                .setWhen(when)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(attachment))
                .setContentIntent(pendingIntent)
                .setSound(defaultSound)
                .setSmallIcon(icon)
                .setLargeIcon(BitmapFactory.decodeResource(ConferenceApplication.getInstance().getResources(), R.mipmap.app_icon))
                .setAutoCancel(isAutoCancel);
        return b;
    }

    /**
     * Posting again with an id already on screen replaces that notification.
     */
    public void show(int id, Notification notification) {
        getNotificationManager().notify(id, notification);
    }

    /**
     * Fetched on first use and reused afterwards.
     */
    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }
}
