package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

/**
 * Condition Id formatting option to use formatted translation for Condition Ids. Used with {@linkplain DataType#HISTORY_TICK}
 *  or {@linkplain DataType#HISTORY_INTRADAY} data types only.
 *
 */
@RequestType("HistoryTick,HistoryIntraday")
public class DbcFormtRequestOption extends AbstractTypeRequestOption<Boolean>
		implements
			DbcTickRequestOption<String>,
			DbcIntradayRequestOption<String> {

	/**
	 * Takes a boxed Boolean, unlike the other flag options, so null can reach getBooleanString
	 * under the key FORMT.
	 */
	public DbcFormtRequestOption(Boolean option) {
		
		super(option);
	}
	
	@Override
	public String getValue() {

		return getBooleanString(option, "FORMT");

	}
}
