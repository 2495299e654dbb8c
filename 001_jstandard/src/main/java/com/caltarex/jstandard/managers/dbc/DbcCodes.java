/*
 * Turns integer status codes into typed constants, one enum per code family, each implementing
 * StatusEnum with a numeric code(), the constant itself from get(), FAMILY_NAME text from
 * toString() and a find(code) lookup. Every family other than UNKNOWN resolves find() by scanning
 * its own constants, so the same number can mean different things depending on which family is
 * asked. A code left unmatched comes back from UNKNOWN.STATUS.set(code) as a holder that reports
 * UNKNOWN.STATUS yet keeps the raw number. The outer DbcCodes object just wraps one resolved
 * status so a connection event can carry it.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.jna.constants.DbcAPIEnums;

/**
 * The status is assigned only by the constructor and has no setter, so a DbcCodes keeps the same
 * status for its lifetime.
 */
public class DbcCodes
{
    /**
     * Typed as the wildcard StatusEnum<?> so the one field can hold a constant of any family or an
     * UNKNOWN holder.
     */
    private StatusEnum<?> dbcEnum;

    /**
     * A null status is stored as given; DbcConnectionEvent's status getters dereference it and
     * would then throw NullPointerException.
     */
    public DbcCodes(StatusEnum<?> dbcEnum)
    {
        this.dbcEnum = dbcEnum;
    }

    public StatusEnum<?> getDbcEnum()
    {
        return dbcEnum;
    }

    /**
     * Fallback for codes no family recognises. STATUS is a single constant, so set() does not
     * store the code on it: it returns a holder of that code whose get() is STATUS, and each
     * holder keeps its own code.
     */
    public enum UNKNOWN implements StatusEnum<UNKNOWN>
    {
        STATUS;
        /**
         * Every call allocates a new anonymous holder that captures code and does not override
         * equals, so two holders made from the same code are different objects; compare them by
         * code() rather than ==. Example: set(-42) gives code() -42 and toString() UNKNOWN_STATUS.
         */
        public StatusEnum<UNKNOWN> set(final int code)
        {
            return new StatusEnum<UNKNOWN>()
            {
                @Override
                public int code()
                {
                    return code;
                }

                @Override
                public UNKNOWN get()
                {
                    return STATUS;
                }

                // Delegates to STATUS.find, which returns null, so no code resolves through a
                // holder.
                @Override
                public StatusEnum<?> find(int code)
                {
                    return STATUS.find(code);
                }

                // Holders print as the bare constant, so log text cannot tell two unknown codes
                // apart; code() is the only way to get the number.
                @Override
                public String toString()
                {
                    return STATUS.toString();
                }
            };
        }

        /**
         * The bare constant carries no code; the holders that set() returns carry theirs.
         */
        @Override
        public int code()
        {
            return 0;
        }

        @Override
        public UNKNOWN get()
        {
            return this;
        }

        @Override
        public String toString()
        {
            // Produces UNKNOWN_STATUS, the same text every holder from set() returns.
            return getDeclaringClass().getSimpleName() + "_" + name();
        }

        /**
         * Unlike every other family's lookup, this one does not search and returns null for any
         * code, so a find() call on an unknown result needs a null check.
         */
        @Override
        public UNKNOWN find(int code)
        {
            return null;
        }
    }

    /**
     * General result family: 0 is SUCCESS and -1 UNKNOWN_TYPE. The code -1 is also used by
     * DBCAPI_ERROR and PORT_EVENT, so what -1 becomes depends on whose find() is called.
     */
    public enum DBCAPI implements StatusEnum<DBCAPI>
    {
        SUCCESS
        {
            @Override
            public int code()
            {
                return 0;
            }
        },
        /**
         * An ordinary constant with code -1, separate from the UNKNOWN.STATUS fallback that find()
         * returns for unmatched codes.
         */
        UNKNOWN_TYPE
        {
            @Override
            public int code()
            {
                return -1;
            }
        }
        ;

        /**
         * Abstract, so each constant must give its code in its own class body; a constant added
         * without one will not compile. The other families follow the same pattern.
         */
        @Override
        public abstract int code();

