/*
 * Stand-in for Google Play services' AdvertisingIdClient: the device's advertising id (a random
 * UUID kept for the life of the process) with limit-ad-tracking off. Like the real call it blocks,
 * so it refuses the main thread.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

    public static final class Info {
        private final String mId;
        private final boolean mLimitAdTrackingEnabled;

        private Info(String id, boolean limitAdTrackingEnabled) {
            mId = id;
            mLimitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return mId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return mLimitAdTrackingEnabled;
        }

        @Override
        public String toString() {
            return "Info{id=" + mId + ", limitAdTrackingEnabled=" + mLimitAdTrackingEnabled + "}";
        }
    }

    private static String sAdvertisingId = null;

    private AdvertisingIdClient() {
    }

    /**
     * Throws IllegalStateException when called on the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException,
            GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException,
            IllegalStateException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("getAdvertisingIdInfo must not be called on the main thread.");
        }
        synchronized (AdvertisingIdClient.class) {
            if (sAdvertisingId == null) {
                sAdvertisingId = UUID.randomUUID().toString();
            }
            return new Info(sAdvertisingId, false);
        }
    }
}
