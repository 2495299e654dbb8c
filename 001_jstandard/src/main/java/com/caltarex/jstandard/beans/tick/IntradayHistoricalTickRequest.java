package com.caltarex.jstandard.beans.tick;

import com.caltarex.jstandard.beans.RequestOption;
import com.caltarex.jstandard.beans.requestoption.DbcIntradayRequestOption;

import java.security.InvalidParameterException;
import java.util.List;

/**
 * Request for intraday bars of the given length in minutes, built from the tick history. The
 * period starts as INTRADAY, and options are limited to DbcIntradayRequestOption instances.
 */
public class IntradayHistoricalTickRequest extends DefaultHistoricalTickRequest {
	private Integer intradayBarLength;

	public IntradayHistoricalTickRequest(Long turnAround, int intradayBarLength) {
		super(turnAround);
		setPeriod(PERIOD.INTRADAY);
		this.intradayBarLength = intradayBarLength;
	}

	@Override
	public Integer getIntradayBarLength() {
		return intradayBarLength;
	}

	@Override
	public void setIntradayBarLength(Integer minutes) {
		this.intradayBarLength = minutes;
	}

	@Override
	public void setOptions(List<RequestOption<?>> options) {
		if (options == null) {
			throw new InvalidParameterException(
					"Only valid value of IntradayRequestOption are allowed.");
		}
		// Every element is checked before any is added, as in the tick request.
		for (RequestOption<?> option : options) {
			if (!(option instanceof DbcIntradayRequestOption)) {
				throw new InvalidParameterException(
						"Only RequestOption of type IntradayRequestOption are allowed.");
			}
		}
		this.options.addAll(options);
	}

	@Override
	public HistoricalTickRequest addOption(final RequestOption<?> option) {
		if (!(option instanceof DbcIntradayRequestOption)) {
			throw new InvalidParameterException(
					"Only RequestOption of type IntradayRequestOption are allowed.");
		}
		options.add(option);
		return this;
	}

	@Override
	public String toString() {
		return "IntradayHistoricalTickRequest [intradayBarLength="
				+ intradayBarLength + ", " + super.toString() + "]";
	}
}
