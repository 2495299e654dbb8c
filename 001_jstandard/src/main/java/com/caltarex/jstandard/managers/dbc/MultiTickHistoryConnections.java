package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.event.ConnectionEvent;
import com.caltarex.jstandard.event.ConnectionListener;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.exception.ConnectionException;
import com.caltarex.jstandard.utils.LoggingUtil;
import com.sun.jna.Pointer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * class to handle dbc connections for more than one server.
 */
class MultiTickHistoryConnections {

    public static final String COMMA_SPACE = ", ";
    private static final Log log = LogFactory.getLog(MultiTickHistoryConnections.class);

    /**
     * Map used to maintain reference of key,value pair.
     * Key will be the source name and value will be the instance of object.
     */
    Map<String, DbcTickHistoryManager> managers;

    /**
     * Connection listener
     */
    private ConnectionListener connectionListener;

    /**
     * Map used as reference for key,value pair. Key will be source name and
     * integer value will be iStatus code.
     */
    private Map<String, Integer> errors;

    /**
     * default ctor
     */
    protected MultiTickHistoryConnections() {
        // Concurrent maps reject null keys and values, and their key order is not the order of
        // add(). So "first" and "last" manager below mean iteration order, not registration order.
        this.managers = new ConcurrentHashMap<String, DbcTickHistoryManager> ();
        this.errors = new ConcurrentHashMap<String, Integer>();
    }

    /**
     * checks to see that all of the managers have successfully connected.
     *
     * @param source Name of the source
     */
    protected synchronized void connect(final String source, final boolean manualConnect) {
        // Marks the named source connected. If errors were stored while others were still
        // connecting, it reports them and closes; otherwise it fires connected, which happens only
        // once every manager is connected. Source names match ignoring case.
        int noOfManagersConnected = 0;

        for ( String sourceKey: managers.keySet()) {
            DbcTickHistoryManager dbcTickHistoryManager = managers.get(sourceKey);

            // Only a session not yet connected is flagged, so a repeated call for the same source
            // changes nothing and logs nothing.
            if (sourceKey.equalsIgnoreCase(source) && dbcTickHistoryManager != null && dbcTickHistoryManager.session != null
                    && !dbcTickHistoryManager.session.isConnected()) {

                dbcTickHistoryManager.session.setConnected(true);
                if(log.isDebugEnabled()) {
                    log.debug(LoggingUtil.sanitize("connected for source:" + source));
                }
            }

            if (dbcTickHistoryManager.session != null && dbcTickHistoryManager.session.isConnected()) {
                noOfManagersConnected++;
            }
        }

        // cleanup in the case of error on some servers and connect on others
        if (!this.errors.isEmpty()) {
            if(log.isDebugEnabled()) {
                log.debug(LoggingUtil.sanitize("Due to errors closing tick connections:" + source));
            }
            // error() stores these statuses while other managers are still pending. Each becomes
            // its own onError event.
            sendStoredErrors();
            // closeConnections also empties errors, so each stored status is reported once.
            closeConnections(source, manualConnect);
        } else {
            //All requested connections are established.
            sendConnectionEvent(noOfManagersConnected);
        }
    }

    /**
     * Fires onConnected only when the count equals the number of registered managers; otherwise it
     * does nothing. This method is not synchronized itself; the callers in this class hold the
     * lock.
     */
    protected void sendConnectionEvent(int noOfManagersConnected) {

        if (noOfManagersConnected == managers.size()) {
            // successfully connected to all required servers, send connected with all hosts and local ip.
            StringBuilder connectedHosts = new StringBuilder();
            String connectionLocalIp = null;
            for (String sourceKey : managers.keySet()) {

                DbcTickHistoryManager dbcTickHistoryManager = managers.get(sourceKey);
                if (dbcTickHistoryManager != null && dbcTickHistoryManager.getConnectedHost() != null) {
                    // The separator goes in only between hosts, so hosts "h1" and "h2" give
                    // "h1, h2", and a manager without a host adds nothing.
                    if (connectedHosts.length() > 0) {
                        connectedHosts.append(COMMA_SPACE);
                    }
                    connectedHosts.append(dbcTickHistoryManager.getConnectedHost());
                    // The local IP comes from the first manager in iteration order that reports a
                    // host.
                    if (connectionLocalIp == null) {
                        connectionLocalIp = dbcTickHistoryManager.getConnectionLocalIp();
                    }
                }
            }

            // Every session receives the combined host list, not only its own host.
            for (String sourceKey : managers.keySet()) {
                DbcTickHistoryManager dbcTickHistoryManager = managers.get(sourceKey);
                if (dbcTickHistoryManager.session != null) {
                    dbcTickHistoryManager.session.setConnectedHost(connectedHosts.toString());
                    dbcTickHistoryManager.session.setConnectionLocalIp(connectionLocalIp);
                }
            }

            // An empty host list is passed as null rather than "".
            ConnectionEvent connectedEvent = new DbcConnectionEvent(DbcTickHistoryManager.EVENT_SOURCE,
                    StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS, connectedHosts.length() == 0 ? null : connectedHosts.toString(),
                    connectionLocalIp);
            getConnectionListener().onConnected(connectedEvent);
            connectedHosts = null;
            connectionLocalIp = null;
        }

    }

