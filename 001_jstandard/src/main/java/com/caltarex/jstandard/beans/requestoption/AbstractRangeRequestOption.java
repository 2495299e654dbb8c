/*
 * Builds a KEY=condition string from a chain of comparison terms: the constructor adds the first
 * term, or() and and() append further terms and return this for chaining, and getValue() renders
 * every term in insertion order under the key the subclass supplies.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.RequestOption;

import java.util.LinkedList;
import java.util.List;

public abstract class AbstractRangeRequestOption<E> implements RequestOption<String> {

	protected enum LOGICAL_OPERATORS {
		AND, OR, NONE
	}

	protected abstract String getValueKey();

	protected class RangeValue {
		LOGICAL_OPERATORS logicOperator;
		E value;
		OPERATORS operator;

		public RangeValue(LOGICAL_OPERATORS logicOperator, E value, OPERATORS operator) {
			this.logicOperator = logicOperator;
			this.value = value;
			this.operator = operator;
		}
	}

	/**
	 * The constructor always puts one term here, so the list is never empty.
	 */
	protected List<RangeValue> ranges = new LinkedList<RangeValue>();

	protected AbstractRangeRequestOption(OPERATORS operator, E value) {
		ranges.add(new RangeValue(LOGICAL_OPERATORS.NONE, value, operator));
	}

	public AbstractRangeRequestOption<E> or(OPERATORS operator, E value) {
		ranges.add(new RangeValue(LOGICAL_OPERATORS.OR, value, operator));
		return this;
	}

	public AbstractRangeRequestOption<E> and(OPERATORS operator, E value) {
		ranges.add(new RangeValue(LOGICAL_OPERATORS.AND, value, operator));
		return this;
	}

	@Override
	public String getValue() {

		StringBuffer valueRange = new StringBuffer();

		valueRange.append(getValueKey() + "=");

		for (RangeValue range : ranges) {

			// Only the first term carries NONE and gets no prefix; terms join left to right with
			// no grouping, so key PX, first term 10 then and() 20 gives PX= op1 10 && op2 20 with
			// no spaces.
			if (range.logicOperator == LOGICAL_OPERATORS.AND) {
				valueRange.append("&&");
			}

			if (range.logicOperator == LOGICAL_OPERATORS.OR) {
				valueRange.append("||");
			}

			valueRange.append(range.operator.asString());

			// StringBuffer appends the value's toString, or the text null for a null value.
			valueRange.append(range.value);

		}
		return valueRange.toString();
	}
}
