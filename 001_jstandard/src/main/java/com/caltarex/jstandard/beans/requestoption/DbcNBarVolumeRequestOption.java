/*
 * Wraps an integer setting for HistoryIntraday requests and renders it under the key NTICBAR_VOL
 * through the inherited getNumberString helper.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

@RequestType(value = "HistoryIntraday")
public class DbcNBarVolumeRequestOption extends AbstractTypeRequestOption<Integer> implements DbcIntradayRequestOption<String> {

    public DbcNBarVolumeRequestOption(int option) {
        super(option);
    }
    
    @Override
    public String getValue() {
        return getNumberString(option, "NTICBAR_VOL");
    }
}