        @Override
        public DBCAPI get()
        {
            return this;
        }

        @Override
        public String toString()
        {
            // Every constant here has a class body and is therefore an anonymous subclass;
            // getDeclaringClass(), unlike getClass(), still names the enum, so SUCCESS prints as
            // DBCAPI_SUCCESS. All families build their text this way.
            return getDeclaringClass().getSimpleName() + "_" + name();
        }

        /**
         * The result does not depend on this, so any constant can be the receiver:
         * SUCCESS.find(-1) gives UNKNOWN_TYPE and SUCCESS.find(5) a holder with code 5. Codes must
         * stay unique within a family, since the constant declared first would always win.
         */
        @Override
        public StatusEnum<?> find(int code)
        {
            // values() returns a fresh copy of the constants on each call, so every lookup
            // allocates an array and scans it linearly.
            for(DBCAPI e : DBCAPI.values())
            {
                if(e.code() == code)
                    return e;
            }
            // Here the simple name UNKNOWN means the outer DbcCodes.UNKNOWN enum, because DBCAPI
            // declares no constant of that name.
            return UNKNOWN.STATUS.set(code);
        }
    }

    /**
     * Error codes in four bands: -1 to -13, -100 to -130, -131 to -151 without -137, and -200 to
     * -205, plus UNKNOWN at -999. Declaration order is not numeric order, which find() tolerates
     * because it matches on code() alone.
     */
    public enum DBCAPI_ERROR implements StatusEnum<DBCAPI_ERROR>
    {
        REFUSED_SERVER_BUSY
        {
            @Override
            public int code()
            {
                return -1;
            }
        },
        REFUSED_TOO_MANY
        {
            @Override
            public int code()
            {
                return -2;
            }
        },
        HEADER_ERROR
        {
            @Override
            public int code()
            {
                return -3;
            }
        },
        WRONG_SIZE
        {
            @Override
            public int code()
            {
                return -4;
            }
        },
        MUST_UPGRADE
        {
            @Override
            public int code()
            {
                return -5;
            }
        },
        ALREADY_CONNECTED
        {
            @Override
            public int code()
            {
                return -6;
            }
        },
        WRONG_USERNAMEPASSWORD
        {
            @Override
            public int code()
            {
                return -7;
            }
        },
        CLOSED_BY_ADMIN
        {
            @Override
            public int code()
            {
                return -8;
            }
        },
        SERVER_NOT_AVAILABLE
        {
            @Override
            public int code()
            {
                return -9;
            }
        },
        NO_HEARTBEAT
        {
            @Override
            public int code()
            {
                return -10;
            }
        },
        NOT_ENTITLED
        {
            @Override
            public int code()
            {
                return -11;
            }
        },
        ADDRESS_CHANGE
        {
            @Override
            public int code()
            {
                return -12;
            }
        },
        NOT_ENDOFDAY
        {
            @Override
            public int code()
            {
                return -13;
            }
        },
        /**
         * A new band starts at -100; no code from -14 to -99 maps to a constant, so find(-50)
         * yields a holder.
         */
        NOT_AUTHORIZED
        {
            @Override
            public int code()
            {
                return -100;
            }
        },
        TOMANYCONNECTED
        {
            @Override
            public int code()
            {
                return -101;
            }
        },
        USERNAMECONNECTED
        {
            @Override
            public int code()
            {
                return -102;
            }
        },
        UPGRADEVERSION
        {
            @Override
            public int code()
            {
                return -103;
            }
        },
        INVALIDSID
        {
            @Override
            public int code()
            {
                return -104;
            }
        },
        NOTCONNECTED
        {
            @Override
            public int code()
            {
                return -105;
            }
        },
        MALLOC
        {
            @Override
            public int code()
            {
                return -106;
            }
        },
        INVALIDKEYWORDTABLE
        {
            @Override
            public int code()
            {
                return -107;
            }
        },
        NOT_SUPPORTED
        {
            @Override
            public int code()
            {
                return -108;
            }
        },
        QUEUE_EMPTY
        {
            @Override
            public int code()
            {
                return -109;
            }
        },
        NOT_INITIALIZED
        {
            @Override
            public int code()
            {
                return -110;
            }
        },
        INVALID_PARAM
        {
            @Override
            public int code()
            {
                return -111;
            }
        },
        INVALIDNAME
        {
            @Override
            public int code()
            {
                return -112;
            }
        },
        CONNREFUSED
        {
            @Override
            public int code()
            {
                return -113;
            }
        },
        WINSOCK
        {
            @Override
            public int code()
            {
                return -114;
            }
        },
        PROXY
        {
            @Override
            public int code()
            {
                return -115;
            }
        },
        SYM_KEY_NOT_FOUND
        {
            @Override
            public int code()
            {
                return -116;
            }
        },
        CONNECT_FAIL_TO_DM
        {
            @Override
            public int code()
            {
                return -117;
            }
        },
        CLOSED_BY_SERVER
        {
            @Override
            public int code()
            {
                return -118;
            }
        },
        CLOSED_BY_REOPEN
        {
            @Override
            public int code()
            {
                return -119;
            }
        },
        CLOSED_RECV_BUF_FULL
        {
            @Override
            public int code()
            {
                return -120;
            }
        },
        EXCEED_MAX_RETRY
        {
            @Override
            public int code()
            {
                return -121;
            }
        },
        NOT_CM
        {
            @Override
            public int code()
            {
                return -122;
            }
        },
        DECOMPRESSION
        {
            @Override
            public int code()
            {
                return -123;
            }
        },
        FILE_OPEN
        {
            @Override
            public int code()
            {
                return -124;
            }
        },
        FILE_READ
        {
            @Override
            public int code()
            {
                return -125;
            }
        },
        INVALID_FILE_FORMAT
        {
            @Override
            public int code()
            {
                return -126;
            }
        },
        SOCKET_SEND_TIMEOUT
        {
            @Override
            public int code()
            {
                return -127;
            }
        },
        CLOCK_NOT_SUPPORTED
        {
            @Override
            public int code()
            {
                return -128;
            }
        },
        DATABASE
        {
            @Override
            public int code()
            {
                return -129;
            }
        },
        EXCEED_SEND_BUF_SIZE
        {
            @Override
            public int code()
            {
                return -130;
            }
        },
        /**
         * The -200 band is declared here, ahead of the -131 to -151 constants that continue the
         * -130 run below.
         */
        CANNOT_RESOLVE_DEPTHTYPE
        {
            @Override
            public int code()
            {
                return -200;
            }
        },
        INVALID_DEPTHTYPE
        {
            @Override
            public int code()
            {
                return -201;
            }
        },
        DEPTH_SYMBOL_LIMIT
        {
            @Override
            public int code()
            {
                return -202;
            }
        },
        DEPTH_SYMBOL_NOT_FOUND
        {
            @Override
            public int code()
            {
                return -203;
            }
        },
        INVALID_SOURCE
        {
            @Override
            public int code()
            {
                return -204;
            }
        },
        DEPTH_NOT_SUPPORTED
        {
            @Override
            public int code()
            {
                return -205;
            }
        },
        TRIGGER_NOT_SPECIFIED
        {
            @Override
            public int code()
            {
                return -131;
            }
        },
        TRIGGER_NAME_ALREADY_EXISTS
        {
            @Override
            public int code()
            {
                return -132;
            }
        },
        TRIGGER_NOT_FOUND
        {
            @Override
            public int code()
            {
                return -133;
            }
        },
        TRIGGER_NAME_NOT_SPECIFIED
        {
            @Override
            public int code()
            {
                return -134;
            }
        },
        TRIGGER_CONNECTION_CLOSED
        {
            @Override
            public int code()
            {
                return -135;
            }
        },
        TRIGGERS_NOT_DEFINED
        {
            @Override
            public int code()
            {
                return -136;
            }
        },
        /**
         * -137 has no constant, so find(-137) on this family returns a holder with code -137.
         */
        CONNECTIONTYPE_INVALID
        {
            @Override
            public int code()
            {
                return -138;
            }
        },
        TLS_CONNECTION_FAILED
        {
            @Override
            public int code()
            {
                return -139;
            }
        },
        TLS_NOT_SUPPORTED
        {
            @Override
            public int code()
            {
                return -140;
            }
        },
        CONNECTION_NOT_SPECIFIED
        {
            @Override
            public int code()
            {
                return -141;
            }
        },
        NON_TRIGGER_CONNECTION_SPECIFIED
        {
            @Override
            public int code()
            {
                return -142;
            }
        },
        NO_TRIGGER_TO_REMOVE
        {
            @Override
            public int code()
            {
                return -143;
            }
        },
        TRIGGER_JSON_INVALID
        {
            @Override
            public int code()
            {
                return -144;
            }
        },
        TRIGGER_TYPE_NOT_SPECIFIED
        {
            @Override
            public int code()
            {
                return -145;
            }
        },
        TRIGGER_SYMBOLS_NOT_SPECIFIED
        {
            @Override
            public int code()
            {
                return -146;
            }
        },
        COULD_NOT_RESUBSCRIBE_TO_SYMBOLS
        {
            @Override
            public int code()
            {
                return -147;
            }
        },
        TRIGGER_FIELDS_NOT_SPECIFIED
        {
            @Override
            public int code()
            {
                return -148;
            }
        },
        TRIGGER_INVALID_SYMBOL_SPECIFIED
        {
            @Override
            public int code()
            {
                return -149;
            }
        },
        TRIGGER_INVALID_FIELD_SPECIFIED
        {
            @Override
            public int code()
            {
                return -150;
            }
        },
        TRIGGER_INVALID_TYPE_SPECIFIED
        {
            @Override
            public int code()
            {
                return -151;
            }
        },
        /**
         * This family's own UNKNOWN, reached only by the exact code -999; every other unmatched
         * code becomes a DbcCodes.UNKNOWN holder instead.
         */
        UNKNOWN
        {
            @Override
            public int code()
            {
                return -999;
            }
        };

