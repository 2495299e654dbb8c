/*
 * Order-book record that adds text output. The record prints the market-depth fields plus broker,
 * originator and exchange ids on multiple lines, and its inner record prints value and size on one
 * line.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.marketdepth.DefaultMarketDepth;
import com.caltarex.jstandard.beans.marketdepth.DefaultOrderBookRecord;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

final class DbcOrderBookRecord extends DefaultOrderBookRecord {
	
	/**
	 * The inner record extends the market-depth record type, not an order-book one. It is
	 * non-static, so it needs an enclosing DbcOrderBookRecord instance to be created.
	 */
	public class DbcRecord extends DefaultMarketDepth.DefaultRecord 
	{
		
		public DbcRecord()
		{
		
		}
		
		@Override
		public String toString() 
		{
	        ToStringBuilder tsb = new ToStringBuilder(this,ToStringStyle.DEFAULT_STYLE)
	            .append("value", this.getValue())
	            .append("size", this.getSize());
	        return tsb.toString();
	    }
	}

	@Override
	public String toString() 
	{
	    ToStringBuilder tsb = new ToStringBuilder(this,ToStringStyle.MULTI_LINE_STYLE)
	        .append("symbol", this.getSymbol())
	        .append("time", this.getTime())
	        .append("type", this.getOperation())
	        .append("marketMaker", this.getMarketMaker())
	        .append("ask", this.getAsk())
	        .append("bid", this.getBid())
	        .append("OrderId", this.getOrderId())
	        .append("BrokerID", this.getBrokerID())
	        .append("Originator", this.getOriginator())
	        .append("ExchangeID", this.getExchangeID());
	    return tsb.toString();
	}
}
