/*
 * Describes an intraday bar: the shared bar fields of the base class plus a bar length and an
 * optional partial last tick record. The settlement date, settlement price, trade date and
 * adjustments accessors are not supported, and each of their getters and setters throws
 * UnsupportedOperationException. Equality and hashing add only the bar length to the base class
 * result.
 */
package com.caltarex.jstandard.beans.tick;

import com.caltarex.jstandard.beans.history.DefaultHistoricalBar;
import com.caltarex.jstandard.beans.history.HistoricalBar;

import java.util.Date;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class IntradayHistoricalBar extends DefaultHistoricalBar implements
		HistoricalBar {

	private int barLength;

	/**
	 * Not used by equals, hashCode or toString, so two bars that differ only in this record
	 * compare equal and print the same.
	 */
	private PartialHistoricalTickRecordCID<IntradayHistoricalBar> partialTickRecord;

	@Override
	public int getBarLength() {
		return barLength;
	}

	@Override
	public void setBarLength(int length) {
		barLength = length;
	}

	public void setPartialLastTick(
			PartialHistoricalTickRecordCID<IntradayHistoricalBar> partialTickRecord) {
		this.partialTickRecord = partialTickRecord;
	}

	@Override
	public PartialHistoricalTickRecordCID<IntradayHistoricalBar> getPartialLastTick() {
		return this.partialTickRecord;
	}

	/**
	 * Code holding a HistoricalBar reference must check the concrete type before using these
	 * accessors, since on this class they fail at run time.
	 */
	@Override
	public Date getSettlementDate() {
		throw new UnsupportedOperationException(
				"This is supported only for History Bar.");
	}

	@Override
	public void setSettlementDate(Date settlementDate) {
		throw new UnsupportedOperationException(
				"This is supported only for History Bar.");
	}

	@Override
	public Double getSettlementPrice() {
		throw new UnsupportedOperationException(
				"This is supported only for History Bar.");
	}

	@Override
	public void setSettlementPrice(Double settlementPrice) {
		throw new UnsupportedOperationException(
				"This is supported only for History Bar.");
	}

	@Override
	public void setTradeDate(Date date) {
		throw new UnsupportedOperationException(
				"This is supported only for History Bar.");
	}

	@Override
	public Date getTradeDate() {
		throw new UnsupportedOperationException(
				"This is supported only for History Bar.");
	}

	@Override
	public void setAdjustments(Double adjustments) {
		throw new UnsupportedOperationException(
				"This is supported only for History Bar.");
	}

	@Override
	public Double getAdjustments() {
		throw new UnsupportedOperationException(
				"This is supported only for History Bar.");
	}

	/**
	 * Prints through the getters instead of calling the superclass toString, so only the listed
	 * fields appear, with bar length right after the symbol.
	 */
	@Override
	public String toString() {
		ToStringBuilder tsb = new ToStringBuilder(this,
				ToStringStyle.MULTI_LINE_STYLE);
		tsb.append("symbol", getSymbol());
		tsb.append("barLength", getBarLength());
		tsb.append("date", getDate());
		tsb.append("open", getOpen());
		tsb.append("high", getHigh());
		tsb.append("low", getLow());
		tsb.append("close/last", getClose());
		tsb.append("volume", getVolume());
		return tsb.toString();
	}

	/**
	 * Mixes bar length into the base hash; bars equal in base fields but with lengths 5 and 15
	 * always hash differently, since the two results differ by exactly 10.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + barLength;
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
		IntradayHistoricalBar other = (IntradayHistoricalBar) obj;
		if (barLength != other.barLength)
			return false;
		return true;
	}
}
