/*
 * Holds the outcome of a connection step as a status event. The host-and-IP constructor fills the
 * connected host and local IP. The exception constructor forces the type to ERROR and leaves host
 * and IP null.
 */
package com.caltarex.jstandard.event;

import com.caltarex.jstandard.exception.ConnectionException;

/**
 * A status event about a connection: the host and local IP once connected, or the exception of a
 * failed connection, whose type is then ERROR.
 */
public abstract class ConnectionEvent extends StatusEvent {
    private static final long serialVersionUID = 5468710452313658214L;
    private String connectedHost;
    private String connectionLocalIp;
    private ConnectionException connectionException;

    /**
     * Leaves host, local IP and exception all null.
     */
    public ConnectionEvent(Object source, StatusEnum.TYPE type) {
        super(source, type);
    }

    public ConnectionEvent(Object source, StatusEnum.TYPE type, String connectedHost, String connectionLocalIp) {
        super(source, type);
        this.connectedHost = connectedHost;
        this.connectionLocalIp = connectionLocalIp;
    }

    public ConnectionEvent(Object source, ConnectionException connectionException) {
        super(source, StatusEnum.TYPE.ERROR);
        this.connectionException = connectionException;
    }

    public String getConnectedHost() {
        return connectedHost;
    }

    public String getConnectionLocalIp() {
        return connectionLocalIp;
    }

    public ConnectionException getConnectionException() {
        return connectionException;
    }

    @Override
    public String toString() {
        // Only host and local IP are appended, so the exception of a failed connection never shows
        // here and must be read through getConnectionException.
        return super.toString() + "[host=" + connectedHost + ", localIp=" + connectionLocalIp + "]";
    }
}
