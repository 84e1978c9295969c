/*
 * Stand-in for Google Play services' GooglePlayServicesNotAvailableException: thrown when the
 * services are not on the device at all.
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services not available: " + ConnectionResult.codeName(errorCode));
    }
}
