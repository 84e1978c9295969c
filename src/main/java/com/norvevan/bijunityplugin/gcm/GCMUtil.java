package com.norvevan.bijunityplugin.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * The app's push settings, kept in its preferences across runs: the registration id, whether the
 * dialog for a pushed message is shown, and whether the game is running. The sender id comes from
 * the manifest's meta-data.
 */
public class GCMUtil {
	private static final String LOG_TAG = "GCMUtil";

	private static final String PREFS_NAME = "GCMUtil";
	private static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_DISPLAY_DIALOG = "display_dialog";
	private static final String PROPERTY_APP_RUNNING = "app_running";
	public static final String META_SENDER_ID = "com.norvevan.bijunityplugin.GCM_SENDER_ID";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Never null: "" when the app has not registered yet.
	 */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static void storeRegistrationId(Context context, String regId) {
		Log.i(LOG_TAG, "storeRegistrationId: " + regId);
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).apply();
	}

	public static String getSenderId(Context context) {
		String senderId = "";
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			String _senderId = ai.metaData.getString(META_SENDER_ID);
			if (_senderId != null) {
				senderId = _senderId;
			}
		} catch (Exception e) {
			Log.w(LOG_TAG, "Unknown sender id.", e);
		}
		return senderId;
	}

	public static void setDisplayDialog(Context context, boolean display) {
		getPreferences(context).edit().putBoolean(PROPERTY_DISPLAY_DIALOG, display).apply();
	}

	public static boolean getDisplayDialog(Context context) {
		return getPreferences(context).getBoolean(PROPERTY_DISPLAY_DIALOG, true);
	}

	public static void setAppRunning(Context context, boolean running) {
		getPreferences(context).edit().putBoolean(PROPERTY_APP_RUNNING, running).apply();
	}

	public static boolean getAppRunning(Context context) {
		return getPreferences(context).getBoolean(PROPERTY_APP_RUNNING, false);
	}
}
