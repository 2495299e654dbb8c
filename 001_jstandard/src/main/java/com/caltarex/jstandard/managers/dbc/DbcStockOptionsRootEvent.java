package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.event.QuoteEvent;
import com.caltarex.jstandard.event.StatusEnum;

/**
 * The answer to a stock option roots request: a quote of the whole reply, whose tag 494 lists the
 * roots (read them through {@link DbcQuote#fieldIterator()}). The event's type stands for the
 * status.
 */
final class DbcStockOptionsRootEvent extends QuoteEvent {

    private static final long serialVersionUID = 5063125949043307641L;

    public DbcStockOptionsRootEvent(Object source, StatusEnum.TYPE statusType, String symbol, DbcQuote quote) {
        super(source, statusType, symbol, quote);
    }
}
