/*
 * Checked exception carrying only a message about a video account problem.
 */
package com.norvavo.youtubelibs;

public class YouTubeAccountException extends Exception {
    public YouTubeAccountException(String msg) {
        super(msg);
    }
}
