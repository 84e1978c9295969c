/*
 * Checks what the game learns and starts through BIJUnity: this app's details, other apps and
 * their store pages, sharing through several apps, the advertising id and copying images into the
 * public Pictures folder. Each test starts from BIJUnityDeviceTest.launch, and results are read
 * either from the activities the calls start, taken one at a time from the application's queue, or
 * from messages the plugin sends back to the game. A shadow of the media scanner makes the
 * photo-album answer arrive from another thread.
 */
package com.norvevan.bijunityplugin;

import static com.norvevan.bijunityplugin.UnityCalls.awaitMessage;
import static com.norvevan.bijunityplugin.UnityCalls.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.norvevan.bijunityplugin.social.SocialPlugin;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPackageManager;

/** This app, other apps, sharing, advertising id and the photo album, as the game asks BIJUnity. */
@RunWith(RobolectricTestRunner.class)
public class BIJUnityAppsTest {
    /**
     * Package name of the LINE app, used both as an installed package and as the store page the
     * sharing calls fall back to.
     */
    private static final String LINE = "jp.naver.line.android";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private BIJUnity bij;
    private ShadowApplication app;

    /** The media scanner as on a device: it scans the file, then calls back from its own thread. */
    @Implements(MediaScannerConnection.class)
    public static class MediaScanner {
        /**
         * Replaces scanFile only in tests that list this class in their Config shadows; the
         * callback runs on a new thread with the first path and a fixed content URI, so the
         * plugin's answer cannot arrive synchronously.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            Uri uri = Uri.parse("content://media/external/images/media/1");
            new Thread(() -> callback.onScanCompleted(paths[0], uri)).start();
        }
    }

    @Before
    public void setUp() throws Exception {
        // launch resets the singletons, so each test gets its own BIJUnity; the controller is kept
        // to drive pause and resume.
        controller = BIJUnityDeviceTest.launch();
        activity = controller.get();
        app = shadowOf(activity.getApplication());
        bij = call(() -> BIJUnity.getInstance(activity));
    }

    private Intent started() {
        // Each call removes one started activity from the queue, so the asserts must read them in
        // the order the calls started them.
        return app.getNextStartedActivity();
    }

    private File file(String name, byte... content) throws Exception {
        // Writes the bytes into the activity's cache directory; the name is also the name the copy
        // gets in Pictures.
        return Files.write(new File(activity.getCacheDir(), name).toPath(), content).toFile();
    }

    @Test
    public void resumingTheGameResumesItsPlugins() {
        List<String> calls = new ArrayList<>();
        // The dynamic proxy records the name of every SocialPlugin method called on it; it is
        // added after launch, so onCreate and onStart are not recorded and only the pause and
        // resume below appear.
        BaseActivity.PLUGINS.put("Recorder", (SocialPlugin) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SocialPlugin.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                }));

        controller.pause().resume();
        assertEquals(Arrays.asList("onPause", "onResume"), calls);
    }

    @Test
    public void appInfoDescribesThisApp() throws Exception {
        // Robolectric reports this string as Build.VERSION.RELEASE, which getOSVersion is expected
        // to return unchanged.
        ShadowBuild.setVersionRelease("15.0.1");

        assertEquals("jp.co.melvinor.snlifejp", call(bij::getPackageName));
        assertEquals("BIJUnityPlugin", call(bij::getApplicationName));
        assertEquals("1.0", call(bij::getPackageVersion));
        assertEquals("15.0.1", call(bij::getOSVersion));
    }

    @Test
    public void otherAppsAreCheckedRunAndShownInTheStore() throws Exception {
        PackageInfo line = new PackageInfo();
        line.packageName = LINE;
        // Registering the package with the shadow package manager is what lets
        // checkInstalledPackage find it; an unregistered name yields false.
        shadowOf(activity.getPackageManager()).installPackage(line);
        assertTrue(call(() -> bij.checkInstalledPackage(LINE)));
        assertFalse(call(() -> bij.checkInstalledPackage("com.example.absent")));

        assertTrue(call(() -> bij.runInstalledPackage(LINE, LINE + ".Splash")));
        assertEquals(new ComponentName(LINE, LINE + ".Splash"), started().getComponent());
        // The app's own package with an empty class name is expected to start its launcher
        // activity, MainActivity; an unknown package with a null class returns false.
        assertTrue(call(() -> bij.runInstalledPackage(bij.getPackageName(), "")));
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertFalse(call(() -> bij.runInstalledPackage("com.example.absent", null)));

        assertTrue(call(() -> bij.invokeStore(LINE)));
        assertEquals("market://details?id=" + LINE, started().getDataString());
        // openApplicationDetailsSettings returns nothing, so only the package: data URI of the
        // started intent is checked.
        UnityCalls.run(bij::openApplicationDetailsSettings);
        assertEquals("package:jp.co.melvinor.snlifejp", started().getDataString());
    }

    @Test
    public void sharingOpensEachApp() throws Exception {
        assertTrue(call(() -> bij.invokeAndroidShareMessage("Share with", "Title", "Hello", "")));
        // The share call starts a chooser, and the send intent carrying the text travels inside it
        // as EXTRA_INTENT.
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Hello", send.getStringExtra(Intent.EXTRA_TEXT));

        assertTrue(call(() -> bij.snsInvokeLINEWithMessage("", "Hello you", "")));
        // Spaces are encoded as "+", so "Hello you" becomes Hello+you; the image path below is
        // appended as given, which produces the double slash.
        assertEquals("line://msg/text/Hello+you", started().getDataString());
        assertTrue(call(() -> bij.snsInvokeLINEWithImage("", "", "/sdcard/shot.png")));
        assertEquals("line://msg/image//sdcard/shot.png", started().getDataString());
        assertTrue(call(() -> bij.snsInvokeTwitterWithMessage("", "Hello you", "")));
        assertEquals("twitter://post?message=Hello+you", started().getDataString());
        assertTrue(call(() -> bij.snsInvokeSMSWithMessage("", "Hello", "")));
        assertEquals("Hello", started().getStringExtra("sms_body"));
        assertTrue(call(() -> bij.snsInvokeMailWithMessageAndImage("Title", "Hello", "")));
        assertEquals("Hello", started().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void lineAndTwitterOpenTheStoreWhenNothingHandlesThem() throws Exception {
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        pm.addActivityIfNotPresent(store);
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        pm.addIntentFilterForActivity(store, market);
        // With checkActivities on, starting an intent that no activity resolves fails; only the
        // store activity registered above handles market: links, so the LINE and Twitter calls
        // must fall back to their store pages and still return true.
        app.checkActivities(true);

        assertTrue(call(() -> bij.snsInvokeLINEWithMessage("", "Hello", "")));
        assertEquals("market://details?id=" + LINE, started().getDataString());
        assertTrue(call(() -> bij.snsInvokeTwitterWithMessage("", "Hello", "")));
        assertEquals("market://details?id=com.twitter.android", started().getDataString());
    }

    @Test
    public void acquireAdvertisingInfoAnswersWithTheDevicesId() throws Exception {
        // The call returns at once; the answer comes later as a message to
        // OnAcquireAdvertisingInfo on the given object.
        assertTrue(call(() -> bij.acquireAdvertisingInfo("GameObject")));

        // The expected JSON is built from the same client's id, so the test does not depend on
        // which id Robolectric supplies.
        String id = call(() -> AdvertisingIdClient.getAdvertisingIdInfo(activity).getId());
        String info = "{ \"Id\":\"" + id + "\", \"Enabled\":true }";
        assertEquals(info, awaitMessage("GameObject", "OnAcquireAdvertisingInfo"));
        // Once acquired, getAdvertisingInfo off the main thread returns the same string the game
        // was sent.
        assertEquals(info, call(() -> bij.getAdvertisingInfo().toString()));
        // On the main thread the id cannot be had.
        assertEquals("{ \"Id\":\"\", \"Enabled\":false }", bij.getAdvertisingInfo().toString());
    }

    @Test
    @Config(shadows = MediaScanner.class)
    public void writeToPhotoAlbumCopiesIntoPicturesAndAnswersAfterTheScan() throws Exception {
        File image = file("shot.png", (byte) 1, (byte) 2);
        File plain = file("plain.png", (byte) 3);

        assertTrue(call(() -> bij.writeToPhotoAlbumAsync("file://" + image.getPath(), "GameObject", "OnSaved")));
        assertEquals("", awaitMessage("GameObject", "OnSaved"));
        assertTrue(call(() -> bij.writeToPhotoAlbumAsync(plain.getPath(), "GameObject", "OnSavedPlain")));
        assertEquals("", awaitMessage("GameObject", "OnSavedPlain"));
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The copies keep the source names and bytes: shot.png holds 1, 2 and plain.png holds 3.
        assertArrayEquals(new byte[] {1, 2}, Files.readAllBytes(new File(pictures, "shot.png").toPath()));
        assertArrayEquals(new byte[] {3}, Files.readAllBytes(new File(pictures, "plain.png").toPath()));

        // A source that does not exist is refused at once with false, so no answer is awaited.
        assertFalse(call(() -> bij.writeToPhotoAlbumAsync(image.getPath() + ".gone", "GameObject", "OnSaved")));
    }
}
