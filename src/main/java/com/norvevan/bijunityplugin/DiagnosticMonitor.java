/*
 * Samples device diagnostics for one activity. A background thread periodically reads the
 * process's total PSS memory, while a battery receiver and a telephony listener update other
 * readings as events arrive. All readings live in static volatile fields read through static
 * getters, so any thread can poll the latest values. register sets the log tag and sample
 * interval, starts the thread, and attaches the receiver and listener; unregister stops the thread
 * and detaches both. pause and resume only toggle whether the loop samples, and the instance is a
 * lazily created singleton.
 */
package com.norvevan.bijunityplugin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Debug;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

public class DiagnosticMonitor implements Runnable {
    private static final boolean LOG = true;
    private static final boolean DEBUG = true;

    private static final String LOG_TAG = "BIJ_Diagnostic";

    /**
     * Null until register sets it, and the first dbg call inside register runs before that
     * assignment.
     */
    private static String mLogTag;

    private static DiagnosticMonitor mInstance = null;

    static volatile float mUsedMemory = 0;
    static volatile float mBatteryPower = 0;
    static volatile int mSignalType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
    static volatile float mSignalStrength = 0;
    static volatile int mDataNetworkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
    static volatile float mDataNetworkStrength = 0;

    /**
     * Formatting and logging errors are swallowed, so a message whose format fails is simply
     * dropped.
     */
    private static void log(String format,Object...  args) {
        try {
            if(LOG) {
                String msg = String.format(format, args);
                Log.i(mLogTag,msg);
            }
        }
        catch(Throwable e) {
        }
    }
    private static void dbg(String format,Object...  args) {
        try {
            if(DEBUG) {
                String msg = String.format(format, args);
                Log.d(mLogTag,msg);
            }
        }
        catch(Throwable e) {
        }
    }

    private final Activity mActivity;
    private Thread mThread;
    /**
     * Written by the controlling thread and read by the sampling thread, hence volatile.
     */
    private volatile boolean mQuit;
    private volatile boolean mPausing;
    /**
     * Sleep between samples in milliseconds. It is set in register before start, so the new thread
     * sees it.
     */
    private int mWaitTime;

    private DiagnosticMonitor(Activity activity) {
        mActivity = activity;
    }

    // シングルトン
    public static synchronized DiagnosticMonitor getInstance(Activity activity) {
        // The activity argument matters only on first creation; later calls return the instance
        // bound to the original activity, whatever they pass.
        if(mInstance == null) {
            mInstance = new DiagnosticMonitor(activity);
        }
        return mInstance;
    }

    /** Start */
    public void start() {
        dbg("***** >>> START >>> *****");
        // Calling start while a thread exists stops that thread first, so start doubles as
        // restart.
        if(mThread != null) {
            stop();
        }
        mQuit = false;
        mPausing = false;
        mThread = new Thread(this);
        mThread.start();
        dbg("***** <<< START <<< *****");
    }

    /** Stop */
    public void stop() {
        dbg("***** >>> STOP >>> *****");
        if(mThread != null) {
            // Up to three rounds of setting mQuit and waiting 100 ms. The thread checks the flag
            // only between samples, so with mWaitTime 1000 it is still asleep after about 300 ms;
            // the interrupt below then breaks its sleep and join returns.
            for(int retry = 0; mThread.isAlive() && retry < 3; retry++) {
                mQuit = true;
                try {
                    notifyAll();
                } catch (Exception e) {
                }
                if(!mThread.isAlive()) {
                    // 正常に中断
                    break;
                }
                // 少しだけ待つ
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }
            if(mThread.isAlive()) {
                // 強制的に中断
                log("***** >>> THREAD INTERRUPT >>> *****");
                try {
                    mThread.interrupt();
                    mThread.join();
                } catch (InterruptedException e) {
                }
                log("***** <<< THREAD INTERRUPT <<< *****");
            }
            mThread = null;
        }
        mQuit = false;
        mPausing = false;
        dbg("***** <<< STOP <<< *****");
    }

    /** Pause */
    public void pause() {
        dbg("***** >>> PAUSE >>> *****");
        // Only skips the sampling step; the thread keeps sleeping and waking at mWaitTime.
        mPausing = true;
        dbg("***** <<< PAUSE <<< *****");
    }

    /** Resume */
    public void resume() {
        dbg("***** >>> RESUME >>> *****");
        mPausing = false;
        dbg("***** <<< RESUME <<< *****");
    }

