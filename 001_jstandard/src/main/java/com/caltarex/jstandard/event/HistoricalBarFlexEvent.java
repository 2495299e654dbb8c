package com.caltarex.jstandard.event;

import com.caltarex.jstandard.beans.flex.FlexData;

/**
 * One segment of flex (schema-described) history bar records for a symbol, with the response flags
 * of that segment.
 */
public abstract class HistoricalBarFlexEvent extends SymbolEvent {
    private static final long serialVersionUID = 5129847702343560153L;
    private final FlexData flexData;
    private final long flags;

    public HistoricalBarFlexEvent(Object source, StatusEnum.TYPE type, String symbol, FlexData flexData,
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
}
