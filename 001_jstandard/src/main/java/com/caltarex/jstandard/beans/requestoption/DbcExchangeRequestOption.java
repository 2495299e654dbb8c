package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

/**
 * Exchange filtering option to select or exclude certain exchange from result of the data query. Used with
 *  {@linkplain DataType#HISTORY_TICK} or {@linkplain DataType#HISTORY_INTRADAY} data type only.
 *
 */
@RequestType("HistoryTick,HistoryIntraday")
public class DbcExchangeRequestOption extends AbstractTypeRequestOption<String>
        implements
            DbcTickRequestOption<String>, DbcIntradayRequestOption<String> {

    public DbcExchangeRequestOption(String option) {
        super(option);
    }

    @Override
    public String getValue() {
        StringBuffer sb = new StringBuffer();

        // Null yields an empty string. Otherwise the text is sent unchecked, so "X" gives
        // EXCHANGE=X.
        if (this.option != null) sb.append("EXCHANGE=").append(this.option.toString());

        return sb.toString();
    }
}
