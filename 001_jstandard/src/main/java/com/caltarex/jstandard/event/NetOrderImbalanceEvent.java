/*
 * Wraps the net order imbalance records of one symbol in a symbol event. The list reference is
 * stored and returned as given.
 */
package com.caltarex.jstandard.event;

import com.caltarex.jstandard.beans.marketdepth.NetOrderImbalanceRecord;

import java.util.List;

/**
 * Net order imbalance records of one symbol. Errors carry a null list.
 */
public abstract class NetOrderImbalanceEvent extends SymbolEvent {
    private static final long serialVersionUID = -1748213364507725960L;
    private final List<NetOrderImbalanceRecord> netOrderImbalanceList;

    /**
     * A null list is accepted without a check, so readers of the getter must handle null.
     */
    public NetOrderImbalanceEvent(Object source, StatusEnum.TYPE type, String symbol, List<NetOrderImbalanceRecord> netOrderImbalanceList) {
        super(source, type, symbol);
        this.netOrderImbalanceList = netOrderImbalanceList;
    }

    public List<NetOrderImbalanceRecord> getNetOrderImbalanceList() {
        return netOrderImbalanceList;
    }
}
