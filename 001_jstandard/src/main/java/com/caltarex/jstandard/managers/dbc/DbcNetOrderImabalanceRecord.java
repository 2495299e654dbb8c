/*
 * Net order imbalance record that adds only a multi-line text form. It lists imbalance side,
 * reference and indicative clearing prices, share counts, price variation indicator, time and
 * reserved price, each read through the parent's getters.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.marketdepth.DefaultNetOrderImbalanceRecord;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

final class DbcNetOrderImabalanceRecord extends DefaultNetOrderImbalanceRecord {

	@Override
	public String toString() {
        // The order of the appends sets the order of lines in the output, and each value appears
        // exactly as its getter returns it.
        ToStringBuilder tsb = new ToStringBuilder(this,ToStringStyle.MULTI_LINE_STYLE)
        		.append("imbalanceSide", this.getImbalanceSide())
        		.append("currRefPrice", this.getCurrRefPrice())
        		.append("farIndClearPrice", this.getFarIndClearPrice())
        		.append("nearIndClearPrice", this.getNearIndClearPrice())
        		.append("shortSaleRestrictFillPrice", this.getShortSaleRestrictFillPrice())
        		.append("numSharesPaired", this.getNumSharesPaired())
        		.append("numSharesImb", this.getNumSharesImb())
        		.append("noIndClearPrice", this.getNoIndClearPrice())
        		.append("priceVarIndicator", this.getPriceVarIndicator())
        		.append("time", this.getTime())
        		.append("reservedPrice", this.getReservedPrice());
        return tsb.toString();
	}       
}
