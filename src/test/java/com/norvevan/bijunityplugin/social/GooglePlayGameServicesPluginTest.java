/*
 * Tests GooglePlayGameServicesPlugin as the game drives it. Each test relaunches MainActivity with
 * the plugin singleton dropped and connections set to succeed, fetches the plugin on a separate
 * thread, and reads the game's replies from the recorded UnitySendMessage calls. Sign-in is setup
 * followed by authenticate, confirmed by an onSignInSucceeded message, and the player and
 * achievement calls return false until then. Connection outcomes are chosen through
 * GoogleApiClient.setConnectionResult. Activity results are fed back through the shadow activity
 * to take the REQUEST_SIGN_IN and REQUEST_ACHIEVEMENTS branches.
 */
package com.norvevan.bijunityplugin.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Achievements;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Players;
import com.norvevan.bijunityplugin.MainActivity;
import com.norvevan.bijunityplugin.UnityCalls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayGameServicesPluginTest {
    /**
     * The game object that receives every reply in these tests.
     */
    private static final String GO = "GameObject";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private GooglePlayGameServicesPlugin plugin;

    /** Android launches the game afresh: a new plugin, connections that succeed. */
    static ActivityController<MainActivity> launch() throws Exception {
        // Dropping the singleton makes getInstance build a new plugin for the new activity.
        UnityCalls.resetInstance(GooglePlayGameServicesPlugin.class);
        // A null connection result means connections succeed.
        GoogleApiClient.setConnectionResult(null);
        return UnityCalls.launchGame();
    }

    @Before
    public void setUp() throws Exception {
        // Achievement state is static, so it is cleared before every test.
        Games.Achievements.reset();
        controller = launch();
        activity = controller.get();
        plugin = UnityCalls.call(() -> GooglePlayGameServicesPlugin.getInstance(activity));
        // Logging with exception traces, so a failure shows in the log.
        plugin.enableLogging(true, true);
    }

    /**
     * Setup with automatic connection off, so authenticate is what signs in.
     */
    private void signIn() throws Exception {
        UnityCalls.run(() -> plugin.setup(GO, "", false, null, null));
        authenticate();
    }

    private void authenticate() throws Exception {
        UnityCalls.run(plugin::authenticate);
        // Waiting for the empty success message keeps later calls from running before the
        // connection is made.
        assertEquals("", UnityCalls.awaitMessage(GO, "_PluginCB_onSignInSucceeded"));
    }

    @Test
    public void signInJob() throws Exception {
        signIn();
        assertTrue(UnityCalls.call(plugin::isSignedIn));
        UnityCalls.run(plugin::signOut);
        // signOut completes later, so the check is polled while the main looper runs.
        UnityCalls.waitUntil(() -> !plugin.isSignedIn());
    }

    @Test
    public void loadPlayerJob() throws Exception {
        signIn();
        String me = "{\"id\":\"" + Players.CURRENT_PLAYER_ID + "\",\"name\":\"" + Players.CURRENT_PLAYER_NAME
                + "\",\"gender\":\"unknown\"}";
        // An empty id loads the current player.
        assertTrue(UnityCalls.call(() -> plugin.loadPlayer("")));
        assertEquals(me, UnityCalls.awaitMessage(GO, "_PluginCB_onLoadPlayerSucceeded"));
        // awaitMessage returns the first matching reply, so the log is cleared to make it find the
        // second one.
        ShadowLog.clear();
        assertTrue(UnityCalls.call(() -> plugin.loadPlayer(Players.CURRENT_PLAYER_ID)));
        assertEquals(me, UnityCalls.awaitMessage(GO, "_PluginCB_onLoadPlayerSucceeded"));
        // An unknown id still returns true at the call; the failure arrives as a message.
        assertTrue(UnityCalls.call(() -> plugin.loadPlayer("g99")));
        UnityCalls.awaitMessage(GO, "_PluginCB_onLoadPlayerFailed");
    }

    @Test
    public void achievementsJob() throws Exception {
        signIn();
        assertTrue(UnityCalls.call(() -> plugin.unlockAchievement("ach1")));
        assertTrue(UnityCalls.call(() -> plugin.incrementAchievement("ach2", 3)));
        assertTrue(Games.Achievements.isUnlocked("ach1"));
        assertEquals(3, Games.Achievements.getSteps("ach2"));
        assertTrue(UnityCalls.call(plugin::showAchievements));
        // The achievements screen is started for a result, and RESULT_OK coming back is reported
        // with logout false.
        Intent shown = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Achievements.ACTION_SHOW_ACHIEVEMENTS, shown.getAction());
        shadowOf(activity).receiveResult(shown, Activity.RESULT_OK, null);
        assertEquals("{\"logout\":false}", UnityCalls.awaitMessage(GO, "_PluginCB_onAchievemtnsSucceeded"));
    }

    @Test
    public void setupRulesAndCallsBeforeSetup() throws Exception {
        UnityCalls.run(plugin::authenticate);
        // Before setup no game object is known, so the failure is recorded for "null" and awaited
        // under the prefix "null, _PluginCB_onSignInFailed, ".
        assertEquals("Must be initialized at first.", UnityCalls.awaitMessage(null, "_PluginCB_onSignInFailed"));
        assertFalse(UnityCalls.call(plugin::isSignedIn));
        assertFalse(UnityCalls.call(() -> plugin.loadPlayer("")));
        // Removing the manifest meta-data leaves the five-argument setup without an application
        // ID, which it refuses.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = null;
        try {
            UnityCalls.run(() -> plugin.setup(GO, "", false, null, null));
            fail("setup without an app id");
        } catch (RuntimeException expected) {
            assertEquals("Not specified GPGS application ID.", expected.getMessage());
        }
        // The overload with an explicit "42" ID succeeds without the meta-data; a second setup is
        // then refused.
        UnityCalls.run(() -> plugin.setup(GO, "42", "", false, null, null));
        try {
            UnityCalls.run(() -> plugin.setup(GO, "42", "", false, null, null));
            fail("second setup");
        } catch (RuntimeException expected) {
            assertEquals("GPGSPlugin is already setupped.", expected.getMessage());
        }
    }

    @Test
    public void autoConnectFollowsTheLifecycle() throws Exception {
        // With automatic connection on, setup alone signs in.
        UnityCalls.run(() -> plugin.setup(GO, "", true, null, null));
        UnityCalls.awaitMessage(GO, "_PluginCB_onSignInSucceeded");
        // Stopping the activity disconnects, and restarting reconnects.
        controller.pause().stop();
        assertFalse(plugin.isSignedIn());
        controller.restart().resume();
        UnityCalls.waitUntil(plugin::isSignedIn);
        // The reconnect after restart sends no second message, so only the first success is
        // recorded.
        assertEquals(1, UnityCalls.messages().size());
    }

    /**
     * Feeds one activity result and then waits until the total message count reaches the given
     * number, so the counts add up across a test.
     */
    private void result(int requestCode, int resultCode, int messages) throws Exception {
        shadowOf(activity).callOnActivityResult(requestCode, resultCode, null);
        UnityCalls.waitUntil(() -> UnityCalls.messages().size() >= messages);
    }

    @Test
    public void connectionFailuresTakeTheCodesBranches() throws Exception {
        PendingIntent fix = PendingIntent.getActivity(activity, 0, new Intent("fix"), PendingIntent.FLAG_IMMUTABLE);
        // SIGN_IN_REQUIRED with a PendingIntent makes authenticate start that resolution under
        // REQUEST_SIGN_IN.
        GoogleApiClient.setConnectionResult(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, fix));
        UnityCalls.run(() -> plugin.setup(GO, "", false, null, null));
        UnityCalls.run(plugin::authenticate);
        assertEquals(GooglePlayGameServicesPlugin.REQUEST_SIGN_IN, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // Cancelling the resolution sends the first message, "Sign in failed."
        result(GooglePlayGameServicesPlugin.REQUEST_SIGN_IN, Activity.RESULT_CANCELED, 1);
        UnityCalls.run(plugin::authenticate);
        // RESULT_OK while the connection still fails gives the second message, "Connection
        // failed."
        result(GooglePlayGameServicesPlugin.REQUEST_SIGN_IN, Activity.RESULT_OK, 2);
        UnityCalls.run(plugin::authenticate);
        GoogleApiClient.setConnectionResult(null);
        // With the failure cleared, RESULT_OK connects and sends the third message, a success.
        result(GooglePlayGameServicesPlugin.REQUEST_SIGN_IN, Activity.RESULT_OK, 3);
        UnityCalls.run(plugin::signOut);
        // NETWORK_ERROR has no resolution: authenticate shows an error dialog and sends "No
        // resolution."
        GoogleApiClient.setConnectionResult(new ConnectionResult(ConnectionResult.NETWORK_ERROR));
        UnityCalls.run(plugin::authenticate);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(Arrays.asList(GO + ", _PluginCB_onSignInFailed, Sign in failed.",
                GO + ", _PluginCB_onSignInFailed, Connection failed.",
                GO + ", _PluginCB_onSignInSucceeded, ",
                GO + ", _PluginCB_onSignInFailed, No resolution."), UnityCalls.messages());
    }

    /**
     * Waits until the achievements screen has been started again before answering it.
     */
    private void achievementsResult(int resultCode, int messages) throws Exception {
        UnityCalls.waitUntil(() -> shadowOf(activity).getNextStartedActivityForResult() != null);
        result(GooglePlayGameServicesPlugin.REQUEST_ACHIEVEMENTS, resultCode, messages);
    }

    @Test
    public void achievementResultsTakeTheCodesPaths() throws Exception {
        UnityCalls.run(() -> plugin.setup(GO, "", false, null, null));
        // Before sign-in each achievement call is refused at the call.
        assertFalse(UnityCalls.call(() -> plugin.unlockAchievement("ach1")));
        assertFalse(UnityCalls.call(() -> plugin.incrementAchievement("ach1", 1)));
        assertFalse(UnityCalls.call(plugin::showAchievements));
        authenticate();
        UnityCalls.run(plugin::showAchievements);
        // A cancelled screen is a success with logout false, making message 2.
        achievementsResult(Activity.RESULT_CANCELED, 2);
        UnityCalls.run(plugin::showAchievements);
        // Result code 10002 is a failure, making message 3.
        achievementsResult(10002, 3);
        UnityCalls.run(plugin::showAchievements);
        // For a quick 10001 the plugin reopens the screen, which each next achievementsResult
        // waits for. Here the first two reopen it and the third sends a failure, message 4, and
        // leaves the player signed out.
        achievementsResult(10001, 3);
        achievementsResult(10001, 3);
        achievementsResult(10001, 4);
        assertFalse(plugin.isSignedIn());
        UnityCalls.run(plugin::authenticate);
        UnityCalls.waitUntil(plugin::isSignedIn);
        UnityCalls.run(plugin::showAchievements);
        UnityCalls.waitUntil(() -> shadowOf(activity).getNextStartedActivityForResult() != null);
        // Moving the opening time 2.5 seconds back makes the same 10001 read as a sign-out from
        // the screen: a success with logout true, message 6, and the player signed out.
        plugin.mAchievementTime -= 2500;
        result(GooglePlayGameServicesPlugin.REQUEST_ACHIEVEMENTS, 10001, 6);
        assertFalse(plugin.isSignedIn());
        assertEquals(Arrays.asList(GO + ", _PluginCB_onSignInSucceeded, ",
                GO + ", _PluginCB_onAchievemtnsSucceeded, {\"logout\":false}",
                GO + ", _PluginCB_onAchievemtnsFailed, ",
                GO + ", _PluginCB_onAchievemtnsFailed, ",
                GO + ", _PluginCB_onSignInSucceeded, ",
                GO + ", _PluginCB_onAchievemtnsSucceeded, {\"logout\":true}"), UnityCalls.messages());
    }

    @Test
    public void enableLoggingSwitchesTheLog() throws Exception {
        String tag = "GooglePlayGameServicesPlugin";
        // With logging off, loadPlayer before setup logs nothing under the tag.
        UnityCalls.run(() -> plugin.enableLogging(false, false));
        ShadowLog.clear();
        UnityCalls.run(() -> plugin.loadPlayer(""));
        assertTrue(ShadowLog.getLogsForTag(tag).isEmpty());
        UnityCalls.run(() -> plugin.enableLogging(true, false));
        UnityCalls.run(() -> plugin.loadPlayer(""));
        // With logging on but traces off, the second entry is a single line.
        assertFalse(ShadowLog.getLogsForTag(tag).get(1).msg.contains("\n"));
        ShadowLog.clear();
        UnityCalls.run(() -> plugin.enableLogging(true, true));
        UnityCalls.run(() -> plugin.loadPlayer(""));
        // With traces on, the second entry also carries the NullPointerException stack trace.
        assertTrue(ShadowLog.getLogsForTag(tag).get(1).msg.contains("NullPointerException"));
    }
}
