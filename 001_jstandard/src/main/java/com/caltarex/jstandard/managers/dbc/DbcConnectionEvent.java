/*
 * Connection event that carries a DBC status alongside what ConnectionEvent records: each
 * constructor passes its other arguments to the matching superclass constructor and wraps the
 * status in DbcCodes. The getters read it back as the enum constant from get(), text such as
 * DBCAPI_ERROR_NOT_AUTHORIZED from toString(), and the raw number from code().
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.event.ConnectionEvent;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.exception.ConnectionException;

class DbcConnectionEvent extends ConnectionEvent
{
    private static final long serialVersionUID = -7811065708800100399L;
    private DbcCodes dbcCodes;

    public <T extends Enum<?>> DbcConnectionEvent(Object source, StatusEnum.TYPE type, StatusEnum<T> statusEnum)
    {
        super(source, type);
        dbcCodes = new DbcCodes(statusEnum);
    }

    public <T extends Enum<?>> DbcConnectionEvent(Object source, StatusEnum.TYPE type, StatusEnum<T> statusEnum, String connectedHost, String connectionLocalIp)
    {
        super(source, type, connectedHost, connectionLocalIp);
        dbcCodes = new DbcCodes(statusEnum);
    }

    public <T extends Enum<?>> DbcConnectionEvent(Object source, StatusEnum<T> statusEnum, ConnectionException connectionException)
    {
        super(source, connectionException);
        dbcCodes = new DbcCodes(statusEnum);
    }

    /**
     * For a code no family maps, get() yields UNKNOWN.STATUS, so the number itself survives only
     * in getStatusCode().
     */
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
        // For an unmapped code this is the code that UNKNOWN.STATUS.set() was given for this event.
        return dbcCodes.getDbcEnum().code();
    }
}
