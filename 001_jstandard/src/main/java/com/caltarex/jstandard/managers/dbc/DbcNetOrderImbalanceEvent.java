/*
 * Passes the symbol, records and type on to NetOrderImbalanceEvent and wraps the native status
 * constant in a DbcCodes object. All three status getters read what getDbcEnum returns. They
 * replace StatusEvent's type-based values, so its toString also shows the native status.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.marketdepth.NetOrderImbalanceRecord;
import com.caltarex.jstandard.event.NetOrderImbalanceEvent;
import com.caltarex.jstandard.event.StatusEnum;

import java.util.List;

/**
 * Net order imbalance event whose status is kept in a DbcCodes wrapper; the three status getters
 * read that one value.
 */
final class DbcNetOrderImbalanceEvent extends NetOrderImbalanceEvent {
    private static final long serialVersionUID = 2093517646154730127L;
    private DbcCodes dbcCodes;

    public <T extends Enum<?>> DbcNetOrderImbalanceEvent(Object source, StatusEnum.TYPE statusType, String symbol, StatusEnum<T> statusEnum,
            List<NetOrderImbalanceRecord> netOrderImbalanceList) {
        super(source, statusType, symbol, netOrderImbalanceList);
        dbcCodes = new DbcCodes(statusEnum);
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
        // Returns the native code instead of StatusEvent's ordinal of the type, where SUCCESS is 0
        // and ERROR is 1.
        return dbcCodes.getDbcEnum().code();
    }
}
