package com.caltarex.jstandard.managers;

import com.caltarex.jstandard.beans.ConnectionSettings;
import com.caltarex.jstandard.beans.ResourceStatus;
import com.caltarex.jstandard.event.ConnectionListener;
import com.caltarex.jstandard.exception.ResourceManagerException;

/**
 * The connection calls that every manager made by a {@link ResourceManagerFactory} offers.
 */
public interface ResourceManager {

    /**
     * Connects with the given settings; the listener receives the connection events.
     */
    void connect(ConnectionSettings connectionSettings, ConnectionListener connectionListener) throws ResourceManagerException;

    /**
     * Closes the connection; the listener given to connect receives the disconnection events.
     */
    void disconnect() throws ResourceManagerException;

    /**
     * @return the state of the connection, or null when there is none.
     */
    ResourceStatus getStatus();
}
