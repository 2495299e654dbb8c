package com.caltarex.jstandard.beans.tick;

/**
 * The value of a TRADE tick: exchange, price, volume and the cumulative volume of the day.
 */
public interface TradeTickRecord {

    String getExchange();

    void setExchange(String exchange);

    Double getPrice();

    void setPrice(Double price);

    int getVolume();

    void setVolume(int volume);

    long getTotalVolume();

    void setTotalVolume(long totalVolume);
}
