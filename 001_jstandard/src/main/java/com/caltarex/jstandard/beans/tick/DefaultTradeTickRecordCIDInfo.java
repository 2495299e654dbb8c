package com.caltarex.jstandard.beans.tick;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Adds the sequence number of the previous record to a trade; used for INFO ticks, which leave the
 * total volume at 0.
 */
public class DefaultTradeTickRecordCIDInfo extends DefaultTradeTickRecord implements
		TradeTickRecordCIDInfo {

	private long prevSequenceNumber;

	@Override
	public long getPrevSequenceNumber() {
		return prevSequenceNumber;
	}

	@Override
	public void setPrevSequenceNumber(long prevSequenceNumber) {
		this.prevSequenceNumber = prevSequenceNumber;
	}

	@Override
	public String toString() {
		ToStringBuilder tsb = new ToStringBuilder(this,
				ToStringStyle.MULTI_LINE_STYLE);
		tsb.append("prevSequenceNumber", prevSequenceNumber);
		tsb.append(super.toString());
		return tsb.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result
				+ (int) (prevSequenceNumber ^ (prevSequenceNumber >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// super.equals already requires the exact class.
		if (!super.equals(obj))
			return false;
		DefaultTradeTickRecordCIDInfo other = (DefaultTradeTickRecordCIDInfo) obj;
		return prevSequenceNumber == other.prevSequenceNumber;
	}
}
