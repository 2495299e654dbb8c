package com.caltarex.jstandard.beans;

/**
 * Flags a user can set on {@link ConnectionSettings#setFlags(int)}; each is one bit of the mask.
 */
public class ConnectionFlags {

    public enum CONNECTION_FLAGS {
        /**
         * Asks for the extended market depth messages.
         */
        DBCAPI_FLAG_DEPTH_EX(0x1);

        private final int code;

        CONNECTION_FLAGS(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
