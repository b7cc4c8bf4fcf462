/*
 * Strips each trailing slash one at a time until none is left, so "a///" gives "a" and "/" gives
 * an empty string.
 */
package com.nordevia.java.sdk.util;

public class Validate {

    /**
     * "http://x//" becomes "http://x".
     */
    public static String removeTrailingSlashes(String url) {
        String ret = url;
        while (ret.endsWith("/")) {
            ret = ret.substring(0, ret.length() - 1);
        }
        return ret;
    }
}
