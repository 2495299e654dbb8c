package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

/**
 * Adds Condition Ids to data output. Used with {@linkplain DataType#HISTORY_TICK}data type only.
 *
 */
@RequestType("HistoryTick")
public class DbcCidRequestOption extends AbstractTypeRequestOption<Boolean>
		implements
			DbcTickRequestOption<String> {

	/**
	 * Tick-only flag; the key CID and its formatting come from the inherited getBooleanString.
	 */
	public DbcCidRequestOption(boolean option) {

		super(option);
	}

	@Override
	public String getValue() {

		return getBooleanString(option, "CID");

	}
}
