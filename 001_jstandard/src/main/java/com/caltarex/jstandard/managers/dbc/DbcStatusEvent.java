/*
 * Builds a status event from a StatusEnum wrapped in DbcCodes. getStatus, getStatusString and
 * getStatusCode each answer through that wrapper's getDbcEnum(), by get(), toString() and code().
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.event.StatusEvent;

/**
 * Status event whose status is the DbcCodes constant it was built with, optionally for the
 * request with the given turnaround.
 */
public class DbcStatusEvent extends StatusEvent
{
    private static final long serialVersionUID = 4925604364787313352L;
    /**
     * Set once in a constructor and read by all three status getters.
     */
    private DbcCodes dbcCodes;

    public DbcStatusEvent(Object source, StatusEnum.TYPE type, StatusEnum<?> statusEnum)
    {
        super(source, type);
        dbcCodes = new DbcCodes(statusEnum);
    }

    public DbcStatusEvent(Object source, StatusEnum.TYPE type, Long turnAround, StatusEnum<?> statusEnum)
    {
        // Chains to the other constructor first, so the wrapper exists before setTurnAround
        // records the turnaround.
        this(source, type, statusEnum);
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
