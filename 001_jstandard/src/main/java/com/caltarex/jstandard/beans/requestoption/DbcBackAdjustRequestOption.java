/*
 * Final class that carries a long option for HistoryBar requests and renders it through the
 * inherited getNumberString helper under the BACKADJT key.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

@RequestType("HistoryBar")
public final class DbcBackAdjustRequestOption extends AbstractTypeRequestOption<Long>
        implements DbcBarRequestOption<String> {

    public DbcBackAdjustRequestOption(long option) {
        super(option);
    }

    @Override
    public String getValue() {
        return getNumberString(option, "BACKADJT");
    }
     
}