        @Override
        public abstract int code();

        @Override
        public DBCAPI_ERROR get()
        {
            return this;
        }

        @Override
        public String toString()
        {
            return getDeclaringClass().getSimpleName() + "_" + name();
        }

        /**
         * Examples: find(-7) gives WRONG_USERNAMEPASSWORD, find(-999) this family's UNKNOWN,
         * find(0) DBCAPI.SUCCESS, and find(-300) a holder with code -300.
         */
        @Override
        public StatusEnum<?> find(int code)
        {
            // Zero is no error code in this family, so success is answered with the DBCAPI
            // constant; get() on that result is a DBCAPI value, not a DBCAPI_ERROR.
            if(code == 0)
                return DBCAPI.SUCCESS;

            for(DBCAPI_ERROR e : DBCAPI_ERROR.values())
            {
                if(e.code() == code)
                    return e;
            }
            // Fully qualified because inside this enum the simple name UNKNOWN denotes the
            // DBCAPI_ERROR.UNKNOWN constant, which has no STATUS member, so UNKNOWN.STATUS would
            // not compile.
            return com.caltarex.jstandard.managers.dbc.DbcCodes.UNKNOWN.STATUS.set(code);
        }
    }

    /**
     * Connection notifications, with non-contiguous codes 0, 1 and 41.
     */
    public enum DBCAPI_NOTIFY implements StatusEnum<DBCAPI_NOTIFY>
    {
        CONNECT
        {
            @Override
            public int code()
            {
                return 0;
            }
        },
        DISCONNECT
        {
            @Override
            public int code()
            {
                return 1;
            }
        },
        RETRY
        {
            @Override
            public int code()
            {
                // find(41) gives RETRY, while any code from 2 to 40 becomes an UNKNOWN holder.
                return 41;
            }
        }
        ;

