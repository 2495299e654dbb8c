package com.caltarex.jstandard.exception;

/**
 * Thrown when a connection cannot be opened. The code is the native status that refused it, or 0
 * when there is none.
 */
public class ConnectionException extends Exception {
    private static final long serialVersionUID = 2351170290651377524L;
    private final int code;

    public ConnectionException(String message) {
        this(message, 0);
    }

    public ConnectionException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
