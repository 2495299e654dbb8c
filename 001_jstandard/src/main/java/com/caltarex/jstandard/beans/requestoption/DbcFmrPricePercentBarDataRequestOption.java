/*
 * Passes a free-text price percent to HistoryIntraday requests as FMR_PRICE_PERCENT=text, without
 * checking its format.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

/**
 * Sets limit price change per bar. Used with {@linkplain DataType#HISTORY_INTRADAY} data type only.
 */
@RequestType("HistoryIntraday")
public class DbcFmrPricePercentBarDataRequestOption
		extends
			AbstractTypeRequestOption<String>
		implements
			DbcIntradayRequestOption<String> {

	public DbcFmrPricePercentBarDataRequestOption(String option) {

		super(option);
	}
	
	@Override
	public String getValue() {

		 StringBuffer sb = new StringBuffer();		 

		    // A null option renders as an empty string; any non-null text, even empty, is written
		    // after the key.
		    if (this.option != null) {
		      sb.append("FMR_PRICE_PERCENT=" + this.option.toString());
		    }
		    return sb.toString();
	}
}
