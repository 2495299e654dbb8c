/*
 * Historical bar event whose bars arrive as FlexData rather than a list; the symbol, data and
 * flags go to HistoricalBarFlexEvent. Its status is held in a DbcCodes made from the given
 * StatusEnum, and getStatus, getStatusString and getStatusCode read that enum's get(), toString()
 * and code().
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.flex.FlexData;
import com.caltarex.jstandard.event.HistoricalBarFlexEvent;
import com.caltarex.jstandard.event.StatusEnum;

final class DbcHistoricalBarFlexEvent extends HistoricalBarFlexEvent {
    private static final long serialVersionUID = -8578748661935183616L;
    private DbcCodes dbcCodes;

    public <T extends Enum<?>> DbcHistoricalBarFlexEvent(Object source, StatusEnum.TYPE statusType, String symbol, StatusEnum<T> statusEnum, FlexData flexData, long flags) {
        super(source, statusType, symbol, flexData, flags);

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
