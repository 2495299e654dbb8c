package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

/**
 * Indicates option to request EOD data in continuous form. Used with
 *  {@linkplain DataType#HISTORY_BAR} data types only.
 *
 */
@RequestType("HistoryBar")
public class DbcContinuousChartRequestOption extends AbstractTypeRequestOption<Boolean>
        implements
            DbcBarRequestOption<String> {

    /**
     * Bar-only flag; the key CONTCHART and its formatting come from the inherited
     * getBooleanString.
     */
    public DbcContinuousChartRequestOption(boolean option) {
        super(option);
    }

    @Override
    public String getValue() {

        return getBooleanString(option, "CONTCHART");
    }

}
