package com.caltarex.jstandard.exception;

/**
 * Thrown when received data cannot be read, for example a malformed flex record.
 */
public class InvalidDataException extends RuntimeException {
    private static final long serialVersionUID = -6091785470524101513L;

    public InvalidDataException(String message) {
        super(message);
    }
}