        @Override
        public abstract int code();

        @Override
        public DBCAPI_NOTIFY get()
        {
            return this;
        }

        @Override
        public String toString()
        {
            return getDeclaringClass().getSimpleName() + "_" + name();
        }

        @Override
        public StatusEnum<?> find(int code)
        {
            for(DBCAPI_NOTIFY e : DBCAPI_NOTIFY.values())
            {
                if(e.code() == code)
                    return e;
            }
            return UNKNOWN.STATUS.set(code);
        }
    }

    /**
     * A single constant, so find() resolves only -1; every other code, 0 included, becomes an
     * UNKNOWN holder.
     */
    public enum PORT_EVENT implements StatusEnum<PORT_EVENT>
    {
        WAIT_FAILED
        {
            @Override
            public int code()
            {
                return -1;
            }
        };
        @Override
        public abstract int code();

        @Override
        public PORT_EVENT get()
        {
            return this;
        }

        @Override
        public String toString()
        {
            return getDeclaringClass().getSimpleName() + "_" + name();
        }

        @Override
        public StatusEnum<?> find(int code)
        {
            for(PORT_EVENT e : PORT_EVENT.values())
            {
                if(e.code() == code)
                    return e;
            }
            return UNKNOWN.STATUS.set(code);
        }
    }

