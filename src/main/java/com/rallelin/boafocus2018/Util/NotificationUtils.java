/*
 * Builds and posts local notifications. show and showWithImageUrl post nothing for an empty
 * message. A valid image URL is downloaded on a background task and posted as a big-picture
 * notification from the main thread. Without an image the notification is posted at once and the
 * app's raw notification sound is played. buildAndNotify uses NotificationHelper or a plain
 * NotificationCompat builder, depending on AppConstant.useNotificationHelper(). Each post gets an
 * id from the current time cast to int.
 */
package com.rallelin.boafocus2018.Util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Patterns;

import com.rallelin.boafocus2018.Notification.NotificationHelper;
import com.rallelin.boafocus2018.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class NotificationUtils {
	private static String TAG = NotificationUtils.class.getSimpleName();
	/**
	 * Used for resources, the pending intent and the NotificationManager service.
	 */
	private Context context;

	public NotificationUtils(Context mContext) {
		this.context = mContext;
	}
	public void show(String title, String message, String timeStamp, Intent intent) {
		showWithImageUrl(title, message, timeStamp, intent, null);
	}

	/**
	 * timeStampString must be a decimal long, because buildAndNotify passes it to parseTimestamp.
	 */
	public void showWithImageUrl(String title,String message, String timeStampString, Intent intent, String imageUrl) {

		if (!TextUtils.isEmpty(message)) {

			// The random request code keeps one notification's pending intent from matching
			// another's; FLAG_ONE_SHOT makes each usable once.
			PendingIntent resultPendingIntent = PendingIntent.getActivity(context, randomNotificationId(), intent, PendingIntent.FLAG_ONE_SHOT);

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

			// Points at the raw resource named notification inside this app's package.
			final String NOTIFICATION_SOUND = "android.resource://" + context.getPackageName() + "/raw/notification";

			final Uri uri = Uri.parse(NOTIFICATION_SOUND);

			// A non-empty URL that fails the length or WEB_URL check posts nothing. The image path
			// never calls playDefaultSound and relies on the sound URI set on the builder.
			if (!TextUtils.isEmpty(imageUrl)) {
				if (imageUrl != null && imageUrl.length() > 4
						&& Patterns.WEB_URL.matcher(imageUrl).matches()) {
					loadImageAndNotify(mBuilder, R.mipmap.app_icon,title,message,timeStampString, resultPendingIntent, uri, imageUrl);
				}
			}
			else {

				buildAndNotify(mBuilder,R.mipmap.app_icon,title,message,timeStampString, resultPendingIntent, uri, null);
				// play the notification sound
				playDefaultSound();
			}
		}
	}


	/**
	 * A null bitmap gives a plain or inbox-style notification; a non-null one gives a big-picture
	 * notification.
	 */
	private void buildAndNotify(NotificationCompat.Builder mBuilder,int image,String title,
								String message, String timeStamp, final PendingIntent contentIntent,
								final Uri alarmSound, Bitmap bitmap){

		// In the helper path the image argument is not used; only the small icon, sound, intent,
		// time and optional bitmap are passed on.
		if (AppConstant.useNotificationHelper()){
			NotificationHelper notificationHelper = new NotificationHelper(context);
			NotificationCompat.Builder nb;
			if(bitmap!=null){
				nb = notificationHelper.buildBigPictureNotification(title, message, R.drawable.ic_stat_wiroc, true, alarmSound, contentIntent, parseTimestamp(timeStamp),bitmap);
			}else {
				nb = notificationHelper.buildNotification(title, message, R.drawable.ic_stat_wiroc, true, alarmSound, contentIntent, parseTimestamp(timeStamp));
			}
			Notification notification =nb.build();
			if (nb != null) {
				// The id is the current time in milliseconds truncated to int, so successive posts
				// usually get new ids and stack rather than replace each other.
				int id = (int) System.currentTimeMillis();
				notificationHelper.show(id,notification);
			}
		}
		else {
			if(bitmap!=null){
				NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
				bigPictureStyle.setBigContentTitle(title);
				// The summary is parsed as HTML, so tags are stripped there, while the content
				// text below keeps the raw message.
				Spanned sanned = Html.fromHtml(message);
				bigPictureStyle.setSummaryText(sanned.toString());
				bigPictureStyle.bigPicture(bitmap);
				mBuilder.setStyle(bigPictureStyle);
			}else {
				NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
				inboxStyle.addLine(message);
				mBuilder.setStyle(inboxStyle);
			}
			// Auto-cancel removes the notification on tap; the large icon is decoded from the
			// image resource id.
			mBuilder.setTicker(title).setWhen(0)
					.setAutoCancel(true)
					.setContentTitle(title)
					.setContentIntent(contentIntent)
					.setSound(alarmSound)
					.setWhen(parseTimestamp(timeStamp))
					.setSmallIcon(R.drawable.ic_stat_wiroc)
					.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), image)).setContentText(message);

			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			int id = (int) System.currentTimeMillis();
			Notification notification =mBuilder.build();
			notificationManager.notify(id, notification);
		}
	}

	/**
	 * The download runs in doInBackground and the post happens in onPostExecute on the main
	 * thread. An IOException or undecodable data yields a null bitmap, which buildAndNotify turns
	 * into the non-image style.
	 */
	public void loadImageAndNotify(final NotificationCompat.Builder mBuilder,final int image,final String title,final String message,
								   final String timeStamp, final PendingIntent contentIntent, final Uri alarmSound, final String imageUrl) {

		new AsyncTask<Void, Void, Bitmap>() {
			@Override

			protected Bitmap doInBackground(Void... params) {
				Bitmap bitmap = null;
				HttpURLConnection connection = null;
				try {
					URL url = new URL(imageUrl);
					connection = (HttpURLConnection) url
							.openConnection();
					connection.setDoInput(true);
					connection.connect();
					InputStream input = connection.getInputStream();
					try {
						bitmap = BitmapFactory.decodeStream(input);
					} finally {
						input.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}

				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				notifyWithBitmap(bitmap,mBuilder,image,title,message,timeStamp, contentIntent, alarmSound);
			}

			protected void notifyWithBitmap(Bitmap bitmap,
											NotificationCompat.Builder mBuilder,
											final int image,
											final String title,
											final String message,
											final String timeStamp,
											final PendingIntent contentIntent,
											final Uri alarmSound){
				buildAndNotify(mBuilder,image,title,message, timeStamp, contentIntent, alarmSound, bitmap);
			}

		}.execute();

	}


	// Playing notification sound
	public void playDefaultSound() {
		// Any failure is caught and printed, so a sound problem never affects the posted
		// notification.
		try {
			final String NOTIFICATION_SOUND = "android.resource://" + context.getPackageName() + "/raw/notification";
			final Uri uri = Uri.parse(NOTIFICATION_SOUND);
			Ringtone r = RingtoneManager.getRingtone(context, uri);
			r.play();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Parses the timestamp string into a long
	public static long parseTimestamp(String timeStampString) {
		// Long.valueOf throws NumberFormatException on non-numeric text; NotificationHandler
		// always passes String.valueOf(AppConstant.currentTimeMillis()).
		return Long.valueOf(timeStampString);
	}

	// Returns a random request code from 1000 to 9998.
	public int randomNotificationId() {
		// A new Random is created on every call.
		Random rand = new Random();
		return rand.nextInt(8999) + 1000;
	}

}
