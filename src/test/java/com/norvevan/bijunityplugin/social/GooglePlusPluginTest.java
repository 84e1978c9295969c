/*
 * Tests GooglePlusPlugin as the game's Unity scripts drive it on a launched MainActivity. setUp
 * drops both plugin singletons and makes connections succeed, and tearDown turns logging off and
 * restores both. Replies are read from the recorded UnitySendMessage calls, filtered per callback
 * by sent(), and the plugin's own log is read by pluginLog(). Sign-in is setup followed by
 * authenticate, confirmed by an empty onSignInSucceeded message. Person, image and share answers
 * arrive as later messages, while a call's return value tells only whether a request went out.
 */
package com.norvevan.bijunityplugin.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.PlusShare;
import com.norvevan.bijunityplugin.MainActivity;
import com.norvevan.bijunityplugin.UnityCalls;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** Google+ calls as the game's Unity scripts make them on a launched MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlusPluginTest {
    private static final String GO = "GameObject";
    /**
     * The signed-in person's id in the test data; loadVisiblePeople accepts only this id.
     */
    private static final String ME = "100000000000000000001";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private GooglePlusPlugin plugin;

    @Before
    public void setUp() throws Exception {
        UnityCalls.resetInstance(GooglePlusPlugin.class);
        UnityCalls.resetInstance(GooglePlayGameServicesPlugin.class);
        GoogleApiClient.setConnectionResult(null);
        controller = UnityCalls.launchGame();
        activity = controller.get();
        plugin = UnityCalls.call(() -> GooglePlusPlugin.getInstance(activity));
    }

    @After
    public void tearDown() throws Exception {
        // Turning logging off keeps one test's logging from carrying into the next.
        plugin.enableLogging(false, true);
        GoogleApiClient.setConnectionResult(null);
        UnityCalls.resetInstance(GooglePlusPlugin.class);
    }

    private void signIn() throws Exception {
        UnityCalls.run(() -> plugin.setup(GO, "", false));
        UnityCalls.run(plugin::authenticate);
        assertEquals("", UnityCalls.awaitMessage(GO, "_PluginCB_onSignInSucceeded"));
    }

    /** Every message sent to the game object's method so far. */
    private static List<String> sent(String method) {
        // Matches the "gameObject, method, message" form. The results keep their order, so size()
        // counts the replies to that method so far.
        String prefix = GO + ", " + method + ", ";
        List<String> ret = new ArrayList<>();
        for (String m : UnityCalls.messages()) {
            if (m.startsWith(prefix)) {
                ret.add(m.substring(prefix.length()));
            }
        }
        return ret;
    }

    private static List<String> pluginLog() {
        List<String> ret = new ArrayList<>();
        // Only entries under the plugin's own tag are kept.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GooglePlusPlugin")) {
            ret.add(item.msg);
        }
        return ret;
    }

    // ---- the game's calls ----

    @Test
    public void enableLoggingSwitchesThePluginLog() throws Exception {
        // All four calls run before setup on one thread, so each would log "not initialized". Only
        // the call made while logging is on leaves that line.
        UnityCalls.run(() -> {
            plugin.enableLogging(true, false);
            plugin.isSignedIn();
            plugin.enableLogging(false, false);
            plugin.signOut();
        });

        assertTrue(pluginLog().contains("isSignedIn not initialized."));
        assertFalse(pluginLog().contains("signOut not initialized."));
    }

    @Test
    public void signInThroughGameHelper() throws Exception {
        signIn();

        // The client id is read by reflection to check the value setup stored.
        Field clientId = GooglePlusPlugin.class.getDeclaredField("mClientId");
        clientId.setAccessible(true);
        assertEquals("123456789012.apps.googleusercontent.com", clientId.get(plugin));
        assertTrue(UnityCalls.call(plugin::isSignedIn));
        UnityCalls.run(plugin::signOut);
        assertFalse(UnityCalls.call(plugin::isSignedIn));
    }

    @Test
    public void loadPersonAnswersTheSignedInPerson() throws Exception {
        signIn();

        // An empty id loads the signed-in person.
        assertTrue(UnityCalls.call(() -> plugin.loadPerson("")));
        assertEquals("{\"id\":\"" + ME + "\",\"name\":\"Dana Example\",\"gender\":\"female\"}",
                UnityCalls.awaitMessage(GO, "_PluginCB_onLoadPersonSucceeded"));
    }

    @Test
    public void loadVisiblePeopleAnswersTheirPeople() throws Exception {
        signIn();

        assertTrue(UnityCalls.call(() -> plugin.loadVisiblePeople(ME)));
        // Visible people come as a count and a data array; a person with no gender gets an empty
        // string.
        assertEquals("{\"count\":3,\"data\":["
                + "{\"id\":\"100000000000000000002\",\"name\":\"Alice Example\",\"gender\":\"female\"},"
                + "{\"id\":\"100000000000000000003\",\"name\":\"Bob Example\",\"gender\":\"male\"},"
                + "{\"id\":\"100000000000000000004\",\"name\":\"Casey Example\",\"gender\":\"\"}]}",
                UnityCalls.awaitMessage(GO, "_PluginCB_onLoadVisiblePeopleSucceeded"));
    }

    @Test
    public void getUserImageURLAnswersThePersonsImage() throws Exception {
        signIn();

        assertTrue(UnityCalls.call(() -> plugin.getUserImageURL(ME)));
        JSONObject json = new JSONObject(UnityCalls.awaitMessage(GO, "_PluginCB_onGetUserImageURL"));
        assertEquals(ME, json.getString("id"));
        assertEquals("https://images.example.com/people/" + ME + "/photo.jpg", json.getString("url"));
        // A found image has an empty error field.
        assertEquals("", json.getString("error"));
    }

    @Test
    public void interactivePostStartsTheShareAndAnswersItsResult() throws Exception {
        // Setup without sign-in is enough to share.
        UnityCalls.run(() -> plugin.setup(GO, "", false));

        // Arguments in order: title, text, content URL, attachment URI, MIME type, call-to-action
        // label and URL, deep-link id, description and thumbnail, as the assertions below trace.
        assertTrue(UnityCalls.call(() -> plugin.interactivePost("Title", "Hello", "https://example.com/game",
                "content://jp.co.melvinor.snlifejp/shot.png", "image/png", "PLAY", "https://example.com/play",
                "deep-1", "About", "https://example.com/thumb.png")));

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GooglePlusPlugin.REQUEST_SHARE, started.requestCode);
        Intent share = started.intent;
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        assertEquals("Hello", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("content://jp.co.melvinor.snlifejp/shot.png"), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(Uri.parse("https://example.com/game"), share.getParcelableExtra(PlusShare.EXTRA_CONTENT_URL));
        assertEquals("deep-1", share.getStringExtra(PlusShare.EXTRA_CONTENT_DEEP_LINK_ID));
        // Title, description and thumbnail go into the deep-link metadata bundle instead of plain
        // extras.
        Bundle meta = share.getBundleExtra(PlusShare.EXTRA_CONTENT_DEEP_LINK_METADATA);
        assertEquals("Title", meta.getString("title"));
        assertEquals("About", meta.getString("description"));
        assertEquals(Uri.parse("https://example.com/thumb.png"), meta.getParcelable("thumbnailUri"));
        // The call-to-action bundle repeats the deep-link id next to its label and URL.
        Bundle action = share.getBundleExtra(PlusShare.EXTRA_CALL_TO_ACTION);
        assertEquals("PLAY", action.getString("label"));
        assertEquals(Uri.parse("https://example.com/play"), action.getParcelable("uri"));
        assertEquals("deep-1", action.getString("deepLinkId"));

        // A share result of RESULT_OK is sent to the game as an empty success.
        shadowOf(activity).receiveResult(share, Activity.RESULT_OK, null);
        assertEquals("", UnityCalls.awaitMessage(GO, "_PluginCB_onInteractivePostSucceeded"));
    }

    // ---- rules and error paths ----

    @Test
    public void setupRules() throws Exception {
        // Unity's next call comes before the UI thread has built the helper: not yet initialized.
        Thread unity = new Thread(() -> {
            // authenticate follows setup on the same thread, before the main looper has run.
            plugin.setup(GO, "", false);
            plugin.authenticate();
        });
        unity.start();
        // After join, awaitMessage runs the main looper so the failure is delivered.
        unity.join();
        assertEquals("Must be initialized at first.", UnityCalls.awaitMessage(GO, "_PluginCB_onSignInFailed"));

        try {
            // Once the first setup has been made, a second one is refused with this message.
            UnityCalls.run(() -> plugin.setup(GO, "", false));
            fail("a second setup must be refused");
        } catch (RuntimeException e) {
            assertEquals("GooglePlusPlugin is already setupped.", e.getMessage());
        }
    }

    @Test
    public void activityLifecycleReachesTheHelper() throws Exception {
        // With automatic connection on, setup alone signs in.
        UnityCalls.run(() -> plugin.setup(GO, "", true));
        UnityCalls.awaitMessage(GO, "_PluginCB_onSignInSucceeded");
        assertTrue(plugin.isSignedIn());

        // Stopping the activity disconnects the helper.
        controller.pause().stop();
        assertFalse(plugin.isSignedIn());

        controller.start().resume();
        // Unlike the Play Games plugin, the reconnect after start sends a second success message,
        // which is why the count of 2 is awaited.
        UnityCalls.waitUntil(() -> sent("_PluginCB_onSignInSucceeded").size() == 2);
        assertTrue(plugin.isSignedIn());
    }

    @Test
    public void signInResolutionResultsReachTheHelper() throws Exception {
        PendingIntent fix = PendingIntent.getActivity(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        GoogleApiClient.setConnectionResult(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, fix));
        UnityCalls.run(() -> plugin.setup(GO, "", false));

        UnityCalls.run(plugin::authenticate);
        ShadowActivity.IntentSenderRequest first = shadowOf(activity).getLastIntentSenderRequest();
        // The sign-in resolution uses request code 9001.
        assertEquals(9001, first.requestCode);
        shadowOf(activity).callOnActivityResult(9001, Activity.RESULT_CANCELED, null);
        // A cancelled resolution reports an empty failure.
        assertEquals("", UnityCalls.awaitMessage(GO, "_PluginCB_onSignInFailed"));

        UnityCalls.run(plugin::authenticate);
        // A second authenticate starts a new resolution request instead of reusing the first.
        assertTrue(first != shadowOf(activity).getLastIntentSenderRequest());
        GoogleApiClient.setConnectionResult(null);
        // Clearing the failure before RESULT_OK lets the retry connect.
        shadowOf(activity).callOnActivityResult(9001, Activity.RESULT_OK, null);
        assertEquals("", UnityCalls.awaitMessage(GO, "_PluginCB_onSignInSucceeded"));

        // The Play Games screen's "reconnect required" (631, 10001) reconnects this helper too.
        shadowOf(activity).callOnActivityResult(631, 10001, null);
        // Waits for the second success, sent by that reconnect.
        UnityCalls.waitUntil(() -> sent("_PluginCB_onSignInSucceeded").size() == 2);
    }

    @Test
    public void peopleRules() throws Exception {
        signIn();

        // An unknown person still returns true at the call and fails through a message.
        assertTrue(UnityCalls.call(() -> plugin.loadPerson("999")));
        UnityCalls.awaitMessage(GO, "_PluginCB_onLoadPersonFailed");
        // Another person's visible people are refused at the call.
        assertFalse(UnityCalls.call(() -> plugin.loadVisiblePeople("100000000000000000002")));
        assertTrue(UnityCalls.call(() -> plugin.getUserImageURL("999")));
        // An unknown person's image comes back with an empty url.
        assertEquals("", new JSONObject(UnityCalls.awaitMessage(GO, "_PluginCB_onGetUserImageURL")).getString("url"));

        UnityCalls.run(plugin::signOut);
        // After sign-out loadPerson still answers, with a second failure message.
        UnityCalls.run(() -> plugin.loadPerson(""));
        UnityCalls.waitUntil(() -> sent("_PluginCB_onLoadPersonFailed").size() == 2);
        // loadVisiblePeople is refused and sends nothing either way.
        assertFalse(UnityCalls.call(() -> plugin.loadVisiblePeople("")));
        assertTrue(sent("_PluginCB_onLoadVisiblePeopleSucceeded").isEmpty());
        assertTrue(sent("_PluginCB_onLoadVisiblePeopleFailed").isEmpty());
    }

    @Test
    public void shareRules() throws Exception {
        // Before setup a share result is dropped.
        UnityCalls.run(() -> plugin.interactivePost("", "Hi", "", "", "", "", "", "", "", ""));
        // The next started activity is the share, and its result comes back before setup.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(UnityCalls.messages().isEmpty());

        // Without a call-to-action only the link is used; without an attachment it is plain text.
        UnityCalls.run(() -> plugin.setup(GO, "", false));
        // The label, action URL, attachment and MIME type are empty; only the deep-link id is
        // given.
        UnityCalls.run(() -> plugin.interactivePost("Title", "Hi", "https://example.com/game", "", "", "", "", "deep-1", "", ""));
        Intent share = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("text/plain", share.getType());
        assertEquals(Uri.parse("https://example.com/game"), share.getParcelableExtra(PlusShare.EXTRA_CONTENT_URL));
        // The deep-link id is not kept without a call-to-action, and no call-to-action bundle is
        // added.
        assertNull(share.getStringExtra(PlusShare.EXTRA_CONTENT_DEEP_LINK_ID));
        assertNull(share.getBundleExtra(PlusShare.EXTRA_CALL_TO_ACTION));

        // A cancelled share counts as success, as the code decides; 10001-10005 are failures.
        shadowOf(activity).receiveResult(share, Activity.RESULT_CANCELED, null);
        assertEquals("", UnityCalls.awaitMessage(GO, "_PluginCB_onInteractivePostSucceeded"));
        // 10002 falls in the failure range and is answered under the failure callback.
        shadowOf(activity).receiveResult(share, 10002, null);
        assertEquals("", UnityCalls.awaitMessage(GO, "_PluginCB_onInteractivePostFailed"));
    }
}
