/*
 * Stand-in for Google Play services' PendingResult: the answer to an API call. Here every answer
 * is known when the call is made; await() returns it on the calling thread and a result callback
 * receives it on the main thread.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class PendingResult<R extends Result> {
    private final R mResult;
    private boolean mCallbackSet = false;

    public PendingResult(R result) {
        mResult = result;
    }

    public R await() {
        return mResult;
    }

    /**
     * The result is already there, so it never takes longer than the given time.
     */
    public R await(long time, TimeUnit unit) {
        return mResult;
    }

    /**
     * Posts the result to the callback on the main thread. Only one callback may be set.
     */
    public void setResultCallback(final ResultCallback<? super R> callback) {
        synchronized (this) {
            if (mCallbackSet) {
                throw new IllegalStateException("Result callback already set.");
            }
            mCallbackSet = true;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(mResult);
            }
        });
    }

    /**
     * As setResultCallback(callback): the result is already there, so it always comes in time.
     */
    public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) {
        setResultCallback(callback);
    }
}