    /**
     * Only 0 is mapped; HIST_RESPONSE_ERROR.find() also sends 0 here.
     */
    public enum HIST_RESPONSE implements StatusEnum<HIST_RESPONSE>
    {
        SUCCESS
        {
            @Override
            public int code()
            {
                return 0;
            }
        };
        @Override
        public abstract int code();

        @Override
        public HIST_RESPONSE get()
        {
            return this;
        }

        @Override
        public String toString()
        {
            return getDeclaringClass().getSimpleName() + "_" + name();
        }

        @Override
        public StatusEnum<?> find(int code)
        {
            for(HIST_RESPONSE e : HIST_RESPONSE.values())
            {
                if(e.code() == code)
                    return e;
            }
            return UNKNOWN.STATUS.set(code);
        }
    }

    /**
     * Codes run from -11 to -29 with gaps at -16 to -18 and -22 to -24, and -13 is this family's
     * UNKNOWN, declared last.
     */
    public enum HIST_RESPONSE_ERROR implements StatusEnum<HIST_RESPONSE_ERROR>
    {
        NO_DATA
        {
            @Override
            public int code()
            {
                return -11;
            }
        },
        DUPREQ
        {
            @Override
            public int code()
            {
                return -12;
            }
        },
        INVALID_SYMBOL
        {
            @Override
            public int code()
            {
                return -14;
            }
        },
        NOT_ENT
        {
            @Override
            public int code()
            {
                return -15;
            }
        },
        NOT_ENT_ENDTIME
        {
            @Override
            public int code()
            {
                return -19;
            }
        },
        NOT_ENT_STARTTIME
        {
            @Override
            public int code()
            {
                return -20;
            }
        },
        NOT_ENT_REQTIME
        {
            @Override
            public int code()
            {
                return -21;
            }
        },
        /**
         * Shares its name with DBCAPI_ERROR.HEADER_ERROR (-3) but not its code; toString() keeps
         * them apart as HIST_RESPONSE_ERROR_HEADER_ERROR.
         */
        HEADER_ERROR
        {
            @Override
            public int code()
            {
                return -25;
            }
        },
        REQINCORRECT
        {
            @Override
            public int code()
            {
                return -26;
            }
        },
        SERVER_UNAVAILABLE
        {
            @Override
            public int code()
            {
                return -27;
            }
        },
        SERVERBUSY
        {
            @Override
            public int code()
            {
                return -28;
            }
        },
        DATABASE
        {
            @Override
            public int code()
            {
                return -29;
            }
        },
        /**
         * Declared last although -13 lies between -12 and -14; find() matches on code, so its
         * position has no effect.
         */
        UNKNOWN
        {
            @Override
            public int code()
            {
                return -13;
            }
        };
        @Override
        public abstract int code();

        @Override
        public HIST_RESPONSE_ERROR get()
        {
            return this;
        }

        @Override
        public String toString()
        {
            return getDeclaringClass().getSimpleName() + "_" + name();
        }

