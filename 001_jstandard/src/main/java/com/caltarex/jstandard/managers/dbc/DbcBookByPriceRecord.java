/*
 * Formats a book-by-price depth record for debugging with Apache Commons ToStringBuilder, adding
 * order count and exchange id to the fields the market-maker variant prints, and nests a record
 * type that prints value and size on one line.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.marketdepth.DefaultBookByPriceRecord;
import com.caltarex.jstandard.beans.marketdepth.DefaultMarketDepth;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/************************************************************************************
 ************************************************************************************
 **
 ** Purpose: Book By Price Record extension with DBC specific string output
 **
 ***********************************************************************************
 ***********************************************************************************/
final class DbcBookByPriceRecord extends DefaultBookByPriceRecord
{
	@Override
	public String toString()
	{
		// Output starts with the class name and identity hash, then one key=value per line;
		// getOperation() appears as type.
		ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE)
                .append("symbol", getSymbol())
                .append("time", getTime())
                .append("type", getOperation())
                .append("marketMaker", getMarketMaker())
                .append("ask", getAsk())
                .append("bid", getBid())
                .append("OrderId", getOrderId())
                .append("OrderCount", getOrderCount())
                .append("ExchangeID", getExchangeID());
		return tsb.toString();
	}


    /**
     * As an inner class it holds a reference to its enclosing DbcBookByPriceRecord, so it needs
     * one to be created.
     */
    public class DbcRecord extends DefaultMarketDepth.DefaultRecord
    {
        @Override
        public String toString()
        {
            // DEFAULT_STYLE renders ClassName@hash[value=...,size=...] on a single line.
            ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.DEFAULT_STYLE)
                    .append("value", getValue())
                    .append("size", getSize());
            return tsb.toString();
        }

    }
}
