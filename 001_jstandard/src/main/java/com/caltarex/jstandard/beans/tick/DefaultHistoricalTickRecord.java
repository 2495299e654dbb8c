/*
 * Holds one historical tick as a mutable bean whose setters store the symbol, time, flags, type
 * and value as given and whose getters return them unchanged. equals and hashCode read the same
 * five fields, so records with equal fields hash alike; changing a field of a record already in a
 * hash set or used as a map key changes its hash, so it is found no longer.
 */
package com.caltarex.jstandard.beans.tick;

import java.util.Date;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Symbol, time, flags, type and value of a historical tick. All five count in equals and
 * hashCode.
 */
public class DefaultHistoricalTickRecord<T> implements HistoricalTickRecord<T> {
	private String symbol;
	private Date time;
	private long flags;
	private TYPE type;
	private T value;

	@Override
	public String getSymbol() {
		return symbol;
	}

	@Override
	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	@Override
	public Date getTime() {
		return time;
	}

	@Override
	public void setTime(Date time) {
		this.time = time;
	}

	@Override
	public long getFlags() {
		return flags;
	}

	@Override
	public void setFlags(long flags) {
		this.flags = flags;
	}

	@Override
	public TYPE getType() {
		return type;
	}

	@Override
	public void setType(TYPE type) {
		this.type = type;
	}

	@Override
	public T getValue() {
		return value;
	}

	@Override
	public void setValue(T value) {
		this.value = value;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((symbol == null) ? 0 : symbol.hashCode());
		result = prime * result + ((time == null) ? 0 : time.hashCode());
		// Folds the 64-bit flags into an int by XORing the high half into the low half; flags
		// 0x100000001 gives 0x100000000, which casts to 0.
		result = prime * result + (int) (flags ^ (flags >>> 32));
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so an instance of a subclass never equals a plain record, even with
		// the same five fields.
		if (getClass() != obj.getClass())
			return false;
		DefaultHistoricalTickRecord<?> other = (DefaultHistoricalTickRecord<?>) obj;
		if (symbol == null) {
			if (other.symbol != null)
				return false;
		} else if (!symbol.equals(other.symbol))
			return false;
		if (time == null) {
			if (other.time != null)
				return false;
		} else if (!time.equals(other.time))
			return false;
		if (flags != other.flags)
			return false;
		if (type != other.type)
			return false;
		// The value's own equals decides, so the meaning of equality depends on T; a null value
		// equals only another null value.
		if (value == null) {
			if (other.value != null)
				return false;
		} else if (!value.equals(other.value))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Multi-line style prints one field per line, with time and value in their own toString
		// forms.
		ToStringBuilder tsb = new ToStringBuilder(this,
				ToStringStyle.MULTI_LINE_STYLE);
		tsb.append("symbol", symbol);
		tsb.append("time", time);
		tsb.append("flags", flags);
		tsb.append("type", type);
		tsb.append("value", value);
		return tsb.toString();
	}
}
