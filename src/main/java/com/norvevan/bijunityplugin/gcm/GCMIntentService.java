/*
 * Handles each incoming GCM push on a worker thread. An ordinary message is parsed into a
 * GCMMessage, posted as a status-bar notification and, when allowed, shown as an alert through
 * AlertDialogActivity. What is shown depends on the message's force flag, the display flag from
 * GCMUtil.getDisplayDialog, and whether the app is running. After handling, the service ends the
 * wakeful intent through whichever broadcast receiver started it. Notification images are fetched
 * over HTTP and downsampled before use.
 */
package com.norvevan.bijunityplugin.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.norvevan.bijunityplugin.MainActivity;
import com.norvevan.bijunityplugin.PluginDefaults;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Service to handle Gcm notifications.
 */
public class GCMIntentService extends IntentService {
	private static final String LOG_TAG = "GCMIntentService";
    private static final String TAG = "GCMIntentService";
    /**
     * Every post reuses this id, so a new push replaces the previous notification instead of
     * stacking.
     */
    public static final int NOTIFICATION_ID = 1;

	public GCMIntentService() {
		super("GCMIntentService");
		Log.i(LOG_TAG, "GCMIntentService started.");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);
		Log.i(LOG_TAG, "GCMIntentService : " + messageType);

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/**
			 * Filter messages based on message type. Send errors and
			 * deleted-message notices are ignored; only regular messages
			 * are handled.
			 **/
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				// ignored
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				// ignored
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				// Post notification of received message.
				Log.i(LOG_TAG, "Received: " + extras.toString());
				// A failure while posting is logged and not rethrown, so the wakeful release below
				// still runs.
				try {
					postNotification(extras);
				} catch (Exception ex) {
					Log.e(LOG_TAG, "postNotification failed.", ex);
				}
			}
		}

		// The extra marks which receiver started this service. Completing through that same
		// receiver class ends the wake lock it took for this intent.
		if (extras.containsKey("HybridGCMBroadcastReceiver")) {
			Log.i(LOG_TAG, "release HybridGCMBroadcastReceiver: " + extras.getCharSequence("HybridGCMBroadcastReceiver"));
			HybridGCMBroadcastReceiver.completeWakefulIntent(intent);
		} else {
			Log.i(LOG_TAG, "release GCMBroadcastReceiver");
			GCMBroadcastReceiver.completeWakefulIntent(intent);
		}
	}

	/**
	 * Reads the display flag; any error counts as disabled.
	 */
	private boolean isNotificationEnable() {
		boolean ret;
		try {
			ret = GCMUtil.getDisplayDialog(getApplicationContext());
		} catch (Exception ex) {
			Log.w(LOG_TAG, "Remote Notification falg unknown.", ex);
			ret = false;
		}
		return ret;
	}

	/**
	 * True only when notifications are enabled and GCMUtil reports the app as not running. A
	 * running app therefore gets the notification but no dialog, and any error counts as false.
	 */
	private boolean isDisplayDialog() {
		boolean ret;
		try {
			boolean enable = isNotificationEnable();
			if (enable) {
				boolean isRunning = GCMUtil.getAppRunning(getApplicationContext());
				if (!isRunning) {
					ret = true;
				} else {
					ret = false;
				}
			} else ret = false;
		} catch (Exception ex) {
			Log.w(LOG_TAG, "Remote Notification dialog unknown.", ex);
			ret = false;
		}
		return ret;
	}

	private void postNotification(Bundle extras) throws Exception {
		GCMMessage m = GCMMessage.deserialize(extras);
		Log.i(LOG_TAG, ">>> " + m);

		// A forced message skips both checks and always gets a notification and a dialog. Example:
		// with force false, the flag enabled and the app running, the user gets a notification but
		// no dialog.
		boolean force = m.isForce();
		Log.i(LOG_TAG, "Remote Notification force: " + force);
		boolean enable = force ? true : isNotificationEnable();
		Log.i(LOG_TAG, "Remote Notification enable: " + enable);
		if (enable) {
			try {
				sendNotification(m.getMessage(), m.getTitle(), m.getUrl());
			} catch (Exception e) {
				Log.i(LOG_TAG, "Remote Notification schedule failed.", e);
			}

			boolean display = force ? true : isDisplayDialog();
			Log.i(LOG_TAG, "Remote Notification display dialog: " + display);
			if (display) {
				// NO_HISTORY keeps the dialog activity off the back stack, and NEW_TASK lets a
				// service start an activity. The message travels as intent extras, which
				// AlertDialogActivity deserializes.
				Intent dialogIntent = new Intent(this, AlertDialogActivity.class);
				dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
						Intent.FLAG_ACTIVITY_NEW_TASK);

				m.serialize(dialogIntent);

				// FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with
				// request code 0, so the dialog shows the newest message.
				PendingIntent dialog = PendingIntent.getActivity(this, 0, dialogIntent,
						PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);
				try {
					Log.i(LOG_TAG, "Remote Notification dialog: " + dialog.toString());
					dialog.send();
				} catch (Exception e) {
					Log.e(LOG_TAG, "Remote Notification dialog failed.", e);
				}
			}
		}
	}

	/**
	 * Posts a notification in the notification bar.
	 * If the user clicks the notification, control goes to the MainActivity.
	 */
	private void sendNotification(String msg, String title, String url) {
		NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// When the user clicks the notification, MainActivity will start up.
		Intent resultIntent = new Intent(this, MainActivity.class);
		// Create the PendingIntent
		PendingIntent notificationPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, 0);

		if (title == null || "".equals(title)) {
			title = PluginDefaults.getInstance(this).getTitle();
		}

		// Set the notification icon.
		int icon = PluginDefaults.getResourceIdentifier(this, "notify_icon", PluginDefaults.Type.DRAWABLE);
		Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(),
				PluginDefaults.getInstance(this).getAppLargeIconRes());
        Log.i(LOG_TAG, "sendNotification: " + icon);
		NotificationCompat.Builder mBuilder =
            new NotificationCompat.Builder(this)
        	.setSmallIcon(icon)
        	.setContentTitle(title)
        	.setContentText(msg);
		InputStream is = null;
		Bitmap scaledBitmap;
		try {
			// First pass reads only the image bounds to pick a sample size.
			int w_tmp, h_tmp, scale;
			BitmapFactory.Options opt1=new BitmapFactory.Options();
			opt1.inJustDecodeBounds = true;
			is = getHTTPConnectionInputStream(url);
			Bitmap b_tmp = BitmapFactory.decodeStream(is, null, opt1);
			w_tmp = opt1.outWidth;
			h_tmp = opt1.outHeight;

			// Halves both sides while each half would still be at least 180 pixels, doubling the
			// sample size each time. For example, a 1000x800 image halves to 500x400 and then
			// 250x200, stopping at scale 4, so the second decode yields about 250x200.
			scale = 1;
			while (w_tmp / 2 >= 180 && h_tmp / 2 >= 180) {
				w_tmp /= 2;
				h_tmp /= 2;
				scale *= 2;
			}

			BitmapFactory.Options opt2=new BitmapFactory.Options();
			opt2.inJustDecodeBounds = false;
			opt2.inSampleSize = scale;
			Log.i(LOG_TAG, "sample size: " + scale);
			// The bounds pass consumed the first stream, so the image is downloaded a second time
			// for the real decode.
			is.close();
			is = getHTTPConnectionInputStream(url);
			b_tmp = BitmapFactory.decodeStream(is, null, opt2);

			scaledBitmap = b_tmp;
		} catch (Exception e) {
			// Any failure, including an empty URL that yields a null stream or a failed download,
			// leaves no picture, and the text-only style is used.
			scaledBitmap = null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}

        Notification notification;
        // With a picture, the expanded notification shows the image and the app's large icon;
        // otherwise it shows the full message text. Both versions open MainActivity when tapped.
        if (scaledBitmap != null) {
			Log.i(LOG_TAG, "GCM image[" + scaledBitmap.getWidth() + "," + scaledBitmap.getHeight() + "]");
			mBuilder.setContentIntent(notificationPendingIntent);
			notification = new NotificationCompat.BigPictureStyle(mBuilder)
					.bigPicture(scaledBitmap)
					.bigLargeIcon(iconBitmap)
					.setBigContentTitle(title)
					.setSummaryText(msg)
					.build();
		} else {
			mBuilder.setContentIntent(notificationPendingIntent);
			notification = new NotificationCompat.BigTextStyle(mBuilder)
					.bigText(msg)
					.build();
		}

        Log.i(LOG_TAG, "Local Notification send: " + notification.toString() + " on 1");
		mNM.notify(NOTIFICATION_ID, notification);
	}

	/**
	 * Returns null for an empty URL or on any connection failure, and the caller treats that as no
	 * image. Connect and read each time out after 30 seconds.
	 */
	private InputStream getHTTPConnectionInputStream(String strURL) {
		InputStream is = null;
		if (strURL != null && !"".equals(strURL)) {
			HttpURLConnection conn = null;
			try {
				URL url = new URL(strURL);
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(30 * 1000);
				conn.setReadTimeout(30 * 1000);
				conn.setInstanceFollowRedirects(true);
				is = conn.getInputStream();
			} catch (Exception e) {
				Log.w(LOG_TAG, "connect to background image failed: " + strURL
						, e);
			}
		}
		return is;
	}
}
