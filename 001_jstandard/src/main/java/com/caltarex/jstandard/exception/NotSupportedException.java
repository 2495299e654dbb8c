package com.caltarex.jstandard.exception;

/**
 * Thrown by a call that the chosen implementation does not support.
 */
public class NotSupportedException extends RuntimeException {
    private static final long serialVersionUID = 7403127652541790412L;

    public NotSupportedException() {
        super();
    }

    public NotSupportedException(String message) {
        super(message);
    }
}
