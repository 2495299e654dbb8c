/*
 * Historical tick event generic in the tick element type X, passing symbol, tick list and flags to
 * HistoricalTickEvent. The status comes from a DbcCodes built from the given StatusEnum; the three
 * status getters return its enum's get(), toString() and code().
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.event.HistoricalTickEvent;
import com.caltarex.jstandard.event.StatusEnum;

import java.util.List;

final class DbcHistoricalTickEvent<X> extends HistoricalTickEvent<X> {

    private static final long serialVersionUID = -8578748661935183616L;
    private DbcCodes dbcCodes;

    public <T extends Enum<?>> DbcHistoricalTickEvent(Object source, StatusEnum.TYPE statusType, String symbol, StatusEnum<T> statusEnum, List<X> historicalTickList, long flags) {
        super(source, statusType, symbol, historicalTickList, flags);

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
