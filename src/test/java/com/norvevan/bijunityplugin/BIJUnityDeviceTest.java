/*
 * Checks what BIJUnity reports about the device, each value first planted through a Robolectric
 * shadow, a settings provider or a static field and then read back through calls made as the game
 * makes them. Covered are locale and country, free disk space, the clipboard, auto-rotate,
 * hardware and install identifiers, vibration, the crash handler, orientation locks, and the
 * periodic memory and diagnostic samplers, which must stop once unregistered. setUp resets the
 * monitor singletons on top of the launch resets, and tearDown undoes the static crash state,
 * because these statics outlive a single test.
 */
package com.norvevan.bijunityplugin;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_USER;
import static com.norvevan.bijunityplugin.UnityCalls.call;
import static com.norvevan.bijunityplugin.UnityCalls.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.norvevan.bijunityplugin.social.GooglePlayGameServicesPlugin;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/** What the game asks BIJUnity about the device. */
@RunWith(RobolectricTestRunner.class)
public class BIJUnityDeviceTest {
    /**
     * Captured when the test instance is made, before setup installs BIJUnity as the default
     * handler, so tearDown can put the original back.
     */
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
    private MainActivity activity;
    private BIJUnity bij;

    /** Launches the game as Android does, with BIJUnity not yet made. */
    static ActivityController<MainActivity> launch() throws Exception {
        // Also used by BIJUnityAppsTest: dropping both singletons before launch makes the launch
        // create them anew.
        UnityCalls.resetInstance(BIJUnity.class);
        UnityCalls.resetInstance(GooglePlayGameServicesPlugin.class);
        return UnityCalls.launchGame();
    }

    @Before
    public void setUp() throws Exception {
        // Reset before launch so each test starts without monitors made by an earlier one.
        UnityCalls.resetInstance(MemoryMonitor.class);
        UnityCalls.resetInstance(DiagnosticMonitor.class);
        activity = launch().get();
        bij = call(() -> BIJUnity.getInstance(activity));
    }

