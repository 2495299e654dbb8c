/*
 * Wraps a Long as a metadata response option; getValue returns the inherited option field that the
 * constructor passes to the superclass.
 */
package com.caltarex.jstandard.beans.responseoption;

import com.caltarex.jstandard.beans.AbstractTypeResponseOption;

public class DbcBackAdjustMetaDataResponseOption extends
		AbstractTypeResponseOption<Long> implements
		DbcMetaDataResponseOption<Long> {

	public DbcBackAdjustMetaDataResponseOption(Long option) {
		super(option);
	}

	@Override
	public Long getValue() {
		return this.option;
	}

}
