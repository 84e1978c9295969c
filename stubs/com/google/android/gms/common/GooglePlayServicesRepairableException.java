/*
 * Stand-in for Google Play services' GooglePlayServicesRepairableException: thrown when the
 * services are present but need the user's action (update, enable) before they can be used.
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(int errorCode, String message) {
        super(message + " (" + ConnectionResult.codeName(errorCode) + ")");
    }
}
