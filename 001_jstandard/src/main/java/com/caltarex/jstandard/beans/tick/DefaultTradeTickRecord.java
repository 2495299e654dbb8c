/*
 * Holds one trade as a mutable bean with a nullable exchange and price and plain int and long
 * volumes. toString, hashCode and equals all use the same four fields, and equals accepts only
 * objects of exactly the same class.
 */
package com.caltarex.jstandard.beans.tick;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Exchange, price, volume and cumulative volume of a trade. The exchange and price may be null;
 * the volumes default to 0.
 */
public class DefaultTradeTickRecord implements TradeTickRecord {

	private String exchange;
	private Double price;
	private int volume;
	private long totalVolume;

	@Override
	public String getExchange() {
		return exchange;
	}

	@Override
	public void setExchange(String exchange) {
		this.exchange = exchange;
	}

	@Override
	public Double getPrice() {
		return price;
	}

	@Override
	public void setPrice(Double price) {
		this.price = price;
	}

	@Override
	public int getVolume() {
		return volume;
	}

	@Override
	public void setVolume(int volume) {
		this.volume = volume;
	}

	@Override
	public long getTotalVolume() {
		return totalVolume;
	}

	@Override
	public void setTotalVolume(long totalVolume) {
		this.totalVolume = totalVolume;
	}

	@Override
	public String toString() {
		ToStringBuilder tsb = new ToStringBuilder(this,
				ToStringStyle.MULTI_LINE_STYLE);
		tsb.append("exchange", exchange);
		tsb.append("price", price);
		tsb.append("volume", volume);
		tsb.append("totalVolume", totalVolume);
		return tsb.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((exchange == null) ? 0 : exchange.hashCode());
		// Price is a boxed Double, so Double's equals and hashCode apply: two NaN prices count as
		// equal, while 0.0 and -0.0 differ.
		result = prime * result + ((price == null) ? 0 : price.hashCode());
		result = prime * result + volume;
		// Folds the long total volume into an int by XORing its high 32 bits into its low 32; a
		// total of 4294967296 (2^32) hashes to 1.
		result = prime * result + (int) (totalVolume ^ (totalVolume >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so records of the CID subclasses never equal a plain trade.
		if (getClass() != obj.getClass())
			return false;
		DefaultTradeTickRecord other = (DefaultTradeTickRecord) obj;
		if (exchange == null) {
			if (other.exchange != null)
				return false;
		} else if (!exchange.equals(other.exchange))
			return false;
		if (price == null) {
			if (other.price != null)
				return false;
		} else if (!price.equals(other.price))
			return false;
		// Volumes are compared by value, so records differing only in volume or total volume are
		// unequal.
		if (volume != other.volume)
			return false;
		if (totalVolume != other.totalVolume)
			return false;
		return true;
	}
}
