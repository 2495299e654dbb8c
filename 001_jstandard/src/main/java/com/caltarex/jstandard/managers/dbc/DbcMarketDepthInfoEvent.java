/*
 * Market-depth info event holding a symbol and info text. Its status, status text and status code
 * come from a DbcCodes wrapper made once from the status enum passed to the constructor.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.event.MarketDepthInfoEvent;
import com.caltarex.jstandard.event.StatusEnum;

final class DbcMarketDepthInfoEvent extends MarketDepthInfoEvent {
	private static final long 	serialVersionUID 	= -6100730316253985067L;
	private DbcCodes		    dbcCodes;
	
	public <T extends Enum<?>> DbcMarketDepthInfoEvent(Object source, StatusEnum.TYPE statusType, String symbol, StatusEnum<T> statusEnum, String info) {
		super(source, statusType, symbol, info);
		// Every status getter reads this wrapper.
		dbcCodes = new DbcCodes(statusEnum);
	}

	@Override
	public Enum<?> getStatus() {
		return dbcCodes.getDbcEnum().get();
	}

	@Override
	public String getStatusString() {
		return dbcCodes.getDbcEnum().toString();
	}

	@Override
	public int getStatusCode() {
		return dbcCodes.getDbcEnum().code();
	}
}
