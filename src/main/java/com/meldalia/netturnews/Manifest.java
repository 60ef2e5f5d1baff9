/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.meldalia.netturnews;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.meldalia.netturnews.permission.C2D_MESSAGE";
    }
}
