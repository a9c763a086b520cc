/*
 * Holds the name of the app's own message permission as a string constant.
 */
package com.selrano.paizhuli;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.selrano.paizhuli.permission.JPUSH_MESSAGE";
    }
}
