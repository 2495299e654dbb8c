package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.event.QuoteEvent;
import com.caltarex.jstandard.event.StatusEnum;

/**
 * A quote event whose status is the DbcCodes constant it was built with; all three status getters
 * read that one wrapped value.
 */
final class DbcQuoteEvent extends QuoteEvent {

    private static final long serialVersionUID = -1706538742161926605L;
    private DbcCodes dbcCodes;

    public <T extends Enum<?>> DbcQuoteEvent(Object source, StatusEnum.TYPE statusType, String symbol, StatusEnum<T> statusEnum, DbcQuote quote) {
        super(source, statusType, symbol, quote);

        this.dbcCodes = new DbcCodes(statusEnum);
    }

    @Override
    public Enum<?> getStatus() {
        return dbcCodes.getDbcEnum().get();
    }

    @Override
    public String getStatusString() {
        return dbcCodes.getDbcEnum().toString();
    }

    @Override
    public int getStatusCode() {
        return dbcCodes.getDbcEnum().code();
    }
}
