/*
 * Wraps a boolean flag tagged for both HistoryIntraday and HistoryBar requests, so it implements
 * both option interfaces, and renders it under the key NULLBAR through getBooleanString.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

@RequestType(value = "HistoryIntraday,HistoryBar")
public class DbcNullBarRequestOption extends AbstractTypeRequestOption<Boolean> implements DbcIntradayRequestOption<String>, DbcBarRequestOption<String> {

    public DbcNullBarRequestOption(boolean option) {
        super(option);
    }
    
    @Override
    public String getValue() {
        return getBooleanString(option, "NULLBAR");
    }
}
