package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

/**
 * Sets number of ticks per bar. Used with 
 * {@linkplain DataType#HISTORY_INTRADAY} data type only.
 *
 */
@RequestType("HistoryIntraday")
public class DbcNBarCountRequestOption extends AbstractTypeRequestOption<Integer>
		implements 
			DbcIntradayRequestOption<String> {

	/**
	 * Intraday-only tick count, sent under the key NTICBAR by the inherited getNumberString.
	 */
	public DbcNBarCountRequestOption(int option) {
		
		super(option);
	}
	
	@Override
	public String getValue() {

		return getNumberString(option, "NTICBAR");

	}	
}
