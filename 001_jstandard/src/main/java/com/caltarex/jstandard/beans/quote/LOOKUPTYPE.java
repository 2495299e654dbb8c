/*
 * Enumerates the eight lookup types; declaration order fixes each constant's ordinal.
 */
package com.caltarex.jstandard.beans.quote;

public enum LOOKUPTYPE {
    SYM_TO_CUSIP,
    CUSIP,
    SEDOL,
    ISIN,
    WKN,
    SYM_TO_MIC,
    OSI21,
    IDCO22,
}
