/*
 * Builds a symbol event for one symbol or an array of symbols, wraps the given StatusEnum in
 * DbcCodes, and answers getStatus, getStatusString and getStatusCode through that wrapper's
 * getDbcEnum().
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.event.SymbolEvent;

/**
 * Symbol event, for one symbol or several, whose status is the DbcCodes constant it was built with, optionally for the
 * request with the given turnaround.
 */
public class DbcSymbolEvent extends SymbolEvent
{
    private static final long serialVersionUID = -3150967734461325064L;
    private DbcCodes dbcCodes;

    public DbcSymbolEvent(Object source, StatusEnum.TYPE type, String symbol, StatusEnum<?> statusEnum)
    {
        super(source, type, symbol);
        dbcCodes = new DbcCodes(statusEnum);
    }

    /**
     * The array goes to SymbolEvent as given, and the status is wrapped the same way as for one
     * symbol.
     */
    public DbcSymbolEvent(Object source, StatusEnum.TYPE type, String[] symbols, StatusEnum<?> statusEnum)
    {
        super(source, type, symbols);
        dbcCodes = new DbcCodes(statusEnum);
    }

    public DbcSymbolEvent(Object source, StatusEnum.TYPE type, String symbol, Long turnAround, StatusEnum<?> statusEnum)
    {
        // Only the single-symbol form takes a turnaround. It chains to that constructor, so the
        // wrapper is built before setTurnAround records the value.
        this(source, type, symbol, statusEnum);
        setTurnAround(turnAround);
    }

    @Override
    public Enum<?> getStatus()
    {
        return dbcCodes.getDbcEnum().get();
    }

    @Override
    public String getStatusString()
    {
        return dbcCodes.getDbcEnum().toString();
    }

    @Override
    public int getStatusCode()
    {
        return dbcCodes.getDbcEnum().code();
    }
}
