/*
 * Stand-in for Google Play services' GoogleApiClient: the connection through which the games and
 * plus APIs are used. The device has a signed-in account, so connect() succeeds unless a test has
 * set a failing result with setConnectionResult. The outcome is reported on the main thread.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;

    /**
     * The outcome of every later connect() in this process; null or SUCCESS connects.
     */
    private static volatile ConnectionResult sConnectionResult = null;

    private final List<Api> mApis;
    private final List<ConnectionCallbacks> mCallbacks = new CopyOnWriteArrayList<ConnectionCallbacks>();
    private final List<OnConnectionFailedListener> mFailedListeners = new CopyOnWriteArrayList<OnConnectionFailedListener>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private int mState = DISCONNECTED;
    private int mAttempt = 0;

    /**
     * For tests: makes every later connect() end with this result (for example
     * new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, pendingIntent)). null restores success.
     */
    public static void setConnectionResult(ConnectionResult result) {
        sConnectionResult = result;
    }

    private GoogleApiClient(Builder builder) {
        mApis = new ArrayList<Api>(builder.mApis);
        mCallbacks.addAll(builder.mCallbacks);
        mFailedListeners.addAll(builder.mFailedListeners);
    }

    /**
     * Becomes connecting at once; the outcome (onConnected(null) or onConnectionFailed) follows on
     * the main thread. Does nothing while connecting or connected.
     */
    public void connect() {
        final int attempt;
        synchronized (this) {
            if (mState != DISCONNECTED) {
                return;
            }
            mState = CONNECTING;
            attempt = ++mAttempt;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                finishConnect(attempt);
            }
        });
    }

    private void finishConnect(int attempt) {
        ConnectionResult result = sConnectionResult;
        boolean success = result == null || result.getErrorCode() == ConnectionResult.SUCCESS;
        synchronized (this) {
            // A disconnect() since this attempt began drops it.
            if (attempt != mAttempt || mState != CONNECTING) {
                return;
            }
            mState = success ? CONNECTED : DISCONNECTED;
        }
        if (success) {
            for (ConnectionCallbacks callbacks : mCallbacks) {
                callbacks.onConnected(null);
            }
        } else {
            for (OnConnectionFailedListener listener : mFailedListeners) {
                listener.onConnectionFailed(result);
            }
        }
    }

    /**
     * Drops the connection, or the attempt in progress, without calling anyone.
     */
    public synchronized void disconnect() {
        mState = DISCONNECTED;
    }

    public synchronized boolean isConnected() {
        return mState == CONNECTED;
    }

    public synchronized boolean isConnecting() {
        return mState == CONNECTING;
    }

    public boolean hasApi(Api api) {
        return mApis.contains(api);
    }

    public boolean isConnectionCallbacksRegistered(ConnectionCallbacks callbacks) {
        return mCallbacks.contains(callbacks);
    }

    public synchronized void registerConnectionCallbacks(ConnectionCallbacks callbacks) {
        if (!mCallbacks.contains(callbacks)) {
            mCallbacks.add(callbacks);
        }
    }

    public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) {
        return mFailedListeners.contains(listener);
    }

    public synchronized void registerConnectionFailedListener(OnConnectionFailedListener listener) {
        if (!mFailedListeners.contains(listener)) {
            mFailedListeners.add(listener);
        }
    }

    public static final class Builder {
        private final List<Api> mApis = new ArrayList<Api>();
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
            if (context == null) {
                throw new NullPointerException("Context must not be null.");
            }
        }

        public Builder addApi(Api api) {
            mApis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            if (mApis.isEmpty()) {
                throw new IllegalStateException("Must add at least one Api.");
            }
            return new GoogleApiClient(this);
        }
    }
}
