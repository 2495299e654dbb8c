package com.caltarex.jstandard.beans.quote;

import java.util.Date;

/**
 * The fields of a quote. Each names the Java type of its value and where a native quote carries
 * it: the LRT tag, and for a combined exchange record (a list of parts) the index of its part.
 * CIDFIELDDATA parts are 0 value, 1 size, 2 time, 3 exchange, 4 sequence number, 5 qualifiers;
 * CIDPRICEFIELDDATA parts are 0 value, 1 time. Other fields have part 0.
 * <p>
 * The ordinals (declaration order) index per-field tables; keep them below 80 and in this order.
 */
public enum QUOTEFIELDS {
    LAST_QUOTE_FIELD(Double.class, 19),
    QUALIFIEDTRADE_QUOTE_FIELD(Double.class, 346),
    FORMT_QUOTE_FIELD(Double.class, 134),
    LOW_QUOTE_FIELD(Double.class, 23),
    HIGH_QUOTE_FIELD(Double.class, 22),
    OPEN_QUOTE_FIELD(Double.class, 24),
    PREV_QUOTE_FIELD(Double.class, 25),
    BID_QUOTE_FIELD(Double.class, 20),
    ASK_QUOTE_FIELD(Double.class, 21),
    DATETIMETRADE_QUOTE_FIELD(Date.class, 215),
    DATETIMEBID_QUOTE_FIELD(Date.class, 20, 2),
    DATETIMEASK_QUOTE_FIELD(Date.class, 21, 2),
    DATETIMELAST_QUOTE_FIELD(Date.class, 19, 2),
    DATETIMEQUALIFIEDTRADE_QUOTE_FIELD(Date.class, 346, 2),
    DATETIMEFORMT_QUOTE_FIELD(Date.class, 134, 2),
    KEY_QUOTE_FIELD(String.class, 13),
    CATEGORY_QUOTE_FIELD(CATEGORY.class, 1),
    SUBCATEGORY_QUOTE_FIELD(SUBCATEGORY.class, 48),
    TOTALVOL_QUOTE_FIELD(Double.class, 29),
    CURRENCYCODEASCII_QUOTE_FIELD(String.class, 198),
    LASTSIZE_QUOTE_FIELD(Long.class, 19, 1),
    LASTSEQNUM_QUOTE_FIELD(Long.class, 19, 4),
    LASTQUALIFIERS_QUOTE_FIELD(String.class, 19, 5),
    LASTEXCHANGE_QUOTE_FIELD(String.class, 19, 3),
    QUALIFIEDTRADESIZE_QUOTE_FIELD(Long.class, 346, 1),
    FORMTSIZE_QUOTE_FIELD(Long.class, 134, 1),
    QUALIFIEDTRADESEQNUM_QUOTE_FIELD(Long.class, 346, 4),
    FORMTSEQNUM_QUOTE_FIELD(Long.class, 134, 4),
    QUALIFIEDTRADEQUALIFIERS_QUOTE_FIELD(String.class, 346, 5),
    FORMTQUALIFIERS_QUOTE_FIELD(String.class, 134, 5),
    QUALIFIEDTRADEEXCHANGE_QUOTE_FIELD(String.class, 346, 3),
    FORMTEXCHANGE_QUOTE_FIELD(String.class, 134, 3),
    ASKSIZE_QUOTE_FIELD(Long.class, 21, 1),
    ASKSEQNUM_QUOTE_FIELD(Long.class, 21, 4),
    ASKQUALIFIERS_QUOTE_FIELD(String.class, 21, 5),
    SECQUALIFIERS_QUOTE_FIELD(String.class, 330),
    ASKEXCHANGE_QUOTE_FIELD(String.class, 21, 3),
    BIDSIZE_QUOTE_FIELD(Long.class, 20, 1),
    BIDSEQNUM_QUOTE_FIELD(Long.class, 20, 4),
    BIDQUALIFIERS_QUOTE_FIELD(String.class, 20, 5),
    BIDEXCHANGE_QUOTE_FIELD(String.class, 20, 3),
    COMPANY_QUOTE_FIELD(String.class, 58),
    VWAP_QUOTE_FIELD(Double.class, 267),
    LISTEXG_QUOTE_FIELD(String.class, 35),
    SHARES_QUOTE_FIELD(Long.class, 88),
    DIVANN_QUOTE_FIELD(Double.class, 238),
    VOL10DAVG_QUOTE_FIELD(Double.class, 224),
    XDIVDATE_QUOTE_FIELD(Date.class, 54),
    CUSIP_QUOTE_FIELD(String.class, 132),
    SEDOL_QUOTE_FIELD(String.class, 209),
    IDCO22_QUOTE_FIELD(String.class, 507),
    OSI21_QUOTE_FIELD(String.class, 506),
    ISIN_QUOTE_FIELD(String.class, 212),
    PERATIO_QUOTE_FIELD(Double.class, 57),
    EPS_QUOTE_FIELD(Double.class, 52),
    UNDERLYING_QUOTE_FIELD(String.class, 119),
    STRIKE_QUOTE_FIELD(Double.class, 123),
    /** True for a put; the native quote carries the option type as text ("put" or "call"). */
    ISPUT_QUOTE_FIELD(Boolean.class, 497),
    DTE_QUOTE_FIELD(Integer.class, 348),
    /** The expiration date as yyyyMMdd text. */
    EXPIRATIONDATE_QUOTE_FIELD(String.class, 122),
    BASE_QUOTE_FIELD(Character.class, 36),
    DATETIMESETTLEMENT_QUOTE_FIELD(Date.class, 277),
    SETTLEMENT_QUOTE_FIELD(Double.class, 273),
    NAV_QUOTE_FIELD(Double.class, 259),
    AUTHTOKEN_QUOTE_FIELD(String.class, 591),
    /** Bit mask of {@link MSTATUS} codes. */
    MSTATUS(Integer.class, 135),
    MINUTESDELAYED_QUOTE_FIELD(Integer.class, 47),
    STATUS_QUOTE_FIELD(String.class, 17),
    RTS_INSTRUMENT_TYPE(String.class, 455),
    MPHASE_QUOTE_FIELD(String.class, 568),
    BROKER_BUYER_QUOTE_FIELD(String.class, 570),
    BROKER_SELLER_QUOTE_FIELD(String.class, 571),
    BROKER_SPECIAL_BUYER_QUOTE_FIELD(String.class, 572),
    BROKER_SPECIAL_SELLER_QUOTE_FIELD(String.class, 573),
    OPENINTEREST_QUOTE_FIELD(Long.class, 109),
    DATETIMEOPENINTEREST_QUOTE_FIELD(Date.class, 278),
    OPENINTEREST_TRADING_DAY_QUOTE_FIELD(Date.class, 886),
    PERCENT_CHANGE_QUOTE_FIELD(Double.class, 353),
    IMPLIED_ASK_SIZE_QUOTE_FIELD(Long.class, 582),
    IMPLIED_BID_SIZE_QUOTE_FIELD(Long.class, 581);

    private final Class<?> type;
    private final int lrtTag;
    private final int lrtPart;

    QUOTEFIELDS(Class<?> type, int lrtTag) {
        this(type, lrtTag, 0);
    }

    QUOTEFIELDS(Class<?> type, int lrtTag, int lrtPart) {
        this.type = type;
        this.lrtTag = lrtTag;
        this.lrtPart = lrtPart;
    }

    /**
     * @return the Java type of the field's value.
     */
    public Class<?> type() {
        return type;
    }

    /**
     * @return the LRT tag that carries the field.
     */
    public int lrtTag() {
        return lrtTag;
    }

    /**
     * @return the index of the field's part in a combined record.
     */
    public int lrtPart() {
        return lrtPart;
    }
}
