/*
 * Adds four arrays of short qualifiers, for bid, bid volume, ask and ask volume, to the quote tick
 * record. Getters and setters store and return the array references as given, so a change a caller
 * makes to an array shows up in the record and in its hash and equality. toString, hashCode and
 * equals extend the superclass versions with the array contents.
 */
package com.caltarex.jstandard.beans.tick;

import java.util.Arrays;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class DefaultQuoteTickRecordCID extends DefaultQuoteTickRecord implements
		QuoteTickRecordCID {
	/**
	 * These fields are public and can be assigned without going through the setters.
	 */
	public short[] bidqualifiers;
	public short[] bidvolqualifiers;
	public short[] askqualifiers;
	public short[] askvolqualifiers;

	@Override
	public short[] getBidQualifiers() {
		return bidqualifiers;
	}

	@Override
	public void setBidQualifiers(short[] qualifiers) {
		this.bidqualifiers = qualifiers;
	}

	@Override
	public short[] getBidVolumeQualifiers() {
		return bidvolqualifiers;
	}

	@Override
	public void setBidVolumeQualifiers(short[] qualifiers) {
		this.bidvolqualifiers = qualifiers;
	}

	@Override
	public short[] getAskQualifiers() {
		return askqualifiers;
	}

	@Override
	public void setAskQualifiers(short[] qualifiers) {
		this.askqualifiers = qualifiers;
	}

	@Override
	public short[] getAskVolumeQualifiers() {
		return askvolqualifiers;
	}

	@Override
	public void setAskVolumeQualifiers(short[] qualifiers) {
		this.askvolqualifiers = qualifiers;
	}

	@Override
	public String toString() {
		ToStringBuilder tsb = new ToStringBuilder(this,
				ToStringStyle.MULTI_LINE_STYLE);
		// Arrays.toString lists each element, and prints null for an unset array.
		tsb.append("bidqualifiers", Arrays.toString(bidqualifiers));
		tsb.append("bidvolqualifiers", Arrays.toString(bidvolqualifiers));
		tsb.append("askqualifiers", Arrays.toString(askqualifiers));
		tsb.append("askvolqualifiers", Arrays.toString(askvolqualifiers));
		tsb.append(super.toString());
		return tsb.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Arrays.hashCode depends on the elements, so separate array instances with equal contents
		// hash the same; a null array adds 0.
		result = prime * result + Arrays.hashCode(askqualifiers);
		result = prime * result + Arrays.hashCode(askvolqualifiers);
		result = prime * result + Arrays.hashCode(bidqualifiers);
		result = prime * result + Arrays.hashCode(bidvolqualifiers);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		DefaultQuoteTickRecordCID other = (DefaultQuoteTickRecordCID) obj;
		// Arrays.equals compares length and elements, and treats two null arrays as equal.
		if (!Arrays.equals(askqualifiers, other.askqualifiers))
			return false;
		if (!Arrays.equals(askvolqualifiers, other.askvolqualifiers))
			return false;
		if (!Arrays.equals(bidqualifiers, other.bidqualifiers))
			return false;
		if (!Arrays.equals(bidvolqualifiers, other.bidvolqualifiers))
			return false;
		return true;
	}
}
