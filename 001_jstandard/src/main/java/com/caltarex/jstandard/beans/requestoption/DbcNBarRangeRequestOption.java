package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

/**
 * Sets price range per bar for n-Range bars per chart.  Used with {@linkplain DataType#HISTORY_INTRADAY} data type only.
 *
 */
@RequestType("HistoryIntraday")
public class DbcNBarRangeRequestOption extends AbstractTypeRequestOption<Float>
		implements 
			DbcIntradayRequestOption<String> {

	/**
	 * Takes a float, unlike the integer bar options, and is sent under the key NTICBAR_RANGE by
	 * the inherited getNumberString.
	 */
	public DbcNBarRangeRequestOption(float option) {
		
		super(option);
	}

	@Override
	public String getValue() {

		return getNumberString(option, "NTICBAR_RANGE");

	}
}
