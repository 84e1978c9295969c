/*
 * A singleton bridge that a Unity game calls to reach Android services. It covers locale and
 * device identifiers, the clipboard, screen orientation, vibration, local notifications, launching
 * packages and share intents, the advertising ID, copying images into the public Pictures folder,
 * and runtime permissions. getInstance binds the one instance to an Activity, and most instance
 * methods return null, "", false or nothing while mActivity is null. Work that finishes later
 * reports back through UnityPlayer.UnitySendMessage to a game object and method name supplied by
 * the caller. Local notifications pair an AlarmManager alarm with a row in AlarmDatabase, and a
 * notification is posted only while that row still exists.
 */
package com.norvevan.bijunityplugin;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.norvevan.bijunityplugin.gcm.GCMUtil;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Locale;

/**
 * setup installs this class as the process-wide default uncaught-exception handler, so crashes on
 * any thread are logged through uncaughtException.
 */
public class BIJUnity implements Thread.UncaughtExceptionHandler {

    private static final String LOG_TAG = "bijunityplugin";
    private static final String NATIVE_LIB = "BIJUnityPlugin";

    /**
     * When true, uncaughtException rethrows instead of swallowing the exception;
     * throwRuntimeException sets it.
     */
    public static boolean dummyCrash = false;

    /**
     * Created by the first getInstance call and kept for the life of the process; later Activity
     * changes go through setActivity.
     */
    private static BIJUnity mInstance = null;
    /**
     * The Activity that almost every Android call here goes through; it is null until getInstance
     * or setActivity supplies one.
     */
    public Activity mActivity = null;
    /**
     * System services fetched lazily from mActivity on first use and then cached, so a later
     * setActivity does not refresh them.
     */
    private TelephonyManager mTM = null;
    private Vibrator mVS = null;
    private WifiManager mWM = null;
    /**
     * Written on the UI thread by the runnable in getClipboardText and read by the calling thread
     * after the wait; volatile makes that write visible across the two threads.
     */
    public volatile String mClipboardText = "";
    /**
     * Handed from the UI-thread runnable in isAvailableRotation back to the waiting caller, in the
     * same way as mClipboardText.
     */
    private volatile boolean mScreenOrientationLocked = false;

    /**
     * Static and volatile so that the enableInput restore threads and any reader thread agree on
     * the current value.
     */
    private static volatile boolean mInputEnabled = true;
    /** Timed enableInput calls still waiting, and the value the last of them puts back. */
    private static int mInputRestoreCount = 0;
    /**
     * Guarded by the BIJUnity.class lock together with mInputRestoreCount; it only matters while
     * that count is above zero.
     */
    private static boolean mInputRestoreValue;
    /**
     * Action set on every alarm intent by newScheduleLocalNotification, so scheduling and
     * cancelling build intents that compare equal.
     */
    public static final String LOCAL_NOTIFICATION = "com.norvevan.bijunityplugin.intent.action.LOCAL_NOTIFICATION";

    /**
     * Set before the worker thread starts and cleared by the worker, so a second
     * acquireAdvertisingInfo call during a lookup returns false instead of starting another
     * thread.
     */
    private volatile boolean isAcquiringAdvertisingInfo = false;

    static {
        // Runs once when the class is loaded. A load failure is only logged, so the class still
        // loads, but nativeSetup has its implementation in this library.
        try {
            System.loadLibrary(NATIVE_LIB);

            Log.e(LOG_TAG, "PLUGIN PLUGIN PLUGIN ################################### "
                  + NATIVE_LIB + " ################################### PLUGIN PLUGIN PLUGIN");

        } catch (Throwable e) {
            Log.e(LOG_TAG, "Could not load native library !!!!!!! ::: " + NATIVE_LIB, e);
        }
    }

    private BIJUnity() {
        Log.i(LOG_TAG, "default ctor");
    }

    private BIJUnity(Activity currentActivity) {
        Log.i(LOG_TAG, "ctor currentActivity="
            + (currentActivity == null? "(null)" : currentActivity.toString()));
        mActivity = currentActivity;
    }

    /**
     * Synchronized so concurrent first calls create only one instance. The argument only matters
     * on the first call; after that, call setActivity to rebind to a new Activity.
     */
    public synchronized static BIJUnity getInstance(Activity currentActivity) {
        Log.i(LOG_TAG, "getInstance currentActivity="
            + (currentActivity == null? "(null)" : currentActivity.toString()));
        if (mInstance == null) {
            mInstance = new BIJUnity(currentActivity);
        }
        return mInstance;
    }

    public void setActivity(Activity currentActivity) {
        Log.i(LOG_TAG, "setActivity currentActivity="
            + (currentActivity == null? "(null)" : currentActivity.toString()));
        mActivity = currentActivity;
    }

    /**
     * Treats null and any object whose toString() is "" as empty, e.g. a StringBuilder holding no
     * characters.
     */
    public static boolean isEmpty(Object o) {
        return (o == null || "".equals(o.toString()));
    }

    /**
     * Null becomes "", and anything else becomes its toString().
     */
    public static String toSS(Object o) {
        return (o == null)? "" : o.toString();
    }

    /**
     * Implemented in the native library loaded by the static block.
     */
    private static native void nativeSetup(String gameObject);
    /**
     * Installs the crash handler, passes the game object name to native code, then sends an empty
     * message to _callback on that object as an acknowledgement. It returns true even when the
     * send fails.
     */
    public boolean setup(String _gameObject, String _callback) {
        Log.i(LOG_TAG, "setup" + " gameObject=" + _gameObject + "  callback=" + _callback);
        Thread.setDefaultUncaughtExceptionHandler(this);
        String gameObject = _gameObject;
        // A null name is turned into "" before it crosses into native code.
        if (gameObject == null || "".equals(gameObject)) {
            gameObject = "";
        }
        nativeSetup(gameObject);
        // An exception from the send, for example when Unity is not running, is ignored so that
        // setup still completes.
        try { UnityPlayer.UnitySendMessage(gameObject, _callback, ""); } catch (Exception e) { };

        return true;
    }