    @After
    public void tearDown() {
        // Clearing the static flag and restoring the handler keeps the crash test's state from
        // reaching later tests in the same process.
        BIJUnity.dummyCrash = false;
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Test
    @Config(qualifiers = "fr-rCA")
    public void languageAndCountryComeFromTheDevice() throws Exception {
        // The qualifier gives the locale fr_CA, from which language and country come; the mobile
        // country code is instead this network country ISO, returned in lower case as set.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setNetworkCountryIso("ca");

        assertEquals("fr", call(bij::getLanguageCode));
        assertEquals("CA", call(bij::getCountryCode));
        assertEquals("ca", call(bij::getMobileCountryCode));
    }

    @Test
    public void freeDiskSpaceIsTheAvailableBytesAndZeroForABadPath() throws Exception {
        // Registers 1000 blocks, 300 free and 250 available; the expected 250 × 4096 = 1,024,000
        // bytes shows that available blocks, not free ones, are counted. A null path yields 0.0.
        ShadowStatFs.registerStats("/storage/emulated/0", 1000, 300, 250);

        assertEquals(250.0 * 4096, call(() -> bij.getFreeDiskSpace("/storage/emulated/0")), 0);
        assertEquals(0.0, call(() -> bij.getFreeDiskSpace(null)), 0);
    }

    @Test
    public void clipboardRoundTripsTheTextAlsoWithATimeout() throws Exception {
        // An empty clipboard reads as "", not null; the overloads taking 5000 round-trip the text
        // the same way.
        assertEquals("", call(() -> bij.getClipboardText()));
        run(() -> bij.setClipboardText("hello from Unity"));
        assertEquals("hello from Unity", call(() -> bij.getClipboardText()));
        run(() -> bij.setClipboardText("timed", 5000));
        assertEquals("timed", call(() -> bij.getClipboardText(5000)));
    }

    @Test
    public void rotationIsAvailableOnlyWithAutoRotateOn() throws Exception {
        // Auto-rotate is the system ACCELEROMETER_ROTATION setting: 1 makes rotation available, 0
        // does not.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        assertTrue(call(() -> bij.isAvailableRotation()));
        Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        assertFalse(call(() -> bij.isAvailableRotation()));
    }

    @Test
    public void deviceIdentifiersComeFromTheDevice() throws Exception {
        ShadowTelephonyManager tm = shadowOf(activity.getSystemService(TelephonyManager.class));
        tm.setDeviceId("356938035643809");
        tm.setSimSerialNumber("8981100022152967705");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("a0:b1:c2:d3:e4:f5");
        shadowOf(activity.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // Build.SERIAL is a static final field, so it is set by reflection.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "R58M123ABC");

        assertEquals("356938035643809", call(bij::getDeviceId));
        // getDeviceId and getIMEI return the same telephony device id, and getSimID agrees with
        // getSIMSerial.
        assertEquals("356938035643809", call(bij::getIMEI));
        assertEquals("8981100022152967705", call(bij::getSIMSerial));
        assertEquals("8981100022152967705", call(() -> Identifier.getSimID(activity)));
        assertEquals("a0:b1:c2:d3:e4:f5", call(bij::getMacAddress));
        assertTrue(call(bij::getOriginalUniqueId).matches("[0-9a-f]{32}"));
        assertEquals("9774d56d682e549c", call(bij::getAndroidID));
        assertEquals("R58M123ABC", call(bij::getDeviceSerial));
        // Without the phone-state permission getSimID no longer reads the SIM and returns the
        // fixed string asserted below rather than throwing.
        tm.setReadPhoneStatePermission(false);
        assertEquals("9999999999999999999", call(() -> Identifier.getSimID(activity)));
    }

    @Test
    public void installationUuidStaysUntilDeleted() throws Exception {
        String first = call(bij::getInstallationUUID);
        assertEquals(first, call(bij::getInstallationUUID));
        run(() -> Identifier.deleteInstallationUUID(activity));
        // The UUID stays the same across calls until deleteInstallationUUID, after which a
        // different one is made.
        assertNotEquals(first, call(bij::getInstallationUUID));
    }

    @Test
    public void vibrateRunsTheVibratorForTheGivenTime() throws Exception {
        run(() -> bij.vibrate(300));

        ShadowVibrator vibrator = shadowOf(activity.getSystemService(Vibrator.class));
        assertTrue(vibrator.isVibrating());
        assertEquals(300, vibrator.getMilliseconds());
    }

    @Test
    public void uncaughtExceptionsOnlyLogUntilThrowRuntimeException() throws Exception {
        // setup is what installs BIJUnity as the default uncaught exception handler.
        call(() -> bij.setup("GameObject", "OnSetup"));
        assertSame(bij, Thread.getDefaultUncaughtExceptionHandler());
        // Before throwRuntimeException, an ordinary uncaught exception is only logged and does not
        // propagate.
        bij.uncaughtException(Thread.currentThread(), new IllegalStateException("only logged"));

        // Run on a separate thread, as the game would call it, so its exception surfaces through
        // the FutureTask as an ExecutionException.
        FutureTask<Void> unity = new FutureTask<>(() -> {
            bij.throwRuntimeException();
            return null;
        });
        new Thread(unity).start();
        Throwable thrown = assertThrows(ExecutionException.class, unity::get).getCause();
        assertEquals("BIJUnity_throwRuntimeException", thrown.getMessage());
        // The call also posts a second exception to the UI thread, thrown only when the main
        // looper runs, with " @ UiThread" appended to its message.
        RuntimeException onUi = assertThrows(RuntimeException.class, () -> shadowOf(Looper.getMainLooper()).idle());
        assertEquals("BIJUnity_throwRuntimeException @ UiThread", onUi.getMessage());
        // After that, the handler rethrows instead of only logging.
        assertThrows(RuntimeException.class, () -> bij.uncaughtException(Thread.currentThread(), onUi));
    }

    @Test
    public void orientationHelpersSetTheRequestedOrientation() throws Exception {
        run(() -> OrientationUtils.lockOrientationLandscape(activity));
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        run(() -> OrientationUtils.lockOrientationPortrait(activity));
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        run(() -> OrientationUtils.unlockOrientation(activity));
        assertEquals(SCREEN_ORIENTATION_USER, activity.getRequestedOrientation());
        // With no direction given, lockOrientation ends in portrait under the test's default
        // configuration.
        run(() -> OrientationUtils.lockOrientation(activity));
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    private static int logged(String tag) {
        // Counts log lines under the tag, which the sampler tests read as the number of samples
        // taken.
        return ShadowLog.getLogsForTag(tag).size();
    }

    private void sendBattery(int level) {
        // The broadcast carries only a level extra; idling the main looper delivers it to
        // registered receivers before the caller continues.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void memoryStatsAreLoggedUntilUnregistered() throws Exception {
        run(bij::showMemoryStats);
        // showMemoryStats writes one line under BIJ_MM with five tab-separated fields.
        assertEquals(5, ShadowLog.getLogsForTag("BIJ_MM").get(0).msg.split("\t").length);

        run(() -> bij.registerMemoryStats("GameMemory", 10));
        // With interval 10 the sampler logs under the given tag repeatedly; two entries show it
        // ran more than once.
        UnityCalls.waitUntil(() -> logged("GameMemory") >= 2);
        run(bij::unregisterMemoryStats);
        int count = logged("GameMemory");
        // Nothing is logged in the 100 ms after unregistering, so the sampler has stopped.
        Thread.sleep(100);
        assertEquals(count, logged("GameMemory"));
    }

    @Test
    public void diagnosticsSampleAndReadTheBatteryUntilUnregistered() throws Exception {
        // The static fields are seeded with values a sample replaces, so any change proves a
        // sample ran.
        DiagnosticMonitor.mUsedMemory = -1;
        DiagnosticMonitor.mSignalType = TelephonyManager.NETWORK_TYPE_LTE;
        DiagnosticMonitor.mSignalStrength = -1;

        run(() -> bij.registerDiagnostic(10));
        // Signal strength 0 means the sampler has overwritten the seeded -1; the same sample
        // replaces the seeded LTE type with NETWORK_TYPE_UNKNOWN.
        UnityCalls.waitUntil(() -> bij.getSignalStrength() == 0);
        sendBattery(57);
        assertTrue(call(bij::getUsedMemory) >= 0);
        assertEquals(TelephonyManager.NETWORK_TYPE_UNKNOWN, (int) call(bij::getSignalType));
        // A level of 57 reads as 0.57.
        assertEquals(0.57f, call(bij::getBatteryPower), 0.001f);

        run(bij::unregisterDiagnostic);
        DiagnosticMonitor.mUsedMemory = -1;
        // After unregistering, the reseeded -1 memory stays and a level-20 broadcast leaves the
        // battery at 0.57, so both the sampler and the battery receiver are off.
        sendBattery(20);
        Thread.sleep(100);
        assertEquals(-1f, call(bij::getUsedMemory), 0);
        assertEquals(0.57f, call(bij::getBatteryPower), 0.001f);
    }
}
