package com.nordevia.java.sdk.api.json;

/**
 * The server's reply status: {"error":{"code":"0","message":""}}; code 0 is success.
 */
public class Response {
    private Error error;

    public int getErrorCode() {
        return error.code;
    }

    public String getErrorMessage() {
        return error.message;
    }

    public static class Error {
        private int code;
        private String message;
    }
}
