package com.caltarex.jstandard.exception;

/**
 * Thrown by GreeksUtil when an option calculation is refused; it carries the error code.
 */
public class GreeksException extends Exception {
    private static final long serialVersionUID = -1863530914410257806L;
    private final ErrorCodes.GREEKS_ERROR_CODES errorCode;

    public GreeksException(ErrorCodes.GREEKS_ERROR_CODES errorCode) {
        super(errorCode.getMsg());
        this.errorCode = errorCode;
    }

    public ErrorCodes.GREEKS_ERROR_CODES getErrorCode() {
        return errorCode;
    }
}
