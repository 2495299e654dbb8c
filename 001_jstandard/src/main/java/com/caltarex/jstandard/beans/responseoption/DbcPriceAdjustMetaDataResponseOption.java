/*
 * Carries a price and volume adjustment record as a metadata response option; the constructor
 * hands it to the superclass and getValue returns the inherited option field.
 */
package com.caltarex.jstandard.beans.responseoption;

import com.caltarex.jstandard.beans.AbstractTypeResponseOption;
import com.caltarex.jstandard.beans.tick.PriceVolumeAdjustmentRecord;

public class DbcPriceAdjustMetaDataResponseOption extends
		AbstractTypeResponseOption<PriceVolumeAdjustmentRecord> implements
		DbcMetaDataResponseOption<PriceVolumeAdjustmentRecord> {

	public DbcPriceAdjustMetaDataResponseOption(
			PriceVolumeAdjustmentRecord option) {
		super(option);
	}

	@Override
	public PriceVolumeAdjustmentRecord getValue() {
		return this.option;
	}

}