    /**
     * notifies the connection listener. This method loops the connections and ensures that all connections are up.
     * Once that is confirmed, it will notify the listener that all connections have been established.
     */
    protected synchronized void notifyConnected() {
        // Only counts connected sessions. Unlike connect, it flags nothing and ignores stored
        // errors.
        int noOfManagersConnected = 0;
        for (String sourceKey : managers.keySet()) {

            DbcTickHistoryManager dbcTickHistoryManager = managers.get(sourceKey);
            if (dbcTickHistoryManager.session != null && dbcTickHistoryManager.session.isConnected()) {
                noOfManagersConnected++;
            }
        }

        sendConnectionEvent(noOfManagersConnected);
    }

    /**
     * closes connections
     * @param source Name of the source.
     * @param manualConnect is manual connect flag.
     */
    protected synchronized void closeConnections(final String source, final boolean manualConnect ) {
        // Counts managers whose session still has an event queue. When none has one, the only
        // effect of this method is clearing errors.
        int noOfManagersConnected = 0;
        for (String sourceKey : managers.keySet()) {

            DbcTickHistoryManager dbcTickHistoryManager = managers.get(sourceKey);

            if ( dbcTickHistoryManager.session != null && dbcTickHistoryManager.session.getEventQueue() != Pointer.NULL) {
                noOfManagersConnected ++;
            }
        }
        if(log.isDebugEnabled()){
            log.debug(LoggingUtil.sanitize("managers connected:"+noOfManagersConnected));
        }

        if (noOfManagersConnected > 0) {
            int size = managers.size();
            int managersVisited = 0;
            for (String sourceKey : managers.keySet()) {
                final DbcTickHistoryManager dbcTickHistoryManager = managers.get(sourceKey);

                if (dbcTickHistoryManager.session != null && dbcTickHistoryManager.session.getEventQueue() != Pointer.NULL) {

                    // On a manual close, every manager with a queue loses its pending request
                    // maps. Otherwise only the named source is flagged disconnected and no session
                    // is closed here.
                    if (manualConnect) {
                        dbcTickHistoryManager.clearRequestMap();
                        dbcTickHistoryManager.clearRequestListenerMap();
                    } else if(sourceKey.equalsIgnoreCase(source)){
                        dbcTickHistoryManager.session.setConnected(false);
                    }

                }

                // managersVisited counts every manager, including ones without a session or queue, so
                // managersVisited == size is reached on the final iteration.
                managersVisited++;

                // Connection pool but user called close
                if (manualConnect ) {
                    // last iteration so close it right away
                    // else the other need to interrupt and wait for cleanup
                    if (managersVisited == size) {

                        // The manager reached last in iteration closes with true and the others
                        // with false. Which manager that is depends on map iteration order, not on
                        // source.
                        if (dbcTickHistoryManager.session != null && dbcTickHistoryManager.session.getEventQueue() != Pointer.NULL) {
                            if(log.isInfoEnabled()) {
                                log.info(LoggingUtil.sanitize("Calling interruptAndWait inside closeConnections from MultiTickHistoryManager with true"));
                            }
                            dbcTickHistoryManager.interruptAndWait(new DbcResourceManager.CleanupCallback() {
                                @Override
                                public void cleanUp() {
                                    dbcTickHistoryManager.closeConnectionForSession(true, DbcTickHistoryManager.EVENT_SOURCE);
                                }
                            });
                        }

                    } else {
                        if (dbcTickHistoryManager.session != null && dbcTickHistoryManager.session.getEventQueue() != Pointer.NULL) {
                            if(log.isInfoEnabled()) {
                                log.info(LoggingUtil.sanitize("Calling interruptAndWait inside closeConnections from MultiTickHistoryManager with false"));
                            }
                            dbcTickHistoryManager.interruptAndWait(new DbcResourceManager.CleanupCallback() {
                                @Override
                                public void cleanUp() {
                                    dbcTickHistoryManager.closeConnectionForSession(false, DbcTickHistoryManager.EVENT_SOURCE);
                                }
                            });
                        }
                    }
                }
            }
        }
        // Runs whether or not anything was closed, so stored errors never outlive a call to this
        // method.
        this.errors.clear();
    }

