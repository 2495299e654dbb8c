package com.caltarex.jstandard.beans.tick;

import java.util.Date;

/**
 * One tick of a symbol: its time, flags and type, and the trade or quote it carries as value.
 *
 * @param <T> the type of the value, such as {@link TradeTickRecord} or {@link QuoteTickRecord}.
 */
public interface HistoricalTickRecord<T> {

    /**
     * TRADE and QUOTE records carry a trade or a quote; INFO records carry information about an
     * earlier trade.
     */
    enum TYPE {
        TRADE, QUOTE, INFO
    }

    String getSymbol();

    void setSymbol(String symbol);

    Date getTime();

    void setTime(Date time);

    long getFlags();

    void setFlags(long flags);

    TYPE getType();

    void setType(TYPE type);

    T getValue();

    void setValue(T value);
}
