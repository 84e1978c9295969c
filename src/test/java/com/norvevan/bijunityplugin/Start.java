/*
 * Prints, rather than asserts, the result of each step of a run through the plug-in as the game
 * makes it. It launches MainActivity, gets BIJUnity on a separate thread, and calls setup and the
 * information getters. At the end it lists every message sent to the game. The clipboard is
 * written before it is read, so the read has text to return.
 */
package com.norvevan.bijunityplugin;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (see README): Android launches MainActivity, then the game's Unity scripts call the
 * plug-in from their own thread. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private static void print(String what, Object result) {
        System.out.println("[start] " + what + " -> " + result);
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = UnityCalls.launchGame().get();
        print("MainActivity launched", activity.getClass().getName());

        BIJUnity bij = UnityCalls.call(() -> BIJUnity.getInstance(activity));
        print("setup(\"GameObject\", \"OnSetup\")", UnityCalls.call(() -> bij.setup("GameObject", "OnSetup")));
        print("getPackageName()", UnityCalls.call(bij::getPackageName));
        print("getApplicationName()", UnityCalls.call(bij::getApplicationName));
        print("getLanguageCode()", UnityCalls.call(bij::getLanguageCode));
        UnityCalls.run(() -> bij.setClipboardText("hello from Unity"));
        print("getClipboardText()", UnityCalls.call(() -> bij.getClipboardText()));
        print("getInstallationUUID()", UnityCalls.call(bij::getInstallationUUID));
        print("acquireAdvertisingInfo(\"GameObject\")", UnityCalls.call(() -> bij.acquireAdvertisingInfo("GameObject")));
        // acquireAdvertisingInfo answers through a message; waiting for it makes sure that message
        // appears in the list printed at the end.
        UnityCalls.awaitMessage("GameObject", "OnAcquireAdvertisingInfo");
        print("getRemoteNotificationToken()", UnityCalls.call(bij::getRemoteNotificationToken));

        // Messages appear in the order they were sent, in the form "gameObject, method, message".
        for (String m : UnityCalls.messages()) {
            System.out.println("[start] UnitySendMessage(" + m + ")");
        }
    }
}
