/*
 * Holds the SDK's own error codes in two nested enums, one for option calculations and one for
 * news requests. Each constant carries a fixed message that getMsg returns. GreeksException passes
 * that message on as its exception message and keeps the constant for callers.
 */
package com.caltarex.jstandard.exception;

/**
 * Error codes, with their messages, that the SDK reports without a native status.
 */
public final class ErrorCodes {

    /**
     * A private constructor means no instances can be made; the class only scopes the two enums.
     */
    private ErrorCodes() {
    }

    /**
     * Errors of the option calculations in GreeksUtil.
     */
    public enum GREEKS_ERROR_CODES {
        INVALID_OR_NULL_REQUEST_TYPE("The request type is null or not valid."),
        INVALID_OR_NULL_PUT_CALL_INDICATOR("The put/call indicator is null or not valid."),
        INVALID_INPUT("The input values are not valid for this calculation."),
        UNSUPPORTED_REQUEST_TYPE("The request type is not supported by this calculation."),
        INVALID_OR_NULL_OPTION_STYLE("The option style is null or not valid."),
        INVALID_FLAG_VALUE("The flag value is not valid.");

        private final String msg;

        GREEKS_ERROR_CODES(String msg) {
            this.msg = msg;
        }

        public String getMsg() {
            return msg;
        }
    }

    /**
     * Errors of the news requests.
     */
    public enum NEWS_ERROR_CODES {
        INVALID_OR_NULL_NEWS_REQUEST("The news request is null or not valid."),
        INVALID_OR_NULL_NEWS_LISTENER("The news listener is null or not valid."),
        INVALID_TURNAROUND("The turnaround is null or not valid.");

        private final String msg;

        NEWS_ERROR_CODES(String msg) {
            this.msg = msg;
        }

        public String getMsg() {
            return msg;
        }
    }
}
