/*
 * Stand-in for Google Play services' GooglePlayServicesUtil: the services' version, the check that
 * they are usable on this device (here they always are), and the error dialog for a failed check.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public final class GooglePlayServicesUtil {
    public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 8487000;

    private static final String SERVICES_PACKAGE = "com.google.android.gms";

    private GooglePlayServicesUtil() {
    }

    /**
     * The services come with this stand-in, so they are always present and up to date.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * Missing, outdated or disabled services can be fixed by the user (install, update, enable).
     */
    public static boolean isUserRecoverableError(int errorCode) {
        switch (errorCode) {
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            case ConnectionResult.SERVICE_DISABLED:
                return true;
            default:
                return false;
        }
    }

    /**
     * A dialog explaining errorCode. For a recoverable error its OK button opens the services'
     * store page for result under requestCode.
     */
    public static Dialog getErrorDialog(int errorCode, final Activity activity, final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(messageFor(errorCode));
        if (isUserRecoverableError(errorCode)) {
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + SERVICES_PACKAGE));
                    activity.startActivityForResult(intent, requestCode);
                }
            });
            builder.setNegativeButton(android.R.string.cancel, null);
        } else {
            builder.setNeutralButton(android.R.string.ok, null);
        }
        return builder.create();
    }

    private static String messageFor(int errorCode) {
        switch (errorCode) {
            case ConnectionResult.SERVICE_MISSING:
                return "This app needs Google Play services, which are not installed.";
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                return "This app needs a newer version of Google Play services.";
            case ConnectionResult.SERVICE_DISABLED:
                return "This app needs Google Play services, which are disabled.";
            default:
                return "Google Play services error: " + ConnectionResult.codeName(errorCode);
        }
    }
}
