package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.ResourceStatus;
import com.caltarex.jstandard.jna.structures.ConnectionStatusStructure;

/**
 * Resource status read from the connection status that DbcGetStatus filled in. The connection
 * time is null when the native side reports none.
 */
class DbcResourceStatus extends ResourceStatus
{
    public DbcResourceStatus(ConnectionStatusStructure status)
    {
        setConnectionState( DbcUtil.getStringFromBytesAndTrim( status.connectionState ) );
        setReceptionState( DbcUtil.getStringFromBytesAndTrim( status.receptionState ) );
        setPasswordState( DbcUtil.getStringFromBytesAndTrim( status.passwordState ) );
        if( status.connectionTime != 0 )
        {
            setConnectionTime( DbcUtil.convertIntegerToDate( status.connectionTime ) );
        }
    }
}
