/*
 * Bridges Google Play Games Services to a Unity game on Android. A singleton keeps one
 * GoogleApiClient per activity, built on the UI thread by setup, and reports outcomes back through
 * UnitySendMessage to the named game object. A ConnectState field, set by connect, decides which
 * Unity callback onConnected and notifyConnectionFailed fire. Sign-in resolution and the
 * achievements screen come back through onActivityResult, keyed by the two request codes.
 * Access-token features chain a server auth code into an OAuth token exchange and then plain HTTP
 * calls, so they block and need a connected client plus a configured server client id and secret.
 */
package com.norvevan.bijunityplugin.social;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.norvevan.bijunityplugin.PluginDefaults;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerBuffer;
import com.google.android.gms.games.Players;
import com.google.example.games.basegameutils.BaseGameUtils;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives its own connection callbacks from the GoogleApiClient it builds, so one object holds
 * both the client and the sign-in state machine driven by those callbacks.
 */
public class GooglePlayGameServicesPlugin implements SocialPlugin,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Tag used for every logcat line written by the two debugLog overloads.
     */
    private static final String LOG_TAG = "GooglePlayGameServicesPlugin";

    /**
     * Payloads sent with the achievements-succeeded callback; "logout" true tells Unity the client
     * was disconnected while the achievements screen was handled.
     */
    private static final String JSON_LOGOUT_TRUE = "{\"logout\":true}";
    private static final String JSON_LOGOUT_FALSE = "{\"logout\":false}";

    /**
     * Request codes passed to startActivityForResult and resolution intents; onActivityResult
     * dispatches on exactly these two values, so they must stay distinct from any other codes the
     * host activity uses.
     */
    static final int REQUEST_SIGN_IN = 630;
    static final int REQUEST_ACHIEVEMENTS = 631;

    /**
     * Scope string passed by both reset methods when asking for an access token.
     */
    static final String GAMES_SCOPE_URI = "https://www.googleapis.com/auth/games";
    /**
     * Base of the management endpoints that resetAchievement and resetAchievementAll extend with
     * achievement paths.
     */
    static final String GAMES_API_URI = "https://www.googleapis.com/games/v1management";

    /**
     * HTTP connect and read timeouts in milliseconds, so each HTTP call in this class can wait up
     * to 3 seconds to connect and 3 more per read.
     */
    private static final int CONNECT_TIMEOUT = 3000;
    private static final int READ_TIMEOUT = 3000;

    /**
     * Purpose of the current connection attempt: NONE stays silent toward Unity, SIGN_IN reports
     * sign-in success or failure, ACHIEVEMENTS reopens the achievements screen once connected.
     */
    enum ConnectState {
        NONE,
        SIGN_IN,
        ACHIEVEMENTS
    }

    /**
     * Singleton created lazily by getInstance; the first activity passed in is the one kept for
     * the life of the process.
     */
    private static GooglePlayGameServicesPlugin mInstance = null;
    /**
     * Static, so enableLogging on any instance switches logging for the whole class, including
     * static helpers.
     */
    private static boolean enableLog = true;
    private static boolean enableVerbose = true;

    /**
     * Activity used for UI-thread posts, metadata lookup, resolution dialogs and
     * startActivityForResult.
     */
    private Activity mActivity = null;

    /**
     * Volatile because setup assigns it inside a UI-thread Runnable while Unity may read it from
     * another thread.
     */
    private volatile GoogleApiClient mGoogleApiClient = null;

    /**
     * Set only at the end of the setup Runnable, so isInitialized stays false until that Runnable
     * has run on the UI thread.
     */
    private boolean mInitialized = false;
    private String mGameObject = null;
    private String mAppId = null;
    private String mClientId = null;
    private String mServerClientId = null;
    private String mServerClientSecret = null;

    /**
     * mAutoConnect keeps the setup choice; connect copies it back into mAutoStartSignInflow
     * because onConnectionFailed clears that flag after one resolution attempt.
     */
    private boolean mAutoConnect = false;
    /**
     * Raised by every connect call so the next onConnectionFailed tries a resolution; cleared once
     * a resolution starts, after sign-out, and on REQUEST_SIGN_IN results.
     */
    private boolean mSignInClicked = false;
    /**
     * True while a resolution dialog or activity is in flight; a second connection failure during
     * that time is reported instead of resolved again.
     */
    private boolean mResolvingConnectionFailure = false;
    /**
     * Gates onStart and onStop; while false the activity lifecycle neither connects nor
     * disconnects the client.
     */
    private boolean mAutoStartSignInflow = true;
    /**
     * Read by onConnected and notifyConnectionFailed to pick the Unity callback; written only by
     * connect.
     */
    private ConnectState mConnectState = ConnectState.SIGN_IN;
    /**
     * Time and retry count of the latest showAchievements call, read by onAchievements to decide
     * between reporting and reconnecting.
     */
    public long mAchievementTime = 0;
    public int mAchievementRetry = 0;

    /**
     * Get instance of Google Play Game Services
     *
     * @param currentActivity current activity
     * @return instance object
     */
    public static synchronized GooglePlayGameServicesPlugin getInstance(Activity currentActivity) {
        // Logs "(null)" rather than calling toString on a null activity, since the activity may be
        // absent on a first probing call.
        debugLog("GPGSPlugin.getInstance currentActivity=" + (currentActivity == null ? "(null)" : currentActivity.toString()));
        // Later calls with a different activity still get the instance bound to the first
        // activity.
        if (mInstance == null) {
            mInstance = new GooglePlayGameServicesPlugin(currentActivity);
        }
        return mInstance;
    }

    /**
     * Constructor
     *
     * @param currentActivity current activity
     */
    private GooglePlayGameServicesPlugin(Activity currentActivity) {
        // Only stores the activity; the client is built later by setup so callers can choose the
        // ids and auto-connect mode.
        mActivity = currentActivity;
        mGoogleApiClient = null;
        mInitialized = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Lifecycle hook with nothing to do beyond logging; client creation waits for setup.
        debugLog("onCreate : " + isInitialized());
    }

    @Override
    public void onDestroy() {
        debugLog("onDestroy : " + isInitialized());

        // Don't destroy instance here
    }

    @Override
    public void onStart() {
        debugLog("onStart : " + isInitialized());

        // Skips when setup has not finished or auto sign-in is off, which also guards the
        // mGoogleApiClient dereference below.
        if (!isInitialized() || !mAutoStartSignInflow) {
            return;
        }

        if (mGoogleApiClient.isConnected()) {
            debugLog("onStart : Client was already connected.");
        } else {
            // NONE keeps a background reconnect on start from firing the sign-in success or
            // failure callbacks in Unity.
            connect(ConnectState.NONE);
        }
    }

    @Override
    public void onStop() {
        debugLog("onStop : " + isInitialized());

        // Mirrors onStart: only the auto sign-in mode disconnects on stop.
        if (!isInitialized() || !mAutoStartSignInflow) {
            return;
        }

        if (mGoogleApiClient.isConnected()) {
            // Passing true only disconnects the client; the Games sign-out call is skipped, so the
            // account stays signed in for the next onStart.
            signOut(true);
        } else {
            debugLog("onStop : Client already disconnected.");
        }
    }

    @Override
    public void onPause() {
        debugLog("onPause");
    }

    @Override
    public void onResume() {
        debugLog("onResume");
    }

    @Override
    public void onBackPressed() {
        debugLog("onBackPressed");
    }

    /**
     * Null-safe toString: null becomes "", anything else its toString text.
     */
    private static String toSS(Object o) {
        return (o == null) ? "" : o.toString();
    }

    /**
     * True for null and for objects whose text is empty; a string of spaces counts as not empty.
     */
    private static boolean isEmpty(Object o) {
        return "".equals(toSS(o));
    }

    /**
     * Swallows any Throwable from Log so a logging problem can never break a plugin call made from
     * Unity.
     */
    private static void debugLog(String message) {
        if (!enableLog) {
            return;
        }
        try {
            Log.i(LOG_TAG, message);
        } catch (Throwable e) {
        }
    }

    /**
     * Builds one log entry with the message and, when verbose is on, the full stack trace, so a
     * failure appears as a single logcat record.
     */
    private static void debugLog(String message, Throwable error) {
        if (!enableLog) {
            return;
        }
        try {
            StringBuffer msg = new StringBuffer();
            msg.append(message);

            // With verbose off or no error, only the message is logged even when an exception is
            // supplied.
            if (enableVerbose && error != null) {
                StringWriter sw = null;
                PrintWriter pw = null;
                try {
                    sw = new StringWriter(1024);
                    pw = new PrintWriter(sw);
                    error.printStackTrace(pw);
                    msg.append("\n").append(sw.toString());
                } catch (Exception e) {
                } finally {
                    // Each writer is closed in its own try so a failure closing one still lets the
                    // other close and the message still be logged.
                    if (pw != null) try {
                        pw.close();
                    } catch (Exception e) {
                    }
                    if (sw != null) try {
                        sw.close();
                    } catch (Exception e) {
                    }
                }
            }

            Log.i(LOG_TAG, msg.toString());
        } catch (Throwable e) {
        }
    }

    /**
     * Enable or disable debug logging to logcat (default=enabled)
     *
     * @param enable on=true off=false
     */
    public void enableLogging(boolean enable, boolean verbose) {
        // Writes static flags, so the setting holds for every later log line from any caller.
        enableLog = enable;
        enableVerbose = verbose;
    }

    /**
     * if I'm ready to use this plugin.
     *
     * @return if I'm ready to use this plugin.
     */
    private boolean isInitialized() {
        // Both conditions are needed: mInitialized is set last in the setup Runnable, and the
        // client reference is checked so callers never dereference null.
        return mInitialized && mGoogleApiClient != null;
    }

    /**
     * CallCack for Unity actor.
     *
     * @param calbackName
     * @param message
     */
    private void UnityCallback(String calbackName, String message) {
        debugLog("UnityCallback cb[" + calbackName + "] message[" + message + "]");

        // mGameObject comes from setup; every result to Unity travels through this one call as a
        // method name plus a string payload.
        UnityPlayer.UnitySendMessage(mGameObject, calbackName, message);
    }

    /**
     * Setup client
     *
     * @param gameObject         gameObject name for SendMessage
     * @param clientId           clientId
     * @param autoConnect        enable auto connection
     * @param serverClientId     ServerClientId
     * @param serverClientSecret ServerClientSecret
     */
    public void setup(String gameObject, String clientId, boolean autoConnect, String serverClientId, String serverClientSecret) {
        // Passing a null app id makes setupClientId read the id from the manifest metadata.
        setup(gameObject, null, clientId, autoConnect, serverClientId, serverClientSecret);
    }

    /**
     * @param gameObject         gameObject name for SendMessage
     * @param appId              App ID in GPGS
     * @param clientId           clientId
     * @param autoConnect        enable auto connection
     * @param serverClientId     ServerClientId
     * @param serverClientSecret ServerClientSecret
     */
    public void setup(String gameObject, String appId, String clientId, boolean autoConnect, String serverClientId, String serverClientSecret) {
        debugLog("setup gameObject[" + gameObject + "] clientid[" + clientId + "]");

        // Throws only once setup has completed; a second call made before the first Runnable ran
        // on the UI thread passes this check.
        if (isInitialized()) {
            debugLog("setup already setupped on gameObject[" + gameObject + "] clientid[" + clientId + "]");
            throw new RuntimeException("GPGSPlugin is already setupped.");
        }

        // The game object and ids are stored on the caller's thread before the client is built, so
        // setupClientId can throw here without any client having been created.
        mGameObject = gameObject;
        // Throws a RuntimeException when no app id can be found, which aborts setup before the
        // UI-thread work is posted.
        setupClientId(appId, clientId, serverClientId, serverClientSecret);

        Activity activity = mActivity;
        // The client is built on the UI thread; if setup already runs there, runOnUiThread
        // executes the Runnable at once, otherwise it is queued and setup returns before the
        // client exists.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Initialize the GoogleApiClient
                mGoogleApiClient = new GoogleApiClient.Builder(activity)
                        .addConnectionCallbacks(GooglePlayGameServicesPlugin.this)
                        .addOnConnectionFailedListener(GooglePlayGameServicesPlugin.this)
                        .addApi(Games.API)
                        .build();

                // Both flags take the setup choice; with autoConnect false, onStart and onStop
                // leave the connection alone and sign-in waits for authenticate.
                mAutoConnect = autoConnect;
                mAutoStartSignInflow = autoConnect;
                // Auto-connect starts with ConnectState SIGN_IN, so Unity gets a sign-in success
                // or failure callback for this first attempt.
                if (mAutoConnect) {
                    connect();
                }

                // Set after connect so isInitialized turns true only once the client exists;
                // connect does not depend on this flag.
                mInitialized = true;
            }
        });
    }

    private void setupClientId(String appId, String clientId, String serverClientId, String serverClientSecret) {

        // An explicit app id wins; otherwise it is read from the manifest metadata key used by
        // Play Games, and any lookup error, such as missing metadata, leaves mAppId null.
        if (appId == null || "".equals(appId)) {
            try {
                Activity activity = mActivity;
                ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                // A missing key returns null here and leaves mAppId at its earlier value, which is
                // null on a first setup.
                String _appId = ai.metaData.getString("com.google.android.gms.games.APP_ID");

                if (_appId != null && !"".equals(_appId)) {
                    mAppId = _appId;
                }
            } catch (Exception e) {
                debugLog("Unknown App id.");
                mAppId = null;
            }
        } else {
            mAppId = appId;
        }
        // No app id from either source is fatal, since the client id below is derived from it.
        if (mAppId == null || "".equals(mAppId)) {
            throw new RuntimeException("Not specified GPGS application ID.");
        }

        // Without an explicit client id one is derived, e.g. app id 12345 gives
        // 12345.apps.googleusercontent.com.
        if (clientId != null && !"".equals(clientId)) {
            mClientId = clientId;
        } else {
            mClientId = mAppId + ".apps.googleusercontent.com";
        }

        // Server id and secret are kept only as a pair; if either is null or empty both are
        // cleared, and the token features then run with a null server client id.
        if (serverClientId != null && !"".equals(serverClientId) && serverClientSecret != null && !"".equals(serverClientSecret)) {
            mServerClientId = serverClientId;
            mServerClientSecret = serverClientSecret;
        } else {
            mServerClientId = null;
            mServerClientSecret = null;
        }
    }


    /**
     * Build GamesClient and begins the connection
     */
    private void connect() {
        connect(ConnectState.SIGN_IN);
    }

    private void connect(ConnectState state) {
        // Marks the attempt as user-started so onConnectionFailed will launch a resolution instead
        // of only reporting failure.
        mSignInClicked = true;
        // Restores the setup auto-connect choice, undoing the clear that an earlier resolution
        // attempt made in onConnectionFailed.
        mAutoStartSignInflow = mAutoConnect;
        // Clears any stale resolving flag so the failure handler treats this attempt as a fresh
        // one.
        mResolvingConnectionFailure = false;
        // Must be set before connect so the callbacks it triggers route to the right Unity method.
        mConnectState = state;

        // Registration is checked first so repeated connect calls do not add this object as a
        // listener a second time.
        if (!mGoogleApiClient.isConnectionCallbacksRegistered(this)) {
            debugLog("connect : register callbacks.");
            mGoogleApiClient.registerConnectionCallbacks(this);
        }
        if (!mGoogleApiClient.isConnectionFailedListenerRegistered(this)) {
            debugLog("connect : register failed listener.");
            mGoogleApiClient.registerConnectionFailedListener(this);
        }

        debugLog("connect : " + state);
        // Asynchronous; the outcome arrives later in onConnected or onConnectionFailed.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        debugLog("onConnected: " + mConnectState);

        // we're good to go
        switch (mConnectState) {
            // Silent state used by onStart reconnects; nothing is reported to Unity.
            case NONE:
                break;

            case ACHIEVEMENTS:
                // Reopens the achievements screen with the retry count raised by one, so
                // onAchievements can stop after repeated quick failures.
                if (!showAchievements(mAchievementRetry + 1)) {
                    notifyConnectionFailed("Achievements not be reshown.");
                }
                break;

            default:
                // SIGN_IN lands here, reporting success with an empty message.
                UnityCallback("_PluginCB_onSignInSucceeded", "");
                break;
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // A suspension before setup finishes is only logged because there is no client to
        // reconnect.
        if (!isInitialized()) {
            debugLog("onConnectionSuspended not initialized: " + cause);
            return;
        }

        // Reconnects directly, keeping the current ConnectState so the next onConnected routes as
        // before.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A failure while a resolution is already running is reported rather than starting a
        // second resolution.
        if (mResolvingConnectionFailure) {
            // already resolving
            notifyConnectionFailed("Could not resolve connection.");
            return;
        }
        debugLog("onConnectionFailed: isConnecting[" + mSignInClicked + "] autoStartSignInflow[" + mAutoStartSignInflow + "] => " + connectionResult);

        // if the sign-in button was clicked or if auto sign-in is enabled,
        // launch the sign-in flow
        if (mSignInClicked || mAutoStartSignInflow) {
            // Both triggers are cleared before resolving, so a later failure without a new connect
            // call goes to the plain failure branch.
            mAutoStartSignInflow = false;
            mSignInClicked = false;
            mResolvingConnectionFailure = true;

            Activity activity = mActivity;
            // Fallback message text read from plugin resources, shown by the helper when the
            // failure cannot be resolved.
            String msg = PluginDefaults.getString(activity, "gamehelper_unknown_error");
            // On success the helper has launched a resolution with REQUEST_SIGN_IN, and its result
            // returns through onActivityResult.
            if (!BaseGameUtils.resolveConnectionFailure(
                    activity, mGoogleApiClient, connectionResult, REQUEST_SIGN_IN, msg)) {
                debugLog("onConnectionFailed: resolve failed.");
                // Could not resolve the connection result, show the user an
                // error dialog.
                mResolvingConnectionFailure = false;
                // Failure is reported only when the client is not connecting, so Unity does not
                // get a failure for an attempt that is still in progress.
                if (!mGoogleApiClient.isConnecting()) {
                    notifyConnectionFailed("No resolution.");
                }
            }
        } else {
            debugLog("onConnectionFailed: failed.");
            // Reached when the failure follows neither a connect call nor auto sign-in, e.g. a
            // second failure after a resolution already cleared both flags.
            notifyConnectionFailed("Connection failed.");
        }
    }

    private void notifyConnectionFailed(String failedReason) {
        // Routes by the same ConnectState as onConnected: NONE stays silent, ACHIEVEMENTS gets the
        // achievements failure, SIGN_IN gets the sign-in failure.
        switch (mConnectState) {
            case NONE:
                break;

            case ACHIEVEMENTS:
                UnityCallback("_PluginCB_onAchievemtnsFailed", failedReason);
                break;

            default:
                UnityCallback("_PluginCB_onSignInFailed", failedReason);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intent) {
        debugLog("onActivityResult requestCode[" + requestCode + "] resultCode[" + resultCode + "]");

        // Results that arrive before setup finishes are dropped, since there is no client to
        // continue with.
        if (!isInitialized()) {
            debugLog("onActivityResult not initialized.");
            return;
        }

        // Clears both sign-in flags so a later failure is judged afresh by onConnectionFailed.
        if (requestCode == REQUEST_SIGN_IN) {
            debugLog("onActivityResult(REQUEST_SIGN_IN): " + resultCode);
            mSignInClicked = false;
            mResolvingConnectionFailure = false;
            // RESULT_OK means the user completed the resolution; connecting again lets onConnected
            // fire with the ConnectState that was in place.
            if (resultCode == Activity.RESULT_OK) {
                mGoogleApiClient.connect();
            } else {
                // Any other result reports a sign-in failure even if the attempt was started for
                // the achievements screen.
                UnityCallback("_PluginCB_onSignInFailed", "Sign in failed.");
            }
        } else if (requestCode == REQUEST_ACHIEVEMENTS) {
            // Achievements results go to onAchievements, which handles the reconnect-and-retry
            // logic.
            onAchievements(resultCode, intent);
        }
    }

    private GoogleApiClient getApiClient() {
        return mGoogleApiClient;
    }

    protected long getGoogleApiTimeout() {
        // Timeout paired with getGoogleApiTimeoutUnit, so result callbacks here wait at most 3
        // seconds; both are protected so a subclass can change them together.
        return 3;
    }

    protected TimeUnit getGoogleApiTimeoutUnit() {
        return TimeUnit.SECONDS;
    }

    /**
     * Begins the sign-in flow
     */
    public void authenticate() {
        // Before setup finishes, the failure is still reported to Unity asynchronously so the
        // caller always gets one callback.
        if (!isInitialized()) {
            debugLog("authenticate not initialized.");

            Activity activity = mActivity;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The Runnable pauses the UI thread for 500 ms before sending the failure,
                        // so the callback never arrives during the calling frame.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        // Ignoring exception intentionally
                    }

                    UnityCallback("_PluginCB_onSignInFailed", "Must be initialized at first.");
                }
            });
            return;
        }

        debugLog("authenticate");

        // Starts a SIGN_IN attempt, which leads to either the sign-in success or the sign-in
        // failure callback.
        connect();
    }

    /**
     * Sign out
     */
    public void signOut() {
        // A full sign-out: Games sign-out first, then disconnect once it succeeds.
        signOut(false);
    }

    public void signOut(boolean onlyDisconnect) {
        if (!isInitialized()) {
            debugLog("signOut not initialized.");
            return;
        }

        debugLog("signOut");

        // The timeout values are read up front because the result callback below is registered
        // with them.
        GoogleApiClient _c = getApiClient();
        final long _t = getGoogleApiTimeout();
        final TimeUnit _tu = getGoogleApiTimeoutUnit();

        // A client that is not connected is left alone; nothing is signed out or disconnected.
        if (!_c.isConnected()) {
            debugLog("signOut not connected yet.");
        } else {
            boolean abort = true;

            // abort starts true and stays true in disconnect-only mode, so the block below
            // disconnects right away.
            if (!onlyDisconnect) {
                abort = false;
                try {
                    final GoogleApiClient _cf = _c;
                    // The disconnect happens inside the callback after a successful sign-out; a
                    // failed or timed-out status leaves the client connected.
                    Games.signOut(_c).setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                            debugLog("signOut: " + status);

                            // Cleared in the callback too, since it runs after the outer method
                            // has returned.
                            mSignInClicked = false;
                            if (status.isSuccess()) {
                                debugLog("signOut disconnect.");
                                _cf.disconnect();
                            }
                        }
                    }, _t, _tu);
                } catch (Exception e) {
                    debugLog("signOut failed.", e);
                    abort = true;
                }
            }

            try {
                // Runs when only a disconnect was asked for, or when starting the Games sign-out
                // threw; errors while disconnecting are ignored.
                if (abort && _c.isConnected()) {
                    debugLog("signOut abort.");
                    _c.disconnect();
                }
            } catch (Throwable e) {
            }
            mSignInClicked = false;
        }
    }

    /**
     * Check if connected with Google Play Game Services
     *
     * @return true if connected
     */
    public boolean isSignedIn() {
        boolean ret = false;

        // Before setup finishes this reports false without touching the client.
        if (!isInitialized()) {
            debugLog("isSignedIn not initialized.");
            return false;
        }

        // Signed in means the client is connected; a disconnect-only signOut therefore also makes
        // this false.
        ret = mGoogleApiClient.isConnected();

        debugLog("isSignedIn: ret[" + ret + "]");
        return ret;
    }

    private JSONObject toJSON(Player _p) {
        try {
            JSONObject object;

            // A null player yields null, which succeedLoadPlayer turns into a load failure
            // callback.
            if (_p == null) {
                debugLog("toJSON : player is null.");
                object = null;
            } else {
                final String id = _p.getPlayerId();
                final String name = _p.getDisplayName();
                // Gender is always "unknown"; only id and display name come from the player.
                final String gender = "unknown";

                object = new JSONObject();
                object.put("id", id);
                object.put("name", name);
                object.put("gender", gender);
            }
            return object;
        } catch (Exception e) {
            debugLog("toJSON: player json error. " + e.getMessage());
        }
        return null;
    }

    /**
     * Check activity result
     *
     * @param responseCode
     * @return if success or not
     */
    private boolean isActivityResultSuccess(int responseCode) {
        // The default treats a cancel result as success.
        return isActivityResultSuccess(responseCode, true);
    }

    /**
     * Check activity result
     *
     * @param responseCode
     * @param dontCareCancel
     * @return if success or not
     */
    private boolean isActivityResultSuccess(int responseCode, boolean dontCareCancel) {
        // Maps a result code to success: RESULT_CANCELED returns the dontCareCancel argument, the
        // listed error codes return false and any other code returns true, e.g. RESULT_OK gives
        // true.
        switch (responseCode) {
            case Activity.RESULT_CANCELED: // Cancel
                break;

            // Games activity error result codes
            case 10001:
            case 10002:
            case 10003:
            case 10004:
            case 10005:
            case 10006:
            case 10007:
            case 10008:
                // These codes are failures whatever dontCareCancel was.
                dontCareCancel = false;
                break;

            default:
                // Any code not listed counts as success, including RESULT_OK.
                dontCareCancel = true;
                break;
        }
        // The parameter doubles as the result, so only the cancel branch keeps the caller's value.
        return dontCareCancel;
    }

    public String getAccessToken(String scope) {
        return getAccessToken(new String[]{scope});
    }

    /**
     * Returns the token text, or "" for bad input, no setup, no connection, an empty auth code, an
     * empty token or any exception, so callers only need an emptiness check.
     */
    public String getAccessToken(String[] scopes) {
        String _ret = "";
        String authCode = "";
        String accessToken = "";

        // A null or zero-length scopes array is rejected before any client access.
        if (scopes == null || scopes.length < 1) {
            debugLog("getAccessToken invalid arguments: scopes");
            return _ret;
        }

        // The checks run in order, so a call before setup returns "" without touching the client.
        if (!isInitialized()) {
            debugLog("getAccessToken not initialized.");
            return _ret;
        }

        GoogleApiClient _c = getApiClient();
        // The server auth code call below needs a connected client, so a disconnected one returns
        // "" at once.
        if (!_c.isConnected()) {
            debugLog("getAccessToken not connected.");
            return _ret;
        }

        try {
            // Server AuthCode
            authCode = getAuthCode(_c, mServerClientId);
            // An empty auth code stops before the HTTP exchange, avoiding a token request that has
            // no code.
            if (authCode == null || "".equals(authCode)) {
                debugLog("getAccessToken : device code is empty.");
                return _ret;
            }

            // OAuth Access Token
            accessToken = getOAuthAccessToken(mServerClientId, mServerClientSecret, authCode);
            // An empty token also covers a failed exchange, since getOAuthAccessToken returns ""
            // whenever the response cannot be parsed.
            if (accessToken == null || "".equals(accessToken)) {
                debugLog("getAccessToken : OAuth access token is empty.");
                return _ret;
            }

            _ret = accessToken;
        } catch (Exception ex) {
            debugLog("getAccessToken : unknown error occured.", ex);
            return _ret;
        }

        debugLog("getAccessToken : access token obtained.");
        return _ret;
    }

    private String getAuthCode(GoogleApiClient gac, String serverClientId) throws Exception {
        String authCode = null;

        // get the server auth code
        Games.GetServerAuthCodeResult serverAuthCode = Games.getGamesServerAuthCode(gac, serverClientId).await();

        // A failed status gives "", which getAccessToken treats as no auth code.
        if (!serverAuthCode.getStatus().isSuccess()) {
            debugLog("getAccessToken : failed to get the server auth code. ["
                    + serverAuthCode.getStatus().getStatusMessage() + "]  at [" + mServerClientId + "]");
            authCode = "";
        } else {
            // await above blocks the calling thread until the auth code result arrives.
            authCode = serverAuthCode.getCode();
        }

        return authCode;
    }

    private String getOAuthAccessToken(String serverClientId, String serverClientSecret, String authCode) throws Exception {
        String responseBody = "";
        String accessToken = "";
        String _u = null;
        URL _url = null;
        HttpURLConnection connection = null;
        InputStreamReader streamReader = null;
        BufferedReader bufReader = null;
        int rc = 200;

        // Exchanges the server auth code for an OAuth access token with a form-encoded POST and
        // returns the access_token field, or "" when it is missing.
        _u = "https://www.googleapis.com/oauth2/v4/token";
        _url = new URL(_u);
        connection = (HttpURLConnection) _url.openConnection();
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestMethod("POST");
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);

        // Form body: client id, client secret, the auth code and grant_type authorization_code,
        // joined with "&".
        StringBuilder urlParameters = new StringBuilder();
        urlParameters.append("client_id=").append(serverClientId);
        urlParameters.append("&client_secret=").append(serverClientSecret);
        urlParameters.append("&code=").append(authCode);
        urlParameters.append("&grant_type=").append("authorization_code");

        // Content-Length is the UTF-8 byte count, not the character count, so it matches the bytes
        // written below.
        byte[] postData = urlParameters.toString().getBytes("UTF-8");
        int postDataLength = postData.length;

        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setRequestProperty("charset", "utf-8");
        connection.setRequestProperty("Content-Length", Integer.toString(postDataLength));

        try {
            // A write failure is only logged; the method still reads the response code and body.
            DataOutputStream os = new DataOutputStream(connection.getOutputStream());
            os.write(postData);
            os.flush();
        } catch (Exception ex) {
            debugLog("getAccessToken request error.", ex);
        }

        // getResponseCode sends the request if it has not gone out yet and waits for the status.
        rc = connection.getResponseCode();
        debugLog("GoogleApi: " + _url.toString() + " => " + rc);

        try {
            StringBuilder buf = new StringBuilder();
            // For an error status getInputStream throws, the catch below logs it and the body
            // stays "", so parsing fails and "" is returned.
            InputStream _is = connection.getInputStream();

            streamReader = null;
            bufReader = null;
            if (_is != null) {
                streamReader = new InputStreamReader(_is);
                bufReader = new BufferedReader(streamReader);
                String inputLine;
                while ((inputLine = bufReader.readLine()) != null) {
                    // Lines are rejoined with CRLF; the JSON parser ignores this whitespace.
                    buf.append(String.format("%s%s", inputLine, "\r\n"));
                }
            }
            responseBody = buf.toString();
        } catch (Exception ex) {
            debugLog("getAccessToken unknown error.", ex);
        } finally {
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException e) {
                }
            }
            if (streamReader != null) {
                try {
                    streamReader.close();
                } catch (IOException e) {
                }
            }
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                }
            }
        }

        debugLog("getAccessToken : response length=" + responseBody.length());
        JSONObject responseJson = null;
        try {
            // An empty or non-JSON body, or a missing access_token key, raises JSONException and
            // leaves the result "".
            responseJson = new JSONObject(responseBody);
            accessToken = responseJson.getString("access_token");
        } catch (JSONException jex) {
            debugLog("getAccessToken : invalid json result.", jex);
        }
        // The returned token is used by the callers in later requests.
        return accessToken;
    }

    private String getAppPlayerId(String appId, String accessToken) throws Exception {
        String responseBody = "";
        String playerId = "";
        String _u = null;
        URL _url = null;
        StringBuilder _urlBuilder = null;
        HttpURLConnection connection = null;
        InputStreamReader streamReader = null;
        BufferedReader bufReader = null;
        int rc = 200;

        // Builds the verify request for the app id, passing the access token as a query parameter
        // and POSTing with no body, then reads player_id from the JSON reply.
        _urlBuilder = new StringBuilder("https://www.googleapis.com/games/v1/applications/");
        _urlBuilder.append(appId).append("/verify/");
        // The token is added to the URL as it is, with no encoding.
        _urlBuilder.append("?access_token=" + accessToken);

        _u = _urlBuilder.toString();
        _url = new URL(_u);
        connection = (HttpURLConnection) _url.openConnection();
        connection.setDoInput(true);
        // Output is enabled, but no body is written before the response code is read.
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestMethod("POST");
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);

        // Sends the request and waits for the status; the code is logged but does not decide the
        // result, which depends only on the parsed body.
        rc = connection.getResponseCode();
        // the query holds the access token, so only host and path are logged
        debugLog("GoogleApi: " + _url.getHost() + _url.getPath() + " => " + rc);

        try {
            StringBuilder buf = new StringBuilder();
            // A non-2xx reply throws here, leaving the body "" so the lookup below returns "".
            InputStream _is = connection.getInputStream();

            streamReader = null;
            bufReader = null;
            if (_is != null) {
                streamReader = new InputStreamReader(_is);
                bufReader = new BufferedReader(streamReader);
                String inputLine;
                while ((inputLine = bufReader.readLine()) != null) {
                    buf.append(String.format("%s%s", inputLine, "\r\n"));
                }
            }
            responseBody = buf.toString();
        } catch (Exception ex) {
            debugLog("getAccessToken unknown error.", ex);
        } finally {
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException e) {
                }
            }
            if (streamReader != null) {
                try {
                    streamReader.close();
                } catch (IOException e) {
                }
            }
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch(Exception e) {
                }
            }
        }

        debugLog("getAccessToken = " + responseBody);
        JSONObject responseJson = null;
        // Returns "" when the body is empty, not JSON or lacks player_id.
        try {
            responseJson = new JSONObject(responseBody);
            playerId = responseJson.getString("player_id");
        } catch (JSONException jex) {
            debugLog("getAccessToken : verification failed. invalid json result.", jex);
        }
        return playerId;
    }

    public boolean loadPlayer(String id) {
        boolean ret = false;
        debugLog("loadPlayer id[" + id + "]");

        try {
            // No isInitialized check: a null client throws on isConnected, which the outer catch
            // turns into a false return.
            GoogleApiClient _c = getApiClient();
            final long _t = getGoogleApiTimeout();
            final TimeUnit _tu = getGoogleApiTimeoutUnit();

            // Returns false when not connected; Unity then gets no callback for this request.
            if (!_c.isConnected()) {
                debugLog("loadPlayer not connected.");
            } else {
                // Null or empty id means the signed-in player, read synchronously from the client.
                if (isEmpty(id)) {
                    // just retrieving current Player
                    final Player me = Games.Players.getCurrentPlayer(_c);
                    // A null current player returns false without any Unity callback.
                    if (me == null) {
                        debugLog("current player is null.");
                    } else {
                        Activity activity = mActivity;
                        // The result goes to Unity from the UI thread after a 500 ms pause, so the
                        // callback arrives after this method has returned true.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(500);
                                    succeedLoadPlayer(null, me);
                                } catch (Exception e) {
                                    debugLog("Unknown error occured for current player.", e);
                                    failLoadPlayer(null);
                                }
                            }
                        });
                        // true means a callback is on its way, not that loading has already
                        // succeeded.
                        ret = true;
                    }
                } else {
                    // Loads another player asynchronously; the callback gets the configured
                    // 3-second timeout and reports through succeed or fail.
                    Games.Players.loadPlayer(_c, id).setResultCallback(new ResultCallback<Players.LoadPlayersResult>() {
                        @Override
                        public void onResult(Players.LoadPlayersResult result) {
                            // A null or failed status, which includes a timeout, goes straight to
                            // the failure callback.
                            Status st = result.getStatus();
                            if (st == null || !st.isSuccess()) {
                                failLoadPlayer(result);
                                return;
                            }

                            PlayerBuffer pb = null;
                            try {
                                pb = result.getPlayers();
                                Player me = null;
                                // Only the first buffered player is used; an empty buffer counts
                                // as "no player".
                                if (pb.getCount() > 0) {
                                    me = pb.get(0);
                                }

                                debugLog("loadPlayer : " + (me == null ? "(null)" : me.toString()));
                                if (me != null) {
                                    succeedLoadPlayer(result, me);
                                } else {
                                    debugLog("loadPlayer id[" + id + "]: No player.");
                                    failLoadPlayer(result);
                                }
                            } catch (Exception e) {
                                debugLog("loadPlayer failed: Unknown error: " + e.toString(), e);
                                failLoadPlayer(result);
                            } finally {
                                // The buffer is closed in every path after the player has been
                                // used.
                                if (pb != null) try {
                                    pb.close();
                                } catch (Exception e) {
                                }
                            }
                        }
                    }, _t, _tu);
                    // true here means only that the request was queued; the outcome arrives
                    // through the Unity callbacks.
                    ret = true;
                }
            }
        } catch (Exception e) {
            // Any exception while setting up the request returns false and sends no Unity
            // callback.
            debugLog("loadPlayer failed: Unknown error: " + e.getMessage(), e);
            ret = false;
        }

        return ret;
    }

    private void succeedLoadPlayer(Players.LoadPlayersResult result, Player player) {
        debugLog("succeedLoadPlayer : " + (player == null ? "(null)" : player.toString()));

        // A failed JSON conversion is reported as a load failure, so Unity receives exactly one of
        // the two callbacks.
        JSONObject jp = toJSON(player);
        if (jp == null) {
            failLoadPlayer(result);
        } else {
            UnityCallback("_PluginCB_onLoadPlayerSucceeded", jp.toString());
        }
    }

    private void failLoadPlayer(Players.LoadPlayersResult result) {
        debugLog("failLoadPlayer : " + result);
        // The payload is the result's toString text, or "" when there is no result, as for the
        // current-player path.
        UnityCallback("_PluginCB_onLoadPlayerFailed", result != null ? result.toString() : "");
    }

    public boolean unlockAchievement(String achievementId) {
        boolean ret = false;
        debugLog("unlockAchievement achievementId[" + achievementId + "]");

        try {
            if (!isInitialized()) {
                debugLog("unlockAchievement not initialized.");
                return ret;
            }

            // Null and empty ids are rejected; whitespace ids are passed on.
            if (isEmpty(achievementId)) {
                debugLog("unlockAchievement invalid arguments: achievementId");
                return ret;
            }

            GoogleApiClient _c = getApiClient();
            if (!_c.isConnected()) {
                debugLog("unlockAchievement not connected.");
                return ret;
            }

            // The returned pending result is not awaited, so true means the unlock was sent, not
            // confirmed.
            Games.Achievements.unlock(_c, achievementId);
            ret = true;
        } catch (Exception e) {
            debugLog("unlockAchievement failed: Unknown error: " + e.getMessage(), e);
            ret = false;
        }

        return ret;
    }

    public boolean incrementAchievement(String achievementId, int numSteps) {
        boolean ret = false;
        debugLog("incrementAchievement achievementId[" + achievementId + "]  step[" + numSteps + "]");

        try {
            if (!isInitialized()) {
                debugLog("incrementAchievement not initialized.");
                return ret;
            }

            if (isEmpty(achievementId)) {
                debugLog("incrementAchievement invalid arguments: achievementId");
                return ret;
            }

            GoogleApiClient _c = getApiClient();
            if (!_c.isConnected()) {
                debugLog("incrementAchievement not connected.");
                return ret;
            }

            // numSteps is passed as given, without any range check; like unlock, the result is not
            // awaited.
            Games.Achievements.increment(_c, achievementId, numSteps);
            ret = true;
        } catch (Exception e) {
            debugLog("incrementAchievement failed: Unknown error: " + e.getMessage(), e);
            ret = false;
        }

        return ret;
    }

    public boolean showAchievements() {
        // Retry count 0 marks a call that came from Unity rather than from a reconnect.
        return showAchievements(0);
    }

    /**
     * Request for Achievements in Google Sign-in flow
     *
     * @return if false, you should login at first.
     */
    private boolean showAchievements(int retry) {
        // Returns true once the achievements activity has been started; its result later reaches
        // onAchievements through onActivityResult.
        boolean ret = false;
        debugLog("showAchievements : " + isInitialized());

        if (!isInitialized()) {
            debugLog("showAchievements not initialized.");
            return ret;
        }

        GoogleApiClient _c = getApiClient();
        debugLog("showAchievements : isConnected[" + _c.isConnected() + "] isConnecting[" + _c.isConnecting() + "]");

        if (!_c.isConnected()) {
            debugLog("showAchievements not connected.");
            return ret;
        }

        try {
            // Stamped just before launch so onAchievements can measure how long the screen stayed
            // open.
            mAchievementTime = System.currentTimeMillis();
            mAchievementRetry = retry;

            Activity activity = mActivity;
            // Throws if the intent cannot be built or started, which the catch turns into false.
            activity.startActivityForResult(Games.Achievements.getAchievementsIntent(_c), REQUEST_ACHIEVEMENTS);
            ret = true;
        } catch (Exception e) {
            debugLog("showAchievements failed: Unknown error: " + e.getMessage(), e);
            ret = false;
        }

        return ret;
    }

    /**
     * Received Achievemnts result.
     *
     * @param responseCode
     * @param intent
     */
    private void onAchievements(int responseCode, Intent intent) {
        debugLog("onAchievemtns : " + responseCode + " intent[" + intent + "]");

        // reconnect required
        if (responseCode == 10001) {
            // For code 10001 the client is disconnected first; the elapsed time and retry count
            // then decide what Unity is told.
            signOut(true);

            // Milliseconds since the screen was launched, e.g. launched at 10000 and returning at
            // 13500 gives 3500.
            long ptime = System.currentTimeMillis() - mAchievementTime;

            debugLog("onAchievemtns: process=" + ptime + " msec.");
            // Over 2 seconds the screen was in use, so it is reported as success with logout true
            // instead of being reopened.
            if (ptime > 2000) {
                UnityCallback("_PluginCB_onAchievemtnsSucceeded", JSON_LOGOUT_TRUE);
            } else if (mAchievementRetry > 1) {
                debugLog("re-show achievemtns retry out: " + mAchievementRetry);
                UnityCallback("_PluginCB_onAchievemtnsFailed", "");
            } else {
                debugLog("connect to re-show achievemtns.");

                // The reconnect is posted to the UI thread, where onConnected then calls
                // showAchievements with the retry count raised by one.
                Activity activity = mActivity;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The UI thread pauses 500 ms before reconnecting; an interrupt during
                            // the pause reports failure instead.
                            Thread.sleep(500);
                            connect(ConnectState.ACHIEVEMENTS);
                        } catch (InterruptedException e) {
                            UnityCallback("_PluginCB_onAchievemtnsFailed", "");
                        }
                    }
                });
            }
        } else if (isActivityResultSuccess(responseCode)) {
            // Cancel and other non-error codes count as success, with the client left connected.
            UnityCallback("_PluginCB_onAchievemtnsSucceeded", JSON_LOGOUT_FALSE);
        } else {
            // The remaining listed error codes end the flow with an empty failure message.
            UnityCallback("_PluginCB_onAchievemtnsFailed", "");
        }
    }

    public boolean resetAchievement(String achievementId) {
        boolean ret = false;
        debugLog("resetAchievement achievementId[" + achievementId + "]");

        try {
            if (!isInitialized()) {
                debugLog("resetAchievement not initialized.");
                ret = false;
                return ret;
            }

            if (isEmpty(achievementId)) {
                debugLog("resetAchievement invalid arguments: achievementId");
                ret = false;
                return ret;
            }

            // Access Token
            String accessToken = getAccessToken(GAMES_SCOPE_URI);
            // An empty token, from missing setup, no connection or a failed exchange, ends the
            // call with false before any HTTP request.
            if (isEmpty(accessToken)) {
                debugLog("resetAchievement no access token.");
                ret = false;
                return ret;
            }

            String responseBody = "";
            String _u = null;
            URL _url = null;
            StringBuilder _urlBuilder = null;
            HttpURLConnection connection = null;
            InputStreamReader streamReader = null;
            BufferedReader bufReader = null;
            int rc = 200;

            // The achievement id goes into the path and the token into the query, both unencoded.
            _urlBuilder = new StringBuilder(GAMES_API_URI);
            _urlBuilder.append("/achievements/").append(achievementId).append("/reset");
            _urlBuilder.append("?access_token=" + accessToken);

            _u = _urlBuilder.toString();
            _url = new URL(_u);
            connection = (HttpURLConnection) _url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);

            // The body is empty, so postData has length 0 and Content-Length is "0".
            StringBuilder urlParameters = new StringBuilder();
            byte[] postData = urlParameters.toString().getBytes("UTF-8");
            int postDataLength = postData.length;

            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("charset", "utf-8");
            connection.setRequestProperty("Content-Length", Integer.toString(postDataLength));

            try {
                DataOutputStream os = new DataOutputStream(connection.getOutputStream());
                os.write(postData);
                os.flush();
            } catch (Exception ex) {
                debugLog("resetAchievement[" + achievementId + "]  request error.", ex);
            }

            // The request goes out and the status is read here; an exception from this point goes
            // to the outer catch and returns false.
            rc = connection.getResponseCode();
            // the query holds the access token, so only host and path are logged
            debugLog("GoogleApi: " + _url.getHost() + _url.getPath() + " => " + rc);

            // The body is read only for status 200 and is used only for logging.
            if (rc == 200) {
                try {
                    StringBuilder buf = new StringBuilder();
                    streamReader = new InputStreamReader(connection.getInputStream());
                    bufReader = new BufferedReader(streamReader);
                    String inputLine;
                    while ((inputLine = bufReader.readLine()) != null) {
                        buf.append(String.format("%s%s", inputLine, "\r\n"));
                    }
                    responseBody = buf.toString();
                } catch (Exception ex) {
                    debugLog("resetAchievement[" + achievementId + "] unknown error.", ex);
                } finally {
                    if (bufReader != null) {
                        try {
                            bufReader.close();
                        } catch (IOException e) {
                        }
                    }
                    if (streamReader != null) {
                        try {
                            streamReader.close();
                        } catch (IOException e) {
                        }
                    }
                    if (connection != null) {
                        try {
                            connection.disconnect();
                        } catch (Exception e) {
                        }
                    }
                }
            }

            debugLog("resetAchievement[" + achievementId + "] = " + responseBody);
            // Success depends only on the status being exactly 200; other 2xx codes count as
            // failure.
            ret = rc == 200;
        } catch (Exception e) {
            debugLog("resetAchievement failed: Unknown error: " + e.getMessage(), e);
            ret = false;
        }

        return ret;
    }

    public boolean resetAchievementAll() {
        boolean ret = false;
        debugLog("resetAchievementAll");

        try {
            if (!isInitialized()) {
                debugLog("resetAchievementAll not initialized.");
                ret = false;
                return ret;
            }

            // Access Token
            String accessToken = getAccessToken(GAMES_SCOPE_URI);
            // Without a token no request is made and false is returned.
            if (isEmpty(accessToken)) {
                debugLog("resetAchievementAll no access token.");
                ret = false;
                return ret;
            }

            String responseBody = "";
            String _u = null;
            URL _url = null;
            StringBuilder _urlBuilder = null;
            HttpURLConnection connection = null;
            InputStreamReader streamReader = null;
            BufferedReader bufReader = null;
            int rc = 200;

            // The reset-all request targets every achievement at once, with no achievement id in
            // the path.
            _urlBuilder = new StringBuilder(GAMES_API_URI);
            _urlBuilder.append("/achievements/reset");
            _urlBuilder.append("?access_token=" + accessToken);

            _u = _urlBuilder.toString();
            _url = new URL(_u);
            connection = (HttpURLConnection) _url.openConnection();
            connection.setDoInput(true);
            // No body is sent, unlike resetAchievement, which writes an empty form body.
            connection.setDoOutput(false);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);

            rc = connection.getResponseCode();
            // the query holds the access token, so only host and path are logged
            debugLog("GoogleApi: " + _url.getHost() + _url.getPath() + " => " + rc);

            // The body is read whatever the status; for an error status getInputStream throws,
            // which is logged while rc keeps the code.
            try {
                StringBuilder buf = new StringBuilder();
                streamReader = new InputStreamReader(connection.getInputStream());
                bufReader = new BufferedReader(streamReader);
                String inputLine;
                while ((inputLine = bufReader.readLine()) != null) {
                    buf.append(String.format("%s%s", inputLine, "\r\n"));
                }
                responseBody = buf.toString();
            } catch (Exception ex) {
                debugLog("resetAchievementAll unknown error.", ex);
            } finally {
                if (bufReader != null) {
                    try {
                        bufReader.close();
                    } catch (IOException e) {
                    }
                }
                if (streamReader != null) {
                    try {
                        streamReader.close();
                    } catch (IOException e) {
                    }
                }
                if (connection != null) {
                    try {
                        connection.disconnect();
                    } catch (Exception e) {
                    }
                }
            }

            debugLog("resetAchievementAll = " + responseBody);
            // As with a single reset, only status 200 counts as success.
            ret = rc == 200;
        } catch (Exception e) {
            debugLog("resetAchievementAll failed: Unknown error: " + e.getMessage(), e);
            ret = false;
        }

        return ret;
    }
}
