/*
 * Tests the plugin's access-token lookup and achievement resets against a local HTTPS server. Each
 * test calls signInAndGetToken, which starts a fresh server, sets up the plugin, signs in and
 * returns the token. The server always expects the secret "server-secret", while each test varies
 * the secret the plugin sends and the token lifetime. tearDown stops whatever server was started.
 */
package com.norvevan.bijunityplugin.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.api.stub.GoogleApisServer;
import com.norvevan.bijunityplugin.MainActivity;
import com.norvevan.bijunityplugin.UnityCalls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * getAccessToken and the achievement resets, over HTTPS to the web API stand-in at
 * www.googleapis.com (reached through the JVM settings in pom.xml).
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleWebApiTest {
    private static final String GO = "GameObject";
    private static final String SERVER_CLIENT = "1234-server.apps.googleusercontent.com";

    /**
     * Created only inside signInAndGetToken, so it stays null when a test fails before that point;
     * tearDown checks for this.
     */
    private GoogleApisServer server;
    private GooglePlayGameServicesPlugin plugin;

    @Before
    public void setUp() throws Exception {
        MainActivity activity = GooglePlayGameServicesPluginTest.launch().get();
        plugin = UnityCalls.call(() -> GooglePlayGameServicesPlugin.getInstance(activity));
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private String signInAndGetToken(String serverClientSecret, int tokenSeconds) throws Exception {
        // Accepts only SERVER_CLIENT with "server-secret"; tokenSeconds sets the token lifetime
        // the server uses.
        server = new GoogleApisServer(SERVER_CLIENT, "server-secret", tokenSeconds);
        server.start();
        UnityCalls.run(() -> plugin.setup(GO, "", false, SERVER_CLIENT, serverClientSecret));
        // Before authenticate, the lookup is expected to give an empty string.
        assertEquals("", UnityCalls.call(() -> plugin.getAccessToken(GooglePlayGameServicesPlugin.GAMES_SCOPE_URI)));
        UnityCalls.run(plugin::authenticate);
        // Blocks until the sign-in callback reaches GO, so the token lookup runs only after
        // sign-in.
        UnityCalls.awaitMessage(GO, "_PluginCB_onSignInSucceeded");
        return UnityCalls.call(() -> plugin.getAccessToken(GooglePlayGameServicesPlugin.GAMES_SCOPE_URI));
    }

    @Test
    public void tokenAndResetsJob() throws Exception {
        assertFalse(signInAndGetToken("server-secret", 3600).isEmpty());
        assertTrue(UnityCalls.call(() -> plugin.resetAchievement("ach1")));
        assertTrue(UnityCalls.call(plugin::resetAchievementAll));
    }

    @Test
    public void refusedClientGivesNoTokenAndNoReset() throws Exception {
        // With a secret the server refuses, the token comes back empty and the reset then fails
        // too.
        assertEquals("", signInAndGetToken("wrong-secret", 3600));
        assertFalse(UnityCalls.call(() -> plugin.resetAchievement("ach1")));
    }

    @Test
    public void refusedTokenGivesFalse() throws Exception {
        // A lifetime of 0 still yields a non-empty token, but both resets are expected to return
        // false.
        assertFalse(signInAndGetToken("server-secret", 0).isEmpty());
        assertFalse(UnityCalls.call(() -> plugin.resetAchievement("ach1")));
        assertFalse(UnityCalls.call(plugin::resetAchievementAll));
    }
}
