/*
 * Hosts the alert dialog for a push message. On first creation it builds an AlertDialogFragment
 * from the launching intent's extras and shows it under the "alert_dialog" tag. The fragment, not
 * this activity, finishes the host when the fragment is destroyed.
 */
package com.norvevan.bijunityplugin.gcm;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

public class AlertDialogActivity extends FragmentActivity {
	private static final String LOG_TAG = "AlertDialogActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i(LOG_TAG, "AlertDialogActivity onCreate 0");
		// A recreated activity gets its dialog back from the fragment the system restored.
		if (savedInstanceState == null) {
			AlertDialogFragment main = AlertDialogFragment.newInstance(
					this, getIntent());
			main.show(getSupportFragmentManager(), "alert_dialog");
		}
		Log.i(LOG_TAG, "AlertDialogActivity onCreate 1");
	}

	@Override
	public void onDestroy() {
		Log.i(LOG_TAG, "AlertDialogActivity onDestroy");
		super.onDestroy();
	}
}
