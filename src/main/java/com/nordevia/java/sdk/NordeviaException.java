package com.nordevia.java.sdk;

/**
 * Raised when the server answers with an HTTP error. The message is
 * "&lt;HTTP status&gt;:&lt;response body&gt;", so callers find the body after the first ':'.
 */
public class NordeviaException extends RuntimeException {

    public NordeviaException(String message) {
        super(message);
    }

    public NordeviaException(String message, Throwable cause) {
        super(message, cause);
    }
}
