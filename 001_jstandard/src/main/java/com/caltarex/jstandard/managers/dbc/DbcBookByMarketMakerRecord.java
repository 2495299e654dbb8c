/*
 * Gives the market-maker depth record its own debug text through Apache Commons ToStringBuilder,
 * reading every value from the inherited getters, and adds an inner price-level record type that
 * prints only value and size on one line.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.marketdepth.DefaultBookByMarketMakerRecord;
import com.caltarex.jstandard.beans.marketdepth.DefaultMarketDepth;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/************************************************************************************
 ************************************************************************************
 **
 ** Purpose: Book By Market Maker Record extension with DBC specific string output
 **
 ***********************************************************************************
 ***********************************************************************************/
final class DbcBookByMarketMakerRecord extends DefaultBookByMarketMakerRecord
{
	@Override
	public String toString()
	{
		// MULTI_LINE_STYLE prints the class name and identity hash, then one field per line; the
		// operation value appears under the key type.
		ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE)
                .append("symbol", getSymbol())
                .append("time", getTime())
                .append("type", getOperation())
                .append("marketMaker", getMarketMaker())
                .append("ask", getAsk())
                .append("bid", getBid())
                .append("OrderId", getOrderId());
		return tsb.toString();
	}

    /**
     * Non-static, so an instance can only be made through an enclosing record, as outer.new
     * DbcRecord().
     */
    public class DbcRecord extends DefaultMarketDepth.DefaultRecord
    {
        @Override
        public String toString()
        {
            ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.DEFAULT_STYLE)
                    .append("value", getValue())
                    .append("size", getSize());
            return tsb.toString();
        }

    }
}
