/*
 * Renders up to ten integer broker ids for HistoryTick requests as one comma-separated BROKERID
 * option.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractArrayRequestOption;
import com.caltarex.jstandard.beans.RequestType;

import java.security.InvalidParameterException;
import java.util.List;

/**
 * Multiple Broker Ids to filter on. A maximum of 10 Broker Ids can be specified.
 * Used with {@linkplain DataType#HISTORY_TICK}data type only.
 *
 */
@RequestType("HistoryTick")
public class DbcBrokerIdRequestOption extends AbstractArrayRequestOption<Integer>
		implements
			DbcTickRequestOption<String> {

	public DbcBrokerIdRequestOption(List<Integer> options) {

		super(options);

		// The check runs after super, and a null list is let through; a list of 10 is accepted, 11
		// throws.
		if (options != null) {
			if (options.size() > 10) {
				throw new InvalidParameterException("More than 10 BrokerId are not allowed.");
			}
		}

	}

	@Override
	public String getValue() {

		StringBuffer brokers = new StringBuffer();

		// A null or empty list renders as an empty string rather than a bare key.
		if (this.options != null) {

			if (options.size() > 0) {

				brokers.append("BROKERID=");

				final int optionSize = this.options.size();

				// Commas go between entries only, so [101, 202] gives BROKERID=101,202.
				for (int o = 0; o < optionSize; o++) {
					brokers.append(this.options.get(o));

					if (o != optionSize - 1) {
						brokers.append(",");
					}
				}
			}
		}

		return brokers.toString();
	}
}
