/*
 * Renders a dividend adjustment choice for HistoryIntraday requests as DIVIDEND followed by the
 * enum constant's ordinal.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

/**
 * Applies dividend adjustments to intraday prices Used with {@linkplain DataType#HISTORY_INTRADAY} data type
 * only.
 *
 */
@RequestType("HistoryIntraday")
public class DbcDividendRequestOption
        extends
            AbstractTypeRequestOption<DbcDividendRequestOption.ADJUSTMENT>
        implements
            DbcIntradayRequestOption<String> {

    public DbcDividendRequestOption(ADJUSTMENT option) {
        super(option);
    }

    @Override
    public String getValue() {
        StringBuffer sb = new StringBuffer();
        if (this.option != null) {
            // The ordinal is sent, so NONE gives DIVIDEND=0, SCALE DIVIDEND=1 and RATIO
            // DIVIDEND=2; reordering ADJUSTMENT changes what is sent.
            sb.append("DIVIDEND=" + this.option.ordinal());
        }
        // A null choice renders as an empty string.
        return sb.toString();
    }

    public enum ADJUSTMENT {
        NONE, SCALE, RATIO
    }

}
