package com.caltarex.jstandard.beans.marketdepth;

/**
 * Order book entry: adds the broker id, the originator and the exchange id of the order.
 */
public class DefaultOrderBookRecord extends DefaultMarketDepth {

    private int brokerID;
    private String originator;
    private char exchangeID;

    public int getBrokerID() {
        return brokerID;
    }

    public void setBrokerID(int brokerID) {
        this.brokerID = brokerID;
    }

    public String getOriginator() {
        return originator;
    }

    public void setOriginator(String originator) {
        this.originator = originator;
    }

    public char getExchangeID() {
        return exchangeID;
    }

    public void setExchangeID(char exchangeID) {
        this.exchangeID = exchangeID;
    }
}
