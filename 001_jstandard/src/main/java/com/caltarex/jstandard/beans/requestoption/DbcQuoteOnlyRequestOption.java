/*
 * Wraps a boolean flag for HistoryTick requests and renders it under the key QUOTEONLY through the
 * inherited getBooleanString helper.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

@RequestType(value = "HistoryTick")
public class DbcQuoteOnlyRequestOption extends AbstractTypeRequestOption<Boolean> implements DbcTickRequestOption<String> {

    public DbcQuoteOnlyRequestOption(boolean option) {
        super(option);
    }
    
    @Override
    public String getValue() {
        return getBooleanString(option,"QUOTEONLY");
    }
}
