/*
 * Wraps an optional Double setting for HistoryIntraday requests under the key PRICE_PERCENT; the
 * no-argument constructor leaves it null.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

@RequestType(value = "HistoryIntraday")
public class DbcPricePercentBarDataRequestOption extends AbstractTypeRequestOption<Double> implements DbcIntradayRequestOption<String> {
    
    public DbcPricePercentBarDataRequestOption(Double option) {
        super(option);
    }
    
    public  DbcPricePercentBarDataRequestOption() {
        super(null);
    }

    @Override
    public String getValue() {
        // With no value, the bare key with an empty value, "PRICE_PERCENT=", is returned instead
        // of calling getNumberString.
        if (this.option == null) {
                    return "PRICE_PERCENT=";
            }
        return getNumberString(option, "PRICE_PERCENT");
    }
}
