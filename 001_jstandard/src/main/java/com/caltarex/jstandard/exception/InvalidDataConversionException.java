package com.caltarex.jstandard.exception;

/**
 * Thrown when a value cannot be converted to the type asked for.
 */
public class InvalidDataConversionException extends Exception {
    private static final long serialVersionUID = 4518809276373452168L;

    public InvalidDataConversionException(String message) {
        super(message);
    }
}
