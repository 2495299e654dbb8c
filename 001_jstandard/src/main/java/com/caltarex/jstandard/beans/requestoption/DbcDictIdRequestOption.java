/*
 * Carries a DictId for tick and intraday requests, rejecting any value outside the unsigned 32-bit
 * range at construction and rendering it as DICTID=value.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

/**
 * Adds DictId to data output. Valid range is 0 to 4,294,967,295.
 *
 */
@RequestType("HistoryTick,HistoryIntraday")
public class DbcDictIdRequestOption extends AbstractTypeRequestOption<Long>
        implements
            DbcTickRequestOption<String>,
            DbcIntradayRequestOption<String>,
            DbcFlexRequestOption<String> {

    private String DICTID_EQUALS = "DICTID=";
    /**
     * 2^32 - 1, the largest unsigned 32-bit value.
     */
    private long MAX_UNSIGNED_VALUE = 4294967295l;

    public DbcDictIdRequestOption(long option) {
        super(option);
        // Both bounds are inclusive, so 0 and 4294967295 pass while -1 and 4294967296 throw
        // UnsupportedOperationException.
        if (option < 0 || option > MAX_UNSIGNED_VALUE)
            throw new UnsupportedOperationException(
                    "option is out of range. Valid range is 0 to 4,294,967,295");
    }

    @Override
    public String getValue() {

        if (option != null) {
            // For example, 42 renders as DICTID=42.
            return DICTID_EQUALS + option;
        } else {
            return "";
        }
    }
}
