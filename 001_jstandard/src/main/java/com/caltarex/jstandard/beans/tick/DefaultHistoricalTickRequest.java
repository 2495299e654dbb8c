/*
 * Holds the parameters of a historical tick request: turnaround values, period, date range, bar
 * count and a list of request options. Options can be set in bulk or added one at a time, and both
 * paths accept only DbcTickRequestOption instances and reject null. Intraday bar length is not
 * supported by this class, and both of its accessors always throw.
 */
package com.caltarex.jstandard.beans.tick;

import com.caltarex.jstandard.beans.RequestOption;
import com.caltarex.jstandard.beans.requestoption.DbcTickRequestOption;

import java.security.InvalidParameterException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class DefaultHistoricalTickRequest implements HistoricalTickRequest {
	private Long turnAround;
	private Long serverTurnAround;
	/**
	 * Stays TICK until setPeriod is called.
	 */
	private PERIOD period = PERIOD.TICK;
	protected List<RequestOption<?>> options;
	private Date beginDate;
	private Date endDate;
	private Integer barCount;

	/**
	 * The options list is created here and this class never replaces it, so setOptions and
	 * addOption both append to this same list.
	 */
	public DefaultHistoricalTickRequest(Long turnAround) {
		setTurnAround(turnAround);
		this.options = new LinkedList<RequestOption<?>>();
	}

	@Override
	public Long getTurnAround() {
		return turnAround;
	}

	@Override
	public void setTurnAround(Long turnAround) {
		this.turnAround = turnAround;
	}

	@Override
	public Long getServerTurnAround() {
		return serverTurnAround;
	}

	@Override
	public void setServerTurnAround(Long serverTurnAround) {
		this.serverTurnAround = serverTurnAround;
	}

	@Override
	public PERIOD getPeriod() {
		return period;
	}

	@Override
	public void setPeriod(PERIOD period) {
		this.period = period;
	}

	@Override
	public Date getBeginDate() {
		return beginDate;
	}

	@Override
	public void setBeginDate(Date beginDate) {
		this.beginDate = beginDate;
	}

	@Override
	public Date getEndDate() {
		return endDate;
	}

	@Override
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	@Override
	public Integer getBarCount() {
		return barCount;
	}

	@Override
	public void setBarCount(Integer count) {
		this.barCount = count;
	}

	@Override
	public Integer getIntradayBarLength() {
		throw new UnsupportedOperationException(
				"Use Intraday implementation to make intraday request.");
	}

	@Override
	public void setIntradayBarLength(Integer minutes) {
		throw new UnsupportedOperationException(
				"Use Intraday implementation to make intraday request.");
	}

	@Override
	public List<RequestOption<?>> getOptions() {
		return options;
	}

	/**
	 * Checks every element before adding any, so one bad element, including a null one that fails
	 * the instanceof test, throws and leaves the list unchanged; valid input is appended to the
	 * existing options rather than replacing them, and a null list throws.
	 */
	@Override
	public void setOptions(List<RequestOption<?>> options) {
		if (options != null) {
			for (RequestOption<?> option : options) {
				if (!(option instanceof DbcTickRequestOption)) {
					throw new InvalidParameterException(
							"Only RequestOption of type TickRequestOption are allowed.");
				}
			}
			this.options.addAll(options);
		} else {
			throw new InvalidParameterException(
					"Only valid value of TickRequestOption are allowed.");
		}
	}

	@Override
	public HistoricalTickRequest addOption(final RequestOption<?> option) {
		if (option != null) {
			if (!(option instanceof DbcTickRequestOption)) {
				throw new InvalidParameterException(
						"Only RequestionOption of type TickRequestOption are allowed.");
			}
			options.add(option);
		} else {
			throw new InvalidParameterException(
					"Only valid value of TickRequestOption are allowed.");
		}
		// Returns this request so calls can be chained, as in request.addOption(a).addOption(b).
		return this;
	}

	@Override
	public String toString() {
		return "DefaultHistoricalTickRequest [turnAround=" + turnAround
				+ ", serverTurnAround=" + serverTurnAround + ", period="
				+ period + ", options=" + options + ", beginDate=" + beginDate
				+ ", endDate=" + endDate + ", barCount=" + barCount + "]";
	}

}
