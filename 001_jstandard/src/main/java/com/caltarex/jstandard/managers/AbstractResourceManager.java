/*
 * Holds one settings object and one listener in two mutable fields behind plain getters and
 * setters. Both stay null until a setter is called, and nothing here synchronizes access to them
 * across threads.
 */
package com.caltarex.jstandard.managers;

import com.caltarex.jstandard.beans.ConnectionSettings;
import com.caltarex.jstandard.event.ConnectionListener;

/**
 * Holds the connection settings and listener that every implementation of a manager keeps.
 */
public abstract class AbstractResourceManager implements ResourceManager {

    private ConnectionSettings connectionSettings;
    private ConnectionListener connectionListener;

    public ConnectionSettings getConnectionSettings() {
        return connectionSettings;
    }

    public void setConnectionSettings(ConnectionSettings connectionSettings) {
        this.connectionSettings = connectionSettings;
    }

    public ConnectionListener getConnectionListener() {
        return connectionListener;
    }

    public void setConnectionListener(ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }
}