    // バッテリー残量
    private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive( Context context, Intent intent ) {
            // The level is divided by 100 without reading the scale extra, so 57 gives 0.57, and a
            // missing extra gives 0.
            int level = intent.getIntExtra( "level", 0 );
            mBatteryPower = level / 100.0f;
        }
    };

    // 電波強度
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onDataConnectionStateChanged(int state, int networkType) {
            switch(state) {
                case TelephonyManager.DATA_DISCONNECTED:
                    // A disconnected state is recorded as NETWORK_TYPE_UNKNOWN whatever type was
                    // reported.
                    networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
                    break;
            }
            mDataNetworkType = networkType;
        }
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            // Stores 0 on every change; the SignalStrength argument is not read.
            float dbm = 0;
            mDataNetworkStrength = dbm;
        }
    };


    @Override
    public void run() {
        for(;;) {
            try {
                // 停止要求を検知
                if (mQuit)
                    break;

                // サンプリング
                if(!mPausing) {
                    // メモリ使用量
                    double unit = 1024; // KB
                    Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
                    Debug.getMemoryInfo(memoryInfo);
                    // getTotalPss reports kilobytes, so dividing by 1024 gives megabytes, e.g.
                    // 153600 KB becomes 150.0.
                    mUsedMemory = (float)(memoryInfo.getTotalPss() / unit);

                    try {
                        // 電波種別・強度は取得せず固定値とする
                        mSignalType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
                        mSignalStrength = 0;
                    }
                    catch(Throwable e ){
                        dbg("Fatal error: signal strength: " + e.toString());
                    }
                }
                // A wait time of 0 makes the loop sample again without pausing.
                Thread.sleep(mWaitTime);
                if(mQuit) {
                    dbg("QUIT");
                    break;
                }
            }
            catch(InterruptedException e) {
                // An interrupt, sent by stop, is the only exception that ends the loop.
                dbg("ABORTED: " + e.getLocalizedMessage());
                break;
            }
            catch(Exception e) {
                // Any other exception is logged and the loop keeps running.
                log("MONITORING EXCEPTION: " + e.getLocalizedMessage());
            }
        }
    }

    /** 登録する */
    public static void register(Activity activity,String logTag, int sampleRateMillis) {
        dbg("DiagnosticMonitor.register 0");
        // モニタリング開始
        DiagnosticMonitor m = getInstance(activity);
        dbg("DiagnosticMonitor.register 1");
        // A null or empty tag falls back to BIJ_Diagnostic.
        mLogTag = logTag == null || "".equals(logTag) ? LOG_TAG : logTag;
        // Negative rates are clamped to 0, e.g. -50 becomes 0.
        m.mWaitTime = Math.max(0, sampleRateMillis);
        m.start();
        dbg("DiagnosticMonitor.register 2");
        // レシーバーの登録
        activity.registerReceiver(m.mBatteryInfoReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        dbg("DiagnosticMonitor.register 3");
        // リスナーの登録
        TelephonyManager tm = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
        // A single listener subscribes to both signal-strength and data-connection events.
        tm.listen(m.mPhoneStateListener,
                PhoneStateListener.LISTEN_SIGNAL_STRENGTHS|PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
        dbg("DiagnosticMonitor.register 4");
        return;
    }

    /** 登録を解除する */
    public static void unregister(Activity activity) {
        dbg("DiagnosticMonitor.unregister 0");
        // モニタリング停止
        DiagnosticMonitor m = getInstance(activity);
        dbg("DiagnosticMonitor.unregister 1");
        // unregister must follow a register with the same activity, because Android throws
        // IllegalArgumentException when unregistering a receiver that is not registered.
        m.stop();
        dbg("DiagnosticMonitor.unregister 2");
        // レシーバーの登録解除
        activity.unregisterReceiver(m.mBatteryInfoReceiver);
        dbg("DiagnosticMonitor.unregister 3");
        // リスナーの停止
        TelephonyManager tm = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
        // LISTEN_NONE stops every callback on this listener.
        tm.listen(m.mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        dbg("DiagnosticMonitor.unregister 4");
        return;
    }

    /**
     * メモリ使用量を返す
     * @return メモリ使用量（MBytes）
     */
    public static float getUsedMemory() {
        return mUsedMemory;
    }

    /**
     * 残りバッテリー容量を返す
     * @return バッテリ残容量０～１
     */
    public static float getBatteryPower() {
        return mBatteryPower;
    }

    /**
     * 電波種別を返す
     * @return 種別
     */
    public static int getSignalType() {
        // The sampling loop only writes NETWORK_TYPE_UNKNOWN here, so this reports that value
        // while sampling runs.
        return mSignalType;
    }

    /**
     * 電波強度を返す
     * @return 強度
     */
    public static float getSignalStrength() {
        // The loop writes 0 here on every sample.
        return mSignalStrength;
    }

    /**
     * メモリをダンプする。
     * @param activity アクティビティ
     * @param logTag ログタグ（未使用）
     */
    public static void showMemoryStats(Activity activity, String logTag) {
        double nativeUsage = Debug.getNativeHeapAllocatedSize();
        double heapSize = Runtime.getRuntime().totalMemory();
        double heapRemaining = Runtime.getRuntime().freeMemory();
        // Max heap minus used Java heap minus native allocation; with 256 MB max, 64 MB total, 16
        // MB free and 20 MB native, this gives 188 MB.
        double memoryAvailable = Runtime.getRuntime().maxMemory() - (heapSize - heapRemaining) - nativeUsage;
        StringBuffer buf = new StringBuffer();
        buf.append(System.currentTimeMillis());
        buf.append('\t').append(getMB(nativeUsage));
        buf.append('\t').append(getMB(heapSize));
        buf.append('\t').append(getMB(heapRemaining));
        buf.append('\t').append(getMB(memoryAvailable));
        // The line is logged under mLogTag, not under the logTag argument.
        log(buf.toString());
    }

    /** メモリ使用量をMB表示する */
    private static String getMB(double size) {
        return getMB(size,2);
    }

    private static String getMB(double size,int point) {
        double unit = 1024 * 1024; // MB単位
        // Truncates rather than rounds to point decimals: 1,500,000 bytes is 1.4305 MB, times 100
        // gives 143.05, floored to 143, which gives "1.43".
        String text = "" + (Math.floor(Math.pow(10, point) * (size / unit)) / Math.pow(10, point));
        return text;
    }
}
