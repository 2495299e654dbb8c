/*
 * Market depth record for aggregate depth whose toString lists symbol, time, operation, market
 * maker, both sides, order id, level id and bid/ask count at price in multi-line style, with a
 * nested per-level record that prints only value and size.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.marketdepth.DefaultAggregateDepthRecord;
import com.caltarex.jstandard.beans.marketdepth.DefaultMarketDepth;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Utility class capturing Market Depth into a POJO.
 */
final class DbcAggregateDepthRecord extends DefaultAggregateDepthRecord {
    public DbcAggregateDepthRecord() {
        super();
    }
    /**
     * Represents a single level record.
     */
    public class DbcRecord extends DefaultMarketDepth.DefaultRecord {

        /**
         * Creating one needs an enclosing DbcAggregateDepthRecord, as in outer.new DbcRecord(),
         * because the class is not static.
         */
        public DbcRecord() {
            super();
        }

        @Override
        public String toString() {
            ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.DEFAULT_STYLE).append("value", getValue()).append("size", getSize());
            return tsb.toString();
        }
    }

    @Override
    public String toString() {
        ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE).append("symbol", getSymbol()).append("time", getTime())
                .append("type", getOperation()).append("marketMaker", getMarketMaker()).append("ask", getAsk()).append("bid", getBid())
                .append("OrderId", getOrderId()).append("LevelId", getLevelID()).append("BidAskCountAtPrice", getBidAskCountAtPrice());
        return tsb.toString();
    }
}
