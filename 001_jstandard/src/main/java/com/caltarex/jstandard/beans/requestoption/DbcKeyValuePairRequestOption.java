package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

/**
 * The <code>DbcKeyValuePairRequestOption</code> object allows the user to pass any free form key value pairs to 
 * the DBCX server. An empty key or value yields an empty option string.
 * 
 */

@RequestType("HistoryTick,HistoryIntraday,HistoryBar")
public class DbcKeyValuePairRequestOption extends AbstractTypeRequestOption<String>
        implements
            DbcTickRequestOption<String>,
            DbcIntradayRequestOption<String>,
            DbcBarRequestOption<String> {
    private String key = null;

    public DbcKeyValuePairRequestOption(String key, String value) {
        super(value);
        this.key = key;
    }

    @Override
    public String getValue() {
        StringBuffer sb = new StringBuffer();

        // Key and value must both be non-null and non-empty, or nothing is sent. Example: ("A",
        // "1") gives A=1. Neither part is escaped, so an = inside either passes through.
        if (key != null && key.length() > 0 && option != null && option.length() > 0) {

            sb.append(this.key).append("=").append(option);
        }

        return sb.toString();

    }
}
