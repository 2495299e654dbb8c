package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

/**
 * Forward flag option. Used with {@linkplain DataType#HISTORY_TICK} or {@linkplain DataType#HISTORY_INTRADAY} or 
 * {@linkplain DataType#HISTORY_BAR} data types.
 *
 */
@RequestType("HistoryTick,HistoryIntraday,HistoryBar")
public class DbcForwardRequestOption extends AbstractTypeRequestOption<Boolean>
		implements
			DbcTickRequestOption<String>,
			DbcIntradayRequestOption<String>,
			DbcBarRequestOption<String> {

	/**
	 * Flag for tick, intraday and bar requests, sent under the key FORWARD.
	 */
	public DbcForwardRequestOption(boolean option) {

		super(option);
	}
	
	/**
	 * Returns the stored flag itself, whereas getValue returns the formatted option string.
	 */
	public Boolean getBooleanOption() {
	return option;
	}

	@Override
	public String getValue() {

		return getBooleanString(option, "FORWARD");

	}
}
