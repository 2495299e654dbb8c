package com.caltarex.jstandard.beans.tick;

/**
 * The value of a QUOTE tick: price, size and exchange of the bid and the ask.
 */
public interface QuoteTickRecord {

    Double getAskPrice();

    void setAskPrice(Double askPrice);

    String getAskExchange();

    void setAskExchange(String askExchange);

    int getAskSize();

    void setAskSize(int askSize);

    Double getBidPrice();

    void setBidPrice(Double bidPrice);

    String getBidExchange();

    void setBidExchange(String bidExchange);

    int getBidSize();

    void setBidSize(int bidSize);
}
