package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

/**
 * The <code>DbcColumnsRequestOption</code> object provides the columns data query request option, selecting the fields
 * of interest to be returned in the query result. This request option can be used with {@linkplain DataType#HISTORY_TICK} tick data,
 * {@linkplain DataType#HISTORY_INTRADAY} intraday data, {@linkplain DataType#HISTORY_BAR} bar data, and
 * {@linkplain DataType#HISTORY_FLEX} flex data queries.
 * 
 */

@RequestType("HistoryTick,HistoryIntraday,HistoryBar")
public class DbcColumnsRequestOption extends AbstractTypeRequestOption<String>
        implements
            DbcTickRequestOption<String>,
            DbcIntradayRequestOption<String>,
            DbcBarRequestOption<String>,
            DbcFlexRequestOption<String> {

    private String COLUMNS_EQUALS = "COLUMNS=";

    public DbcColumnsRequestOption(String option) {
        super(option);
    }

    @Override
    public String getValue() {

        // Null yields an empty string, so the option adds nothing. The text is not checked, so an
        // empty string gives COLUMNS= alone. Example: "a,b" gives COLUMNS=a,b.
        if (option != null) {
            return COLUMNS_EQUALS + option;
        } else {
            return "";
        }
    }
}