    /**
     * Logs the thread name, id and stack. Unless dummyCrash is set, the exception stops here, so
     * the thread ends without the platform's default crash handling.
     */
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(LOG_TAG, "!!!!! uncaughtException !!!!! " + thread.getName() + " @ " + thread.getId(), ex);
        if (dummyCrash) {
            throw new RuntimeException(ex);
        }
    }

    public String getLanguageCode() {
        // Reads the JVM default locale, not the telephony network; the result is the language
        // code, e.g. "en".
        Locale locale = Locale.getDefault();
        return locale.getLanguage();
    }

    public String getCountryCode() {
        Locale locale = Locale.getDefault();
        return locale.getCountry();
    }

    /**
     * Country of the registered mobile network as an ISO code, which can differ from
     * getCountryCode when roaming.
     */
    public String getMobileCountryCode() {
        if (mActivity == null) return null;
        if (mTM == null) { mTM = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE); }

        return mTM.getNetworkCountryIso();
    }

    /**
     * Returns bytes free to the app on the filesystem holding path. It tries the long-returning
     * StatFs getters first and falls back to the int getters on NoSuchMethodError. If both are
     * missing, the counts stay 0 and the result is 0. A bad path that makes StatFs throw also
     * yields 0.
     */
    public double getFreeDiskSpace(String path) {
        long availableBlocks = 0;
        long blockSize = 0;
        try {
            StatFs statFs = new StatFs(path);
            try {
                availableBlocks = statFs.getAvailableBlocksLong();
                blockSize = statFs.getBlockSizeLong();
            } catch(NoSuchMethodError e) {
                try {
                    availableBlocks = statFs.getAvailableBlocks();
                    blockSize = statFs.getBlockSize();
                } catch (NoSuchMethodError e2) {
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Unknown disk free space.", e);
            return 0;
        }

        // The multiplication is done in long before widening to double; e.g. 250000 available
        // blocks × 4096 bytes = 1,024,000,000.
        double freeSizeInBytes = availableBlocks * blockSize;
        return freeSizeInBytes;
    }

    public void setClipboardText(String text) {
        setClipboardText(text, 0);
    }
    /**
     * Writes text to the system clipboard on the UI thread while the calling thread waits through
     * BlockingOnUIRunnable for at most timeoutMills, as that class interprets it. It does nothing
     * when mActivity is null, and clipboard errors are swallowed.
     */
    public void setClipboardText(final String text, final long timeoutMills) {
        if (mActivity != null) {
            // The activity is captured at call time, so a setActivity during the wait does not
            // change which activity runs the runnable.
            Activity _a = mActivity;

            BlockingOnUIRunnable actionRunnable = new BlockingOnUIRunnable(_a, new BlockingOnUIRunnableListener() {
                @Override
                public void onRunOnUIThread(Activity activity) {
                    Log.i(LOG_TAG, "setClipboardText");
                    try {
                        String _clipText = "";
                        // Null or empty input stores an empty clip rather than failing in
                        // ClipData.
                        if (text != null && !"".equals(text)) {
                            _clipText = text;
                        }
                        Log.i(LOG_TAG, "setClipboardText 1: " + _clipText);
                        ClipboardManager mCM = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        // The text doubles as the clip's label.
                        ClipData clip = ClipData.newPlainText(_clipText, _clipText);
                        Log.i(LOG_TAG, "setClipboardText 2: " + clip);
                        mCM.setPrimaryClip(clip);
                    } catch (Exception e) {
                    }
                }
            });

            mClipboardText = "";
            actionRunnable.startOnUiAndWait(timeoutMills);
        }
    }

    public String getClipboardText() {
        return getClipboardText(0);
    }
    /**
     * Reads the first clipboard item as text on the UI thread and returns it through
     * mClipboardText. It returns "" when there is no activity, no clip, or an error.
     */
    public String getClipboardText(final long timeoutMills) {
        if (mActivity == null) return "";

        Activity _a = mActivity;
        BlockingOnUIRunnable actionRunnable = new BlockingOnUIRunnable(_a, new BlockingOnUIRunnableListener() {
            @Override
            public void onRunOnUIThread(Activity activity) {
                try {
                    ClipboardManager mCM = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (mCM.hasPrimaryClip()) {
                        ClipData.Item _item = mCM.getPrimaryClip().getItemAt(0);
                        // An item with no text gives the StringBuilder constructor a null, which
                        // throws; the catch below turns that into "".
                        final StringBuilder buf = new StringBuilder(_item.getText());
                        Log.i(LOG_TAG, "Clipboard data: " + buf.toString());
                        mClipboardText = buf.toString();

                    } else {
                        Log.i(LOG_TAG, "No clipboard data");
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Could not get a text from the clipboard.", e);
                    mClipboardText = "";
                }
            }
        });

        // Cleared before starting so that a value from an earlier call is never returned. If the
        // wait ends before the runnable writes, the caller gets this "".
        mClipboardText = "";
        actionRunnable.startOnUiAndWait(timeoutMills);

        return mClipboardText;
    }

    public boolean isAvailableRotation() {
        return isAvailableRotation(0);
    }

    /**
     * Returns true when OrientationUtils reports no orientation lock, and false when mActivity is
     * null. A lookup error is treated as unlocked, so it gives true.
     */
    public boolean isAvailableRotation(final long timeoutMills) {
        boolean result = false;

        if (mActivity != null) {

            Activity _a = mActivity;

            BlockingOnUIRunnable actionRunnable = new BlockingOnUIRunnable(_a, new BlockingOnUIRunnableListener() {
                @Override
                public void onRunOnUIThread(Activity activity) {
                    try {
                        mScreenOrientationLocked = OrientationUtils.isLockedOrientaton(activity);
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "Could not get a screen orientation.", e);
                        mScreenOrientationLocked = false;
                    }
                }
            });

            // Reset so that a runnable which never ran, or failed, leaves the answer as unlocked.
            mScreenOrientationLocked = false;
            actionRunnable.startOnUiAndWait(timeoutMills);

            if (mScreenOrientationLocked) {
                result = false;
            } else {
                result = true;
            }
        }

        return result;
    }

    /**
     * Reads the device id through the cached TelephonyManager; it returns null when there is no
     * activity.
     */
    public String getDeviceId() {
        if (mActivity == null) return null;
        if (mTM == null) { mTM = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE); }
        return mTM.getDeviceId();
    }

    /**
     * Builds an id from the Wi-Fi MAC address followed by OID_HASH, lowercased and hashed with
     * md5. Any exception gives "". A null address is appended as the four letters "null".
     */
    public String getOriginalUniqueId() {
        if (mActivity == null) return null;
        if (mWM == null) { mWM = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE); }
        try {
            String addr = mWM.getConnectionInfo().getMacAddress();
            StringBuffer key = new StringBuffer();
            key.append(addr).append(OID_HASH);
            return md5(key.toString().toLowerCase());

        } catch (Exception e) {
            Log.e(LOG_TAG, "Could not get the original identifier.", e);
        }
        return "";
    }

    /**
     * Appended after the MAC address before hashing; changing it changes every id that
     * getOriginalUniqueId produces.
     */
    private static final String OID_HASH = "OID_HASH_SALT_PLACEHOLDER";

    /**
     * Returns the lowercase hex MD5 of the text's bytes in the platform default charset, or "" if
     * hashing fails. Each byte is masked to 0..255 and padded to two digits: byte -1 gives "ff"
     * and byte 10 gives "0a", so a 16-byte digest gives 32 characters.
     */
    public final static String md5(final String text) {
        try {
            java.security.MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(text.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2) {
                    h = "0" + h;
                }
                hexString.append(h);
            }

            return hexString.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same TelephonyManager call as getDeviceId.
     */
    public String getIMEI() {
        if (mActivity == null) return null;
        if (mTM == null) { mTM = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE); }
        return mTM.getDeviceId();
    }

    /**
     * Reads Settings.Secure.ANDROID_ID through the activity's content resolver.
     */
    public String getAndroidID() {
        if (mActivity == null) return null;
        return Settings.Secure.getString(mActivity.getContentResolver(),
                                Settings.Secure.ANDROID_ID);
    }

    public String getSIMSerial() {
        if (mActivity == null) return null;
        if (mTM == null) { mTM = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE); }
        return mTM.getSimSerialNumber();
    }

    /**
     * Returns "" rather than null when the address is unavailable or the lookup throws; it returns
     * null only when there is no activity.
     */
    public String getMacAddress() {
        if (mActivity == null) return null;
        if (mWM == null) { mWM = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE); }
        String addr = null;
        try {
            addr = mWM.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Could not get the MAC-ADDRESS.", e);
        }
        if (addr == null) { addr = ""; }
        return addr;
    }

    public String getDeviceSerial() {
        // String concatenation turns a null Build.SERIAL into "null" instead of returning null.
        return "" + Build.SERIAL;
    }

    public String getIMSI() {
        // Logs and returns null on every call.
        Log.e(LOG_TAG, "This function is not worked. (for google review)");
        return null;
    }

    /**
     * Delegates to Identifier with the current activity.
     */
    public String getInstallationUUID() {
        if (mActivity == null) return null;
        return Identifier.getInstallationUUID(mActivity);
    }

    /**
     * Cancels any vibration in progress, so each call restarts the motor for the new duration
     * instead of overlapping.
     */
    public void vibrate(long milliseconds) {
        if (mActivity != null) {
            if (mVS == null) { mVS = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE); }
            mVS.cancel();
            mVS.vibrate(milliseconds);
        }
    }

    /**
     * Sets dummyCrash, removes the default handler, posts a throwing runnable to the UI thread,
     * then throws on the calling thread as well. mActivity must be non-null; otherwise
     * runOnUiThread fails with NullPointerException before either intended throw.
     */
    public void throwRuntimeException() throws Exception {
        Log.i(LOG_TAG, "throwRuntimeException");
        dummyCrash = true;
        // With the default handler cleared, these exceptions bypass uncaughtException and get the
        // runtime's own handling.
        Thread.setDefaultUncaughtExceptionHandler(null);
        Activity _a = mActivity;

        _a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(LOG_TAG, "throwRuntimeException @ Ui Thread");
                Thread.setDefaultUncaughtExceptionHandler(null);
                throw new RuntimeException("BIJUnity_throwRuntimeException @ UiThread");
            }

        });

        throw new RuntimeException("BIJUnity_throwRuntimeException");
    }

    /**
     * Memory-stat calls pass the current activity straight to MemoryMonitor; a null tag is used
     * when none is given.
     */
    public void showMemoryStats() {
    	MemoryMonitor.showMemoryStats(mActivity);
    }
    public void registerMemoryStats(int waitTime) {
        MemoryMonitor.registerMemoryStats(mActivity, null, waitTime);
    }
    public void registerMemoryStats(String tag, int waitTime) {
        MemoryMonitor.registerMemoryStats(mActivity, tag, waitTime);
    }
    public void unregisterMemoryStats() {
    	MemoryMonitor.unregisterMemoryStats(mActivity);
    }
    /**
     * Registration runs on the UI thread with the activity captured here. mActivity must be
     * non-null at call time.
     */
    public void registerDiagnostic(final int waitTime) {
        final Activity _a = mActivity;
        
        _a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DiagnosticMonitor.register(_a, null, waitTime);
            }
        });
    }
    public void unregisterDiagnostic() {
        final Activity _a = mActivity;
        
        _a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DiagnosticMonitor.unregister(_a);
            }
        });
    }
    /**
     * The following getters read DiagnosticMonitor's static values directly and need no activity.
     */
    public float getUsedMemory() {
        return DiagnosticMonitor.getUsedMemory();
    }
    public float getBatteryPower() {
        return DiagnosticMonitor.getBatteryPower();
    }
    public int getSignalType() {
        return DiagnosticMonitor.getSignalType();
    }
    public float getSignalStrength() {
        return DiagnosticMonitor.getSignalStrength();
    }

    private static Intent newScheduleLocalNotification(Context context, int nid) {
        Intent scheduleIntent = new Intent(context, AlarmReceiver.class);
        scheduleIntent.setAction(LOCAL_NOTIFICATION);
        if (nid != -1) {
            scheduleIntent.setData(Uri.parse("bij://local_notification/" + (nid == -1? "" : "?="+nid)));
        }
        return scheduleIntent;
    }

    /**
     * Schedules a one-shot alarm afterSeconds from now that later carries id, message and title to
     * AlarmReceiver. For example, afterSeconds 60 at time T gives a trigger of T + 60000 ms. It
     * does nothing without an activity or an AlarmManager.
     */
    public void scheduleLocalNotification(int nid, String message, String title, int afterSeconds) {

        if (mActivity == null) return;

        AlarmManager mAM = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
        if (mAM == null) return;

        // The application context keeps the PendingIntent and database tied to the app rather than
        // to this activity.
        final Context context = mActivity.getApplicationContext();

        Log.i(LOG_TAG, "scheduleLocalNotification  1 : ID = " + nid);

        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(System.currentTimeMillis());

        Log.i(LOG_TAG, "scheduleLocalNotification  2 : " + calendar.getTimeInMillis());

        calendar.add(Calendar.SECOND, afterSeconds);

        Log.i(LOG_TAG, "scheduleLocalNotification  3 : [schedule] " + calendar.getTimeInMillis());

        Intent scheduleIntent = newScheduleLocalNotification(context, nid);
        scheduleIntent.putExtra("LN_ID", nid);
        scheduleIntent.putExtra("LN_Message", message);
        scheduleIntent.putExtra("LN_Title", title);

        Log.i(LOG_TAG, "scheduleLocalNotification  4 ");

        // PendingIntent matching ignores extras and compares action, data and component, so the
        // request code can stay 0 and the data URI alone keeps each nid separate.
        // FLAG_CANCEL_CURRENT drops an earlier one for the same nid and stores the new extras.
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, scheduleIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Log.i(LOG_TAG, "scheduleLocalNotification  5 ");

        // The row must exist before the alarm fires, because consumeLocalNotification posts only
        // if deleting this row removes something.
        AlarmDatabase db = new AlarmDatabase(context);
        try {
            db.insertAlarm(nid, calendar.getTimeInMillis());
        } finally {
            db.close();
        }


        Log.i(LOG_TAG, "scheduleLocalNotification  6 ");


        // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm is due.
        mAM.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), operation);

        Log.i(LOG_TAG, "scheduleLocalNotification  7 ");
    }


    /**
     * Turns a fired alarm intent into a visible notification. It returns early on null input,
     * missing extras or an empty message. It also returns early when AlarmDatabase no longer holds
     * the nid, which is how a cancel that ran after scheduling suppresses an alarm that still
     * fired.
     */
    public static void consumeLocalNotification(Context context, Intent intent) {
        Log.i(LOG_TAG, "consumeLocalNotification  1 ");

        if (context == null || intent == null) return;
        NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNM == null) return;

        int nid;
        String message;
        String title;
        try {
            // An intent with no extras makes getExtras() return null, and the catch below returns
            // without posting.
            nid = intent.getExtras().getInt("LN_ID");
            message = intent.getExtras().getString("LN_Message");
            title = intent.getExtras().getString("LN_Title");

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (message == null || "".equals(message)) {
            return;
        }

        Log.i(LOG_TAG, "consumeLocalNotification  2 : ID = " + nid);

        AlarmDatabase db = new AlarmDatabase(context);
        try {
            // Deleting the row here also ensures that a second delivery of the same alarm finds
            // nothing and posts nothing.
            int ret = db.deleteAlarm(nid);
            if (ret == 0) {
                Log.i(LOG_TAG, "notification " + nid + " is already removed.");
                return;
            }
        } finally {
            db.close();
        }

        Log.i(LOG_TAG, "consumeLocalNotification  3 : ");

        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(System.currentTimeMillis());

        Log.i(LOG_TAG, "consumeLocalNotification  4 : " + calendar.getTimeInMillis());

        // The small icon is looked up by the drawable name "notify_icon" in the app's resources.
        int icon = PluginDefaults.getResourceIdentifier(context, "notify_icon", PluginDefaults.Type.DRAWABLE);

        Log.i(LOG_TAG, "consumeLocalNotification 4-2: " + icon);

        Intent notifyIntent = new Intent(context, MainActivity.class);
        notifyIntent.setData(Uri.parse("bij://local_notification/" + nid));
        // SINGLE_TOP reuses a MainActivity already on top, and NEW_TASK is needed because this may
        // start from a non-activity context.
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        Log.i(LOG_TAG, "consumeLocalNotification  6 ");

        // Using nid as the request code, together with the per-nid data, keeps each notification's
        // tap intent separate.
        PendingIntent contentIntent = PendingIntent.getActivity(context, nid, notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Log.i(LOG_TAG, "consumeLocalNotification  7 ");

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // Auto-cancel removes the notification when tapped; the timestamp is the moment it is
        // posted, not the scheduled time.
        Notification notif = builder
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setWhen(calendar.getTimeInMillis())
                .setTicker(message)
                .setSmallIcon(icon)
                .setContentIntent(contentIntent)
                .setContentTitle(title)
                .setContentText(message)
                .build();

        // Posting with nid as the id replaces any earlier notification with the same nid and lets
        // doCancelLocalNotification remove it by id.
        mNM.notify(nid, notif);

        Log.i(LOG_TAG, "consumeLocalNotification  8 ");

    }

    /**
     * Passes onlyScheduled true, so the pending alarm and its row are removed but a notification
     * already on screen stays.
     */
    public void cancelLocalNotification(int nid) {
        if (mActivity == null) return;
        doCancelLocalNotification(mActivity.getApplicationContext(), nid, true);
    }

    /**
     * Passes onlyScheduled false, so this also clears every notification the app has posted.
     */
    public void cancelAllLocalNotification() {
        if (mActivity == null) return;
        doCancelAllLocalNotification(mActivity.getApplicationContext(), false);
    }

    /**
     * Deletes the row first, so that an alarm firing during the cancel is dropped by
     * consumeLocalNotification. It then rebuilds the same broadcast intent; AlarmManager.cancel
     * removes alarms whose intent matches by action, data and component, ignoring extras.
     */
    private static void doCancelLocalNotification(Context context, int nid, boolean onlyScheduled) {
        Log.i(LOG_TAG, "doCancelLocalNotification mActivity=" + (context == null? "(null)" : context.toString()));

        if (context == null) return;

        AlarmManager mAM = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (mAM == null) return;

        Log.i(LOG_TAG, "doCancelLocalNotification  1 : ID = " + nid);

        AlarmDatabase db = new AlarmDatabase(context);
        try {
            db.deleteAlarm(nid);

            Log.i(LOG_TAG, "doCancelLocalNotification  1 OK ");

        } finally {
            db.close();
        }

        Log.i(LOG_TAG, "doCancelLocalNotification  2 ");

        Intent scheduleIntent = newScheduleLocalNotification(context, nid);
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, scheduleIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        if (operation != null) {
            Log.i(LOG_TAG, "doCancelLocalNotification  2 OK ");
            mAM.cancel(operation);
            operation.cancel();
        }

        Log.i(LOG_TAG, "doCancelLocalNotification  3 ");

        // When onlyScheduled is false, a notification already shown under this nid is removed too.
        if (!onlyScheduled) {
            NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNM != null) {
                Log.i(LOG_TAG, "doCancelLocalNotification  3 OK ");
                mNM.cancel(nid);
            }
        }

        Log.i(LOG_TAG, "doCancelLocalNotification  4 ");
    }

    /**
     * Cancels every alarm recorded in AlarmDatabase and empties the table. Alarms set without a
     * row are not reached. With an empty table the loop does nothing and only the optional
     * cancelAll runs.
     */
    public static void doCancelAllLocalNotification(Context context, boolean onlyScheduled) {
        Log.i(LOG_TAG, "doCancelAllLocalNotification context=" + (context == null? "(null)" : context.toString()));

        if (context == null) return;

        AlarmManager mAM = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (mAM == null) return;

        Log.i(LOG_TAG, "doCancelAllLocalNotification  1 ");

        int[] nids;
        AlarmDatabase db = new AlarmDatabase(context);
        try {
            // The ids are read before the table is cleared, since they are needed afterwards to
            // rebuild each alarm intent.
            nids = db.queryAllAlarm();
            db.deleteAllAlarm();

            Log.i(LOG_TAG, "doCancelAllLocalNotification  1 OK ");

        } finally {
            db.close();
        }

        Log.i(LOG_TAG, "doCancelAllLocalNotification  2 ");

        for (int nid : nids) {
            Intent scheduleIntent = newScheduleLocalNotification(context, nid);
            PendingIntent operation = PendingIntent.getBroadcast(context, 0, scheduleIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            if (operation != null) {
                Log.i(LOG_TAG, "doCancelAllLocalNotification  2 OK : " + nid);
                mAM.cancel(operation);
                operation.cancel();
            }
        }

        Log.i(LOG_TAG, "doCancelAllLocalNotification  3 ");

        if (!onlyScheduled) {
            NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNM != null) {
                Log.i(LOG_TAG, "doCancelAllLocalNotification  3 OK ");
                mNM.cancelAll();
            }
        }

        Log.i(LOG_TAG, "doCancelAllLocalNotification  4 ");

    }

    /**
     * Returns the application package name, or "" when there is no activity or the lookup throws.
     */
    public String getPackageName() {
        if (mActivity == null) return "";
        String result = "";
        try {
            result = mActivity.getApplicationContext().getPackageName();
        } catch (Exception e) {
            Log.e(LOG_TAG, "getPackageName failed.", e);
        }
        return result;

    }

    /**
     * Returns the manifest label resolved through PackageManager, or "" on failure.
     */
    public String getApplicationName() {
        if (mActivity == null) return "";
        String result = "";
        try {
            ApplicationInfo ai = mActivity.getApplicationInfo();
            result = ai.loadLabel(mActivity.getPackageManager()).toString();
        } catch (Exception e) {
            Log.e(LOG_TAG, "getApplicationName failed.", e);
        }
        return result;
    }

    /**
     * Looks up this app's versionName through getPackageName(); it returns "" when there is no
     * activity or the lookup throws.
     */
    public String getPackageVersion() {
        if (mActivity == null) return "";
        String result = "";
        try {
            PackageInfo pi
                    = mActivity.getPackageManager().getPackageInfo(getPackageName(), 0);
            result = pi.versionName;
        } catch (Exception e) {
            Log.e(LOG_TAG, "getPackageVersion failed.", e);
        }
        return result;
    }

    public String getOSVersion() {
        return "" + Build.VERSION.RELEASE;
    }

    /**
     * Installation is judged by whether getPackageInfo finds the package; NameNotFoundException
     * means false.
     */
    public boolean checkInstalledPackage(String packageName) {
        if (mActivity == null) return false;
        try {
            mActivity.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * With a class name it starts that activity explicitly using ACTION_MAIN and NEW_TASK;
     * otherwise it asks PackageManager for the package's launch intent. Any failure to build or
     * start the intent is logged and gives false.
     */
    public boolean runInstalledPackage(String packageName, String className) {
        if (mActivity == null) return false;
        boolean result = false;
        try {

            Log.i(LOG_TAG, "runInstalledPackage packageName=" + packageName + "  className=" + className);

            Intent intent;
            if (className != null && !"".equals(className)) {
                intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName(packageName, className);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                PackageManager pm = mActivity.getPackageManager();
                intent = pm.getLaunchIntentForPackage(packageName);
            }
            mActivity.startActivity(intent);
            result = true;
        } catch (Exception e) {
            Log.e(LOG_TAG, "runInstalledPackage failed.", e);
        }

        return result;
    }

    /**
     * Only a flag: the plugin keeps it, and whatever reads it decides what it means.
     */
    public static boolean isInputEnabled() {
        return mInputEnabled;
    }

    /**
     * Passes -1, so the change is permanent and no restore thread starts.
     */
    public static void enableInput(boolean enabled) {
        enableInput(enabled, -1);
    }

    /**
     * Sets the flag at once. With durationMills > 0, a background thread puts back the value seen
     * at call time after the delay. enableInput(false, 2000) while enabled turns input back on
     * after about 2 s. With 0 or less the change is permanent. Overlapping timed calls put back
     * the value seen before the first of them, when the last of them ends.
     */
    public static void enableInput(boolean enabled, final int durationMills) {
        // The value is captured before the write, so a timed call can restore what was in effect
        // just before it.
        final boolean old = mInputEnabled;
        mInputEnabled = enabled;
        Log.i(LOG_TAG, "BIJUnity enableInput --> " + isInputEnabled());

        if (durationMills > 0) {
            synchronized (BIJUnity.class) {
                // Worked case: enableInput(false, 1000) then enableInput(false, 3000) 500 ms
                // later. The first call saves true and sets the count to 1, and the second sets it
                // to 2. At 1000 ms the count drops to 1 and nothing changes; at 3500 ms it reaches
                // 0 and true is restored.
                if (mInputRestoreCount++ == 0) mInputRestoreValue = old;
            }
            Thread t = null;
            try {
                t = new Thread(new Runnable() {
                    public void run() {
                        try {
                            // An interrupt only cuts the wait short; the decrement and possible
                            // restore still run.
                            Thread.sleep(durationMills);
                        } catch (Exception e) {
                        }
                        synchronized (BIJUnity.class) {
                            if (--mInputRestoreCount == 0) mInputEnabled = mInputRestoreValue;
                        }

                        Log.i(LOG_TAG, "BIJUnity enableInput recover --> " + isInputEnabled());
                    }
                });
                t.start();
            } catch (Exception e) {
                Log.w(LOG_TAG, "BIJUnity enableInput recover failed.", e);
                try { if (t != null) t.interrupt(); } catch (Throwable th1) {}
            }
        }
    }

    /**
     * Returns the registration id kept by GCMUtil, or "" when there is no activity or the call
     * throws.
     */
    public String getRemoteNotificationToken() {
        if (mActivity == null) return "";
        String result = "";
        try {
            result = GCMUtil.getRegistrationId(mActivity.getApplicationContext());
        } catch (Exception e) {
            Log.e(LOG_TAG, "getRemoteNotificationToken failed.", e);
        }
        return result;
    }

    /**
     * Stores the flag through GCMUtil.setDisplayDialog; isEnableRemoteNotification reads it back
     * through getDisplayDialog.
     */
    public void enableRemoteNotification(boolean enabled) {
        if (mActivity == null) return;
        try {
            GCMUtil.setDisplayDialog(mActivity.getApplicationContext(), enabled);
        } catch (Exception e) {
            Log.e(LOG_TAG, "enableRemoteNotification failed.", e);
        }
    }

    public boolean isEnableRemoteNotification() {
        // Defaults to false when there is no activity or the read throws.
        boolean result = false;
        if (mActivity == null) return result;
        try {
            result = GCMUtil.getDisplayDialog(mActivity.getApplicationContext());
        } catch (Exception e) {
            Log.e(LOG_TAG, "isEnableRemoteNotification failed.", e);
        }
        return result;
    }

    /**
     * Starts the intent from mActivity and returns whether that succeeded. Only
     * ActivityNotFoundException is caught here; every caller in this class wraps the call in its
     * own catch for other exceptions.
     */
    private boolean invokeApplication(Intent intent) {
        boolean result = false;

        if (mActivity != null) {
            try {
                mActivity.startActivity(intent);
                result = true;
            } catch (ActivityNotFoundException e) {
                Log.w(LOG_TAG, "invokeApplication no activity : " + intent.toURI().toString());
            }
        }

        return result;
    }

    /**
     * Wraps the intent in the system chooser titled _chooserText, so the user picks the target
     * app.
     */
    private boolean invokeChooser(Intent intent, String _chooserText) {
        boolean result = false;

        try {

            Intent chooser = Intent.createChooser(intent, _chooserText);
            result = invokeApplication(chooser);
        } catch (ActivityNotFoundException e) {
            Log.w(LOG_TAG, "invokeChooser error ");
        }
        return result;
    }

    /**
     * Package names used for log text and for the store fallback when the matching app cannot be
     * opened.
     */
    private static final String PACKAGE_LINE = "jp.naver.line.android";
    private static final String PACKAGE_TWITTER = "com.twitter.android";
    private static final String SCHEME_FILE = "file://";

    public boolean invokeStore(String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("market://details?id=" + packageName);
            intent.setData(uri);
            return invokeApplication(intent);
        } catch (Exception e) {
            Log.e(LOG_TAG, "invokeMarket failed.", e);
            return false;
        }
    }

    /**
     * Shares title and message as plain text through the chooser.
     */
    public boolean invokeAndroidShareMessage(String chooserTitle, String title, String message, String imageUrl) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");

            // CLEAR_WHEN_TASK_RESET keeps the chosen share activity from remaining in this app's
            // task after the task is reset from the launcher.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, message);

            return invokeChooser(intent, chooserTitle);

        } catch (Exception e) {
            Log.e(LOG_TAG, "invokeAndroidShareMessage failed.", e);
        }
        return false;
    }

    /**
     * URL-encodes the message as UTF-8 form data, e.g. "hi there" becomes "hi+there", and opens it
     * as a message URI. If no app handles it, it opens the store page for PACKAGE_LINE and returns
     * that result instead.
     */
    public boolean snsInvokeLINEWithMessage(String title, String message, String imageUrl) {
        try {
            String p = URLEncoder.encode(message, "utf-8");
            Uri uri = Uri.parse("line://msg/text/" + p);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);

            boolean invoked = invokeApplication(intent);

            if (!invoked) {
                Log.i(LOG_TAG, "LINE(" + PACKAGE_LINE + ") is not opened!");
                return invokeStore(PACKAGE_LINE);
            }
            return true;

        } catch (Exception e) {
            Log.e(LOG_TAG, "snsInvokeLINEWithMessage failed.", e);
        }
        return false;
    }

    public boolean snsInvokeLINEWithImage(String title, String message, String imageUrl) {
        try {
            Intent intent = Intent.parseUri("line://msg/image/" + imageUrl, Intent.URI_INTENT_SCHEME);

            boolean invoked = invokeApplication(intent);

            if (!invoked) {
                Log.i(LOG_TAG, "LINE(" + PACKAGE_LINE + ") is not opened!");
                return invokeStore(PACKAGE_LINE);
            }
            return true;

        } catch (Exception e) {
            Log.e(LOG_TAG, "snsInvokeLINEWithImage failed.", e);
        }
        return false;
    }

    /**
     * Same pattern as the message variant above: the message is form-encoded into the message
     * query parameter, and the fallback opens the store page for PACKAGE_TWITTER.
     */
    public boolean snsInvokeTwitterWithMessage(String title, String message, String imageUrl) {
        try {
            String p = URLEncoder.encode(message, "utf-8");
            Uri uri = Uri.parse("twitter://post?message=" + p);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);

            boolean invoked = invokeApplication(intent);

            if (!invoked) {
                Log.i(LOG_TAG, "Twitter(" + PACKAGE_TWITTER + ") is not opened!");
                return invokeStore(PACKAGE_TWITTER);
            }
            return true;

        } catch (Exception e) {
            Log.e(LOG_TAG, "snsInvokeTwitterWithMessage failed.", e);
        }
        return false;
    }

    /**
     * Opens the SMS composer through the vnd.android-dir/mms-sms type with the body in the
     * sms_body extra. There is no store fallback, so an unhandled intent just gives false.
     */
    public boolean snsInvokeSMSWithMessage(String title, String message, String imageUrl) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.putExtra("sms_body", message);
            intent.setType("vnd.android-dir/mms-sms");

            return invokeApplication(intent);

        } catch (Exception e) {
            Log.e(LOG_TAG, "snsInvokeSMSWithMessage failed.", e);
        }
        return false;
    }

    /**
     * Opens a mail composer with an empty recipient list, a subject and a body, attaching imageUrl
     * when one is given. The MIME type is application/image with an attachment and text/plain
     * without.
     */
    public boolean snsInvokeMailWithMessageAndImage(String title, String message, String imageUrl) {
        boolean result = false;

        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            String[] address = { "" };

            // Grants the receiving app read access to the attached stream URI.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_EMAIL, address);
            Log.e(LOG_TAG, "snsInvokeMailWithMessageAndImage title=" + title);
            intent.putExtra(Intent.EXTRA_SUBJECT, title);

            Log.e(LOG_TAG, "snsInvokeMailWithMessageAndImage message=" + message);
            intent.putExtra(Intent.EXTRA_TEXT, message);

            Log.e(LOG_TAG, "snsInvokeMailWithMessageAndImage imageUrl=" + imageUrl);

            boolean attached = false;
            if (imageUrl != null && !"".equals(imageUrl)) {
                if (imageUrl.startsWith(SCHEME_FILE)) {
                    String localPath = imageUrl.substring(SCHEME_FILE.length());

                    Log.e(LOG_TAG, "snsInvokeMailWithMessageAndImage localPath=" + localPath);

                    if (localPath != null && !"".equals(localPath)) {
                        try {
                            if (new File(localPath).exists()) {
                                intent.setType("application/image");
                                attached = true;
                                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(localPath)));
                            }
                        } catch (Exception e) {
                            attached = false;
                        }
                    }
                }

                if (!attached) {
                    intent.setType("application/image");
                    attached = true;
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUrl));
                }
            }

            if (!attached) {
                intent.setType("text/plain");
            }

            result = invokeApplication(intent);

        } catch (Exception e) {
            Log.e(LOG_TAG, "snsInvokeMailWithMessageAndImage failed.", e);
        }
        return result;
    }

    /**
     * Starts a background lookup and returns true once the thread has started. The outcome arrives
     * later as AdInfo.toString() at gameObject's OnAcquireAdvertisingInfo. It returns false when
     * there is no activity, a lookup is already running, or the thread fails to start.
     */
    public boolean acquireAdvertisingInfo(final String gameObject) {
        boolean result = false;

        if (mActivity != null) {
            if (isAcquiringAdvertisingInfo) {
                Log.i(LOG_TAG, "Already acquiring advertising info.");

            } else {
                Thread t = null;
                try {

                    t = new Thread(new Runnable() {
                        public void run() {
                            Log.i(LOG_TAG, "acquireAdvertisingInfo threading.");

                            // AdvertisingIdClient.getAdvertisingIdInfo blocks and must not run on
                            // the main thread, which is why this happens on a worker.
                            AdInfo _info = getAdvertisingInfo();
                            // Cleared before the message is sent, so the Unity callback may start
                            // a new lookup at once.
                            isAcquiringAdvertisingInfo = false;

                            Log.i(LOG_TAG, "acquireAdvertisingInfo callback to: " + gameObject + "   result=" + _info.toString());
                            UnityPlayer.UnitySendMessage(gameObject, "OnAcquireAdvertisingInfo", _info.toString());

                            Log.i(LOG_TAG, "acquireAdvertisingInfo end.");
                        }
                    });

                    isAcquiringAdvertisingInfo = true;
                    t.start();
                    result = true;

                } catch (Exception e) {
                    Log.w(LOG_TAG, "Acquiring advertising info failed.", e);
                    try { if (t != null) t.interrupt(); } catch (Throwable th1) {}
                }
            }

        }

        return result;
    }

    /**
     * Returns the advertising id with enabled set to the opposite of limit-ad-tracking; e.g. with
     * limiting switched on, the id is kept but enabled is false. Every failure gives AdInfo("",
     * false). It blocks while Play services answers.
     */
    public AdInfo getAdvertisingInfo() {
        AdInfo ret = new AdInfo("", false);

        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mActivity);
            ret.setId(adInfo.getId());
            final boolean isLAT = adInfo.isLimitAdTrackingEnabled();

            ret.setEnabled(isLAT? false : true);

        } catch (IOException e) {
            Log.w(LOG_TAG, "getAdvertisingInfo :  Unrecoverable error connecting to Google Play services.", e);
            ret = new AdInfo("", false);

        } catch (GooglePlayServicesRepairableException e) {
            Log.w(LOG_TAG, "getAdvertisingInfo : Encountered a recoverable error connecting to Google Play services.", e);
            ret = new AdInfo("", false);

        } catch (GooglePlayServicesNotAvailableException e) {
            Log.w(LOG_TAG, "getAdvertisingInfo : Google Play services is not available entirely.", e);
            ret = new AdInfo("", false);

        } catch (Exception e) {
            Log.w(LOG_TAG, "getAdvertisingInfo : Unknown error.", e);
            ret = new AdInfo("", false);
        }

        return ret;
    }

    /**
     * Copies a local image into the public Pictures directory under its own file name, replacing a
     * file with that name, and asks the media scanner to index it. It returns true once the scan
     * is requested; the callback later receives "" on success or an error text. A null imageUrl
     * makes new File(null) throw, which the outer catch turns into false.
     */
    public boolean writeToPhotoAlbumAsync(String imageUrl, final String gameObject, final String callback) {
        try {
            String localPath = imageUrl;

            if (imageUrl != null && !"".equals(imageUrl)) {
                if (imageUrl.startsWith(SCHEME_FILE)) {
                    localPath = imageUrl.substring(SCHEME_FILE.length());

                }

                Log.i(LOG_TAG, "writeToPhotoAlbumAsync localPath=" + localPath);

                if (localPath != null && !"".equals(localPath)) {
                    try {
                        if (new File(localPath).exists()) {
                        }
                    } catch (Exception e) {
                        Log.w(LOG_TAG, "writeToPhotoAlbumAsync unknown path.", e);
                    }
                }
            }

            // Only an existing regular file continues; a missing path or a directory stops here
            // with false.
            if (!new File(localPath).isFile()) {
                Log.w(LOG_TAG, "writeToPhotoAlbumAsync not found: " + imageUrl);
                return false;
            }

            //
            // 오류 발생 가능성이 있는 부분이므로, 이 부분에서 예외 처리를 좀 해줘야 함.
            //

            Activity _a = mActivity;

            String srcPath = localPath;
            File dst = null;
            String error1 = null;

            try {
                File src = new File(srcPath);
                File picDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                dst = new File(picDir, src.getName());
                Log.i(LOG_TAG, "writeToPhotoAlbumAsync copy to: " + dst.getAbsolutePath());

                copyFile(src, dst);

            } catch (Exception e) {
                Log.w(LOG_TAG, "writeToPhotoAlbumAsync copy failed.", e);
                error1 = e.toString();
            }

            // Any exception during the copy leaves error1 non-null, so the method returns false
            // whether or not a partial dst exists; this branch only changes the text.
            if (error1 != null) {
                if (dst == null || !dst.isFile()) {
                    error1 = "writeToPhotoAlbumAsync copy failed: " + dst;
                }
            }

            if (error1 != null && !"".equals(error1)) {
                return false;
            }

            String[] paths = new String[1];
            paths[0] = dst.getAbsolutePath();

            // Scanning is asynchronous; the caller has already received true by the time
            // onScanCompleted reports to Unity.
            MediaScannerConnection.scanFile(_a, paths, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i(LOG_TAG, "writeToPhotoAlbumAsync file saved: " + path + "  uri=" + uri);

                            String error = "";
                            try {
                                // A null uri means the scanner did not index the file, and that is
                                // reported to Unity as an error string.
                                if (uri == null || "".equals(uri)) {
                                    error = "Scan failed at: " + path;
                                }
                            } catch (Exception e) {
                                error = e.toString();
                            }

                            UnityPlayer.UnitySendMessage(gameObject, callback, error);

                        }
                    }
            );

            return true;

        } catch (Exception e) {
            Log.w(LOG_TAG, "writeToPhotoAlbumAsync unknown error.", e);
        }
        return false;
    }

    /*
     * Copy the src file to dst file.
     * If the dst file does not exist, it is created
     * the file 를 복사합니다.
     */
    static final int COPY_FILE_BUFSIZ = 4096;

    /**
     * Streams src into dst in 4096-byte chunks; dst is created or truncated by FileOutputStream. A
     * 10000-byte file is copied as 4096, 4096 and 1808 bytes. Open, read and write failures
     * propagate, while close failures are ignored.
     */
    public static void copyFile(File src, File dst) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);

            // Transfer bytes from in to out
            byte[] buf = new byte[COPY_FILE_BUFSIZ];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }

        } finally {
            if (in != null) try { in.close(); } catch (Exception e) { }
            if (out != null) try {
                out.flush();
                out.close();
            } catch (Exception e) { }
        }
    }

    /**
     * One pending target shared by every permission request; a newer request overwrites it before
     * an older result arrives.
     */
    private static String permGameObject;
    private static String permCallback;
    /**
     * The request code used by all requestPermission variants and checked by
     * handleRequestPermissionsResult; it is public and not final, so it can be changed at run
     * time.
     */
    public static int RC_REQUEST_PERMISSION = 6000;

    public boolean checkPermission() {
        boolean result = false;
        Log.w(LOG_TAG, "checkPermission called - 1");

        Log.w(LOG_TAG, "checkPermission called - 2");
        // True only when READ_PHONE_STATE, GET_ACCOUNTS and WRITE_EXTERNAL_STORAGE are all
        // granted.
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(mActivity, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Log.w(LOG_TAG, "checkPermission called - 3");
            result = true;
        }
        return result;

    }

    //READ_PHONE_STATE
    public boolean checkPermission_READ_PHONE_STATE() {
        boolean result = false;
        Log.w(LOG_TAG, "checkPermission called - 1");

        Log.w(LOG_TAG, "checkPermission called - 2");
        // The per-permission check methods return true only when that one permission is granted.
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

        } else {
            Log.w(LOG_TAG, "checkPermission called - 3");
            result = true;
        }
        return result;
    }

    //GET_ACCOUNTS
    public boolean checkPermission_GET_ACCOUNTS() {
        boolean result = false;
        Log.w(LOG_TAG, "checkPermission called - 1");

        Log.w(LOG_TAG, "checkPermission called - 2");
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {

        } else {
            Log.w(LOG_TAG, "checkPermission called - 3");
            result = true;
        }
        return result;
    }

    //WRITE_EXTERNAL_STORAGE
    public boolean checkPermission_WRITE_EXTERNAL_STORAGE() {
        boolean result = false;
        Log.w(LOG_TAG, "checkPermission called - 1");

        Log.w(LOG_TAG, "checkPermission called - 2");
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

        } else {
            Log.w(LOG_TAG, "checkPermission called - 3");
            result = true;
        }
        return result;
    }





    //READ_PHONE_STATE
    public boolean shouldShowRequestPermissionRationale_READ_PHONE_STATE() {
        boolean result = false;
        Log.w(LOG_TAG, "shouldShowRequestPermissionRationale - 1");



        Log.w(LOG_TAG, "shouldShowRequestPermissionRationale called - 2");
        // Passes through ActivityCompat's answer, which is true after an earlier denial where the
        // user did not choose to stop being asked.
        if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.READ_PHONE_STATE)) {
            result = true;
        } else {
            Log.w(LOG_TAG, "shouldShowRequestPermissionRationale - 3");
            result = false;
        }
        return result;
    }

    //GET_ACCOUNTS
    public boolean shouldShowRequestPermissionRationale_GET_ACCOUNTS() {
        boolean result = false;
        Log.w(LOG_TAG, "shouldShowRequestPermissionRationale - 1");



        Log.w(LOG_TAG, "shouldShowRequestPermissionRationale called - 2");
        if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.GET_ACCOUNTS)) {
            result = true;
        } else {
            Log.w(LOG_TAG, "shouldShowRequestPermissionRationale - 3");
            result = false;
        }
        return result;
    }

    //WRITE_EXTERNAL_STORAGE
    public boolean shouldShowRequestPermissionRationale_WRITE_EXTERNAL_STORAGE() {
        boolean result = false;
        Log.w(LOG_TAG, "shouldShowRequestPermissionRationale - 1");



        Log.w(LOG_TAG, "shouldShowRequestPermissionRationale called - 2");
        if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            result = true;
        } else {
            Log.w(LOG_TAG, "shouldShowRequestPermissionRationale - 3");
            result = false;
        }
        return result;
    }

    public void requestPermission(String gameObject, String callback) {
        // The target is stored before the request so that handleRequestPermissionsResult can route
        // the answer to it.
        permGameObject = gameObject;
        permCallback = callback;
        // Asks for all three permissions in one system dialog; the result counts as true only if
        // every one is granted.
        ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_EXTERNAL_STORAGE}, RC_REQUEST_PERMISSION);
    }

    //READ_PHONE_STATE
    public void requestPermission_READ_PHONE_STATE(String gameObject, String callback) {
        // The single-permission request methods store the same shared target and use the same
        // request code as requestPermission.
        permGameObject = gameObject;
        permCallback = callback;
        ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_PHONE_STATE}, RC_REQUEST_PERMISSION);
    }

    //GET_ACCOUNTS
    public void requestPermission_GET_ACCOUNTS(String gameObject, String callback) {
        permGameObject = gameObject;
        permCallback = callback;
        ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.GET_ACCOUNTS}, RC_REQUEST_PERMISSION);
    }

    //WRITE_EXTERNAL_STORAGE
    public void requestPermission_WRITE_EXTERNAL_STORAGE(String gameObject, String callback) {
        permGameObject = gameObject;
        permCallback = callback;
        ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, RC_REQUEST_PERMISSION);
    }


    /**
     * Returns true only for RC_REQUEST_PERMISSION and then sends {"result":...} to the stored
     * target. The result is true only when grantResults is non-empty, covers every permission and
     * holds only grants. For example, [GRANTED, DENIED] sends {"result":false}, and an empty array
     * from an interrupted request also sends false.
     */
    public static boolean handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean handled = false;
        Log.i(LOG_TAG, "handleRequestPermissionsResult " + requestCode);
        if (requestCode == RC_REQUEST_PERMISSION) {
            handled = true;
            boolean result = false;

            if (grantResults != null && grantResults.length > 0) {
                if (permissions != null && grantResults.length >= permissions.length) {
                    result = true;
                    for (int i = 0; i < grantResults.length; ++i) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            result = false;
                            break;
                        }
                    }
                }
            }
            Log.i(LOG_TAG, "handleRequestPermissionsResult " + result);

            String json = "{";
            json += "\"result\":" + result;
            json += "}";

            UnityPlayer.UnitySendMessage(permGameObject, permCallback, json);
        }

        return handled;
    }



    /**
     * Opens the system settings page for this app through a "package:" URI built from the package
     * name. With no activity, the NullPointerException is caught and logged like any other
     * failure.
     */
    public void openApplicationDetailsSettings() {
        try {
            final Context context = mActivity.getApplicationContext();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));


            boolean invoked = invokeApplication(intent);

            if (!invoked) {
                Log.i(LOG_TAG, "SETTING is not opened!");
            }

        } catch (Exception e) {
            Log.i(LOG_TAG, "SETTING is failed!", e);
        }
    }
}
