package com.caltarex.jstandard.event;

import java.util.List;

/**
 * One segment of tick records or intraday bars for a symbol, with the response flags of that
 * segment and the server turnaround to continue the request with. The last segment of a request is
 * marked by isLastHistoricalTickList.
 *
 * @param <X> the record type of the segment.
 */
public abstract class HistoricalTickEvent<X> extends SymbolEvent {
    private static final long serialVersionUID = 7321556027409416183L;
    private final List<X> historicalTickList;
    private final long flags;
    private long serverTurnAround;
    private boolean lastHistoricalTickList;

    public HistoricalTickEvent(Object source, StatusEnum.TYPE type, String symbol,
            List<X> historicalTickList, long flags) {
        super(source, type, symbol);
        this.historicalTickList = historicalTickList;
        this.flags = flags;
    }

    public List<X> getHistoricalTickList() {
        return historicalTickList;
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

    public boolean isLastHistoricalTickList() {
        return lastHistoricalTickList;
    }

    public void setLastHistoricalTickList(boolean lastHistoricalTickList) {
        this.lastHistoricalTickList = lastHistoricalTickList;
    }
}
