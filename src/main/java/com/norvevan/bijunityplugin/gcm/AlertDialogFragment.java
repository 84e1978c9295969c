/*
 * Shows a non-cancelable alert for one push message while it keeps the screen on and places the
 * window over the lock screen. A message reaches the fragment in one of two ways. newInstance
 * parses the launching intent, and its constructor calls open(). After the system recreates the
 * fragment, onAttach rereads the host activity's intent instead. open() takes a timed wake lock
 * and sets window flags, and close() releases them; both buttons and onDestroy call close().
 * onCreateDialog fills blank texts from PluginDefaults before it builds the dialog.
 */
package com.norvevan.bijunityplugin.gcm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.WindowManager;

import com.norvevan.bijunityplugin.MainActivity;
import com.norvevan.bijunityplugin.PluginDefaults;

public class AlertDialogFragment extends DialogFragment {
	private static final String LOG_TAG = "AlertDialogActivity";

	/**
	 * Guards the creation and release of mWakelock, which open() and close() both touch.
	 */
	private final Object mWakelockSync = new Object();
	private PowerManager.WakeLock mWakelock = null;
	private KeyguardManager.KeyguardLock mKeyguardlock = null;

	/**
	 * The host activity. Its window gets the lock-screen flags, and the cancel button finishes it.
	 */
	private Activity mActivity;
	/**
	 * Null until the constructor or onAttach sets it; onCreateDialog refuses to build a dialog
	 * without it.
	 */
	private GCMMessage mMessage;

	/**
	 * Used by the system when it restores the fragment; onAttach then takes the message from the
	 * host activity's intent.
	 */
	public AlertDialogFragment() {
		super();
	}

	/**
	 * open() runs here, before the fragment is attached, so the wake lock and window flags take
	 * effect as soon as newInstance returns.
	 */
	protected AlertDialogFragment(Activity context, GCMMessage message) {
		super();
		this.mActivity = context;
		this.mMessage = message;
		open();
	}

	public static AlertDialogFragment newInstance(Activity context,
			Intent intent) {
		GCMMessage msg = GCMMessage.deserialize(intent);
		Log.i(LOG_TAG, "3>>> " + msg);
		return new AlertDialogFragment(context, msg);
	}

	/**
	 * Does nothing if there is no host activity. Any failure while getting the lock or setting the
	 * flags is only logged and leaves mWakelock null, so the dialog is still shown.
	 */
	private void open() {
		if (mActivity == null) return;
		try {
			synchronized (this.mWakelockSync) {
				if (this.mWakelock != null && !this.mWakelock.isHeld()) {
					this.mWakelock.release();
				}
				PowerManager pm = (PowerManager) this.mActivity
						.getSystemService(Context.POWER_SERVICE);

				String appName = PluginDefaults.getInstance(this.mActivity)
						.getAppName();
				this.mWakelock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
								| PowerManager.FULL_WAKE_LOCK
								| PowerManager.ACQUIRE_CAUSES_WAKEUP
								| PowerManager.ON_AFTER_RELEASE, appName
						+ "Wakelock");
				if (this.mWakelock != null) {
					// acquire takes milliseconds, so the lock drops itself after 10 seconds even
					// if close() never runs. setReferenceCounted(false) makes a single release
					// undo any number of acquires.
					int afterSec = 10000;
					this.mWakelock.setReferenceCounted(false);
					this.mWakelock.acquire(afterSec);
				}
			}

			// Show the dialog over the lock screen
			mActivity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
							| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
			);
		} catch (Throwable e) {
			Log.i(LOG_TAG, "Could not get wake lock.", e);
			this.mWakelock = null;
		}
	}

	/**
	 * Releases the wake lock only while it is still held, so a lock that has already expired by
	 * its timeout is left alone. The keyguard lock is re-enabled and cleared, and any errors are
	 * ignored.
	 */
	private void close() {
		try {
			synchronized (this.mWakelockSync) {
				if (this.mWakelock != null && this.mWakelock.isHeld()) {
					this.mWakelock.release();
					this.mWakelock = null;
				}
			}
		} catch (Throwable e) {
			Log.i(LOG_TAG, "Could not free wake lock.", e);
			this.mWakelock = null;
		}

		if (this.mKeyguardlock != null) {
			Log.i(LOG_TAG, "AlertDialogActivity onDestroy 2");
			try {
				this.mKeyguardlock.reenableKeyguard();
			} catch (Exception e) {
			}
			this.mKeyguardlock = null;
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A non-null message means the constructor already ran open(). Only a restored fragment,
		// built through the no-argument constructor, reads the message and takes the wake lock
		// here.
		if (mMessage == null) {
			this.mActivity = getActivity();
			this.mMessage = GCMMessage.deserialize(mActivity.getIntent());
			open();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Log.w(LOG_TAG, "AlertDialogFragment onCreateDialog 0");
		if (mMessage == null)
			throw new NullPointerException("AlertDialogFragment has no message.");

		Log.w(LOG_TAG, "AlertDialogFragment onCreateDialog 1");

		String title = mMessage.getTitle();
		// Blank title, ok and cancel texts fall back to PluginDefaults. A button is added only if
		// its text is still non-empty afterwards, so an empty default hides that button.
		if (title == null || "".equals(title)) {
			title = PluginDefaults.getInstance(getActivity()).getTitle();
		}
		String ok = mMessage.getOk();
		if (ok == null || "".equals(ok)) {
			ok = PluginDefaults.getInstance(getActivity()).getOk();
		}
		String cancel = mMessage.getCancel();
		if (cancel == null || "".equals(cancel)) {
			cancel = PluginDefaults.getInstance(getActivity()).getCancel();
		}
		String msg = mMessage.getMessage();
		Log.i(LOG_TAG, ">>> " + msg);

		Dialog dialog = null;
		// setCancelable(false) stops the back key and outside touches from dismissing the dialog,
		// so only the buttons close it.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(title)
				.setIcon(PluginDefaults.getInstance(getActivity()).getAppIconRes())
				.setMessage(msg).setCancelable(false);
		if (ok != null && !"".equals(ok)) {
			builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// Releases the locks first, then brings MainActivity forward as a new task.
					close();
					Intent intentMainActivity = new Intent();
					intentMainActivity.setClass(getActivity(),
							MainActivity.class);
					intentMainActivity
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intentMainActivity);
				}
			});
		}
		if (cancel != null && !"".equals(cancel)) {
			builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// Finishing the host activity also tears down this fragment.
					close();
					mActivity.finish();
				}
			});
		}
		dialog = builder.create();
		Log.w(LOG_TAG, "AlertDialogFragment onCreateDialog 2");
		return dialog;
	}

	@Override
	public void onDestroy() {
		// Destroying the fragment also ends the host activity, so the host never stays open
		// without its dialog.
		super.onDestroy();
		close();
		Log.d(LOG_TAG, "AlertDialogFragment onDestroy");
		getActivity().finish();
	}
}
