package com.caltarex.jstandard.event;

import java.util.Arrays;

/**
 * A status event about one symbol, or about the several symbols that answer one request (such as
 * the symbols found for a key lookup).
 */
public abstract class SymbolEvent extends StatusEvent {
    private static final long serialVersionUID = 3120843659913247730L;
    private final String[] symbols;

    public SymbolEvent(Object source, StatusEnum.TYPE type, String symbol) {
        this(source, type, new String[] {symbol});
    }

    public SymbolEvent(Object source, StatusEnum.TYPE type, String[] symbols) {
        super(source, type);
        this.symbols = symbols;
    }

    /**
     * @return the symbol, or the first of the symbols.
     */
    public String getSymbol() {
        return symbols == null || symbols.length == 0 ? null : symbols[0];
    }

    public String[] getSymbols() {
        return symbols == null ? null : symbols.clone();
    }

    @Override
    public String toString() {
        return super.toString() + "[symbols=" + Arrays.toString(symbols) + "]";
    }
}
