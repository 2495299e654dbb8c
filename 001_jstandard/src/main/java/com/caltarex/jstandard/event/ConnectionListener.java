package com.caltarex.jstandard.event;

/**
 * Receives the connection lifecycle of a manager.
 */
public interface ConnectionListener {

    void onConnecting(ConnectionEvent event);

    void onConnected(ConnectionEvent event);

    void onError(ConnectionEvent event);

    void onDisconnecting(ConnectionEvent event);

    void onDisconnected(ConnectionEvent event);
}
