/*
 * Groups the constant sets used with dbcapi calls as nested enums inside an abstract class, which
 * cannot be instantiated directly. Apart from eMARKET_SIDE, the enums hold no values of their own,
 * so a constant's number is its ordinal(), meaning its declaration position. Inserting or
 * reordering constants shifts the number of every constant after it.
 */
package com.caltarex.jstandard.jna.constants;

/**
 * Enumeration constants for <b>dbcapi</b> native library calls.
 */
public abstract class DbcAPIEnums {
    /**
     * Ordinals run from 0 for eREQUEST to 3 for eREQUESTSNAPSHOT.
     */
    public enum  REQUESTTYPE
    {
        eREQUEST,
        eADVISE,
        ePULSE,
        eREQUESTSNAPSHOT
    }

    /**
     * Status type of market data returned by the dbcAPI.
     */

    public enum STATUSTYPE
    {
        RECEPTION,
        PASSWORD,
        INVALID_SYMBOL,
        NO_DATA,
        END_OF_LIST,
        NO_PASSWORD_FOR_GLOBALS,
        NEED_HIGHER_SYMBOL_COUNT,
        NEED_HIGHER_AUTHORIZATION,
        SOL_NEED_HIGHER_SYMBOL_COUNT,
        NOT_AUTHORIZED,
        END_OF_SERVER_LIST,
        NOT_AUTHORIZED_FOR_SYMBOL,
        TIMEBASE,
        TIMESYNC,
        UNKNOWN,
        /**
         * MAX has ordinal 15, and the three constants after it take 16 to 18.
         */
        MAX,
        BACKEND_DISCONNECT,
        TRIGGER_RECEIVED,
        TRIGGER_INVALID
    }

    public enum ECONVTYPE {
        ES_SYM_TO_ALL,
        ES_SYM_TO_CUSIP,
        ES_SYM_TO_SEDOL,
        ES_SYM_TO_FTEX,
        ES_SYM_TO_ISIN,
        ES_SYM_TO_VALOREN,
        ES_SYM_TO_WKN,
        CUSIP_TO_ES_SYMBOL,
        SEDOL_TO_ES_SYMBOL,
        FTEX_TO_ES_SYMBOL,
        ISIN_TO_ES_SYMBOL,
        VALOREN_TO_ES_SYMBOL,
        WKN_TO_ES_SYMBOL,
        RTS_TO_ES_SYMBOL,
        ES_SYM_TO_RTS,
        ES_SYM_TO_IDINSTRUMENT,
        IDINSTRUMENT_TO_ES_SYMBOL,
        ES_SYM_TO_IDNOTATION,
        IDNOTATION_TO_ES_SYMBOL,
        ES_SYM_TO_MIC,
        ES_SYM_TO_CURRENCY
    }

    public enum HISTTYPE
    {
        DAILY,
        WEEKLY,
        MONTHLY
    };

    /**
     * Has no access modifier, so this enum is visible only inside its package;
     * MESSAGE_DAILYTYPE_MAX has ordinal 3.
     */
    enum HISTDAILYTYPE {
        DAYS_BY_SYMBOL,
        ADJUSTMENTS_BY_SYMBOL,
        CORPACTIONS_BY_SYMBOL,
        MESSAGE_DAILYTYPE_MAX,
    };

    public enum eMARKET_SIDE
    {
        BID(0),
        ASK(1);

        private int code;

        eMARKET_SIDE(int code) {
            this.code = code;
        }

        /**
         * Returns the explicit number, which stays fixed even if the constants are reordered; it
         * currently equals the ordinal, with BID 0 and ASK 1.
         */
        public int getCode() {
            return code;
        }
    }

    public enum eNEWS_MESSAGE_TYPE
    {
        HEADLINE_BY_SYMBOL,
        HEADLINE_BY_CATEGORY,
        HEADLINE_BY_SERVICE,
        HEADLINE_BY_KEYWORD,
        HEADLINE_DELETE,
        HEADLINE_REPLACE,
        HEADLINE_LIST,
        HEADLINE_UPDATE,
        HEADLINE_UPDATE_BY_KEYWORDS,
        STORY_FROM_LOCATOR,
        SESSION_MANAGEMENT,
        HEADLINE_BY_KEYWORDTABLE,
        STOP_KEYWORDTABLE_HEADLINEUPDATE,
        HDLCOUNT_UPDATE,
        STOP_HDLCOUNT_UPDATE,
        HEADLINE_BY_FIXEDSTORYNEWS,
        NEWSREQUEST_SEARCH,
        NEWSREQUEST_UNSUBSCRIBE,
        NEWSREQUEST_GETSTORY,
        NEWSREQUEST_SUBSCRIBE,
        CONTENT_MSG,
        /**
         * Declared last, so its ordinal 21 equals the number of constants before it.
         */
        MESSAGE_TYPE_MAX_NEWS
    }
};
