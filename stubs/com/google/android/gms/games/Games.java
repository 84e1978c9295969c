/*
 * Stand-in for Google Play services' Games entry point: the games Api, the Players and
 * Achievements APIs, signing the player out, and one-time server auth codes for a server client id.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public final class Games {
    public static final Api API = new Api("Games.API");
    public static final Players Players = new Players();
    public static final Achievements Achievements = new Achievements();

    public interface GetServerAuthCodeResult extends Result {
        String getCode();
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Issued auth codes not yet redeemed, each with the server client id it was issued for.
     */
    private static final Map<String, String> sAuthCodes = new HashMap<String, String>();

    private Games() {
    }

    /**
     * Signs the player out, which ends the client's connection. Fails while not connected.
     */
    public static PendingResult<Status> signOut(GoogleApiClient client) {
        checkApi(client);
        if (!client.isConnected()) {
            return new PendingResult<Status>(notConnected());
        }
        client.disconnect();
        return new PendingResult<Status>(new Status(Status.SUCCESS));
    }

    /**
     * A fresh one-time code for serverClientId. Fails while not connected or without a server
     * client id.
     */
    public static PendingResult<GetServerAuthCodeResult> getGamesServerAuthCode(GoogleApiClient client,
            String serverClientId) {
        checkApi(client);
        Status status;
        String code = null;
        if (!client.isConnected()) {
            status = notConnected();
        } else if (serverClientId == null || serverClientId.isEmpty()) {
            status = new Status(Status.DEVELOPER_ERROR, "No server client id.");
        } else {
            byte[] bytes = new byte[24];
            RANDOM.nextBytes(bytes);
            code = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
            synchronized (sAuthCodes) {
                sAuthCodes.put(code, serverClientId);
            }
            status = new Status(Status.SUCCESS);
        }
        return new PendingResult<GetServerAuthCodeResult>(new AuthCodeResult(status, code));
    }

    /**
     * For the web API stand-in and tests: the server client id code was issued for, or null when
     * it was never issued or is already redeemed. Each code redeems once.
     */
    public static String redeemServerAuthCode(String code) {
        synchronized (sAuthCodes) {
            return sAuthCodes.remove(code);
        }
    }

    static Status notConnected() {
        return new Status(Status.SIGN_IN_REQUIRED, "GoogleApiClient is not connected.");
    }

    static void checkApi(GoogleApiClient client) {
        if (!client.hasApi(API)) {
            throw new IllegalStateException("Games.API was not added to this GoogleApiClient.");
        }
    }

    static void checkConnected(GoogleApiClient client) {
        checkApi(client);
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected.");
        }
    }

    private static final class AuthCodeResult implements GetServerAuthCodeResult {
        private final Status mStatus;
        private final String mCode;

        AuthCodeResult(Status status, String code) {
            mStatus = status;
            mCode = code;
        }

        @Override
        public Status getStatus() {
            return mStatus;
        }

        @Override
        public String getCode() {
            return mCode;
        }

        @Override
        public String toString() {
            return "GetServerAuthCodeResult{" + mStatus + "}";
        }
    }
}
