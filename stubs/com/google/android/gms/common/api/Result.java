/*
 * Stand-in for Google Play services' Result: what a PendingResult delivers; every result carries
 * a Status.
 */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
