/*
 * Key-lookup event whose status, status text and numeric code all come from a DbcCodes wrapper
 * built from the status enum passed in, not from the parent.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.event.KeyLookupEvent;
import com.caltarex.jstandard.event.StatusEnum;

final class DbcKeyLookupEvent extends KeyLookupEvent {
	private static final long serialVersionUID = 4398915291982056106L;
	private DbcCodes          dbcCodes;

	public <T extends Enum<?>> DbcKeyLookupEvent(Object source, StatusEnum.TYPE statusType, String key, StatusEnum<T> statusEnum) {
		super(source, statusType, key);
		// Set once at construction; every status getter delegates to it.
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
