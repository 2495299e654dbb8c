package com.caltarex.jstandard.event;

import com.caltarex.jstandard.beans.flex.FlexData;

/**
 * One segment of flex (schema-described) tick or intraday bar records for a symbol, with the
 * response flags of that segment and the server turnaround to continue the request with.
 */
public abstract class HistoricalTickFlexEvent extends SymbolEvent {
    private static final long serialVersionUID = -4630930214585410632L;
    private final FlexData flexData;
    private final long flags;
    private long serverTurnAround;

    public HistoricalTickFlexEvent(Object source, StatusEnum.TYPE type, String symbol, FlexData flexData,
            long flags) {
        super(source, type, symbol);
        this.flexData = flexData;
        this.flags = flags;
    }

    public FlexData getFlexData() {
        return flexData;
    }

    public long getFlags() {
        return flags;
    }

    public long getServerTurnAround() {
        return serverTurnAround;
    }

    public void setServerTurnAround(long serverTurnAround) {
        this.serverTurnAround = serverTurnAround;
    }
}
