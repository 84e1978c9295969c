/*
 * A Unity player activity that logs lifecycle calls, ignores input while BIJUnity.isInputEnabled
 * is false, passes permission results to BIJUnity and sets up GCM push registration. onCreate and
 * onResume call GCMUtil.setAppRunning with true, and onPause and onDestroy call it with false.
 * When checkPlayServices passes and GCMUtil has no stored registration id, onCreate also starts
 * registration on a background thread. That task shares the context, gcm and regid fields with
 * onCreate and stores the new id through GCMUtil.
 */
package com.norvevan.bijunityplugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.norvevan.bijunityplugin.gcm.GCMUtil;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

public class MainActivity extends BaseActivity {
	private final static String LOG_TAG = "bijunityplugin";

	/**
	 * Compile-time switches: when false, log and dbg return before formatting anything.
	 */
	private final static boolean LOG = true;
	private final static boolean DEBUG = true;

	/**
	 * Formats the message with String.format and logs it at info level. A bad format, such as a
	 * stray '%' with no arguments, throws inside the method and is swallowed, so that line is
	 * simply not logged.
	 */
	private static void log(final String format, final Object... args) {
		if(!LOG) return;
		try {
			final String msg = String.format(format, args);
			Log.i(LOG_TAG, msg);
		} catch (final Throwable th) {

		}
	}

	private static void dbg(final String format, final Object... args) {
		if(!DEBUG) return;
		try {
			final String msg = String.format(format, args);
			Log.d(LOG_TAG, msg);
		} catch (final Throwable th) {

		}
	}

	@Override
	protected void initPlugins() {
		super.initPlugins();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		dbg("MainActivity.onCreate called!");
		// Set before super.onCreate so that code run during the parent's creation can already read
		// this activity from UnityPlayer.currentActivity.
		UnityPlayer.currentActivity = this;
		super.onCreate(savedInstanceState);

		// ********************************************************************************
		// GCM
		GCMUtil.setAppRunning(this, true);
		// The application context outlives the activity, and it is the context the background
		// registration task uses.
		context = getApplicationContext();
		dumpGooglePlayServicesVersion(context);
		// Check device for Play Services APK. If check succeeds, proceed with
		// GCM registration.
		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(this);
			regid = GCMUtil.getRegistrationId(context);
			// An empty id from GCMUtil means none is stored, so a new registration is started.
			if (regid.isEmpty()) {
				registerInBackground();
			}
		} else {
			log("No valid Google Play Services APK found.");
		}
		// ********************************************************************************
	}

	@SuppressLint("DefaultLocale")
	private void dumpGooglePlayServicesVersion(final Context context) {
		String ver1 = "--";
		String ver2 = "--";
		try {
			final PackageManager pm = context.getPackageManager();
			final ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

			ver1 = "" + GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE;
			ver2 = "" + appInfo.metaData.getInt("com.google.android.gms.version");

		} catch (final Throwable e) {

		}
		log("GooglePlayServices: version_code=" + ver1 + "   version=" + ver2);
	}

	// ********************************************************************************
	// GCM
	private Context context;

	/**
	 * Filled from GCMUtil in onCreate and overwritten by the background task from another thread.
	 */
	private String regid;

	private GoogleCloudMessaging gcm;

	/**
	 * gcm.register blocks on network I/O, so it runs in an AsyncTask. On IOException, nothing is
	 * sent or stored and only the error text is returned.
	 */
	private void registerInBackground() {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(final Void... params) {
				String msg = "";
				try {
					// Creates the GoogleCloudMessaging instance from the application context if
					// gcm has not been set yet.
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					final String SENDER_ID = GCMUtil.getSenderId(context);
					regid = gcm.register(SENDER_ID);
					msg = "Device registered, registration ID=" + regid;
					log(msg);

					// The id is stored only after register succeeds, so a failure before this
					// point leaves the stored id empty.
					sendRegistrationIdToBackend();

					// Persist the regID - no need to register again.
					GCMUtil.storeRegistrationId(context, regid);
				} catch (final IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(final String msg) {
			}
		}.execute(null, null, null);
	}

	private void sendRegistrationIdToBackend() {
	}

	// ******************************************************************************

	@Override
	protected void onDestroy() {
		dbg("MainActivity.onDestroy called!");
		// ********************************************************************************
		// GCM
		GCMUtil.setAppRunning(this, false);
		// ********************************************************************************
		super.onDestroy();
	}
	@Override
	protected void onStart() {
		dbg("MainActivity.onStart called!");
		super.onStart();
	}
	@Override
	protected void onStop() {
		dbg("MainActivity.onStop called!");
		super.onStop();
	}
	@Override
	public void onPause() {
		// Marks the app as not running before the parent pauses, mirroring onResume, which marks
		// it running after the parent resumes.
		dbg("MainActivity.onPause called!");
		// ********************************************************************************
		// GCM
		GCMUtil.setAppRunning(this, false);
		// ********************************************************************************
		super.onPause();
	}
	@Override
	public void onResume() {
		dbg("MainActivity.onResume called!");
		super.onResume();
		// ********************************************************************************
		// GCM
		GCMUtil.setAppRunning(this, true);
		// ********************************************************************************
	}
	@Override
	public void onBackPressed() {
		dbg("MainActivity.onBackPressed called!");
		super.onBackPressed();
	}
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		dbg("MainActivity.onActivityResult called!");
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		// The parent's result is returned unchanged, and the call is only logged.
		final boolean ret = super.dispatchKeyEvent(event);
		dbg("MainActivity.dispatchKeyEvent : " + event.getKeyCode() + " = " + ret);
		return ret;
	}
	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		// Returning false while input is disabled reports the event as not handled and skips the
		// parent handler. onKeyDown, onTouchEvent and onGenericMotionEvent follow the same rule.
		if(!BIJUnity.isInputEnabled()) return false;
		return super.onKeyUp(keyCode, event);
	}
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if(!BIJUnity.isInputEnabled()) return false;
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		if(!BIJUnity.isInputEnabled()) return false;
		return super.onTouchEvent(event);
	}
	@Override
	public boolean onGenericMotionEvent(final MotionEvent event) {
		if(!BIJUnity.isInputEnabled()) return false;
		return super.onGenericMotionEvent(event);
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The parent handler is not called, so every permission result goes only to BIJUnity.
		BIJUnity.handleRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