        /**
         * Examples: find(-13) gives this family's UNKNOWN, find(-16) a holder with code -16, and
         * find(0) HIST_RESPONSE.SUCCESS, whose get() is a HIST_RESPONSE value.
         */
        @Override
        public StatusEnum<?> find(int code)
        {
            if(code == 0)
                return HIST_RESPONSE.SUCCESS;

            for(HIST_RESPONSE_ERROR e : HIST_RESPONSE_ERROR.values())
            {
                if(e.code() == code)
                    return e;
            }
            // Fully qualified for the same shadowing reason as in DBCAPI_ERROR: this enum's
            // UNKNOWN constant hides the outer enum's simple name.
            return com.caltarex.jstandard.managers.dbc.DbcCodes.UNKNOWN.STATUS.set(code);
        }
    }

    /**
     * Two success codes, 0 and 2; a 1 is not mapped and comes back as an UNKNOWN holder.
     */
    public enum TICSRV_RESPONSE implements StatusEnum<TICSRV_RESPONSE>
    {
        SUCCESS
        {
            @Override
            public int code()
            {
                return 0;
            }
        },
        SUCCESS_CID
        {
            @Override
            public int code()
            {
                return 2;
            }
        }
        ;
        @Override
        public abstract int code();

        @Override
        public TICSRV_RESPONSE get()
        {
            return this;
        }

        @Override
        public String toString()
        {
            return getDeclaringClass().getSimpleName() + "_" + name();
        }

        @Override
        public StatusEnum<?> find(int code)
        {
            for(TICSRV_RESPONSE e : TICSRV_RESPONSE.values())
            {
                if(e.code() == code)
                    return e;
            }
            return UNKNOWN.STATUS.set(code);
        }
    }

    /**
     * Codes -11 to -22 without -19, declared out of numeric order (NOT_ENTITLED -14 before DUPREQ
     * -12), with -13 as this family's UNKNOWN.
     */
    public enum TICSRV_RESPONSE_ERROR implements StatusEnum<TICSRV_RESPONSE_ERROR>
    {
        NO_DATA
        {
            @Override
            public int code()
            {
                return -11;
            }
        },
        NOT_ENTITLED
        {
            @Override
            public int code()
            {
                return -14;
            }
        },
        DUPREQ
        {
            @Override
            public int code()
            {
                return -12;
            }
        },
        COULD_NOT_UPDATE
        {
            @Override
            public int code()
            {
                return -15;
            }
        },
        BARNOTAPPLIED
        {
            @Override
            public int code()
            {
                return -16;
            }
        },
        SERVERBUSY
        {
            @Override
            public int code()
            {
                return -17;
            }
        },
        REQINCORRECT
        {
            @Override
            public int code()
            {
                return -18;
            }
        },
        HEADER_ERROR
        {
            @Override
            public int code()
            {
                return -20;
            }
        },
        DATABASE
        {
            @Override
            public int code()
            {
                return -21;
            }
        },
        SERVER_UNAVAILABLE
        {
            @Override
            public int code()
            {
                return -22;
            }
        },
        /**
         * Shares -13 with HIST_RESPONSE_ERROR.UNKNOWN; the two stay apart because each lookup
         * scans only its own family.
         */
        UNKNOWN
        {
            @Override
            public int code()
            {
                return -13;
            }
        }
        ;
        @Override
        public abstract int code();

        @Override
        public TICSRV_RESPONSE_ERROR get()
        {
            return this;
        }

        @Override
        public String toString()
        {
            return getDeclaringClass().getSimpleName() + "_" + name();
        }

        /**
         * There is no zero check here, so find(0) returns an UNKNOWN holder with code 0 rather
         * than TICSRV_RESPONSE.SUCCESS; find(-19) likewise yields a holder.
         */
        @Override
        public StatusEnum<?> find(int code)
        {
            for(TICSRV_RESPONSE_ERROR e : TICSRV_RESPONSE_ERROR.values())
            {
                if(e.code() == code)
                    return e;
            }
            // Qualified in full since this enum's own UNKNOWN constant shadows the outer type.
            return com.caltarex.jstandard.managers.dbc.DbcCodes.UNKNOWN.STATUS.set(code);
        }
    }

    /**
     * Only NO_DATA at -11 and this family's UNKNOWN at -999 are mapped.
     */
    public enum NEWSSRV_RESPONSE_ERROR implements StatusEnum<NEWSSRV_RESPONSE_ERROR>
    {
        NO_DATA
        {
            @Override
            public int code()
            {
                return -11;
            }
        },
        UNKNOWN
                {
                    @Override
                    public int code()
                    {
                        return -999;
                    }
                }
        ;
        @Override
        public abstract int code();

