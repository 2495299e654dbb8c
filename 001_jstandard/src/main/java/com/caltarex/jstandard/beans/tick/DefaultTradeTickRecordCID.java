/*
 * Adds a volume-weighted average price and two short qualifier arrays to the trade tick record.
 * equals, hashCode and toString build on the superclass versions and compare the arrays by
 * content. Getters and setters keep the array references as given, so outside changes to an array
 * change this record too.
 */
package com.caltarex.jstandard.beans.tick;

import java.util.Arrays;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class DefaultTradeTickRecordCID extends DefaultTradeTickRecord implements
		TradeTickRecordCID {

	private Double vwaPrice;
	private short[] qualifiers;
	private short[] volqualifiers;

	@Override
	public Double getVolumeWeightedAveragePrice() {
		return vwaPrice;
	}

	@Override
	public void setVolumeWeightedAveragePrice(Double price) {
		this.vwaPrice = price;
	}

	@Override
	public short[] getQualifiers() {
		return qualifiers;
	}

	@Override
	public void setQualifiers(short[] qualifiers) {
		this.qualifiers = qualifiers;
	}

	@Override
	public short[] getVolumeQualifiers() {
		return volqualifiers;
	}

	@Override
	public void setVolumeQualifiers(short[] qualifiers) {
		this.volqualifiers = qualifiers;
	}

	@Override
	public String toString() {
		ToStringBuilder tsb = new ToStringBuilder(this,
				ToStringStyle.MULTI_LINE_STYLE);
		tsb.append("volumeWeightedAveragePrice", vwaPrice);
		tsb.append("qualifiers", Arrays.toString(qualifiers));
		tsb.append("volqualifiers", Arrays.toString(volqualifiers));
		tsb.append(super.toString());
		return tsb.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + Arrays.hashCode(qualifiers);
		result = prime * result + Arrays.hashCode(volqualifiers);
		// A null price adds 0 to the hash, which matches equals treating two null prices as equal.
		result = prime * result + ((vwaPrice == null) ? 0 : vwaPrice.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// This exact-class test means the cast below is reached only for objects of this class.
		if (getClass() != obj.getClass())
			return false;
		DefaultTradeTickRecordCID other = (DefaultTradeTickRecordCID) obj;
		if (!Arrays.equals(qualifiers, other.qualifiers))
			return false;
		if (!Arrays.equals(volqualifiers, other.volqualifiers))
			return false;
		if (vwaPrice == null) {
			if (other.vwaPrice != null)
				return false;
		} else if (!vwaPrice.equals(other.vwaPrice))
			return false;
		return true;
	}

}
