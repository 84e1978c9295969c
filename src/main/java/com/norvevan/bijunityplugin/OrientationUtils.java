/*
 * Static helpers that fix or release the activity's screen orientation and read the system
 * auto-rotate setting. lockOrientation turns the current configuration and display rotation into a
 * matching requested orientation. unlockOrientation hands the orientation back to the user
 * setting.
 */
package com.norvevan.bijunityplugin;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.view.Surface;
import android.view.WindowManager;

public class OrientationUtils {

	/**
	 * The private constructor keeps the class from being instantiated.
	 */
	private OrientationUtils() {
	}

	/**
	 * Activity が取り得る全ての向きの中で、横向きのみロックする。 たとえば、右向きの横向きにしかならない Activity に対して呼び出す場合には
	 * {@link android.app.Activity#setRequestedOrientation} を使用してください。
	 * 
	 * @param activity
	 */
	public static void lockOrientationLandscape(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	/**
	 * Activity が取り得る全ての向きの中で、縦向きのみロックする。 たとえば、右向きの縦向きにしかならない Activity に対して呼び出す場合には
	 * {@link android.app.Activity#setRequestedOrientation} を使用してください。
	 * 
	 * @param activity
	 */
	public static void lockOrientationPortrait(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * 現状の向きを維持するようロックする。
	 * 
	 * @param activity
	 */
	public static void lockOrientation(Activity activity) {
		final int orientation = activity.getResources().getConfiguration().orientation;
		final int rotation = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getRotation();
		// Local values for the reverse orientations. On API 8 and below they fall back to the
		// plain landscape and portrait constants, so a reversed screen is locked in the normal
		// direction instead.
		int SCREEN_ORIENTATION_REVERSE_LANDSCAPE = 8;
		int SCREEN_ORIENTATION_REVERSE_PORTRAIT = 9;
		if (Build.VERSION.SDK_INT <= 8) {
			SCREEN_ORIENTATION_REVERSE_LANDSCAPE = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			SCREEN_ORIENTATION_REVERSE_PORTRAIT = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
		// Rotation 180 or 270 gives the reversed lock: for example, landscape at rotation 270
		// locks to reverse landscape, while landscape at rotation 90 locks to plain landscape. Any
		// other configuration orientation leaves the request unchanged.
		if (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270) {
			// 横向きだけど右左反対など
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				activity.setRequestedOrientation(SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				activity.setRequestedOrientation(SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			}
		} else if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
			// 普通の場合
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				// 縦向き
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// 横向き
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	}

	/**
	 * 自動回転ロックを解除する。(通常はORIENTATION LOCK)
	 * 
	 * @param activity
	 */
	public static void unlockOrientation(Activity activity) {
		// SCREEN_ORIENTATION_USER follows the user's preferred orientation, including the
		// auto-rotate setting.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
	}

	/**
	 * 端末の自動回転が無効になっているかどうか
	 * 
	 * @param activity
	 * @return 自動回転が無効なら true
	 */
	public static boolean isLockedOrientaton(Activity activity) {
		// Starts false, so a missing ACCELEROMETER_ROTATION setting counts as rotation disabled
		// and the method returns true.
		boolean isRotationEnabled = false;
		try {
			isRotationEnabled = Settings.System.getInt(activity.getContentResolver(),
					android.provider.Settings.System.ACCELEROMETER_ROTATION) == 1;
		} catch (SettingNotFoundException e) {
		}

		return !isRotationEnabled;
	}
}
