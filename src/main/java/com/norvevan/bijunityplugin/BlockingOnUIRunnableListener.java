package com.norvevan.bijunityplugin;

import android.app.Activity;

/**
 * The work that BlockingOnUIRunnable runs on the UI thread while its caller waits.
 */
public interface BlockingOnUIRunnableListener {
    void onRunOnUIThread(Activity activity);
}
