package com.caltarex.jstandard.event;

import com.caltarex.jstandard.beans.quote.Quote;

/**
 * A quote of one symbol. Built without a status constant, the event's type stands for the status,
 * and the code is the type's ordinal (SUCCESS 0, ERROR 1); subclasses may carry their own status.
 */
public class QuoteEvent extends SymbolEvent {
    private static final long serialVersionUID = 2810646394745613398L;
    private final Quote quote;

    public QuoteEvent(Object source, StatusEnum.TYPE type, String symbol, Quote quote) {
        super(source, type, symbol);
        this.quote = quote;
    }

    public Quote getQuote() {
        return quote;
    }
}
