/*
 * Wraps a boolean flag for HistoryIntraday requests and renders it under the key OUTSESSION
 * through the inherited getBooleanString helper.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

@RequestType(value = "HistoryIntraday")
public class DbcOutSessionRequestOption extends AbstractTypeRequestOption<Boolean> implements DbcIntradayRequestOption<String> {

    public DbcOutSessionRequestOption(boolean option) {
        super(option);
    }

    @Override
    public String getValue() {
        return getBooleanString(option, "OUTSESSION");
    }
}
