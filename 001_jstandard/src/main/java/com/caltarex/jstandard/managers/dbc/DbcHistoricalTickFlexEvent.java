/*
 * Tick-history event carrying flex data. Its status accessors are answered from a DbcCodes wrapper
 * built once from the status enum given at construction, not from the parent event.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.event.HistoricalTickFlexEvent;
import com.caltarex.jstandard.event.StatusEnum;

final class DbcHistoricalTickFlexEvent extends HistoricalTickFlexEvent {
	private static final long	serialVersionUID	= 6639068641535226585L;
	
	private DbcCodes		 	dbcCodes;

	public <T extends Enum<?>> DbcHistoricalTickFlexEvent(Object source, StatusEnum.TYPE statusType, String symbol, StatusEnum<T> statusEnum, DbcFlexData flexData, long flags) {
		super(source, statusType, symbol, flexData, flags);
		// Wrapped once here; the three status getters read from this wrapper and never replace it.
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
