/*
 * Carries a partial last tick record, typed over intraday bars, as a metadata response option. The
 * constructor hands the record to the superclass, and getValue returns the inherited option field
 * with that type.
 */
package com.caltarex.jstandard.beans.responseoption;

import com.caltarex.jstandard.beans.AbstractTypeResponseOption;
import com.caltarex.jstandard.beans.tick.IntradayHistoricalBar;
import com.caltarex.jstandard.beans.tick.PartialHistoricalTickRecordCID;

public class DbcLastTickMetaDataResponseOption
		extends
		AbstractTypeResponseOption<PartialHistoricalTickRecordCID<IntradayHistoricalBar>>
		implements
		DbcMetaDataResponseOption<PartialHistoricalTickRecordCID<IntradayHistoricalBar>> {

	public DbcLastTickMetaDataResponseOption(
			PartialHistoricalTickRecordCID<IntradayHistoricalBar> option) {
		super(option);
	}

	@Override
	public PartialHistoricalTickRecordCID<IntradayHistoricalBar> getValue() {
		return this.option;
	}

}
