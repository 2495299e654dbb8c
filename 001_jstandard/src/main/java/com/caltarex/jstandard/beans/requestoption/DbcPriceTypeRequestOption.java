/*
 * Renders a HistoryBar price-type choice drawn from the nested enum as a PRICETYPE entry.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

@RequestType(value = "HistoryBar")
public class DbcPriceTypeRequestOption extends AbstractTypeRequestOption<DbcPriceTypeRequestOption.CLOSE> implements DbcBarRequestOption<String> {

    public DbcPriceTypeRequestOption(CLOSE option) {
        super(option);
    }

    @Override
    public String getValue() {
        StringBuffer sb = new StringBuffer();

        // A null choice gives an empty string; VARIABLE gives "PRICETYPE=VARIABLE", because the
        // enum keeps its default toString, which returns the constant's name.
        if (this.option != null) {
            sb.append("PRICETYPE=" + this.option.toString());
        }

        return sb.toString();
    }
    public enum CLOSE {

        MID, KASSA, VARIABLE;
    }
}
