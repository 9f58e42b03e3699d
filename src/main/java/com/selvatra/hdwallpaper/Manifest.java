/*
 * Declares a nested class holding one permission name as a string constant.
 */
package com.selvatra.hdwallpaper;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.selvatra.hdwallpaper.permission.C2D_MESSAGE";
    }
}
