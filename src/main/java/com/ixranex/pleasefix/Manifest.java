/*
 * Holds the app's custom permission name strings as constants, grouped under a nested permission
 * class.
 */
package com.ixranex.pleasefix;

public final class Manifest {
    public final static class permission {
        /**
         * Permission for cloud to device messaging.
         */
        public final static String C2D_MESSAGE = "com.ixranex.pleasefix.permission.C2D_MESSAGE";
        public final static String MAPS_RECEIVE = "com.ixranex.pleasefix.permission.MAPS_RECEIVE";
    }
}
