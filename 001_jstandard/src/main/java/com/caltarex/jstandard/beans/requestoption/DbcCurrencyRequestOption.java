package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

/**
 * Indicates currency option to request EOD data in foreign currency.
 * Used with {@linkplain DataType#HISTORY_BAR} data types only.
 *
 */
@RequestType("HistoryBar")
public class DbcCurrencyRequestOption extends AbstractTypeRequestOption<DbcCurrencyRequestOption.TYPE>
		implements 
			DbcBarRequestOption<String> {

	public DbcCurrencyRequestOption(TYPE option) {
		
		super(option);
	}

	@Override
	public String getValue() {
		
		StringBuffer sb = new StringBuffer();
		// Null yields an empty string; otherwise the constant name is sent, so GBX gives
		// CURRENCY=GBX.
		if(this.option != null) {
			sb.append("CURRENCY=" + this.option.toString());
		}
		return sb.toString();		
	}	
	
	/**
	 * Constant names are sent verbatim, so renaming one changes the request.
	 */
	public enum TYPE{
		GBX, GBP
	}
}
