package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

/**
 * Sets maximum number of bars for each data query. Used with {@linkplain DataType#HISTORY_BAR} data type only.
 *
 */
@RequestType("HistoryBar")
public class DbcMaxBarsRequestOption extends AbstractTypeRequestOption<Integer>
		implements 
			DbcBarRequestOption<String> {

	/**
	 * Bar-only limit; the key MAXBARS and the number formatting come from the inherited
	 * getNumberString.
	 */
	public DbcMaxBarsRequestOption(int option) {
		
		super(option);
	}

	@Override
	public String getValue() {

		return getNumberString(option, "MAXBARS");

	}
}
