package com.caltarex.jstandard.event;

/**
 * The depth information text of one symbol, or the error of a depth request.
 */
public abstract class MarketDepthInfoEvent extends SymbolEvent {
    private static final long serialVersionUID = 5268790512247374187L;
    private final String info;

    public MarketDepthInfoEvent(Object source, StatusEnum.TYPE type, String symbol, String info) {
        super(source, type, symbol);
        this.info = info;
    }

    public String getInfo() {
        return info;
    }
}
