/*
 * Wraps a boolean flag for HistoryTick requests and renders it under the key NTICSEAL through the
 * inherited getBooleanString helper.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

@RequestType(value = "HistoryTick")
public class DbcNticsealRequestOption extends AbstractTypeRequestOption<Boolean> implements DbcTickRequestOption<String> {
    
    public DbcNticsealRequestOption(boolean option) {
        super(option);
    }

    @Override
    public String getValue() {
        return getBooleanString(option, "NTICSEAL");
    }
}
