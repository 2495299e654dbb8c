/*
 * Wraps an integer setting for HistoryIntraday requests and renders it under the key NTICBAR_VOL2
 * through the inherited getNumberString helper.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

@RequestType(value = "HistoryIntraday")
public class DbcNBarVolume2RequestOption extends AbstractTypeRequestOption<Integer> implements DbcIntradayRequestOption<String> {
    
    public DbcNBarVolume2RequestOption(int option) {
        super(option);
    }

    @Override
    public String getValue() {
        return getNumberString(option, "NTICBAR_VOL2");
    }
}
