package com.caltarex.jstandard.beans.marketdepth;

/**
 * Book-by-price entry: adds the number of orders at the price and the exchange id.
 */
public class DefaultBookByPriceRecord extends DefaultMarketDepth {

    private int orderCount;
    private char exchangeID;

    public int getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }

    public char getExchangeID() {
        return exchangeID;
    }

    public void setExchangeID(char exchangeID) {
        this.exchangeID = exchangeID;
    }
}
