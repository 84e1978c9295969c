/*
 * Holds one custom permission name as a constant for code to reference.
 */
package com.norvevan.resources;

public final class Manifest {
    
    public static final class permission {
        public static final String C2D_MESSAGE="jp.co.melvinor.snlifejp.permission.C2D_MESSAGE";
    }
}
