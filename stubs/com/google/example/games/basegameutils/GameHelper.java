/*
 * Stand-in for Google's sample helper GameHelper: builds a GoogleApiClient for the requested
 * clients (a bit mask: 1 games, 2 plus), connects it along the activity's lifecycle or on the
 * user's request, starts a failed connection's resolution under request code 9001, and tells its
 * listener whether sign-in succeeded or failed.
 */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;

public class GameHelper implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private static final String LOG_TAG = "GameHelper";

    public static final int CLIENT_NONE = 0x00;
    public static final int CLIENT_GAMES = 0x01;
    public static final int CLIENT_PLUS = 0x02;
    /**
     * CLIENT_ALL covers only games and plus here, while the public helper's CLIENT_ALL also sets
     * the bits of its further clients, such as app state.
     */
    public static final int CLIENT_ALL = CLIENT_GAMES | CLIENT_PLUS;

    /** Request code of the sign-in resolution. */
    public static final int RC_RESOLVE = 9001;
    /** Result code of a games screen asking for a new connection. */
    public static final int RESULT_RECONNECT_REQUIRED = 10001;

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private Activity mActivity;
    private final int mRequestedClients;
    private GameHelperListener mListener = null;
    private GoogleApiClient mGoogleApiClient = null;
    private boolean mDebugLog = false;
    private boolean mConnectOnStart = true;
    /** Off after the user cancels a sign-in or signs out; a user-initiated sign-in turns it on. */
    private boolean mAutoSignIn = true;
    private boolean mResolving = false;

    public GameHelper(Activity activity, int clientsToUse) {
        mActivity = activity;
        mRequestedClients = clientsToUse;
    }

    public void setup(GameHelperListener listener) {
        if (mGoogleApiClient != null) {
            throw new IllegalStateException("GameHelper: setup() called twice.");
        }
        mListener = listener;
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mActivity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this);
        if ((mRequestedClients & CLIENT_GAMES) != 0) {
            builder.addApi(Games.API);
        }
        if ((mRequestedClients & CLIENT_PLUS) != 0) {
            builder.addApi(Plus.API);
        }
        mGoogleApiClient = builder.build();
    }

    public void enableDebugLog(boolean enabled) {
        mDebugLog = enabled;
    }

    public void setConnectOnStart(boolean connectOnStart) {
        mConnectOnStart = connectOnStart;
    }

    public GoogleApiClient getApiClient() {
        return mGoogleApiClient;
    }

    public boolean isSignedIn() {
        return mGoogleApiClient != null && mGoogleApiClient.isConnected();
    }

    /**
     * Connects when connect-on-start is set, unless the user declined or signed out, or a
     * resolution is on screen.
     */
    public void onStart(Activity activity) {
        mActivity = activity;
        checkSetup();
        if (mConnectOnStart && mAutoSignIn && !mResolving) {
            debugLog("onStart: connecting.");
            mGoogleApiClient.connect();
        } else {
            debugLog("onStart: not connecting.");
        }
    }

    public void onStop() {
        checkSetup();
        debugLog("onStop: disconnecting.");
        mGoogleApiClient.disconnect();
    }

    public void beginUserInitiatedSignIn() {
        checkSetup();
        mAutoSignIn = true;
        if (mGoogleApiClient.isConnected()) {
            debugLog("beginUserInitiatedSignIn: already signed in.");
            notifyListener(true);
        } else if (mGoogleApiClient.isConnecting() || mResolving) {
            debugLog("beginUserInitiatedSignIn: sign-in already in progress.");
        } else {
            debugLog("beginUserInitiatedSignIn: connecting.");
            mGoogleApiClient.connect();
        }
    }

    public void signOut() {
        checkSetup();
        mAutoSignIn = false;
        if (!mGoogleApiClient.isConnected()) {
            debugLog("signOut: not signed in.");
            return;
        }
        debugLog("signOut");
        if ((mRequestedClients & CLIENT_GAMES) != 0) {
            Games.signOut(mGoogleApiClient);
        }
        mGoogleApiClient.disconnect();
    }

    /**
     * Handles results under RC_RESOLVE: RESULT_OK connects, RESULT_RECONNECT_REQUIRED connects
     * anew, anything else is a declined sign-in.
     */
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        if (requestCode != RC_RESOLVE) {
            return;
        }
        debugLog("onActivityResult: " + responseCode);
        mResolving = false;
        if (responseCode == Activity.RESULT_OK) {
            mGoogleApiClient.connect();
        } else if (responseCode == RESULT_RECONNECT_REQUIRED) {
            mGoogleApiClient.disconnect();
            mGoogleApiClient.connect();
        } else {
            mAutoSignIn = false;
            mGoogleApiClient.disconnect();
            notifyListener(false);
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        debugLog("onConnected");
        notifyListener(true);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        debugLog("onConnectionSuspended: " + cause);
        // This stub reconnects when the connection is suspended, whereas the public helper
        // disconnects and calls the listener's onSignInFailed.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        debugLog("onConnectionFailed: " + result);
        // This stub starts the resolution of any resolvable failure. The public helper does so for
        // an automatic sign-in only while the stored count of cancelled sign-ins is under its
        // limit, and otherwise reports failure without showing anything.
        if (result.hasResolution() && !mResolving) {
            mResolving = true;
            try {
                result.startResolutionForResult(mActivity, RC_RESOLVE);
                return;
            } catch (IntentSender.SendIntentException e) {
                debugLog("onConnectionFailed: could not start the resolution.");
                mResolving = false;
            }
        }
        notifyListener(false);
    }

    private void notifyListener(boolean success) {
        if (mListener == null) {
            return;
        }
        if (success) {
            mListener.onSignInSucceeded();
        } else {
            mListener.onSignInFailed();
        }
    }

    private void checkSetup() {
        if (mGoogleApiClient == null) {
            throw new IllegalStateException("GameHelper: call setup() first.");
        }
    }

    private void debugLog(String message) {
        if (mDebugLog) {
            Log.d(LOG_TAG, message);
        }
    }
}