    /**
     * stops eventQueue
     */
    protected void stopEventQueue() {
        // Interrupts every manager that has a session, whether or not its event queue is set, and
        // passes no cleanup callback.
        for (String sourceKey : managers.keySet()) {
            DbcTickHistoryManager dbcTickHistoryManager = managers.get(sourceKey);
            if (dbcTickHistoryManager != null && dbcTickHistoryManager.session != null ) {
                if(log.isInfoEnabled()) {
                    log.info(LoggingUtil.sanitize("Calling interruptAndWait inside stopEventQueue from MultiTickHistoryManager"));
                }
                dbcTickHistoryManager.interruptAndWait();
            }
        }
    }

    /**
     * Clears request maps
     */
    protected void clearRequestLists() {
        for (String sourceKey : managers.keySet()) {
            DbcTickHistoryManager dbcTickHistoryManager = managers.get(sourceKey);
            if (dbcTickHistoryManager != null && dbcTickHistoryManager.session != null ) {
                dbcTickHistoryManager.clearRequestMap();
                dbcTickHistoryManager.clearRequestListenerMap();
            }
        }
    }

    /**
     * sends error message to registered listeners
     */
    protected synchronized void error(String source, int iStatus, boolean manualConnect) {
        // The error is deferred while any other manager with a session is neither connected nor
        // already errored. connect() reports the stored status once the rest have connected.
        boolean waitingOnOthersToConnect = false;

        // This lookup is exact, while the loop below and connect() compare ignoring case. A source
        // not registered under this exact key is ignored entirely.
        if (managers.get(source) != null) {
            // loop through conns and wait until all requested conns are in place before callback.
            for (String sourceKey : managers.keySet()) {

                if (!sourceKey.equalsIgnoreCase(source)) {
                    DbcTickHistoryManager dbcTickHistoryManager = managers.get(sourceKey);
                    if (dbcTickHistoryManager != null && dbcTickHistoryManager.session != null) {
                        if (!dbcTickHistoryManager.session.isConnected() && !errors.containsKey(sourceKey)) {
                            waitingOnOthersToConnect = true;
                        }
                    }
                }
            }

            // The statuses stored earlier for other sources are reported first, each as its own
            // onError like in connect(), then this one; closeConnections then clears them.
            if (!waitingOnOthersToConnect) {
                this.errors.remove(source);
                sendStoredErrors();

                ConnectionException connectionException = new ConnectionException("Could not connect with the error status:" +
                        iStatus, iStatus);
                ConnectionEvent errorEvent = new DbcConnectionEvent(DbcTickHistoryManager.EVENT_SOURCE, DbcCodes.DBCAPI_ERROR.UNKNOWN.find(iStatus), connectionException);
                getConnectionListener().onError(errorEvent);
                closeConnections(source, manualConnect);
            } else {
                // A second error for the same source replaces the first.
                this.errors.put(source, iStatus);
            }
        }
    }

    /**
     * Sends each status that error() stored while other managers were pending as its own onError.
     */
    private void sendStoredErrors() {
        for (String sourceKey : errors.keySet()) {
            Integer iStatus = errors.get(sourceKey);
            ConnectionException connectionException = new ConnectionException("Could not connect with the error status:" +
                    iStatus, iStatus);
            ConnectionEvent errorEvent = new DbcConnectionEvent(DbcTickHistoryManager.EVENT_SOURCE, DbcCodes.DBCAPI_ERROR.UNKNOWN.find(iStatus), connectionException);
            getConnectionListener().onError(errorEvent);
        }
    }

    /**
     * Added tick history manager into hash map.
     * @param source Name of the source.
     * @param manager Instance of TickHistoryManager class.
     */
    protected synchronized void add(String source, DbcTickHistoryManager manager) {
        // Adding an existing source replaces its manager.
        this.managers.put(source, manager);
    }

    protected void setConnectionListener(ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    protected ConnectionListener getConnectionListener() {
        return this.connectionListener;
    }

    /**
     * Clears errors map
     */
    protected void clearErrorsMap() {
        if(this.errors!=null) {
            this.errors.clear();
        }
    }
}
