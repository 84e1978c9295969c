/*
 * Stand-in for Google's sample helper BaseGameUtils: resolves a failed GoogleApiClient connection,
 * by starting the result's resolution when it has one, or else by telling the user in a dialog.
 */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class BaseGameUtils {

    /**
     * true when the resolution was started for result under requestCode. false when there is
     * none (an error dialog with message is shown) or it could not be started (the client
     * connects again).
     */
    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client,
            ConnectionResult result, int requestCode, String message) {
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(activity, requestCode);
                return true;
            } catch (IntentSender.SendIntentException e) {
                client.connect();
                return false;
            }
        }
        if (message == null || message.isEmpty()) {
            message = "Could not sign in: " + result;
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setNeutralButton(android.R.string.ok, null)
                .create()
                .show();
        return false;
    }
}
