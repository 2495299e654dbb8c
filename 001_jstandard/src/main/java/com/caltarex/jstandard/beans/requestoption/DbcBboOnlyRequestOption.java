package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

/**
 * Flag to request only best bid/offer data on tick data query. Used with 
 * {@linkplain DataType#HISTORY_TICK}data type only.
 *
 */
@RequestType("HistoryTick")
public class DbcBboOnlyRequestOption extends AbstractTypeRequestOption<Boolean>
		implements
			DbcTickRequestOption<String> {

	/**
	 * Tick-only boolean flag; the key BBOONLY and its formatting come from the inherited
	 * getBooleanString.
	 */
	public DbcBboOnlyRequestOption(boolean option) {

		super(option);
	}

	@Override
	public String getValue() {

		return getBooleanString(option, "BBOONLY");

	}
}
