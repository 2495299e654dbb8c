package com.caltarex.jstandard.testsupport;

import static org.junit.Assert.assertEquals;

import com.caltarex.jstandard.beans.ConnectionSettings;
import com.caltarex.jstandard.event.ConnectionListener;
import com.caltarex.jstandard.managers.ResourceManager;
import com.caltarex.jstandard.managers.ResourceManagerFactory;

/**
 * Gets the DBC factory as a user does (the shipped defaults choose DBC) and connects managers to
 * the native stand-in, which answers from the files in src/test/resources/stub-data.
 */
public final class Dbc {

    public static final String HOST = "localhost";
    public static final String USER = "tester";
    public static final String PASSWORD = "secret";

    private Dbc() {
    }

    public static ResourceManagerFactory factory() throws Exception {
        return ResourceManagerFactory.getFactory();
    }

    /** Connects the manager as the test user and waits for onConnected; returns the recorder. */
    public static Recorder connect(ResourceManager manager) throws Exception {
        Recorder connection = new Recorder();
        manager.connect(new ConnectionSettings(HOST, USER, PASSWORD), connection.listener(ConnectionListener.class));
        assertEquals("onConnected", connection.await("onConnected").method);
        return connection;
    }
}
