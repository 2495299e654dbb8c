/*
 * Market-depth event carrying a list of depth entries, both the old and the new depth type, and a
 * turnaround id, all handed to the parent. Status queries are answered from a DbcCodes wrapper
 * built from the given status enum.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.marketdepth.MarketDepth;
import com.caltarex.jstandard.beans.marketdepth.MarketDepthRequest;
import com.caltarex.jstandard.event.MarketDepthEvent;
import com.caltarex.jstandard.event.StatusEnum;

import java.util.List;

final class DbcMarketDepthEvent extends MarketDepthEvent {
	private static final long serialVersionUID = 4517786307429183984L;
	private DbcCodes	      dbcCodes;

	public <T extends Enum<?>> DbcMarketDepthEvent(Object source, StatusEnum.TYPE statusType, String symbol, MarketDepth.TYPE marketDepthType, MarketDepthRequest.eDEPTH_TYPE newMarketDepthType, StatusEnum<T> statusEnum, List<MarketDepth> marketDepthList, Long turnAround) {
		super(source, statusType, symbol, marketDepthType, newMarketDepthType, marketDepthList, turnAround);
		// Wrapped once here; the status getters below delegate to it.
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
