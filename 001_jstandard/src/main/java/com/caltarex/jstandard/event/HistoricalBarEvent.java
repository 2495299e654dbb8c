package com.caltarex.jstandard.event;

import com.caltarex.jstandard.beans.history.HistoricalBar;

import java.util.List;

/**
 * One segment of history bars for a symbol, with the response flags of that segment. The last
 * segment of a request is marked by isLastHistoricalBarList.
 */
public abstract class HistoricalBarEvent extends SymbolEvent {
    private static final long serialVersionUID = -3350736914802125781L;
    private final List<HistoricalBar> historicalBarList;
    private final long flags;
    private boolean lastHistoricalBarList;

    public HistoricalBarEvent(Object source, StatusEnum.TYPE type, String symbol,
            List<HistoricalBar> historicalBarList, long flags) {
        super(source, type, symbol);
        this.historicalBarList = historicalBarList;
        this.flags = flags;
    }

    public List<HistoricalBar> getHistoricalBarList() {
        return historicalBarList;
    }

    public long getFlags() {
        return flags;
    }

    public boolean isLastHistoricalBarList() {
        return lastHistoricalBarList;
    }

    public void setLastHistoricalBarList(boolean lastHistoricalBarList) {
        this.lastHistoricalBarList = lastHistoricalBarList;
    }
}
