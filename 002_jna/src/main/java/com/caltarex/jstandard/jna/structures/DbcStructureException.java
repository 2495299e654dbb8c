package com.caltarex.jstandard.jna.structures;

/**
 * Thrown when a value does not fit the fixed-size field of a native structure.
 */
public class DbcStructureException extends Exception {

    private static final long serialVersionUID = 1L;

    public DbcStructureException(String message) {
        super(message);
    }
}
