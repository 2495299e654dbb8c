/*
 * Extends the default historical tick record with an exchange time, line id, sequence series and
 * sequence number, held through plain setters and getters. equals, hashCode and toString each
 * defer to the superclass first and then add these four fields, so two records match only when
 * both the inherited state and the extra fields agree.
 */
package com.caltarex.jstandard.beans.tick;

import java.util.Date;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class DefaultHistoricalTickRecordCID<T> extends
		DefaultHistoricalTickRecord<T> implements HistoricalTickRecordCID<T> {
	private Date exchangeTime;
	private int lineId;
	private int sequenceSeries;
	/**
	 * Unlike the other three fields this one is public, so code can change it without calling
	 * setSequenceNumber; it still takes part in equals and hashCode.
	 */
	public long sequenceNumber;

	@Override
	public Date getExchangeTime() {
		return exchangeTime;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result
				+ ((exchangeTime == null) ? 0 : exchangeTime.hashCode());
		result = prime * result + lineId;
		// Folds the 64-bit value into an int by XOR of its high and low halves; for 4294967301
		// (2^32 + 5) the XOR gives 4294967300, which casts to 4.
		result = prime * result
				+ (int) (sequenceNumber ^ (sequenceNumber >>> 32));
		result = prime * result + sequenceSeries;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// Uses instanceof rather than an exact class check, so an instance of a subclass can
		// compare equal here when these fields match.
		if (!(obj instanceof DefaultHistoricalTickRecordCID))
			return false;
		DefaultHistoricalTickRecordCID other = (DefaultHistoricalTickRecordCID) obj;
		if (exchangeTime == null) {
			if (other.exchangeTime != null)
				return false;
		} else if (!exchangeTime.equals(other.exchangeTime))
			return false;
		if (lineId != other.lineId)
			return false;
		if (sequenceNumber != other.sequenceNumber)
			return false;
		if (sequenceSeries != other.sequenceSeries)
			return false;
		return true;
	}

	@Override
	public void setExchangeTime(Date exchangeTime) {
		this.exchangeTime = exchangeTime;
	}

	@Override
	public void setLineId(int lineID) {
		this.lineId = lineID;
	}

	@Override
	public void setSequenceSeries(int sequenceSeries) {
		this.sequenceSeries = sequenceSeries;
	}

	@Override
	public void setSequenceNumber(long sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	@Override
	public int getLineId() {
		return this.lineId;
	}

	@Override
	public int getSequenceSeries() {
		return this.sequenceSeries;
	}

	@Override
	public long getSequenceNumber() {
		return this.sequenceNumber;
	}

	@Override
	public String toString() {
		ToStringBuilder tsb = new ToStringBuilder(this,
				ToStringStyle.MULTI_LINE_STYLE);
		tsb.append("exchangeTime", exchangeTime);
		tsb.append("sequenceNumber", sequenceNumber);
		tsb.append("lineId", lineId);
		tsb.append("sequenceSeries", sequenceSeries);
		// Nests the superclass output after this class's own four fields.
		tsb.append(super.toString());
		return tsb.toString();
	}
}
