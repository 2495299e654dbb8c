/*
 * Historical bar event for one symbol that carries a bar list and flags, passed to
 * HistoricalBarEvent, and keeps its status in a DbcCodes built from the given StatusEnum. The
 * three status getters answer from that DbcCodes' enum through get(), toString() and code().
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.history.HistoricalBar;
import com.caltarex.jstandard.event.HistoricalBarEvent;
import com.caltarex.jstandard.event.StatusEnum;

import java.util.List;

final class DbcHistoricalBarEvent extends HistoricalBarEvent {

    private static final long serialVersionUID = 2233615886133137939L;
    private DbcCodes dbcCodes;

    public <T extends Enum<?>> DbcHistoricalBarEvent(Object source, StatusEnum.TYPE statusType, String symbol, StatusEnum<T> statusEnum, List<HistoricalBar> historicalBarList, long flags) {
        super(source, statusType, symbol, historicalBarList, flags);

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
