package com.caltarex.jstandard.exception;

/**
 * Thrown when a connection cannot be opened. The code is the native status that refused it, or
 * {@link #UNKNOWN_CODE} when there is none, so that an error never reads as success (code 0).
 */
public class ConnectionException extends Exception {
    private static final long serialVersionUID = 2351170290651377524L;
    public static final int UNKNOWN_CODE = -999;
    private final int code;

    public ConnectionException(String message) {
        this(message, UNKNOWN_CODE);
    }

    public ConnectionException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
