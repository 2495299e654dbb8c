/*
 * Stores one market depth entry as plain fields behind the MarketDepth accessors, with no checks;
 * each setter keeps the reference it is given. The nested DefaultRecord implements both Bid and
 * Ask, so the same class fills either side, and the feed-specific records extend this class with
 * their own fields.
 */
package com.caltarex.jstandard.beans.marketdepth;

import java.util.Date;

/**
 * Plain market depth entry. Bid and ask are null when the entry carries no such side.
 */
public class DefaultMarketDepth implements MarketDepth {

    private Bid bid;
    private Ask ask;
    private OPERATION operation;
    private String marketMaker;
    private Date time;
    private String symbol;
    private String orderId;

    /**
     * Price and size of one side; serves as either a Bid or an Ask.
     */
    public static class DefaultRecord implements Bid, Ask {

        /**
         * value is the price of the side; both fields are primitive, so a new record reads 0.0 and
         * 0 until set.
         */
        private double value;
        private int size;

        public DefaultRecord() {
        }

        @Override
        public double getValue() {
            return value;
        }

        @Override
        public void setValue(double value) {
            this.value = value;
        }

        @Override
        public int getSize() {
            return size;
        }

        @Override
        public void setSize(int size) {
            this.size = size;
        }
    }

    @Override
    public Bid getBid() {
        return bid;
    }

    @Override
    public void setBid(Bid bid) {
        // Any Bid implementation is accepted, and since the reference is kept, later changes made
        // through it show up in this entry.
        this.bid = bid;
    }

    @Override
    public Ask getAsk() {
        return ask;
    }

    @Override
    public void setAsk(Ask ask) {
        this.ask = ask;
    }

    @Override
    public OPERATION getOperation() {
        return operation;
    }

    @Override
    public void setOperation(OPERATION operation) {
        this.operation = operation;
    }

    @Override
    public String getMarketMaker() {
        return marketMaker;
    }

    @Override
    public void setMarketMaker(String marketMaker) {
        this.marketMaker = marketMaker;
    }

    @Override
    public Date getTime() {
        return time;
    }

    @Override
    public void setTime(Date time) {
        // The Date is stored by reference, so changing it afterwards changes this entry's time.
        this.time = time;
    }

    @Override
    public String getSymbol() {
        return symbol;
    }

    @Override
    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    @Override
    public String getOrderId() {
        return orderId;
    }

    @Override
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
