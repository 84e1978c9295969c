/*
 * Stand-in for Google Play services' GoogleCloudMessaging: registers the app for push messages
 * (a random registration id per sender id, kept for the life of the process) and reads the type
 * of a received message intent.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static final String EXTRA_MESSAGE_TYPE = "message_type";

    private static GoogleCloudMessaging sInstance = null;

    private final SecureRandom mRandom = new SecureRandom();
    private final Map<String, String> mRegistrationIds = new HashMap<String, String>();

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (context == null) {
            throw new NullPointerException("Context must not be null.");
        }
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging();
        }
        return sInstance;
    }

    /**
     * The registration id for these sender ids: issued at the first call, the same one after.
     * Throws IOException when no sender id, or an empty one, is given.
     */
    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("INVALID_SENDER");
        }
        for (String senderId : senderIds) {
            if (senderId == null || senderId.trim().isEmpty()) {
                throw new IOException("INVALID_SENDER");
            }
        }
        String key = String.join(",", senderIds);
        String registrationId = mRegistrationIds.get(key);
        if (registrationId == null) {
            byte[] bytes = new byte[48];
            mRandom.nextBytes(bytes);
            registrationId = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
            mRegistrationIds.put(key, registrationId);
        }
        return registrationId;
    }

    /**
     * The intent's "message_type" extra; a plain message when it has none.
     */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }
}
