package com.norvevan.bijunityplugin.gcm;

import android.content.Context;
import android.content.Intent;

/**
 * A second GCM receiver, for hosts that declare their own; it marks the intent so that
 * GCMIntentService releases this receiver's wake lock.
 */
public class HybridGCMBroadcastReceiver extends GCMBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		intent.putExtra("HybridGCMBroadcastReceiver", HybridGCMBroadcastReceiver.class.getName());
		super.onReceive(context, intent);
	}
}
