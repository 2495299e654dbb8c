package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

/**
 * Sets price change per bar. Used with {@linkplain DataType#HISTORY_INTRADAY} data type only.
 *
 */
@RequestType("HistoryIntraday")
public class DbcNBarPriceChangeRequestOption extends AbstractTypeRequestOption<Integer>
		implements 
			DbcIntradayRequestOption<String> {

	/**
	 * Intraday-only int option, sent under the key NTICBAR_PRCCHG by the inherited
	 * getNumberString.
	 */
	public DbcNBarPriceChangeRequestOption(int option) {
		
		super(option);
	}
	
	@Override
	public String getValue() {

		return getNumberString(option, "NTICBAR_PRCCHG");

	}	
}
