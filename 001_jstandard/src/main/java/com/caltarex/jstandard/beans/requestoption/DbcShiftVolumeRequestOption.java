/*
 * Wraps a boolean flag for HistoryBar requests and renders it under the key SHIFTVOL through the
 * inherited getBooleanString helper.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

@RequestType(value = "HistoryBar")
public class DbcShiftVolumeRequestOption extends AbstractTypeRequestOption<Boolean> implements DbcBarRequestOption<String> {

    public DbcShiftVolumeRequestOption(boolean option) {
        super(option);
    }
    
    @Override
    public String getValue() {
        return getBooleanString(option, "SHIFTVOL");
    }
}
