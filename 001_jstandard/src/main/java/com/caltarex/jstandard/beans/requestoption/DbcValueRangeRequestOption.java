/*
 * Passes an operator and a Float value to AbstractRangeRequestOption for HistoryTick requests and
 * supplies VALUE as the key used for that range.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.RequestOption;
import com.caltarex.jstandard.beans.RequestType;

@RequestType(value = "HistoryTick")
public class DbcValueRangeRequestOption extends AbstractRangeRequestOption<Float> implements DbcTickRequestOption<String> {

    public DbcValueRangeRequestOption(RequestOption.OPERATORS operator, Float value) {
        super(operator, value);
    }
    
    @Override
    protected String getValueKey() {
        return "VALUE";
    }
}
