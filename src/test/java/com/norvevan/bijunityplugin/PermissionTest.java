/*
 * Tests the plug-in's runtime-permission calls the way the game makes them. Each test launches
 * MainActivity and fetches the BIJUnity instance on a separate thread. It then has the instance
 * request permissions, plays the user's dialog answer back through the activity, and reads the
 * message sent to the game. Granting in the shadow application and answering the dialog are
 * separate steps. The message to the game follows the answer, while the first test grants as well
 * so that its final checkPermission has grants to see.
 */
package com.norvevan.bijunityplugin;

import static android.Manifest.permission.GET_ACCOUNTS;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static com.norvevan.bijunityplugin.UnityCalls.awaitMessage;
import static com.norvevan.bijunityplugin.UnityCalls.call;
import static com.norvevan.bijunityplugin.UnityCalls.run;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

/** Runtime permissions asked for by the game, answered through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    private MainActivity activity;
    private BIJUnity bij;
    private ShadowApplication app;

    @Before
    public void setUp() throws Exception {
        // BIJUnity is fetched only after the activity exists, because getInstance takes it.
        activity = BIJUnityDeviceTest.launch().get();
        app = shadowOf(activity.getApplication());
        bij = call(() -> BIJUnity.getInstance(activity));
    }

    /** The user answers the last permission dialog, and Android hands the answer back to the activity. */
    private String[] answer(int... results) {
        // Only the most recent recorded request is answered, so each call to answer must directly
        // follow the request it replies to.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Names and results pair up by position: results[i] answers requestedPermissions[i].
        // Calling answer() with no results gives a result array shorter than the names, which is
        // how a dismissed dialog is modelled.
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // The "@android:requestPermissions:" who-string makes the activity route this result to
        // its permission callback instead of onActivityResult, as Android does for a
        // requestPermissions dialog.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:",
                request.requestCode, Activity.RESULT_OK, data);
        // The asked-for names are returned so a test can check what the dialog requested.
        return request.requestedPermissions;
    }

    @Test
    public void requestPermissionAsksForAllThreeAndAnswersTheGame() throws Exception {
        // Nothing is granted at launch, so the combined check starts out false.
        assertFalse(call(bij::checkPermission));

        run(() -> bij.requestPermission("GameObject", "OnPermission"));
        // This grant is what the final checkPermission reads; the answer below only decides the
        // message sent to the game.
        app.grantPermissions(READ_PHONE_STATE, GET_ACCOUNTS, WRITE_EXTERNAL_STORAGE);
        String[] asked = answer(PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_GRANTED);

        // One requestPermission call asks for all three permissions in a single dialog, in this
        // order.
        assertArrayEquals(new String[] {READ_PHONE_STATE, GET_ACCOUNTS, WRITE_EXTERNAL_STORAGE}, asked);
        assertEquals("{\"result\":true}", awaitMessage("GameObject", "OnPermission"));
        assertTrue(call(bij::checkPermission));
    }

    @Test
    public void eachRequestAnswersItsRequesterAndNoAnswerIsARefusal() throws Exception {

        // Each single request is answered before the next one is made, because answer replays only
        // the latest request.
        run(() -> bij.requestPermission_READ_PHONE_STATE("Phone", "OnPermission"));
        assertArrayEquals(new String[] {READ_PHONE_STATE}, answer(PERMISSION_GRANTED));
        run(() -> bij.requestPermission_GET_ACCOUNTS("Accounts", "OnPermission"));
        assertArrayEquals(new String[] {GET_ACCOUNTS}, answer(PERMISSION_DENIED));
        run(() -> bij.requestPermission_WRITE_EXTERNAL_STORAGE("Storage", "OnPermission"));
        assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE}, answer(PERMISSION_GRANTED));

        // Replies are looked up by game object, so each requester gets its own result: only
        // "Accounts" was denied, and only it reads false.
        assertEquals("{\"result\":true}", awaitMessage("Phone", "OnPermission"));
        assertEquals("{\"result\":false}", awaitMessage("Accounts", "OnPermission"));
        assertEquals("{\"result\":true}", awaitMessage("Storage", "OnPermission"));

        run(() -> bij.requestPermission("Dismissed", "OnPermission"));
        // No results at all, as when the dialog is dismissed, is reported to the game as a
        // refusal.
        answer();
        assertEquals("{\"result\":false}", awaitMessage("Dismissed", "OnPermission"));
    }

    @Test
    public void singleChecksAndRationalesFollowEachPermission() throws Exception {
        // Only GET_ACCOUNTS is granted, so one single check is true while the combined check stays
        // false.
        app.grantPermissions(GET_ACCOUNTS);
        // A rationale is flagged only for WRITE_EXTERNAL_STORAGE, so exactly one of the three
        // rationale calls below returns true.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);

        assertFalse(call(bij::checkPermission_READ_PHONE_STATE));
        assertTrue(call(bij::checkPermission_GET_ACCOUNTS));
        assertFalse(call(bij::checkPermission_WRITE_EXTERNAL_STORAGE));
        assertFalse(call(bij::checkPermission));

        assertFalse(call(bij::shouldShowRequestPermissionRationale_READ_PHONE_STATE));
        assertFalse(call(bij::shouldShowRequestPermissionRationale_GET_ACCOUNTS));
        assertTrue(call(bij::shouldShowRequestPermissionRationale_WRITE_EXTERNAL_STORAGE));
    }
}
