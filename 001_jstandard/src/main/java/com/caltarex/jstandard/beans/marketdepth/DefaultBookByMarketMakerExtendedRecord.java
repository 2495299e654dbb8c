package com.caltarex.jstandard.beans.marketdepth;

/**
 * Extended book-by-market-participant entry: adds the participant's aggregate size.
 */
public class DefaultBookByMarketMakerExtendedRecord extends DefaultMarketDepth {

    private int aggregateSize;

    public int getAggregateSize() {
        return aggregateSize;
    }

    public void setAggregateSize(int aggregateSize) {
        this.aggregateSize = aggregateSize;
    }
}
