package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

/**
 * Adds deleted trade tick data to data output. Used with {@linkplain DataType#HISTORY_TICK}data type only.
 *
 */
@RequestType("HistoryTick")
public class DbcDeletesRequestOption extends AbstractTypeRequestOption<Boolean>
		implements
			DbcTickRequestOption<String> {

	/**
	 * Tick-only flag; the key DELETES and its formatting come from the inherited getBooleanString.
	 */
	public DbcDeletesRequestOption(boolean option) {

		super(option);

	}

	@Override
	public String getValue() {

		return getBooleanString(option, "DELETES");

	}

}
