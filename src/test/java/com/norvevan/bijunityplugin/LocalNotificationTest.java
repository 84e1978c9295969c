/*
 * Checks the local-notification path end to end: scheduleLocalNotification sets an alarm whose
 * intent carries the id as LN_ID, firing it posts a notification under that same id, and the
 * cancel calls remove alarms and shown notifications. Each test resets the singletons and launches
 * the game, and firing idles the main looper so the alarm's broadcast is handled before the
 * asserts.
 */
package com.norvevan.bijunityplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    private Application app;
    private BIJUnity bij;
    private ShadowAlarmManager alarms;
    private NotificationManager nm;
    private ShadowNotificationManager shown;

    @Before
    public void setUp() throws Exception {
        MainActivityTest.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        MainActivity activity = UnityCalls.launchGame().get();
        bij = UnityCalls.call(() -> BIJUnity.getInstance(activity));
        alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        nm = app.getSystemService(NotificationManager.class);
        shown = shadowOf(nm);
    }

    /**
     * The title is derived from the id, so 7 gives "Title 7".
     */
    private void schedule(int nid, String message, int afterSeconds) throws Exception {
        UnityCalls.run(() -> bij.scheduleLocalNotification(nid, message, "Title " + nid, afterSeconds));
    }

    private ScheduledAlarm alarm(int nid) {
        for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
            // Finds the alarm by the LN_ID extra of its saved intent; null means no alarm for that
            // id is scheduled.
            if (shadowOf(a.operation).getSavedIntent().getIntExtra("LN_ID", -1) == nid) return a;
        }
        return null;
    }

    private void fire(ScheduledAlarm alarm) {
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scheduledAlarmPostsTheNotificationThatOpensTheGame() throws Exception {
        long before = System.currentTimeMillis();
        schedule(7, "Crops are ready", 60);
        ScheduledAlarm alarm = alarm(7);
        // Sixty seconds ahead means a trigger time at least 60000 ms after the moment before
        // scheduling, with 10 s of slack for the call itself.
        assertTrue(alarm.triggerAtTime >= before + 60000 && alarm.triggerAtTime < before + 70000);

        fire(alarm);

        Notification n = shown.getNotification(7);
        assertEquals("Crops are ready", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Title 7", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getResources().getIdentifier("notify_icon", "drawable", app.getPackageName()),
                n.getSmallIcon().getResId());
        // Sending the content intent, as a tap would, starts MainActivity.
        n.contentIntent.send();
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachIdShowsOnceAndAnEmptyMessageShowsNothing() throws Exception {
        schedule(1, "one", 10);
        schedule(2, "two", 20);
        schedule(3, "", 30);
        ScheduledAlarm first = alarm(1);
        fire(first);
        fire(alarm(2));
        fire(alarm(3));
        // Only ids 1 and 2 are shown: the empty message for id 3 posts nothing, and afterwards the
        // alarm database holds only 3.
        assertEquals(2, shown.size());
        assertNull(shown.getNotification(3));
        AlarmDatabase db = new AlarmDatabase(app);
        assertArrayEquals(new int[] {3}, db.queryAllAlarm());
        db.close();

        nm.cancel(1);
        // Re-sending the first alarm after cancelling its notification shows nothing, since id 1
        // has already been shown.
        first.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shown.getNotification(1));

        schedule(0, "old", 10);
        schedule(0, "new", 20);
        // Scheduling id 0 twice leaves the later message, "new", as the one shown.
        fire(alarm(0));
        assertEquals("new", shown.getNotification(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void cancelStopsScheduledAlarmsAndCancelAllClearsShownOnes() throws Exception {
        schedule(1, "one", 10);
        schedule(2, "two", 20);
        schedule(3, "three", 30);
        fire(alarm(1));

        UnityCalls.run(() -> bij.cancelLocalNotification(1));
        UnityCalls.run(() -> bij.cancelLocalNotification(2));
        // cancelLocalNotification removes a pending alarm, as for 2, but leaves an already shown
        // notification, as for 1; cancelAllLocalNotification then clears both kinds.
        assertNotNull(shown.getNotification(1));
        assertNull(alarm(2));
        assertNotNull(alarm(3));

        UnityCalls.run(bij::cancelAllLocalNotification);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, shown.size());
    }
}
