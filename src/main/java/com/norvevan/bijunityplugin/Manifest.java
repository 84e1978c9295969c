/*
 * Exposes a permission name as Manifest.permission.C2D_MESSAGE.
 */
package com.norvevan.bijunityplugin;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "example.sampleapp.permission.C2D_MESSAGE";
    }
}
