/*
 * Passes an operator and an Integer value to AbstractRangeRequestOption for HistoryTick requests
 * and supplies SIZE as the key used for that range.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.RequestOption;
import com.caltarex.jstandard.beans.RequestType;

@RequestType(value = "HistoryTick")
public class DbcSizeRangeRequestOption extends AbstractRangeRequestOption<Integer> implements DbcTickRequestOption<String> {

    public DbcSizeRangeRequestOption(RequestOption.OPERATORS operator, Integer value) {
        super(operator, value);
    }

    @Override
    protected String getValueKey() {
        return "SIZE";
    }
}