        @Override
        public NEWSSRV_RESPONSE_ERROR get()
        {
            return this;
        }

        @Override
        public String toString()
        {
            return getDeclaringClass().getSimpleName() + "_" + name();
        }

        /**
         * Any code besides -11 and -999, including 0, comes back as an UNKNOWN holder.
         */
        @Override
        public StatusEnum<?> find(int code)
        {
            for(NEWSSRV_RESPONSE_ERROR e : NEWSSRV_RESPONSE_ERROR.values())
            {
                if(e.code() == code)
                    return e;
            }
            // Full name needed, as the UNKNOWN constant above hides DbcCodes.UNKNOWN.
            return com.caltarex.jstandard.managers.dbc.DbcCodes.UNKNOWN.STATUS.set(code);
        }
    }

    /**
     * Codes are not literals but ordinals of the same-named DbcAPIEnums.STATUSTYPE constants, so
     * reordering or inserting constants in STATUSTYPE changes which codes this family matches.
     */
    public enum eSTATUS implements StatusEnum<eSTATUS>
    {
        /**
         * Prints as eSTATUS_NO_DATA, the same text as the simple name of the eSTATUS_NO_DATA enum
         * below, whose own constants print as eSTATUS_NO_DATA_NODATA and so on.
         */
        NO_DATA
        {
            @Override
            public int code()
            {
                // ordinal() is the zero-based declaration position within STATUSTYPE.
                return DbcAPIEnums.STATUSTYPE.NO_DATA.ordinal();
            }
        },
        INVALID_SYMBOL
        {
            @Override
            public int code()
            {
                return DbcAPIEnums.STATUSTYPE.INVALID_SYMBOL.ordinal();
            }
        },
        UNKNOWN
        {
            @Override
            public int code()
            {
                return DbcAPIEnums.STATUSTYPE.UNKNOWN.ordinal();
            }
        }
        ;
        @Override
        public abstract int code();

        @Override
        public eSTATUS get()
        {
            return this;
        }

        @Override
        public String toString()
        {
            return getDeclaringClass().getSimpleName() + "_" + name();
        }

        /**
         * Each comparison reads the STATUSTYPE ordinals at call time; a code equal to none of the
         * three becomes an UNKNOWN holder.
         */
        @Override
        public StatusEnum<?> find(int code)
        {
            for(eSTATUS e : eSTATUS.values())
            {
                if(e.code() == code)
                    return e;
            }
            // Written in full because this enum's UNKNOWN constant would otherwise be what UNKNOWN
            // names.
            return com.caltarex.jstandard.managers.dbc.DbcCodes.UNKNOWN.STATUS.set(code);
        }
    }

    /**
     * Sub-codes 0 to 4 in one unbroken run; find(5) or any negative code gives an UNKNOWN holder.
     */
    public enum eSTATUS_NO_DATA implements StatusEnum<eSTATUS_NO_DATA>
    {
        NODATA
        {
            @Override
            public int code()
            {
                return 0;
            }
        },
        NOSERVERDATA
        {
            @Override
            public int code()
            {
                return 1;
            }
        },
        NOTENT
        {
            @Override
            public int code()
            {
                return 2;
            }
        },
        ERROR
        {
            @Override
            public int code()
            {
                return 3;
            }
        },
        UNKERROR
        {
            @Override
            public int code()
            {
                return 4;
            }
        };
        @Override
        public abstract int code();

        @Override
        public eSTATUS_NO_DATA get()
        {
            return this;
        }

        @Override
        public String toString()
        {
            return getDeclaringClass().getSimpleName() + "_" + name();
        }

        @Override
        public StatusEnum<?> find(int code)
        {
            for(eSTATUS_NO_DATA e : eSTATUS_NO_DATA.values())
            {
                if(e.code() == code)
                    return e;
            }
            // The short name works here because this enum declares no UNKNOWN constant of its own.
            return UNKNOWN.STATUS.set(code);
        }
    }
}
