/*
 * Base response shape, made of an error with a code and a message, plus a Payload base holding a
 * domain. getErrorCode needs error to be set.
 */
package com.norvavo.pleasefix.json;

public class NordeviaApiResponse {
    protected Error error;

    public int getErrorCode() {
        return error.code;
    }

    protected static class Error {
        protected int code;

        protected String message;
    }

    protected static class Payload {
        protected String domain;
    }
}
