/*
 * Carries a time-series reference string and implements the tick, intraday and flex option
 * interfaces, so one instance fits any of those option groups.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

@RequestType(value = "HistoryTick,HistoryIntraday")
public class DbcTimeSeriesRefRequestOption extends AbstractTypeRequestOption<String> 
        implements DbcTickRequestOption<String>, DbcIntradayRequestOption<String>, DbcFlexRequestOption<String> {

    private String TIMESERIESREF_EQUALS = "TIMESERIESREF=";

    public DbcTimeSeriesRefRequestOption(String option) {
        super(option);
    }

    @Override
    public String getValue() {
        // A null reference gives an empty string; otherwise the value follows the key, so "ABC"
        // becomes "TIMESERIESREF=ABC".
        if (this.option != null) {
            return TIMESERIESREF_EQUALS + option;
        }
        return "";
    }
}
