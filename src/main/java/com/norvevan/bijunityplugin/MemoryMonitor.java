/*
 * Logs native and Java heap figures at intervals on a background thread. registerMemoryStats sets
 * the log tag and interval on the single shared instance and starts the thread, and
 * unregisterMemoryStats stops it. pause and resume only switch logging off and on while the thread
 * keeps sleeping in its loop. The volatile flags mPausing and mQuit carry signals from callers to
 * the thread, and showMemoryStats can also be called directly to log a single line.
 */
package com.norvevan.bijunityplugin;

import android.app.Activity;
import android.os.Debug;
import android.util.Log;

public class MemoryMonitor implements Runnable {
    private static final String LOG_TAG = "BIJ_MM";

    /**
     * There is one shared instance, and the Activity passed to later getInstance calls is ignored.
     */
    private static MemoryMonitor mInstance = null;

    private static final String UNITS[] = { "GB", "MB", "KB", "B" };
    /**
     * Bytes per megabyte (1024 × 1024), used as the divisor in getMB.
     */
    private static final long VOLUME = 1024L * 1024L ;

    private final Activity mActivity;
    private Thread mThread;
    private int    mWaitTime;
    private String mLogTag;

    /**
     * Volatile, so the monitor thread sees changes made on the caller's thread without locking.
     */
    private volatile boolean mPausing;
    private volatile boolean mQuit;

    private MemoryMonitor(Activity activity) {
        mActivity = activity;
    }

    public static synchronized MemoryMonitor getInstance(Activity activity) {
        if (mInstance == null) {
            mInstance = new MemoryMonitor(activity);
        }
        return mInstance;
    }

    public void start() {
        Log.v(LOG_TAG, "***** >>> START >>> *****");
        // Starting again first stops the old thread, so a restart replaces that thread rather than
        // adding a second one.
        if (mThread != null) {
            stop();
        }
        mQuit = false;
        mPausing = false;
        mThread = new Thread(this);
        mThread.start();
        Log.v(LOG_TAG, "***** <<< START <<< *****");
    }

    public void stop() {
        Log.v(LOG_TAG, "***** >>> STOP >>> *****");
        if (mThread != null) {
            // Sets mQuit and waits up to three rounds of 500 ms. The thread sees mQuit only after
            // its current sleep ends, so with a long interval this falls through to interrupt,
            // which ends the sleep with InterruptedException, and join then waits for the thread
            // to exit.
            for (int retry = 0; mThread.isAlive() && retry < 3; retry++) {
                mQuit = true;
                try { notifyAll(); } catch (Exception ignore) {}
                if (!mThread.isAlive()) break;
                try { Thread.sleep(500); } catch(InterruptedException ignore) {}
            }
            if (mThread.isAlive()) {
                Log.i(LOG_TAG, "***** >>> THREAD INTERRUPT >>> *****");
                try {
                    mThread.interrupt();
                    mThread.join();
                } catch (InterruptedException ignore) {}
                Log.i(LOG_TAG, "***** <<< THREAD INTERRUPT <<< *****");
            }
            mThread = null;
        }
        // Resets both flags so that a later start begins unpaused and running.
        mQuit = false;
        mPausing = false;
        Log.v(LOG_TAG, "***** <<< STOP <<< *****");
    }

    public void pause() {
        Log.v(LOG_TAG, "***** >>> PAUSE >>> *****");
        mPausing = true;
        Log.v(LOG_TAG, "***** <<< PAUSE <<< *****");
    }

    public void resume() {
        Log.v(LOG_TAG, "***** >>> RESUME >>> *****");
        mPausing = false;
        Log.v(LOG_TAG, "***** <<< RESUME <<< *****");
    }

    @Override
    public void run() {
        while (!mQuit) {
            try {
                if (!mPausing) {
                    showMemoryStats(mActivity);
                }
                Thread.sleep(mWaitTime);
                // Checking mQuit again right after the sleep lets a stop made during the sleep
                // exit without logging one more line.
                if (mQuit) {
                    Log.v(LOG_TAG, "QUIT");
                    break;
                }
            } catch (InterruptedException e) {
                Log.v(LOG_TAG, "ABORTED: " + e.getLocalizedMessage());
                break;
            } catch (Exception e) {
                Log.w(LOG_TAG, "MONITORING EXCEPTION: " + e.getLocalizedMessage());
            }
        }
    }

    public static void registerMemoryStats(Activity activity, String tag, int waitTime) {
        MemoryMonitor m = getInstance(activity);
        m.mLogTag = tag;
        // A negative interval is clamped to 0.
        m.mWaitTime = Math.max(0, waitTime);
        m.start();
    }
    public static void unregisterMemoryStats(Activity activity) {
        MemoryMonitor m = getInstance(activity);
        m.stop();
    }
    public static void showMemoryStats(Activity activity) {
        MemoryMonitor m = getInstance(activity);
        showMemoryStats(
                activity, (m.mLogTag == null || "".equals(m.mLogTag)) ? LOG_TAG : m.mLogTag);
    }
    public static void showMemoryStats(Activity activity, String tag) {
        double nativeUsage = Debug.getNativeHeapAllocatedSize();
        double heapSize = Runtime.getRuntime().totalMemory();
        double heapRemaining = Runtime.getRuntime().freeMemory();
        // Estimates remaining room as the maximum Java heap minus the used Java heap minus native
        // allocation. For example, max 256 MB, total 64 MB, free 16 MB and native 40 MB give 256 −
        // 48 − 40 = 168 MB.
        double memoryAvailable = Runtime.getRuntime().maxMemory() - (heapSize - heapRemaining) - nativeUsage;
        StringBuffer buf = new StringBuffer();
        // Each log line holds the time in milliseconds, native usage, heap size, free heap and
        // available memory, separated by tabs and given in MB.
        buf.append(System.currentTimeMillis());
        buf.append('\t').append(getMB(nativeUsage));
        buf.append('\t').append(getMB(heapSize));
        buf.append('\t').append(getMB(heapRemaining));
        buf.append('\t').append(getMB(memoryAvailable));
        Log.i(tag, buf.toString());
    }
    private static String getMB(double size) {
        return getMB(size, 2);
    }
    private static String getMB(double size, int point) {
        double unit = VOLUME;
        // Converts bytes to MB and truncates rather than rounds to the given number of decimals.
        // For example, 3,500,000 / 1,048,576 = 3.3378…, times 100 is 333.78, floor gives 333, so
        // the result is "3.33".
        String result = ""+ (Math.floor(size / unit * Math.pow(10, point)) / Math.pow(10, point));
        return result;
    }
}
