/*
 * Holds the ask and bid sides of a quote tick, each with a price, an exchange string and a size,
 * through plain getters and setters. toString, hashCode and equals all cover the same six fields;
 * prices and exchanges may be null while sizes are primitives.
 */
package com.caltarex.jstandard.beans.tick;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class DefaultQuoteTickRecord implements QuoteTickRecord {

	/**
	 * Prices are boxed and stay null until set, while the int sizes default to 0, so an unset size
	 * cannot be told apart from a size of zero.
	 */
	private Double askPrice;
	private String askExchange;
	private int askSize;
	private Double bidPrice;
	private String bidExchange;
	private int bidSize;

	@Override
	public Double getAskPrice() {
		return askPrice;
	}

	@Override
	public void setAskPrice(Double askPrice) {
		this.askPrice = askPrice;
	}

	@Override
	public String getAskExchange() {
		return askExchange;
	}

	@Override
	public void setAskExchange(String askExchange) {
		this.askExchange = askExchange;
	}

	@Override
	public int getAskSize() {
		return askSize;
	}

	@Override
	public void setAskSize(int askSize) {
		this.askSize = askSize;
	}

	@Override
	public Double getBidPrice() {
		return bidPrice;
	}

	@Override
	public void setBidPrice(Double bidPrice) {
		this.bidPrice = bidPrice;
	}

	@Override
	public String getBidExchange() {
		return bidExchange;
	}

	@Override
	public void setBidExchange(String bidExchange) {
		this.bidExchange = bidExchange;
	}

	@Override
	public int getBidSize() {
		return bidSize;
	}

	@Override
	public void setBidSize(int bidSize) {
		this.bidSize = bidSize;
	}

	/**
	 * The multi-line style prints each field on its own line inside the class header brackets.
	 */
	@Override
	public String toString() {
		ToStringBuilder tsb = new ToStringBuilder(this,
				ToStringStyle.MULTI_LINE_STYLE);
		tsb.append("askPrice", askPrice);
		tsb.append("askExchange", askExchange);
		tsb.append("askSize", askSize);
		tsb.append("bidPrice", bidPrice);
		tsb.append("bidExchange", bidExchange);
		tsb.append("bidSize", bidSize);

		return tsb.toString();
	}

	/**
	 * Mixes the fields in ask-then-bid order with multiplier 31; null prices and exchanges and
	 * zero sizes add 0, so a fresh record hashes to 31 to the sixth power, 887503681.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((askExchange == null) ? 0 : askExchange.hashCode());
		result = prime * result
				+ ((askPrice == null) ? 0 : askPrice.hashCode());
		result = prime * result + askSize;
		result = prime * result
				+ ((bidExchange == null) ? 0 : bidExchange.hashCode());
		result = prime * result
				+ ((bidPrice == null) ? 0 : bidPrice.hashCode());
		result = prime * result + bidSize;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so a record of a subclass never equals a plain record
		// with identical fields.
		if (getClass() != obj.getClass())
			return false;
		DefaultQuoteTickRecord other = (DefaultQuoteTickRecord) obj;
		if (askExchange == null) {
			if (other.askExchange != null)
				return false;
		} else if (!askExchange.equals(other.askExchange))
			return false;
		if (askPrice == null) {
			if (other.askPrice != null)
				return false;
		} else if (!askPrice.equals(other.askPrice))
			return false;
		if (askSize != other.askSize)
			return false;
		if (bidExchange == null) {
			if (other.bidExchange != null)
				return false;
		} else if (!bidExchange.equals(other.bidExchange))
			return false;
		if (bidPrice == null) {
			if (other.bidPrice != null)
				return false;
		} else if (!bidPrice.equals(other.bidPrice))
			return false;
		if (bidSize != other.bidSize)
			return false;
		return true;
	}
}
