package com.norvavo.youtubelibs;

/**
 * <p>
 * Exception thrown when Youtube returns code 500 during
 * video upload resume.
 */
public class Internal500ResumeException extends Exception {

    /**
     * Carries only a message; no underlying cause is attached.
     */
    public Internal500ResumeException(String message) {
		super(message);
	}
    
}
