/*
 * Holds a price ratio, price offset and size ratio as nullable Doubles, set in the constructor and
 * changeable through setters. Equality and hashing cover all three values and treat two nulls as
 * equal.
 */
package com.caltarex.jstandard.beans.tick;

public class DefaultPriceVolumeAdjustmentRecord implements
		PriceVolumeAdjustmentRecord {

	private Double priceRatio;
	private Double priceOffset;
	private Double sizeRatio;

	public DefaultPriceVolumeAdjustmentRecord(Double priceRatio,
			Double priceOffset, Double sizeRatio) {
		this.priceRatio = priceRatio;
		this.priceOffset = priceOffset;
		this.sizeRatio = sizeRatio;
	}

	@Override
	public Double getSizeRatio() {
		return sizeRatio;
	}

	public void setSizeRatio(Double sizeRatio) {
		this.sizeRatio = sizeRatio;
	}

	public void setPriceRatio(Double priceRatio) {
		this.priceRatio = priceRatio;
	}

	public void setPriceOffset(Double priceOffset) {
		this.priceOffset = priceOffset;
	}

	@Override
	public Double getPriceRatio() {
		return priceRatio;
	}

	@Override
	public Double getPriceOffset() {
		return priceOffset;
	}

	/**
	 * A null field adds 0, so a record with all three values null hashes to 31 * 31 * 31 = 29791.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((priceOffset == null) ? 0 : priceOffset.hashCode());
		result = prime * result
				+ ((priceRatio == null) ? 0 : priceRatio.hashCode());
		result = prime * result
				+ ((sizeRatio == null) ? 0 : sizeRatio.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Compares exact classes, so an instance of a subclass never equals an instance of this
		// class, even with the same values.
		if (getClass() != obj.getClass())
			return false;
		DefaultPriceVolumeAdjustmentRecord other = (DefaultPriceVolumeAdjustmentRecord) obj;
		// Uses Double.equals, which counts NaN as equal to NaN but tells 0.0 apart from -0.0.
		if (priceOffset == null) {
			if (other.priceOffset != null)
				return false;
		} else if (!priceOffset.equals(other.priceOffset))
			return false;
		if (priceRatio == null) {
			if (other.priceRatio != null)
				return false;
		} else if (!priceRatio.equals(other.priceRatio))
			return false;
		if (sizeRatio == null) {
			if (other.sizeRatio != null)
				return false;
		} else if (!sizeRatio.equals(other.sizeRatio))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "DefaultPriceVolumeAdjustmentRecord [priceRatio=" + priceRatio
				+ ", priceOffset=" + priceOffset + ", sizeRatio=" + sizeRatio
				+ "]";
	}

}
