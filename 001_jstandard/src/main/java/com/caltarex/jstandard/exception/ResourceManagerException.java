package com.caltarex.jstandard.exception;

/**
 * Thrown when a resource manager or its factory cannot be created or cannot carry out a call.
 */
public class ResourceManagerException extends Exception {
    private static final long serialVersionUID = -4427658925108306721L;

    public ResourceManagerException(String message) {
        super(message);
    }

    public ResourceManagerException(String message, Throwable cause) {
        super(message, cause);
    }

    public ResourceManagerException(Throwable cause) {
        super(cause);
    }
}
