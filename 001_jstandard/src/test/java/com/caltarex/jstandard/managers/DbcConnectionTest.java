/*
 * Exercises the connection life cycle of a manager made by the factory. It covers a successful
 * connect with its host and local address, the status reported while connected and after
 * disconnect, a refused login, username lookup through the factory, and the code kept by a status
 * lookup that matches no constant. Connection callbacks are recorded and awaited by name, so each
 * test reads them in the order they arrived.
 */
package com.caltarex.jstandard.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.caltarex.jstandard.beans.ConnectionSettings;
import com.caltarex.jstandard.beans.ResourceStatus;
import com.caltarex.jstandard.event.ConnectionEvent;
import com.caltarex.jstandard.event.ConnectionListener;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.managers.dbc.DbcCodes;
import com.caltarex.jstandard.testsupport.Dbc;
import com.caltarex.jstandard.testsupport.Recorder;

/**
 * The DBC start: factory, connect, status, disconnect and acquireUsername against the native
 * stand-in.
 */
public class DbcConnectionTest {

    @Test
    public void connectReportsStatusAndDisconnects() throws Exception {
        QuoteManager manager = Dbc.factory().createQuoteManager();
        Recorder connection = new Recorder();
        manager.connect(new ConnectionSettings(Dbc.HOST, Dbc.USER, Dbc.PASSWORD), connection.listener(ConnectionListener.class));
        ConnectionEvent connected = connection.await("onConnected").arg(0);
        assertEquals(Dbc.HOST, connected.getConnectedHost());
        assertNotNull(connected.getConnectionLocalIp());

        ResourceStatus status = manager.getStatus();
        assertEquals("CONNECTED", status.getConnectionState());
        assertNotNull(status.getConnectionTime());

        // After disconnect, the next call recorded after onConnected must be onDisconnecting, and
        // getStatus then returns null instead of a status object.
        manager.disconnect();
        assertEquals("onDisconnecting", connection.next().method);
        ConnectionEvent disconnected = connection.await("onDisconnected").arg(0);
        assertEquals("DBCAPI_SUCCESS", disconnected.getStatusString());
        assertNull(manager.getStatus());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        QuoteManager manager = Dbc.factory().createQuoteManager();
        Recorder connection = new Recorder();
        manager.connect(new ConnectionSettings(Dbc.HOST, Dbc.USER, "wrong"), connection.listener(ConnectionListener.class));
        // A refused login is reported through onError with the wrong-credentials status and still
        // ends in onDisconnected, which the test awaits.
        ConnectionEvent error = connection.await("onError").arg(0);
        assertEquals("DBCAPI_ERROR_WRONG_USERNAMEPASSWORD", error.getStatusString());
        connection.await("onDisconnected");
    }

    @Test
    public void acquireUsernameAnswersFromTheUserRecord() throws Exception {
        ResourceManagerFactory factory = Dbc.factory();
        // Matching credentials yield the user record's username and password with status code 0.
        // Unknown credentials give a null username, and null settings give the invalid-parameter
        // status instead of an exception.
        UsernameInfo known = factory.acquireUsername(new ConnectionSettings(Dbc.HOST, Dbc.USER, Dbc.PASSWORD));
        assertEquals("tester-42", known.getUsername());
        assertEquals("key-42", known.getPassword());
        assertEquals(0, known.getStatus().code());

        UsernameInfo unknown = factory.acquireUsername(new ConnectionSettings(Dbc.HOST, "nobody", "x"));
        assertNull(unknown.getUsername());
        assertEquals("DBCAPI_ERROR_WRONG_USERNAMEPASSWORD", unknown.getStatus().toString());

        assertEquals("DBCAPI_ERROR_INVALID_PARAM", factory.acquireUsername(null).getStatus().toString());
    }

    /** An unmapped code is held by its own result, also after another unmapped code is looked up. */
    @Test
    public void unmappedCodesKeepTheirOwnCode() {
        // The two lookups go to different enums, and the second, with another unmapped code, must
        // not overwrite the code held by the first. The result of either lookup reports the
        // generic unknown status through get().
        StatusEnum<?> first = DbcCodes.DBCAPI.SUCCESS.find(12345);
        StatusEnum<?> second = DbcCodes.DBCAPI_ERROR.UNKNOWN.find(54321);
        assertEquals(12345, first.code());
        assertEquals(54321, second.code());
        assertEquals(DbcCodes.UNKNOWN.STATUS, first.get());
    }
}
