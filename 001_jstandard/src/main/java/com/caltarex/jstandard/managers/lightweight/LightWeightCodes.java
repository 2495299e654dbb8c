package com.caltarex.jstandard.managers.lightweight;

import com.caltarex.jstandard.event.StatusEnum;

/**
 * Holds one LightWeight status constant and groups the two LightWeight status families. The
 * server sends no numeric codes, so the codes here are local: SUCCESS is 0 and errors are
 * negative, with WRONG_USERNAMEPASSWORD (-7) and UNKNOWN (-999) sharing their DBC codes.
 */
public class LightWeightCodes {
    /**
     * A constant of either family; the LightWeight events read their status, name and code from
     * here.
     */
    private StatusEnum<?> lightWeightEnum;

    public LightWeightCodes(StatusEnum<?> lightWeightEnum) {
        this.lightWeightEnum = lightWeightEnum;
    }

    public StatusEnum<?> getLightWeightEnum() {
        return lightWeightEnum;
    }

    public enum LWAPI implements StatusEnum<LWAPI> {
        SUCCESS {
            @Override
            public int code() {
                return 0;
            }
        };

        @Override
        public abstract int code();

        @Override
        public LWAPI get() {
            return this;
        }

        /**
         * Uses getDeclaringClass() because a constant with its own body is an anonymous subclass.
         * Yields e.g. LWAPI_SUCCESS.
         */
        @Override
        public String toString() {
            return getDeclaringClass().getSimpleName() + "_" + name();
        }

        /**
         * 0 gives SUCCESS; any other code is looked up among the errors.
         */
        @Override
        public StatusEnum<?> find(int code) {
            for (LWAPI e : LWAPI.values()) {
                if (e.code() == code) {
                    return e;
                }
            }
            return LWAPI_ERROR.UNKNOWN.find(code);
        }
    }

    public enum LWAPI_ERROR implements StatusEnum<LWAPI_ERROR> {
        /**
         * The host could not be reached, TLS failed, or the server answered with an HTTP error.
         */
        CONNECTION {
            @Override
            public int code() {
                return -1;
            }
        },
        /**
         * The response was not XML the handlers could read.
         */
        PARSE {
            @Override
            public int code() {
                return -2;
            }
        },
        UNKNOWN_SYMBOL {
            @Override
            public int code() {
                return -3;
            }
        },
        NOT_LOGGED_IN {
            @Override
            public int code() {
                return -4;
            }
        },
        WRONG_USERNAMEPASSWORD {
            @Override
            public int code() {
                return -7;
            }
        },
        UNKNOWN {
            @Override
            public int code() {
                return -999;
            }
        };

        @Override
        public abstract int code();

        @Override
        public LWAPI_ERROR get() {
            return this;
        }

        @Override
        public String toString() {
            return getDeclaringClass().getSimpleName() + "_" + name();
        }

        /**
         * 0 gives LWAPI.SUCCESS; a code no constant has gives null.
         */
        @Override
        public StatusEnum<?> find(int code) {
            if (code == 0) {
                return LWAPI.SUCCESS;
            }
            for (LWAPI_ERROR e : LWAPI_ERROR.values()) {
                if (e.code() == code) {
                    return e;
                }
            }
            return null;
        }
    }
}
