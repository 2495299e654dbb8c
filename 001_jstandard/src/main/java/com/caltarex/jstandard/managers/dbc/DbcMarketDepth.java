/*
 * Market-depth bean whose only added behavior is text output. The depth prints symbol, time,
 * operation, market maker, ask, bid and order id on multiple lines, and its inner record prints
 * value and size on one line.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.marketdepth.DefaultMarketDepth;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

final class DbcMarketDepth extends DefaultMarketDepth{
	
	/**
	 * This is an inner, non-static class, so each record needs an enclosing DbcMarketDepth
	 * instance to be created.
	 */
	public class DbcRecord extends DefaultMarketDepth.DefaultRecord{
		
		public DbcRecord(){
		}
		
		@Override
	    public String toString() {
	        ToStringBuilder tsb = new ToStringBuilder(this,ToStringStyle.DEFAULT_STYLE)
	            .append("value", this.getValue())
	            .append("size", this.getSize());
	        return tsb.toString();
	    }
	}
	

	@Override
	public String toString() {
	    ToStringBuilder tsb = new ToStringBuilder(this,ToStringStyle.MULTI_LINE_STYLE)
	        .append("symbol", this.getSymbol())
	        .append("time", this.getTime())
	        .append("type", this.getOperation())
	        .append("marketMaker", this.getMarketMaker())
	        .append("ask", this.getAsk())
	        .append("bid", this.getBid())
	        .append("OrderId", this.getOrderId());
	    return tsb.toString();
	}
}
