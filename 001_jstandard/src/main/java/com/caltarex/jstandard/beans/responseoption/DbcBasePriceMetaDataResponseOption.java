/*
 * Wraps a Double as a metadata response option; getValue returns the inherited option field that
 * the constructor passes to the superclass.
 */
package com.caltarex.jstandard.beans.responseoption;

import com.caltarex.jstandard.beans.AbstractTypeResponseOption;

public class DbcBasePriceMetaDataResponseOption extends
		AbstractTypeResponseOption<Double> implements
		DbcMetaDataResponseOption<Double> {

	public DbcBasePriceMetaDataResponseOption(Double option) {
		super(option);
	}

	@Override
	public Double getValue() {
		return this.option;
	}

}
