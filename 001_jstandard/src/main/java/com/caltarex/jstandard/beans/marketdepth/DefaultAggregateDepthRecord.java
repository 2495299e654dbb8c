package com.caltarex.jstandard.beans.marketdepth;

/**
 * Book-by-level entry: a depth entry with its level id and the number of orders at its price.
 */
public class DefaultAggregateDepthRecord extends DefaultMarketDepth {

    private int levelID;
    private int bidAskCountAtPrice;

    public int getLevelID() {
        return levelID;
    }

    public void setLevelID(int levelID) {
        this.levelID = levelID;
    }

    public int getBidAskCountAtPrice() {
        return bidAskCountAtPrice;
    }

    public void setBidAskCountAtPrice(int bidAskCountAtPrice) {
        this.bidAskCountAtPrice = bidAskCountAtPrice;
    }
}
