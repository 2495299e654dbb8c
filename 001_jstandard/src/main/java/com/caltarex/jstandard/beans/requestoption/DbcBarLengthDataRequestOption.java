/*
 * Builds the BAR_LENGTH option for HistoryIntraday requests from a count and a period: the
 * constructor wraps both in a BarLength, and getValue writes the count followed by the period's
 * one-letter code, which each BAR_PERIOD constant supplies by overriding toString.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

@RequestType("HistoryIntraday")
public class DbcBarLengthDataRequestOption extends AbstractTypeRequestOption<DbcBarLengthDataRequestOption.BarLength> implements DbcIntradayRequestOption<String> {

    public DbcBarLengthDataRequestOption(int value, BAR_PERIOD period) {

        // BarLength is a non-static inner class that needs this as its enclosing instance, which
        // cannot be used before super returns, so null goes up first and the real option is set
        // afterwards.
        super(null);

        this.option = new BarLength(value, period);
    }

    @Override
    public String getValue() {
        StringBuffer sb = new StringBuffer();

        // Yields an empty string when no option is set or its count is 0; a negative count still
        // passes through.
        if ((this.option != null)
                && (this.option != null)
                && (this.option.getValue() != 0)) {

            String value = String.valueOf(this.option.getValue());
            sb.append("BAR_LENGTH=" + value);

            // With a null period only the count is written, so (5, DAY) gives BAR_LENGTH=5D and
            // (5, null) gives BAR_LENGTH=5.
            if (this.option.getPeriod() != null) sb.append(this.option.getPeriod().toString());
        }

        return sb.toString();

    }

    public enum BAR_PERIOD {
        SECOND {
            @Override
            public String toString() {
                return "S";
            }
        },
        DAY {
            @Override
            public String toString() {
                return "D";
            }
        },
        WEEK {
            @Override
            public String toString() {
                return "W";
            }
        },
        MONTH {
            @Override
            public String toString() {
                return "M";
            }
        },
        QUARTER {
            @Override
            public String toString() {
                return "Q";
            }
        },
        YEAR {
            @Override
            public String toString() {
                return "Y";
            }
        }
    }

    /**
     * Calls getValue, so the text shows the rendered option string next to the raw BarLength.
     */
    @Override
    public String toString() {
        return "DbcBarLengthDataRequestOption [option=" + option +
                ", getValue()=" + getValue() +
                "]";
    }

    /**
     * Its setters change the count and period in place, and getValue reads the current fields on
     * every call, so a change after construction alters the rendered string.
     */
    protected class BarLength {
        private int value;
        private BAR_PERIOD period;

        public BarLength(int value, BAR_PERIOD period) {
            this.value = value;
            this.period = period;
        }

        /**
         * @return the value
         */
        public int getValue() {
            return value;
        }

        /**
         * @param value the value to set
         */
        public void setValue(int value) {
            this.value = value;
        }

        /**
         * @return the period
         */
        public BAR_PERIOD getPeriod() {
            return period;
        }

        /**
         * @param period the period to set
         */
        public void setPeriod(BAR_PERIOD period) {
            this.period = period;
        }

        @Override
        public String toString() {
            return "BarLength [value=" + value + ", period=" + period + "]";
        }

    }

}
