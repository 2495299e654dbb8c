package com.caltarex.jstandard.event;

/**
 * A status event about one symbol.
 */
public abstract class SymbolEvent extends StatusEvent {
    private static final long serialVersionUID = 3120843659913247730L;
    private final String symbol;

    public SymbolEvent(Object source, StatusEnum.TYPE type, String symbol) {
        super(source, type);
        this.symbol = symbol;
    }

    public String getSymbol() {
        return symbol;
    }

    @Override
    public String toString() {
        return super.toString() + "[symbol=" + symbol + "]";
    }
}
