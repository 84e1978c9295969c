/*
 * Runs a listener callback on the activity's UI thread and blocks the calling thread until the
 * callback finishes or a timeout passes. startOnUiAndWait posts the inner runnable while holding
 * that runnable's monitor, and the runnable notifies the same monitor after calling the listener.
 */
package com.norvevan.bijunityplugin;

import android.app.Activity;

public class BlockingOnUIRunnable {
    private Activity activity;
    private Runnable uiRunnable;
    private BlockingOnUIRunnableListener listener;
    public BlockingOnUIRunnable(Activity activity, BlockingOnUIRunnableListener listener) {
        // UIスレッドでリスナーを呼び、待機側に通知する
        this.activity = activity;
        this.listener = listener;
        uiRunnable = new Runnable() {
            @Override
            public void run() {
                if(BlockingOnUIRunnable.this.listener != null) {
                    Activity act = BlockingOnUIRunnable.this.activity;
                    BlockingOnUIRunnable.this.listener.onRunOnUIThread(act);
                }
                // Inside the anonymous class, this is uiRunnable, the same object the caller waits
                // on.
                synchronized(this) {
                    notify();
                }
                return;
            }
        };
    }
    public void startOnUiAndWait() {
        startOnUiAndWait(0);
    }
    public void startOnUiAndWait(final long timeoutMillis) {
        synchronized (uiRunnable) {
            activity.runOnUiThread(uiRunnable);
            try {
                // A timeout of 0 waits without limit, and wait releases the monitor so the UI
                // thread can enter its block. If called from the UI thread, the runnable runs at
                // once, its notify finds no waiter, and this wait lasts the full timeout.
                uiRunnable.wait(timeoutMillis);
            }
            catch(InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
