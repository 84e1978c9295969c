/*
 * Exposes one permission name, scoped under the app package, as a string constant.
 */
package jp.co.melvinor.snlifejp;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "jp.co.melvinor.snlifejp.permission.C2D_MESSAGE";
    }
}
