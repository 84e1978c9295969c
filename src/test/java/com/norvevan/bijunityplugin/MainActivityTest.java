/*
 * Checks two things MainActivity does around the game: registering for push once on launch, with
 * the token read back through BIJUnity, and passing input on only while BIJUnity.enableInput
 * allows it, including timed disables that lift by themselves. resetSingletons gives each test,
 * and LocalNotificationTest, the state a new process would have.
 */
package com.norvevan.bijunityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.norvevan.bijunityplugin.gcm.GCMUtil;
import com.norvevan.bijunityplugin.social.GooglePlayGameServicesPlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resetSingletons();
    }

    /** Drops the singletons that a launch and the game's calls make, as a new process would. */
    public static void resetSingletons() throws Exception {
        UnityCalls.resetInstance(BIJUnity.class);
        UnityCalls.resetInstance(GooglePlayGameServicesPlugin.class);
        UnityCalls.resetInstance(PluginDefaults.class);
    }

    private static long inputToTheGame() {
        // Counts log lines under the UnityPlayer tag that start with "input to the game", which
        // the test reads as events that reached the game.
        return ShadowLog.getLogsForTag("UnityPlayer").stream().filter(l -> l.msg.startsWith("input to the game")).count();
    }

    @Test
    public void startRegistersForPushOnceAndTheGameReadsTheToken() throws Exception {
        PausedExecutorService background = new PausedExecutorService();
        // AsyncTask work goes to this paused executor and runs only at runAll, so right after
        // launch the registration is seen as not yet done.
        ShadowPausedAsyncTask.overrideExecutor(background);
        MainActivity activity = UnityCalls.launchGame().get();
        assertEquals("", GCMUtil.getRegistrationId(app));
        background.runAll();

        String token = UnityCalls.call(() -> BIJUnity.getInstance(activity).getRemoteNotificationToken());
        // The token is expected to be exactly what GCM registration returns for the sender id from
        // the manifest.
        assertEquals(GoogleCloudMessaging.getInstance(app).register(GCMUtil.getSenderId(app)), token);

        UnityCalls.launchGame().get();
        // Once a token is stored, a second launch queues no registration task.
        assertFalse(background.hasQueuedTasks());
    }

    @Test
    public void inputReachesTheGameOnlyWhileEnabled() throws Exception {
        MainActivity activity = UnityCalls.launchGame().get();
        // Four events per run: key down, key up, a touch down and a mouse hover move.
        Runnable input = () -> {
            long t = SystemClock.uptimeMillis();
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 300, 0));
            MotionEvent motion = MotionEvent.obtain(t, t, MotionEvent.ACTION_HOVER_MOVE, 160, 300, 0);
            motion.setSource(InputDevice.SOURCE_MOUSE);
            activity.dispatchGenericMotionEvent(motion);
        };

        UnityCalls.run(() -> BIJUnity.enableInput(false));
        input.run();
        assertEquals(0, inputToTheGame());

        UnityCalls.run(() -> BIJUnity.enableInput(true));
        input.run();
        assertEquals(4, inputToTheGame());

        // Disabled with a 1500 timeout, input stays blocked at first and then comes back by
        // itself, after which all four events pass again, taking the count from 4 to 8.
        UnityCalls.run(() -> BIJUnity.enableInput(false, 1500));
        input.run();
        assertFalse(BIJUnity.isInputEnabled());
        assertEquals(4, inputToTheGame());
        UnityCalls.waitUntil(BIJUnity::isInputEnabled);
        input.run();
        assertEquals(8, inputToTheGame());

        // With two overlapping timed disables, once input is enabled again it stays enabled for
        // the next 500 ms.
        UnityCalls.run(() -> {
            BIJUnity.enableInput(false, 300);
            BIJUnity.enableInput(false, 600);
        });
        UnityCalls.waitUntil(BIJUnity::isInputEnabled);
        Thread.sleep(500);
        assertTrue(BIJUnity.isInputEnabled());
    }
}
