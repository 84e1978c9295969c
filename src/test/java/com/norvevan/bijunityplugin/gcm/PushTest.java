/*
 * Tests the GCM push path under Robolectric: a broadcast reaches a receiver, which starts
 * GCMIntentService while a wake lock is held, and the service posts a notification and may start
 * AlertDialogActivity. deliver() is the shared driver. It sends the broadcast, checks that exactly
 * one service start was queued with the lock held, runs the service through its whole life, checks
 * the lock was released, and returns the next started activity. Notifications are read back from
 * the notification manager's shadow. The last two tests drive AlertDialogActivity directly through
 * showDialog, without a push.
 */
package com.norvevan.bijunityplugin.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.norvevan.bijunityplugin.BIJUnity;
import com.norvevan.bijunityplugin.MainActivity;
import com.norvevan.bijunityplugin.MainActivityTest;
import com.norvevan.bijunityplugin.UnityCalls;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;
    private ShadowNotificationManager shown;
    /**
     * Serves the notification image to the service; only the image test creates it, hence the null
     * check in tearDown.
     */
    private HttpServer server;
    /**
     * Kept so a test can recreate the dialog activity after showDialog has built it.
     */
    private ActivityController<AlertDialogActivity> dialogActivity;

    @Before
    public void setUp() throws Exception {
        MainActivityTest.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        shown = shadowOf(app.getSystemService(NotificationManager.class));
    }

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
    }

    /**
     * Delivers a GCM message as Play services does (or hands it to the hybrid receiver, as a host's
     * own receiver would), runs the one service it starts and returns the started dialog, if any.
     * The handed-on intent carries no action: Robolectric gives an explicit intent to every receiver
     * whose filter matches too, which Android does not.
     */
    private Intent deliver(boolean hybrid, String... extras) {
        // A hybrid delivery is an explicit intent to HybridGCMBroadcastReceiver. Otherwise the
        // intent has the RECEIVE action, with the app's package as both category and target
        // package, as Play services sends it.
        Intent gcm = hybrid ? new Intent().setClass(app, HybridGCMBroadcastReceiver.class)
                : new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).setPackage(app.getPackageName());
        // Extras come as name, value pairs: ("message", "Hi", "forceFlag", "true") puts message=Hi
        // and forceFlag=true, so the count must be even.
        for (int i = 0; i < extras.length; i += 2) gcm.putExtra(extras[i], extras[i + 1]);
        app.sendOrderedBroadcast(gcm, null);
        // Idling the main looper delivers the broadcast before the queued service start is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
        // Exactly one service start per delivery, so that no message is handled twice.
        assertNull(shadowOf(app).getNextStartedService());
        // The wake lock is taken in the receiver and must still be held when the service is
        // started.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The service runs synchronously through create, handleIntent and destroy, and finishing
        // its work must release the wake lock.
        Robolectric.buildIntentService(GCMIntentService.class, service).create().handleIntent().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The result is null when the service decided not to start the dialog.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void messageWithImagePostsBigPictureAndStartsTheDialog() throws Exception {
        // The image is 400 pixels wide, but the posted picture is expected to be 200 wide, so the
        // image is scaled down on its way into the notification.
        BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // Port 0 lets the system choose a free port, which is read back to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/news.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/news.png";

        Intent dialog = deliver(false, "message", "New event", "title", "News", "url", url);

        // Every posting uses this one ID, so a later message takes the place of an earlier one.
        Notification n = shown.getNotification(GCMIntentService.NOTIFICATION_ID);
        assertEquals("News", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(200, ((Bitmap) n.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());
        assertEquals(AlertDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("New event", dialog.getStringExtra("message"));
    }

    @Test
    public void dialogOnlyWhenTheGameIsNotRunningOrForced() throws Exception {
        UnityCalls.launchGame().get();

        // While MainActivity is running, a message without forceFlag posts only a big-text
        // notification and starts no dialog.
        assertNull(deliver(true, "message", "Hello"));
        Notification n = shown.getNotification(GCMIntentService.NOTIFICATION_ID);
        assertEquals("Hello", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        // forceFlag "true" starts the dialog even while the game runs.
        Intent dialog = deliver(true, "message", "Now", "forceFlag", "true");
        assertEquals(AlertDialogActivity.class.getName(), dialog.getComponent().getClassName());
    }

    @Test
    public void disabledOrNonMessageTypesShowNothingUnlessForced() throws Exception {
        BIJUnity bij = BIJUnity.getInstance(UnityCalls.launchGame().get());
        UnityCalls.run(() -> bij.enableRemoteNotification(false));

        // With remote notifications disabled, a plain message shows nothing. The send_error and
        // deleted_messages types show nothing even when forced, so no notification is counted.
        assertNull(deliver(false, "message", "Hi"));
        assertNull(deliver(false, "message", "Hi", "message_type", "send_error", "forceFlag", "true"));
        assertNull(deliver(false, "message", "Hi", "message_type", "deleted_messages", "forceFlag", "true"));
        assertEquals(0, shown.size());

        // forceFlag overrides the disabled setting for an ordinary message: one notification is
        // posted and the dialog is started.
        assertNotNull(deliver(false, "message", "Hi", "forceFlag", "true"));
        assertEquals(1, shown.size());
    }

    @Test
    public void notificationSettingKeepsItsValueAcrossRuns() throws Exception {
        MainActivity first = UnityCalls.launchGame().get();
        // The setting is changed while the first instance exists.
        UnityCalls.run(() -> BIJUnity.getInstance(first).enableRemoteNotification(false));
        first.finish();
        // Dropping the singleton means the next instance must read the value from storage that
        // outlives it.
        UnityCalls.resetInstance(BIJUnity.class);

        BIJUnity bij = BIJUnity.getInstance(UnityCalls.launchGame().get());
        assertFalse(UnityCalls.call(bij::isEnableRemoteNotification));
        UnityCalls.run(() -> bij.enableRemoteNotification(true));
        assertTrue(UnityCalls.call(bij::isEnableRemoteNotification));
    }

    /**
     * The activity comes back through a one-element array because the method's return value is the
     * dialog; dialogActivity keeps the controller for recreate.
     */
    private AlertDialog showDialog(AlertDialogActivity[] activity, String... extras) {
        Intent intent = new Intent(app, AlertDialogActivity.class);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        dialogActivity = Robolectric.buildActivity(AlertDialogActivity.class, intent).setup();
        activity[0] = dialogActivity.get();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void dialogShowsTheMessageAndOkOpensTheGame() {
        AlertDialogActivity[] activity = new AlertDialogActivity[1];
        AlertDialog dialog = showDialog(activity, "message", "Gift arrived", "title", "Gift", "ok", "Open", "cancel", "Later");

        assertEquals("Gift", shadowOf(dialog).getTitle().toString());
        assertEquals("Gift arrived", shadowOf(dialog).getMessage().toString());

        // Recreated by the system (a rotation): the restored dialog shows the same message, once.
        activity[0] = dialogActivity.recreate().get();
        // Exactly one fragment after recreation, so the restored dialog is not shown a second
        // time.
        assertEquals(1, activity[0].getSupportFragmentManager().getFragments().size());
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Gift arrived", shadowOf(dialog).getMessage().toString());
        assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Open", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The positive button opens MainActivity from the dialog activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity[0]).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void blankDialogTextsComeFromDefaultsAndCancelFinishes() {
        AlertDialogActivity[] activity = new AlertDialogActivity[1];
        // An empty title and ok text count as blank; cancel is not given at all.
        AlertDialog dialog = showDialog(activity, "message", "Hi", "title", "", "ok", "");

        // Blank or missing texts fall back to defaults: the title to "BIJUnityPlugin" and the
        // buttons to Android's own ok and cancel strings.
        assertEquals("BIJUnityPlugin", shadowOf(dialog).getTitle().toString());
        assertEquals(app.getString(android.R.string.ok), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(app.getString(android.R.string.cancel), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel finishes the dialog activity instead of opening the game.
        assertTrue(activity[0].isFinishing());
    }
}
