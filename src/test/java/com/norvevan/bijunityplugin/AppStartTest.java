/*
 * Launches the game with fresh BIJUnity and Play Games plugin singletons, then checks that setup,
 * called from the game's side, returns true and answers the named object and method with an empty
 * message.
 */
package com.norvevan.bijunityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.norvevan.bijunityplugin.social.GooglePlayGameServicesPlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from newly made singletons, so state left by an earlier test cannot
        // answer for this one.
        UnityCalls.resetInstance(BIJUnity.class);
        UnityCalls.resetInstance(GooglePlayGameServicesPlugin.class);
    }

    @Test
    public void mainActivityStartsAndSetupAnswersTheGame() throws Exception {
        MainActivity activity = UnityCalls.launchGame().get();

        boolean ok = UnityCalls.call(() -> BIJUnity.getInstance(activity).setup("GameObject", "OnSetup"));

        assertTrue(ok);
        assertEquals("", UnityCalls.awaitMessage("GameObject", "OnSetup"));
    }
}
