package com.caltarex.jstandard.beans.quote;

/**
 * The encodings a quote field comes in: text, one byte, a double, a 32-bit integer, a date, and
 * the combined exchange records (value, size, time, exchange, sequence number and qualifiers of a
 * trade, bid or ask; or value and time of a price).
 */
public enum FIELDFORMAT {
    STRING,
    BYTE,
    DOUBLE,
    INT32,
    DATE,
    CIDFIELDDATA,
    CIDPRICEFIELDDATA
}
