/*
 * Wraps a boolean flag for HistoryIntraday requests and renders it under the key SETTLEMENT
 * through the inherited getBooleanString helper.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

@RequestType(value = "HistoryIntraday")
public class DbcSettlementRequestOption extends AbstractTypeRequestOption<Boolean> implements DbcIntradayRequestOption<String> {

    public DbcSettlementRequestOption(boolean option) {
        super(option);
    }

    @Override
    public String getValue() {
        return getBooleanString(option, "SETTLEMENT");
    }
}
