package com.caltarex.jstandard.event;

import com.caltarex.jstandard.beans.marketdepth.MarketDepth;
import com.caltarex.jstandard.beans.marketdepth.MarketDepthRequest;

import java.util.List;

/**
 * Depth entries of one symbol. Updates of a type-based subscription carry the depth type and
 * turnaround -1; updates of a depth request carry the requested kind and its turnaround. Errors
 * carry a null list.
 */
public abstract class MarketDepthEvent extends SymbolEvent {
    private static final long serialVersionUID = -3460612271906658291L;
    private final MarketDepth.TYPE marketDepthType;
    private final MarketDepthRequest.eDEPTH_TYPE depthType;
    private final List<MarketDepth> marketDepthList;

    public MarketDepthEvent(Object source, StatusEnum.TYPE type, String symbol, MarketDepth.TYPE marketDepthType,
            MarketDepthRequest.eDEPTH_TYPE depthType, List<MarketDepth> marketDepthList, Long turnAround) {
        super(source, type, symbol);
        this.marketDepthType = marketDepthType;
        this.depthType = depthType;
        this.marketDepthList = marketDepthList;
        setTurnAround(turnAround);
    }

    public MarketDepth.TYPE getMarketDepthType() {
        return marketDepthType;
    }

    public MarketDepthRequest.eDEPTH_TYPE getDepthType() {
        return depthType;
    }

    public List<MarketDepth> getMarketDepthList() {
        return marketDepthList;
    }
}
