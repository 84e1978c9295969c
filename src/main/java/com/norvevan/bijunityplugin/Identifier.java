/*
 * Gives each installation a stable random UUID and reads the SIM serial number.
 * getInstallationUUID keeps the UUID in a private preferences file as two long values and creates
 * one on its first call. deleteInstallationUUID removes those two keys, so the next
 * getInstallationUUID call creates a new UUID. getSimID asks the telephony service and falls back
 * to fixed strings of digits.
 */
package com.norvevan.bijunityplugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.UUID;

public class Identifier {
	private static final String TAG = "Identifier";

    private static final String FILE_NAME = "Identifier";

    /**
     * The UUID is split into two longs because SharedPreferences has no UUID type, and a stored
     * value is used only when both keys are present.
     */
    private static final String KEY_LSB = "InstallationUUID_LSB";
    private static final String KEY_MSB = "InstallationUUID_MSB";

    public static String getInstallationUUID(final Context context) {
    	SharedPreferences p = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    	UUID uid = null;
        try {
        	// If only one key exists, or a key holds a value that is not a long
        	// (ClassCastException), the stored value is dropped and a fresh UUID is written over
        	// it.
        	if( p.contains(KEY_LSB) && p.contains(KEY_MSB) ) {
        		long lsb = p.getLong(KEY_LSB, 0);
        		long msb = p.getLong(KEY_MSB, 0);
        		uid = new UUID(msb, lsb);
        		Log.d(TAG, "get uid : " + uid.toString());
        	}
        } catch ( ClassCastException e ) {
        	uid = null;
        }
        if( uid == null ) {
        	uid = UUID.randomUUID();
        	SharedPreferences.Editor editor = p.edit();
        	editor.putLong(KEY_LSB, uid.getLeastSignificantBits());
        	editor.putLong(KEY_MSB, uid.getMostSignificantBits());
        	// apply() updates the in-memory preferences at once and writes to disk asynchronously,
        	// so the UUID is returned before the write finishes.
        	editor.apply();
        	Log.d(TAG, "uid created: " + uid.toString());
        }
    	// Returned in the standard 36-character hyphenated text form.
    	return uid.toString();
    }

    public static void deleteInstallationUUID(final Context context) {
    	SharedPreferences p = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = p.edit();
        editor.remove(KEY_LSB);
        editor.remove(KEY_MSB);
        editor.apply();
    }

   /**
   * SIMのIDを取得する
   * @param context
   * @return SIMのID(ICCID/19桁)
   */
  public static String getSimID(Context context) {
	  String simID = null;
	  try {
		  TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		  if (tm != null) {
			  simID = tm.getSimSerialNumber();
		  }
	  }catch (SecurityException e){
		  Log.e(TAG, "android.permission.READ_PHONE_STATE required");
		  // A missing READ_PHONE_STATE permission gives nineteen 9s, which differs from the
		  // nineteen 0s returned when the service or the serial number is unavailable.
		  simID = "9999999999999999999";
	  }

	  if (simID == null) {
		  // SIMのIDが取得できなかった場合は0埋めのIDを返す
		  simID = "0000000000000000000";
	  }

	  return simID;
  }

}
