/*
 * Wraps a boolean flag tagged for both HistoryIntraday and HistoryBar requests, so it implements
 * both option interfaces, and renders it under the key SPLIT through getBooleanString.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

@RequestType(value = "HistoryIntraday,HistoryBar")
public class DbcSplitRequestOption extends AbstractTypeRequestOption<Boolean> implements DbcIntradayRequestOption<String>, DbcBarRequestOption<String> {
    
    public DbcSplitRequestOption(boolean option) {
        super(option);
    }
    
    @Override
    public String getValue() {
        return getBooleanString(option, "SPLIT");
    }
}
