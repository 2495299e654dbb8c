/*
 * Sends tick, bar and dictionary requests for symbols to a tick history server through native
 * DbcAPI calls, and turns the server's binary replies back into listener callbacks. Each request's
 * listener and request object are stored under the caller's turnaround key before the native call.
 * processMessage sorts incoming messages by type and passes replies to parsers that find the
 * listener by the turnaround in the reply header. Fixed-size records are cut from the buffer at
 * header size plus index times record size; variable records are handed out with a JSON schema
 * that is cached per turnaround across segments. A segment with the more-data flag moves the
 * stored request's date range and calls request again, while the completed flag ends the exchange
 * with onComplete and removes its map entries. Connection state is coordinated through a shared
 * MultiTickHistoryConnections, which can also hold an international manager that takes requests
 * for international symbols.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.ConnectionSettings;
import com.caltarex.jstandard.beans.history.HistoricalBar;
import com.caltarex.jstandard.beans.responseoption.DbcBasePriceMetaDataResponseOption;
import com.caltarex.jstandard.beans.responseoption.DbcLastTickMetaDataResponseOption;
import com.caltarex.jstandard.beans.responseoption.DbcPriceAdjustMetaDataResponseOption;
import com.caltarex.jstandard.beans.tick.DefaultHistoricalTickRecord;
import com.caltarex.jstandard.beans.tick.DefaultHistoricalTickRecordCID;
import com.caltarex.jstandard.beans.tick.DefaultQuoteTickRecord;
import com.caltarex.jstandard.beans.tick.DefaultQuoteTickRecordCID;
import com.caltarex.jstandard.beans.tick.DefaultTradeTickRecord;
import com.caltarex.jstandard.beans.tick.DefaultTradeTickRecordCID;
import com.caltarex.jstandard.beans.tick.DefaultTradeTickRecordCIDInfo;
import com.caltarex.jstandard.beans.tick.HistoricalTickRecord;
import com.caltarex.jstandard.beans.tick.HistoricalTickRecordCID;
import com.caltarex.jstandard.beans.tick.HistoricalTickRequest;
import com.caltarex.jstandard.beans.tick.IntradayHistoricalBar;
import com.caltarex.jstandard.beans.tick.PartialHistoricalTickRecordCID;
import com.caltarex.jstandard.beans.tick.PriceVolumeAdjustmentRecord;
import com.caltarex.jstandard.beans.tick.QuoteTickRecord;
import com.caltarex.jstandard.beans.tick.QuoteTickRecordCID;
import com.caltarex.jstandard.beans.tick.TradeTickRecord;
import com.caltarex.jstandard.beans.tick.TradeTickRecordCID;
import com.caltarex.jstandard.beans.tick.TradeTickRecordCIDInfo;
import com.caltarex.jstandard.event.ConnectionEvent;
import com.caltarex.jstandard.event.ConnectionListener;
import com.caltarex.jstandard.event.DictionaryEvent;
import com.caltarex.jstandard.event.HistoricalTickEvent;
import com.caltarex.jstandard.event.HistoricalTickFlexEvent;
import com.caltarex.jstandard.event.HistoricalTickListener;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.exception.ConnectionException;
import com.caltarex.jstandard.exception.ResourceManagerException;
import com.caltarex.jstandard.jna.DbcAPI;
import com.caltarex.jstandard.jna.structures.DbcDictionaryHeaderStructure;
import com.caltarex.jstandard.jna.structures.TickBarStructure;
import com.caltarex.jstandard.jna.structures.TickRecordCIDStructure;
import com.caltarex.jstandard.jna.structures.TickRecordStructure;
import com.caltarex.jstandard.jna.structures.TickServerResponseMxStructure;
import com.caltarex.jstandard.jna.structures.TickTradeCIDInfoStructure;
import com.caltarex.jstandard.jna.util.Arrays;
import com.caltarex.jstandard.managers.TickHistoryManager;
import com.caltarex.jstandard.utils.LoggingUtil;
import com.sun.jna.Pointer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The DbcTickHistoryManager coordinates the connection to the tick history
 * server and the requests sent to it through the native DBC API. The class
 * implements the Runnable interface and therefore runs in its own thread.
 */
class DbcTickHistoryManager extends DbcResourceManager implements TickHistoryManager, Runnable {

    private static final Log log = LogFactory.getLog(DbcTickHistoryManager.class);

    /**
     * Source string of every event this class builds, also passed to the base constructor; being
     * static and not final, one value is shared by all instances.
     */
    protected static String EVENT_SOURCE = "DbcTickHistoryManager";
    /**
     * Key under which this manager registers itself in multiConnections and which it passes to
     * multiConnections.connect and error when a connect notification arrives.
     */
    protected String myEventId = "DbcTickHistoryManager";

    private static String THREAD_NAME = "DbcTickHistoryManagerThread";
    /**
     * Passed both to the base constructor and, through connect, to connectForSession.
     */
    private static int SERVER_TO_CONNECT = 2;
    /**
     * Listener of each tick or bar request, keyed by the client turnaround; the reply parsers look
     * it up by the turnaround in the response header and remove it once a completed or failed
     * segment arrives.
     */
    protected Map<Long, HistoricalTickListener> requestListenerMap;
    /**
     * Listeners of dictionary requests, kept apart from requestListenerMap because
     * processDictionaryResponse looks only here.
     */
    protected Map<Long, HistoricalTickListener> dictionaryRequestListenerMap;
    /**
     * Request objects kept by turnaround so that a more-data reply can move their date range and
     * send them again through request.
     */
    protected Map<Long, HistoricalTickRequest> requestMap;

    /**
     * Built only when internationalEnabled is true; request then sends international symbols
     * through its session and maps instead of this instance's.
     */
    private DbcInternationalTickHistoryManager internationalTickHistoryManager;

    /**
     * Host string taken from the buffer of a successful connect notification; set to null when the
     * connection drops and the reconnect branch of disconnect runs.
     */
    private String connectedHost;

    private String connectionLocalIp;

    /**
     * Read by the no-arg constructor, connect and request; while false the international manager
     * is neither built nor used.
     */
    private boolean internationalEnabled = false;
    /**
     * Parsed schema per turnaround, so later segments of a variable-record reply that arrive
     * without a schema can reuse the one sent with an earlier segment.
     */
    private Map<Long, SchemaParser> turnAroundToParsedSchemaMap;

    /**
     * Connection coordinator shared with the international manager; assigned only by the no-arg
     * constructor.
     */
    protected MultiTickHistoryConnections multiConnections;

    /**
     * Gives this instance its own empty ConcurrentHashMaps, then creates multiConnections and
     * registers this manager under myEventId. When enabled, the international manager gets a
     * separate set of maps but the same multiConnections, and is registered in it under its own
     * event id.
     */
    protected DbcTickHistoryManager() {
        this(new ConcurrentHashMap<Long, HistoricalTickListener>(),
                new ConcurrentHashMap<Long, HistoricalTickListener>(),
                new ConcurrentHashMap<Long, HistoricalTickRequest>(),
                new ConcurrentHashMap<Long, SchemaParser>());

        multiConnections = new MultiTickHistoryConnections();
        multiConnections.add(myEventId, this);

        if (internationalEnabled) {
            internationalTickHistoryManager = new DbcInternationalTickHistoryManager(
                    new ConcurrentHashMap<Long, HistoricalTickListener>(),
                    new ConcurrentHashMap<Long, HistoricalTickListener>(),
                    new ConcurrentHashMap<Long, HistoricalTickRequest>(),
                    new ConcurrentHashMap<Long, SchemaParser>(),
                    this.multiConnections);

            multiConnections.add(internationalTickHistoryManager.myEventId, internationalTickHistoryManager);
        }

    }

    /**
     * Uses the supplied maps as they are, so whatever maps the caller passes become this
     * instance's request state; multiConnections is not assigned here.
     */
    protected DbcTickHistoryManager(
            Map<Long, HistoricalTickListener> requestListenerMap,
            Map<Long, HistoricalTickListener> dictionaryRequestListenerMap,
            Map<Long, HistoricalTickRequest> requestMap,
            Map<Long, SchemaParser> turnAroundToParsedSchemaMap) {

        super(EVENT_SOURCE, SERVER_TO_CONNECT);
        this.requestListenerMap = requestListenerMap;
        this.dictionaryRequestListenerMap = dictionaryRequestListenerMap;
        this.requestMap = requestMap;
        this.turnAroundToParsedSchemaMap = turnAroundToParsedSchemaMap;

    }

    /**
     * Sends a dictionary request for the given version under the caller's turnaround. A null
     * listener is only logged. When there is no connection, the listener gets onRequested and then
     * onError with NOTCONNECTED. Otherwise the listener is registered and the native call is made
     * inside synchronized(this). onRequested then reports the call's code, and the dictionary
     * itself arrives later through processDictionaryResponse.
     */
    @Override
    public void requestDictionary(int version, HistoricalTickListener historicalTickListener, long turnaround) {
        if (historicalTickListener == null) {
            log.error(LoggingUtil.sanitize("The HistoricalTickListener instance passed in is null"));
            return;
        } else if (session == null || !session.isConnected()) {
            DbcStatusEvent statusEvent = new DbcStatusEvent(EVENT_SOURCE,
                    StatusEnum.TYPE.ERROR, turnaround,
                    DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
            historicalTickListener.onRequested(statusEvent);
            historicalTickListener.onError(statusEvent);
            return;
        }

        // The connection is read once outside the lock and tested again inside it; a null or
        // Pointer.NULL connection means the native call is skipped.
        final Pointer connection = session != null ? session.getConnection() : null;

        if (log.isDebugEnabled()) {
            log.debug(LoggingUtil.sanitize("Turnaround Key: " + turnaround));
        }

        // Registered before the native call so that processDictionaryResponse, which finds the
        // listener only through this map, can deliver a reply that comes back quickly.
        dictionaryRequestListenerMap.put(turnaround, historicalTickListener);

        // Keeps the value -999 when the native call is skipped, and is then looked up with find
        // like any return code.
        int requestCode = -999;
        // The lock on this serializes the native request calls made by requestDictionary, request
        // and session creation in connect.
        synchronized (this) {
            if (session != null && connection != null
                    && connection != Pointer.NULL) {
                requestCode = DbcAPI.dbcapi.DbcDictionaryRequest(connection, version, turnaround);
                if (log.isDebugEnabled()) {
                    log.debug(LoggingUtil.sanitize("Dictionary Request sent with version : " + version + ", TurnAround Key : " + turnaround + ", HistoricalTickListener("
                            + historicalTickListener.getClass().getSimpleName()
                            + "), dictionaryRequestListenerMap:"
                            + dictionaryRequestListenerMap));
                }
            }
        }
        // The event type is SUCCESS on every path that reaches here; what actually happened is
        // carried only by the code that find returns for requestCode.
        DbcStatusEvent statusEvent = new DbcStatusEvent(EVENT_SOURCE,
                StatusEnum.TYPE.SUCCESS, turnaround,
                DbcCodes.DBCAPI_ERROR.UNKNOWN.find(requestCode));
        historicalTickListener.onRequested(statusEvent);
    }

    /**
     * Checks the request, picks the main or international connection for the symbol, and stores
     * the listener and the request under the request's turnaround. It then sends a bar request for
     * the INTRADAY period and a tick request for any other period. processTickOrBarResponse calls
     * it again with the same request object when a reply has the more-data flag, so the same
     * turnaround key is overwritten in the maps, not added a second time.
     */
    @Override
    public void request(String symbol,
                        HistoricalTickListener historicalTickListener,
                        HistoricalTickRequest historicalTickRequest) {

        // Read before the checks so that the INVALID_PARAM event can carry the turnaround whenever
        // a request object was given.
        Long turnAround = (historicalTickRequest == null ? null
                : historicalTickRequest.getTurnAround());

        // Any missing piece, including an empty symbol, fails the call with INVALID_PARAM through
        // onRequested and onError; with no listener there is no one to notify, so it is only
        // logged.
        if (historicalTickRequest == null || historicalTickListener == null
                || turnAround == null || symbol == null || symbol.length() == 0) {
            if (historicalTickListener != null) {
                DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE,
                        StatusEnum.TYPE.ERROR, symbol, turnAround,
                        DbcCodes.DBCAPI_ERROR.INVALID_PARAM);
                historicalTickListener.onRequested(symbolEvent);
                historicalTickListener.onError(symbolEvent);
            } else {
                log.error(LoggingUtil.sanitize("The HistoricalTickListener instance passed in is null"));
            }
            return;
        } else if (session == null || !session.isConnected()) {
            // NOTCONNECTED is decided from this instance's session, even for a symbol that would
            // be routed to the international manager.
            DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE,
                    StatusEnum.TYPE.ERROR, symbol, turnAround,
                    DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
            historicalTickListener.onRequested(symbolEvent);
            historicalTickListener.onError(symbolEvent);
            return;
        }

        // default the server turnaround key to 0 if it's not set by the user
        Long serverTurnAround = 0L;
        // processTickOrBarResponse copies the server turnaround from a reply header into the
        // request before sending it again, so follow-up requests carry the server's value instead
        // of 0.
        if (historicalTickRequest.getServerTurnAround() != null) {
            serverTurnAround = historicalTickRequest.getServerTurnAround();
        }

        Pointer connectionToUse = Pointer.NULL;
        DbcSession sessionToUse = null;
        Map<Long, HistoricalTickListener> requestListenerMapToUse = null;
        Map<Long, HistoricalTickRequest> requestMapToUse = null;

        // A return of 0 from DbcIsInternationalSymbol is treated as international, as the log line
        // states. The reply must then be parsed by the international manager, because each
        // manager's parser looks listeners up only in its own maps.
        if (internationalEnabled && DbcAPI.dbcapi.DbcIsInternationalSymbol(symbol) == 0) {
            log.debug(LoggingUtil.sanitize("Requested symbol is international: " + symbol));
            sessionToUse = internationalTickHistoryManager.session;
            connectionToUse = internationalTickHistoryManager.session != null ? internationalTickHistoryManager.session.getConnection() : null;
            requestListenerMapToUse = internationalTickHistoryManager.requestListenerMap;
            requestMapToUse = internationalTickHistoryManager.requestMap;
        } else {
            sessionToUse = session;
            connectionToUse = session != null ? session.getConnection() : null;
            requestListenerMapToUse = requestListenerMap;
            requestMapToUse = requestMap;
        }


        if (log.isDebugEnabled()) {
            log.debug(LoggingUtil.sanitize("Turnaround Key: " + turnAround + ":symbol:"
                    + symbol + ":options:" + historicalTickRequest));
        }

        // Stored before the native call so the reply parser and a more-data follow-up can find
        // them; reusing a turnaround replaces the earlier listener and request.
        requestListenerMapToUse.put(turnAround, historicalTickListener);
        requestMapToUse.put(turnAround, historicalTickRequest);

        int requestCode = -999;
        synchronized (this) {
            if (sessionToUse != null && connectionToUse != null
                    && connectionToUse != Pointer.NULL) {
                String optionsString = null;
                // Both branches build an options string from the request's options and bar count
                // through DbcUtil and turn the begin and end dates into integers. The bar request
                // also passes the intraday bar length, and both send the client and server
                // turnarounds.
                if (historicalTickRequest.getPeriod().equals(
                        HistoricalTickRequest.PERIOD.INTRADAY)) {
                    optionsString = DbcUtil.convertToIntradayHistType(
                            historicalTickRequest.getOptions(),
                            historicalTickRequest.getBarCount());
                    requestCode = DbcAPI.dbcapi.DbcRequestBarDataMx2(connectionToUse,
                            symbol, DbcUtil
                            .convertDateToInteger(historicalTickRequest
                                    .getBeginDate()),
                            DbcUtil.convertDateToInteger(historicalTickRequest
                                    .getEndDate()), historicalTickRequest
                            .getIntradayBarLength(), optionsString,
                            turnAround, serverTurnAround);
                } else {
                    optionsString = DbcUtil.convertToTickHistType(
                            historicalTickRequest.getOptions(),
                            historicalTickRequest.getBarCount());
                    requestCode = DbcAPI.dbcapi.DbcRequestTicDataMx2(connectionToUse,
                            symbol, DbcUtil
                            .convertDateToInteger(historicalTickRequest
                                    .getBeginDate()),
                            DbcUtil.convertDateToInteger(historicalTickRequest
                                    .getEndDate()), optionsString, turnAround,
                            serverTurnAround);
                }
                if (log.isDebugEnabled()) {
                    log.debug(LoggingUtil.sanitize("After subscribing to HistoricalTickListener("
                            + historicalTickListener.getClass().getSimpleName()
                            + "), Symbol("
                            + symbol
                            + "), and Options("
                            + optionsString
                            + ") requestListenerMap:"
                            + requestListenerMapToUse));
                }
            }
        }
        // As in requestDictionary, the type is SUCCESS on this path and the code found for
        // requestCode carries the outcome.
        DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE,
                StatusEnum.TYPE.SUCCESS, symbol, turnAround,
                DbcCodes.DBCAPI_ERROR.UNKNOWN.find(requestCode));
        historicalTickListener.onRequested(symbolEvent);
    }

    /**
     * Overrides the base hook with an empty body.
     */
    @Override
    protected void initMainThread() {
    }

    /**
     * Hands the listener to multiConnections first. It then connects this manager's session and,
     * when enabled, the international manager's session with the same settings and listener.
     */
    @Override
    public void connect(ConnectionSettings connectionSettings,
                        ConnectionListener connectionListener) throws ResourceManagerException {

        multiConnections.setConnectionListener(connectionListener);

        if (log.isDebugEnabled()) {
            log.debug(LoggingUtil.sanitize("connecting to tick server"));
        }

        connect(myEventId, THREAD_NAME, SERVER_TO_CONNECT, connectionSettings, connectionListener);

        if (internationalEnabled) {

            if (log.isDebugEnabled()) {
                log.debug(LoggingUtil.sanitize("connecting to international tick server"));
            }

            internationalTickHistoryManager.connect(connectionSettings, connectionListener);
        }
    }

    /**
     * Creates the session and starts this manager's thread at most once. An existing connected
     * session only triggers notifyConnected, and an existing session that is not yet connected
     * causes nothing at all. When a session is created, the listener gets onConnecting with the
     * status from connectForSession. If that call threw, the listener gets onConnecting and
     * onError with the exception's code, followed by interruptAndWait.
     */
    protected void connect(String eventSource, String threadName, int serverToConnect,
                           ConnectionSettings connectionSettings, ConnectionListener connectionListener) throws ResourceManagerException {

        // Both arguments are required; a missing one is reported by throwing, not through a
        // listener event.
        if (connectionSettings == null || connectionListener == null) {
            throw new ResourceManagerException(
                    "Without connection settings or listener the connection cannot be initialized.");
        }

        // The session is tested here and again inside the lock, so two callers racing past this
        // test still produce only one session and one thread.
        if (session != null && session.isConnected()) {

            multiConnections.notifyConnected();

        } else if (session == null) {
            // These locals stay 0 and null when another caller created the session first; in that
            // case, if the session is not yet connected, onConnecting below reports the code found
            // for status 0.
            int connectStatus = 0;
            ConnectionException connException = null;

            synchronized (this) {
                if (session == null) {
                    // Listener and settings are stored before the session is created;
                    // getConnectionListener below returns the listener stored here.
                    setConnectionListener(connectionListener);
                    setConnectionSettings(connectionSettings);

                    if (log.isDebugEnabled()) {
                        log.debug(LoggingUtil.sanitize("connecting"));
                    }

                    session = new DbcSession(connectionSettings, eventSource);
                    try {
                        // A ConnectionException is caught and kept, so the thread below is still
                        // started and the failure is reported further down through the listener.
                        connectStatus = super.connectForSession(serverToConnect);
                    } catch (ConnectionException ce) {
                        connException = ce;
                    }

                    // The thread runs this instance's run method, whatever connectForSession
                    // returned.
                    thread = new Thread(this, threadName);
                    thread.start();
                }
            }

            if (session != null && !session.isConnected()) {
                if (connException == null) {
                    ConnectionEvent event = new DbcConnectionEvent(eventSource,
                            StatusEnum.TYPE.SUCCESS,
                            DbcCodes.DBCAPI.SUCCESS.find(connectStatus));
                    getConnectionListener().onConnecting(event);
                } else {
                    // The same exception code is reported twice, first as onConnecting and then as
                    // onError, each with its own event object.
                    ConnectionEvent event = new DbcConnectionEvent(
                            eventSource,
                            DbcCodes.DBCAPI_ERROR.UNKNOWN.find(connException.getCode()),
                            connException);
                    getConnectionListener().onConnecting(event);

                    ConnectionEvent eventError = new DbcConnectionEvent(
                            eventSource,
                            DbcCodes.DBCAPI_ERROR.UNKNOWN.find(connException.getCode()),
                            connException);
                    getConnectionListener().onError(eventError);

                    if (log.isInfoEnabled()) {
                        log.info(LoggingUtil.sanitize("Calling interruptAndWait inside connect from DbcTickHistoryManager"));
                    }
                    interruptAndWait();
                }
            }
        }
    }

    /**
     * Base class hook; all the work is done in disconnect, which is the method to override for
     * other disconnect handling.
     */
    @Override
    protected void cleanUpAndDisconnect(int iStatus, String szKey, boolean manualDisconnect) {
        disconnect(iStatus, szKey,  manualDisconnect);
    }

    /**
     * Clears the pending request lists through multiConnections, then informs the listener. With
     * no session, only onDisconnected is sent, and only if a listener is set. Otherwise
     * onDisconnecting carries SUCCESS for status 0 or ERROR with the status code. For a disconnect
     * that is not manual and that shouldReconnect accepts, the reconnect branch follows; in every
     * other case the event queue of multiConnections is stopped.
     */
    protected void disconnect(int disconnectingStatus, String szKey, boolean manualDisconnect) {

        if (log.isDebugEnabled()) {
            log.debug(LoggingUtil.sanitize("ServerConnection to server lost ....... [status=]:"
                    + disconnectingStatus));
        }

        if (log.isDebugEnabled()) {
            log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_DISCONNECT for :" + szKey));
        }

        if (log.isDebugEnabled()) {
            log.debug(LoggingUtil.sanitize("message key: " + szKey));
        }

        multiConnections.clearRequestLists();

        if (session == null) {
            if (getConnectionListener() != null) {
                ConnectionEvent disconnectedEvent = new DbcConnectionEvent(
                        getEventSource(), StatusEnum.TYPE.SUCCESS,
                        DbcCodes.DBCAPI.SUCCESS);
                getConnectionListener().onDisconnected(disconnectedEvent);
            }
            return;
        }

        // if zero status then call with SUCCESS else as Error with status
        ConnectionEvent disconnectingEvent = null;
        if (disconnectingStatus == 0) {
            disconnectingEvent = new DbcConnectionEvent(getEventSource(),
                    StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS);
        } else {
            disconnectingEvent = new DbcConnectionEvent(getEventSource(),
                    StatusEnum.TYPE.ERROR, DbcCodes.DBCAPI_ERROR.UNKNOWN
                    .find(disconnectingStatus));
        }
        getConnectionListener().onDisconnecting(disconnectingEvent);

        // The session object is kept and only flagged as not connected, so a later call to connect
        // finds it non-null and does not create a new one.
        if (!manualDisconnect && super.shouldReconnect(disconnectingStatus, szKey)) {

            if (log.isDebugEnabled()) {
                log.debug(LoggingUtil.sanitize("send disconnected for DBCAPI_NOTIFY_DISCONNECT for auto reconnect mode for: " + szKey));
            }

            //during disconnect clear the current dbc host that is connected
            setConnectedHost(null);

            multiConnections.clearErrorsMap();

            session.setConnected(false);
            ConnectionEvent disconnectedEvent = new DbcConnectionEvent(
                    getEventSource(), StatusEnum.TYPE.SUCCESS,
                    DbcCodes.DBCAPI.SUCCESS);
            getConnectionListener().onDisconnected(disconnectedEvent);

        } else {
            // In the manual or no-reconnect case the session is left as it is, and onDisconnected
            // is not sent from here.
            multiConnections.stopEventQueue();
        }
    }

    /**
     * Empties requestMap when it holds entries; a null or empty map is left alone.
     */
    protected void clearRequestMap() {
        if (requestMap != null && !requestMap.isEmpty()) {
            requestMap.clear();
        }
    }

    /**
     * Empties requestListenerMap when it holds entries; a null or empty map is left alone.
     */
    protected void clearRequestListenerMap() {
        if (requestListenerMap != null && !requestListenerMap.isEmpty()) {
            requestListenerMap.clear();
        }
    }


    /**
     * Handles one incoming message by type: 0 connect, 1 disconnect, 41 retry (logged only), 82
     * and 83 tick or bar replies, 99 and 100 dictionaries and 86 trying; any other type is logged
     * as unhandled. The key bytes become a trimmed string, which is used for logging and by the
     * connect, disconnect and trying handlers.
     */
    @Override
    protected void processMessage(int messageType, int messageStatus, byte[] messageKey, int messageKeyLength, byte[] buffer, int bufferLength) {
        int iType = messageType;
        int iStatus = messageStatus;
        String szKey = DbcUtil.getStringFromBytesAndTrim(messageKey);

        if (log.isDebugEnabled()) {
            log.debug(LoggingUtil.sanitize("Start processing message for the message type:" + iType));
        }
        if (log.isDebugEnabled()) {
            log.debug(LoggingUtil.sanitize("buffer length: " + bufferLength));
        }

        try {
            switch (iType) {
                case 0: // connect notification
                    if (log.isDebugEnabled()) {
                        log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_CONNECT for :" + szKey));
                    }

                    // Starts from the inherited MANUAL_DISCONNECT and becomes true when
                    // shouldReconnect refuses this status; the result goes to multiConnections on
                    // both the success and the error path.
                    boolean manualReconnect = MANUAL_DISCONNECT;

                    if (!manualReconnect && !super.shouldReconnect(iStatus, szKey)) {
                        manualReconnect = true;
                    }

                    // Status 0 is a successful connect: the buffer holds the host string, and the
                    // local IP is then fetched from the native API.
                    if (iStatus == 0) {
                        String host = DbcUtil.convertBufferToString(buffer, bufferLength);
                        setConnectedHost(host);

                        // The native call fills a 255-byte buffer; the local IP is stored only
                        // when the call returns 0, so a failed call leaves the previous value in
                        // place.
                        byte[] connectionLocalIpBuffer = new byte[255];
                        int connectionLocalIpBufferLength = connectionLocalIpBuffer.length;
                        int status = DbcAPI.dbcapi.DbcGetConnectionLocalIP(session.getConnection(), connectionLocalIpBuffer, connectionLocalIpBufferLength);

                        String connectionLocalIp = null;
                        if (status == 0) {
                            connectionLocalIp = DbcUtil.convertBufferToString(connectionLocalIpBuffer, connectionLocalIpBufferLength);
                            setConnectionLocalIp(connectionLocalIp);
                        }

                        multiConnections.connect(myEventId, manualReconnect);
                    } else {
                        multiConnections.error(myEventId, iStatus, manualReconnect);
                    }

                    break;
                case 82: // tick response
                case 83: // bar response
                    if (log.isDebugEnabled()) {
                        log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_TIC_CIDRESPONSE_MX for :" + szKey));
                    }
                    // Tick and bar replies share one parser; the message type is passed on only so
                    // that the variable-record path can choose between the tick and bar flex
                    // callbacks.
                    processTickOrBarResponse(buffer, bufferLength, iType);
                    break;
                case 99: // full dictionary
                case 100: // partial dictionary
                    // The type tells the parser whether the dictionary is full (99) or partial
                    // (100).
                    processDictionaryResponse(buffer, bufferLength, iType);
                    break;
                case 1: // disconnect notification
                    // Passes the inherited MANUAL_DISCONNECT as the manual flag, which decides in
                    // disconnect whether the reconnect branch can run.
                    cleanUpAndDisconnect(iStatus, szKey,  MANUAL_DISCONNECT);
                    break;
                case 41: // retry notification
                    if (log.isDebugEnabled()) {
                        log.debug(LoggingUtil.sanitize(iStatus + "DM - DBCAPI_NOTIFY_RETRY for :" + szKey));
                    }
                    break;
                case 86: // trying notification
                    super.processDbcNotifyTryingMessage(iStatus, szKey);
                    break;
                default:
                    if (log.isWarnEnabled()) {
                        log.warn(LoggingUtil.sanitize("Unhandle message of type: " + iType));
                    }
                    break;
            }
        } finally {
            buffer = null;
        }
    }

    /**
     * Parses a dictionary reply laid out as a 22-byte header, dictionaryLength bytes of JSON text
     * and one ending byte that must be 3. Every outcome that finds a listener ends with onComplete
     * and removes the listener from dictionaryRequestListenerMap. A buffer shorter than the header
     * produces no callback and leaves the listener registered.
     */
    private void processDictionaryResponse(byte[] buffer, int bufferLength, int iType) {

        int dictionaryHeaderSize = 22;

        if (bufferLength > 0 && bufferLength >= dictionaryHeaderSize) {

            // The header structure is built from a copy of the first 22 bytes only.
            DbcDictionaryHeaderStructure dictionaryHeader = new DbcDictionaryHeaderStructure(
                    Arrays.copyOfRange(buffer, 0, dictionaryHeaderSize));

            if (log.isDebugEnabled()) {
                log.debug(LoggingUtil.sanitize("DM - DbcDictionaryHeaderStructure:" + dictionaryHeader));
            }

            //get the turnaround of the request
            Long messageTurnaroundKey = new Long(dictionaryHeader.m_turnAround);
            // The header's turnaround is looked up as the key requestDictionary stored the
            // listener under.
            HistoricalTickListener historicalTickListener = dictionaryRequestListenerMap
                    .get(messageTurnaroundKey);

            if (historicalTickListener == null) {
                log.error(LoggingUtil.sanitize("historicalTickListener does not exist for the turnaround returned from the server inside the requestListenerMap: " + dictionaryRequestListenerMap));
                return;
            }

            int dictionaryLength = dictionaryHeader.m_dictionary_len;

            // The sum is taken in long so a huge length cannot wrap round. The test also demands
            // one byte after the text for the ending marker: with a length of 100 the buffer must
            // hold at least 22 + 100 + 1 = 123 bytes, so 122 fails here.
            if (dictionaryHeader.m_iReturnCode != 0 || (long) dictionaryHeaderSize + dictionaryLength >= bufferLength) {
                //error occurred or the buffer didn't return all of the dictionary data

                historicalTickListener.onError(new DbcStatusEvent(EVENT_SOURCE,
                        StatusEnum.TYPE.ERROR, messageTurnaroundKey,
                        DbcCodes.TICSRV_RESPONSE_ERROR.UNKNOWN.find(dictionaryHeader.m_iReturnCode)));

                historicalTickListener.onComplete(new DbcStatusEvent(EVENT_SOURCE,
                        StatusEnum.TYPE.ERROR, messageTurnaroundKey,
                        DbcCodes.TICSRV_RESPONSE_ERROR.UNKNOWN.find(dictionaryHeader.m_iReturnCode)));

                //remove tracked HistoricalTickListeners on error
                dictionaryRequestListenerMap.remove(messageTurnaroundKey);
                return;
            }

            // A negative length slips past the size test above, because 22 + (-5) = 17 is less
            // than any buffer that already held the 22-byte header. It is therefore rejected here,
            // before it can be used as a copy bound.
            if (dictionaryLength < 0) {
                log.error(LoggingUtil.sanitize("Dictionary length of " + dictionaryHeader.m_dictionary_len + " is not supported."));

                historicalTickListener.onError(new DbcStatusEvent(EVENT_SOURCE,
                        StatusEnum.TYPE.ERROR, messageTurnaroundKey,
                        DbcCodes.TICSRV_RESPONSE_ERROR.UNKNOWN.find(dictionaryHeader.m_iReturnCode)));

                historicalTickListener.onComplete(new DbcStatusEvent(EVENT_SOURCE,
                        StatusEnum.TYPE.ERROR, messageTurnaroundKey,
                        DbcCodes.TICSRV_RESPONSE_ERROR.UNKNOWN.find(dictionaryHeader.m_iReturnCode)));

                //remove tracked HistoricalTickListeners on error
                dictionaryRequestListenerMap.remove(messageTurnaroundKey);
                return;
            }

            // Decoded with the platform default charset, since no charset is given to the String
            // constructor.
            String jsonDictionary = new String(Arrays.copyOfRange(buffer, dictionaryHeaderSize, dictionaryHeaderSize + dictionaryLength));

            // Index 22 + dictionaryLength lies inside the buffer because the size test above kept
            // it below bufferLength.
            byte endingChar = buffer[dictionaryHeaderSize + dictionaryLength];

            //read the last byte - it should be equal to 3. If it is not then we had an issue reading the json dictionary
            if (endingChar != 3) {

                log.error(LoggingUtil.sanitize("Error reading ending character after dictionary json"));

                historicalTickListener.onError(new DbcStatusEvent(EVENT_SOURCE,
                        StatusEnum.TYPE.ERROR, messageTurnaroundKey,
                        DbcCodes.TICSRV_RESPONSE_ERROR.UNKNOWN.find(dictionaryHeader.m_iReturnCode)));

                historicalTickListener.onComplete(new DbcStatusEvent(EVENT_SOURCE,
                        StatusEnum.TYPE.ERROR, messageTurnaroundKey,
                        DbcCodes.TICSRV_RESPONSE_ERROR.UNKNOWN.find(dictionaryHeader.m_iReturnCode)));

                //remove tracked HistoricalTickListeners on error
                dictionaryRequestListenerMap.remove(messageTurnaroundKey);

                return;
            }

            // message type 99 carries the full dictionary
            boolean isFullDictionary = false;
            if (iType == 99) {
                isFullDictionary = true;
            }

            // The event carries the version and flags from the header, the JSON text and whether
            // this was the full dictionary.
            DictionaryEvent dictionaryEvent = new DictionaryEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, dictionaryHeader.m_versionId, dictionaryHeader.m_iFlags, jsonDictionary, isFullDictionary);
            dictionaryEvent.setTurnAround(messageTurnaroundKey);

            //reach this code path if all is ok
            historicalTickListener.onDictionaryResponse(dictionaryEvent);

            historicalTickListener.onComplete(new DbcStatusEvent(EVENT_SOURCE,
                    StatusEnum.TYPE.SUCCESS, messageTurnaroundKey,
                    DbcCodes.DBCAPI.SUCCESS));

            //remove tracked HistoricalTickListeners on success
            dictionaryRequestListenerMap.remove(messageTurnaroundKey);
        }
    }

    /**
     * Parses the common response header, finds the listener by turnaround and picks a record
     * parser from the low byte of the flags. The completed and more-data flags decide whether
     * onComplete fires and the map entries are removed. The more-data flag also sends the stored
     * request again for the rest of the range. A buffer shorter than the header, or a turnaround
     * with no listener, produces no callback.
     */
    protected void processTickOrBarResponse(byte[] buffer,
                                            int bufferLength, int iType) {

        int tickResponseHeaderSize = TickServerResponseMxStructure.SIZE;

        if (bufferLength > 0 && bufferLength >= tickResponseHeaderSize) {

            TickServerResponseMxStructure tickResponseHeader = new TickServerResponseMxStructure(
                    Arrays.copyOfRange(buffer, 0, tickResponseHeaderSize));

            if (log.isDebugEnabled()) {
                log.debug(LoggingUtil.sanitize("DM - TickServerResponseMxStructure:" + tickResponseHeader));
            }

            // The header turnaround is the client key, so it has to match what request stored in
            // this instance's requestListenerMap.
            Long messageTurnaroundKey = new Long(tickResponseHeader.m_pTurnaround);

            HistoricalTickListener historicalTickListener = requestListenerMap
                    .get(messageTurnaroundKey);

            if (historicalTickListener == null) {

                log.error(LoggingUtil.sanitize("historicalTickListener does not exist for the turnaround returned from the server inside the requestListenerMap: " + requestListenerMap
                        + ", for server turnaround: "
                        + messageTurnaroundKey
                        + " "));
                return;
            }

            String symbol = DbcUtil
                    .getStringFromBytesAndTrim(tickResponseHeader.m_szSymbol);

            // ~0xFFFFFFFL clears the low 28 bits and leaves 0x10000000L untouched, so each test
            // below checks a single bit. Flags 0x10000002 mean complete; 0x30000002 set both bits,
            // and more data wins, so no onComplete is sent for that segment.
            boolean messageCompleted = false;
            boolean moreData = false;

            // completed flag
            if ((tickResponseHeader.m_iFlags & (~0xFFFFFFFL) & 0x10000000L) > 0) {
                messageCompleted = true;
            }
            // more data flag
            if ((tickResponseHeader.m_iFlags & (~0xFFFFFFFL) & 0x20000000L) > 0) {
                messageCompleted = false;
                moreData = true;
            }

            // A non-zero return code always reaches onError, but onComplete and the removal of map
            // entries happen only for a complete segment. A failed more-data segment therefore
            // stays registered and is not sent again, because the method returns before the
            // more-data step.
            if (tickResponseHeader.m_iReturnCode != 0) {

                historicalTickListener.onError(new DbcSymbolEvent(EVENT_SOURCE,
                        StatusEnum.TYPE.ERROR, symbol, messageTurnaroundKey,
                        DbcCodes.TICSRV_RESPONSE_ERROR
                                .UNKNOWN.find(tickResponseHeader.m_iReturnCode)));

                if (messageCompleted) {

                    historicalTickListener
                            .onComplete(new DbcSymbolEvent(EVENT_SOURCE,
                                    StatusEnum.TYPE.ERROR, symbol,
                                    messageTurnaroundKey,
                                    DbcCodes.TICSRV_RESPONSE_ERROR
                                            .UNKNOWN.find(tickResponseHeader.m_iReturnCode)));

                    //remove tracked HistoricalTickListeners on error
                    requestListenerMap.remove(messageTurnaroundKey);
                    //remove tracked HistoricalTickRequests on error
                    requestMap.remove(messageTurnaroundKey);

                    //remove what are possibly bad schema from being kept in memory
                    turnAroundToParsedSchemaMap.remove(messageTurnaroundKey);
                }

                return;
            }

            //determine if it is a tick or bar response
            long dataType = (tickResponseHeader.m_iFlags & 0xFF);

            // Variable records get no recordsFit test because their size depends on the schema;
            // the flex parser checks the schema bounds itself.
            if (dataType == 5L) {
                processTickOrBarFlexResponse(buffer, bufferLength, tickResponseHeader,
                        messageTurnaroundKey, historicalTickListener, symbol,
                        messageCompleted, iType);
            } else if (dataType == 2L && recordsFit(tickResponseHeader.m_iCount, 40, tickResponseHeaderSize, bufferLength)) {
                processTickResponse(buffer, tickResponseHeader, messageTurnaroundKey,
                        historicalTickListener, symbol, messageCompleted);
            } else if (dataType == 4L && recordsFit(tickResponseHeader.m_iCount, 96, tickResponseHeaderSize, bufferLength)) {
                processTickCIDResponse(buffer, tickResponseHeader,
                        messageTurnaroundKey, historicalTickListener, symbol,
                        messageCompleted);
            } else if (dataType == 1L && recordsFit(tickResponseHeader.m_iCount, 56, tickResponseHeaderSize, bufferLength)) {
                processTickIntradayBarResponse(buffer, tickResponseHeader,
                        messageTurnaroundKey, historicalTickListener, symbol,
                        messageCompleted);
            } else {

                // onError carries the data type as its code, while onComplete carries the return
                // code, which is 0 at this point because non-zero codes returned above.
                historicalTickListener.onError(new DbcSymbolEvent(EVENT_SOURCE,
                        StatusEnum.TYPE.ERROR, symbol, messageTurnaroundKey,
                        DbcCodes.TICSRV_RESPONSE_ERROR
                                .UNKNOWN.find((int) dataType)));

                historicalTickListener
                        .onComplete(new DbcSymbolEvent(EVENT_SOURCE,
                                StatusEnum.TYPE.ERROR, symbol,
                                messageTurnaroundKey,
                                DbcCodes.TICSRV_RESPONSE_ERROR
                                        .UNKNOWN.find(tickResponseHeader.m_iReturnCode)));

                //remove tracked HistoricalTickListeners on error
                requestListenerMap.remove(messageTurnaroundKey);

                //remove tracked HistoricalTickRequests on error
                requestMap.remove(messageTurnaroundKey);

                //remove what are possibly bad schema from being kept in memory
                turnAroundToParsedSchemaMap.remove(messageTurnaroundKey);
            }

            // Runs after any branch above, but when the error branch has removed the request from
            // requestMap, the lookup returns null and nothing is sent again.
            if (moreData) {
                //query the data again with the new time range.

                HistoricalTickRequest historicalTickRequest = requestMap.get(messageTurnaroundKey);
                if (historicalTickRequest != null) {

                    // A forward request resumes one second after the last time received, and a
                    // backward one stops one second before the first. With m_tEnd of 1000, used as
                    // seconds, the new begin date is 1000 * 1000 + 1000 = 1,001,000 milliseconds.
                    if (DbcUtil.isForwardRequest(historicalTickRequest.getOptions())) {
                        long beginDateMilliseconds = (tickResponseHeader.m_tEnd * 1000L) + 1000L;
                        historicalTickRequest.setBeginDate(new Date(beginDateMilliseconds));
                    } else {
                        long endDateMilliseconds = (tickResponseHeader.m_tBegin * 1000L) - 1000L;
                        historicalTickRequest.setEndDate(new Date(endDateMilliseconds));
                    }

                    if (tickResponseHeader.m_pServerTurnaround != 0) {
                        //reuse the server turnaround for the follow-up request
                        historicalTickRequest.setServerTurnAround(tickResponseHeader.m_pServerTurnaround);
                    }

                    if (log.isDebugEnabled()) {
                        log.debug(LoggingUtil.sanitize("Making recursive request with begin time: " + historicalTickRequest.getBeginDate() + " and end time: " + historicalTickRequest.getEndDate() + " as more data flag is on."));
                    }

                    // Goes back through request with the same listener and request object, so the
                    // same turnaround is registered again and the follow-up passes the full checks
                    // and routing, including the connection test.
                    request(symbol, historicalTickListener, historicalTickRequest);
                }
            }
        }
    }

    /**
     * count is a long, so headerSize + count * recordSize is computed in long and cannot wrap.
     * Three 40-byte records after a header of H bytes need a buffer of at least H + 120 bytes, and
     * a negative count is refused.
     */
    private static boolean recordsFit(long count, int recordSize, int headerSize, int bufferLength) {
        return count >= 0 && headerSize + count * recordSize <= bufferLength;
    }

    /**
     * Cuts m_iCount bar records of 56 bytes each from just after the header and turns each into an
     * IntradayHistoricalBar. It delivers them all in one event through onIntradayResponse, then,
     * for a complete segment, calls onComplete and removes the listener and request.
     */
    private void processTickIntradayBarResponse(byte[] buffer,
                                                TickServerResponseMxStructure tickResponseHeader,
                                                Long messageTurnaroundKey,
                                                HistoricalTickListener historicalTickListener, String symbol,
                                                boolean messageCompleted) {

        int tickResponseHeaderSize = TickServerResponseMxStructure.SIZE;

        List<HistoricalBar> intradayBars = new ArrayList<HistoricalBar>();

        if (log.isDebugEnabled()) {
            log.debug(LoggingUtil.sanitize("The data response is of type TickBarStructure of size: "
                    + tickResponseHeader.m_iCount));
        }

        // Read once from the header and given to every bar, so all bars of one segment get the
        // same base-price and price-adjust metadata.
        String options = DbcUtil.getStringFromBytesAndTrim(tickResponseHeader.m_szOptions, true);

        // Offsets stay inside the buffer because recordsFit already bounded the count; record 2,
        // for example, spans SIZE + 112 to SIZE + 168.
        for (int recordNo = 0; recordNo < tickResponseHeader.m_iCount; recordNo++) {

            // each bar record is 56 bytes
            int from = tickResponseHeaderSize
                    + recordNo * 56;
            int to = from + 56;

            TickBarStructure tickBarStructure = new TickBarStructure(
                    Arrays.copyOfRange(buffer, from, to));
            if (log.isDebugEnabled()) {
                log.debug(LoggingUtil.sanitize("TickBarStructure #:"
                        + (recordNo + 1)
                        + "value : " + tickBarStructure));
            }
            intradayBars.add(createIntradayHistoricalBarFromStructure(
                    symbol, tickBarStructure, options));
        }

        if (log.isDebugEnabled()) {
            log.debug(LoggingUtil.sanitize("For symbol :" + symbol
                    + ": HistoricalBar list size: " + intradayBars.size()));
        }

        // setLastHistoricalTickList tells the listener whether this event is the final segment.
        HistoricalTickEvent<HistoricalBar> historicalTickEvent = new DbcHistoricalTickEvent<HistoricalBar>(
                EVENT_SOURCE,
                StatusEnum.TYPE.SUCCESS, symbol,
                DbcCodes.TICSRV_RESPONSE.SUCCESS.find(tickResponseHeader.m_iReturnCode),
                intradayBars, tickResponseHeader.m_iFlags);

        historicalTickEvent
                .setServerTurnAround(tickResponseHeader.m_pServerTurnaround);
        historicalTickEvent.setTurnAround(messageTurnaroundKey);
        historicalTickEvent.setLastHistoricalTickList(messageCompleted);

        historicalTickListener.onIntradayResponse(historicalTickEvent);

        // The onComplete code is found from the return code, which is 0 here since non-zero codes
        // returned earlier.
        if (messageCompleted) {
            historicalTickListener.onComplete(new DbcSymbolEvent(EVENT_SOURCE,
                    StatusEnum.TYPE.SUCCESS, symbol, messageTurnaroundKey,
                    DbcCodes.TICSRV_RESPONSE.SUCCESS.find(tickResponseHeader.m_iReturnCode)));

            //remove tracked HistoricalTickListeners on success
            requestListenerMap.remove(messageTurnaroundKey);
            //remove tracked HistoricalTickRequests on success
            requestMap.remove(messageTurnaroundKey);
        }
    }

    /**
     * Cuts 96-byte records from just after the header and turns each into an info, trade or quote
     * CID record according to its flags. It sends the list through onTickRecordCIDResponse and
     * completes the same way as the other fixed-size parsers.
     */
    private void processTickCIDResponse(byte[] buffer,
                                        TickServerResponseMxStructure tickResponseHeader,
                                        Long messageTurnaroundKey,
                                        HistoricalTickListener historicalTickListener, String symbol,
                                        boolean messageCompleted) {

        int tickResponseHeaderSize = TickServerResponseMxStructure.SIZE;

        List<HistoricalTickRecordCID> cidRecords = new ArrayList<HistoricalTickRecordCID>();

        if (log.isDebugEnabled()) {
            log.debug(LoggingUtil.sanitize("The data response is of type TickRecordCIDStructure of size: "
                    + tickResponseHeader.m_iCount));
        }
        for (int recordNo = 0; recordNo < tickResponseHeader.m_iCount; recordNo++) {

            int from = tickResponseHeaderSize + recordNo * 96;
            int to = from + 96;

            // Each record is parsed from its own 96-byte copy. Since the info bit is tested first,
            // a record with both 0x40000 and 0x1 set becomes an info record, and one with neither
            // becomes a quote.
            TickRecordCIDStructure recordCIDStructure = new TickRecordCIDStructure(
                    Arrays.copyOfRange(buffer, from, to));

            // 0x40000 marks an info record, 0x1 a trade record
            if ((recordCIDStructure.uFlags & 0x40000L) == 0x40000L) {
                cidRecords.add(createInfoTickRecordCIDFromStructure(symbol,
                        recordCIDStructure));
            } else if ((recordCIDStructure.uFlags & 1L) == 1L) {
                cidRecords.add(createTradeTickRecordCIDFromStructure(symbol,
                        recordCIDStructure));
            } else {
                cidRecords.add(createQuoteTickRecordCIDFromStructure(symbol,
                        recordCIDStructure));
            }
        }

        HistoricalTickEvent<HistoricalTickRecordCID> historicalTickEvent = new DbcHistoricalTickEvent<HistoricalTickRecordCID>(
                EVENT_SOURCE,
                StatusEnum.TYPE.SUCCESS, symbol,
                DbcCodes.TICSRV_RESPONSE.SUCCESS.find(tickResponseHeader.m_iReturnCode),
                cidRecords, tickResponseHeader.m_iFlags);

        historicalTickEvent
                .setServerTurnAround(tickResponseHeader.m_pServerTurnaround);
        historicalTickEvent.setTurnAround(messageTurnaroundKey);
        historicalTickEvent.setLastHistoricalTickList(messageCompleted);

        historicalTickListener.onTickRecordCIDResponse(historicalTickEvent);

        if (messageCompleted) {
            historicalTickListener.onComplete(new DbcSymbolEvent(EVENT_SOURCE,
                    StatusEnum.TYPE.SUCCESS, symbol, messageTurnaroundKey,
                    DbcCodes.DBCAPI.SUCCESS));

            //remove tracked HistoricalTickListeners on success
            requestListenerMap.remove(messageTurnaroundKey);
            //remove tracked HistoricalTickRequests on success
            requestMap.remove(messageTurnaroundKey);
        }
    }

    /**
     * Handles variable records: after the header, a segment may carry a two-byte little-endian
     * schema length, the JSON schema and an ending byte 3, followed by the record payload. The
     * parsed schema is cached per turnaround so later segments without one reuse it. A schema in a
     * later segment is applied to the cached parser. The payload goes, with the schema and record
     * count, into a DbcFlexData sent to the tick or bar flex callback chosen by the message type.
     */
    private void processTickOrBarFlexResponse(byte[] buffer,
                                              int bufferLength,
                                              TickServerResponseMxStructure tickResponseHeader,
                                              Long messageTurnaroundKey,
                                              HistoricalTickListener historicalTickListener, String symbol,
                                              boolean messageCompleted, int iType) {

        if (log.isDebugEnabled()) {
            log.debug(LoggingUtil.sanitize("The data response is of type Variable Tick Structure of size: "
                    + tickResponseHeader.m_iCount));
        }

        //skip the SIZE bytes for the header
        int tickResponseHeaderSize = TickServerResponseMxStructure.SIZE;
        int position = tickResponseHeaderSize;

        // Read as little-endian, so the length bytes 0x32 0x00 give a schema length of 50.
        ByteBuffer wrappedBuffer = ByteBuffer.wrap(buffer, 0, bufferLength);
        wrappedBuffer.order(ByteOrder.LITTLE_ENDIAN);

        SchemaParser schemaParser = turnAroundToParsedSchemaMap.get(messageTurnaroundKey);

        // Any bit from 0x80000000 upward means this segment carries a schema; when fewer than two
        // bytes remain for its length, -1 is used so the check below fails.
        if ((tickResponseHeader.m_iFlags & (~0x7FFFFFFFL)) > 0) {

            //check the flag 0x80000000 to see if the schema is returned as a part of the buffer
            short jsonSchemaLength = position + 2 <= bufferLength ? wrappedBuffer.getShort(position) : -1;
            position += 2;

            // The long sum also leaves room for the ending byte. After a header of H bytes, a
            // 50-byte schema fills H + 2 to H + 51 and the ending byte sits at H + 52, so the
            // buffer needs at least H + 53 bytes.
            if (jsonSchemaLength < 0 || (long) position + jsonSchemaLength >= bufferLength) {

                log.error(LoggingUtil.sanitize("Json schema length of " + jsonSchemaLength + " does not fit the response buffer"));

                historicalTickListener.onError(new DbcSymbolEvent(EVENT_SOURCE,
                        StatusEnum.TYPE.ERROR, symbol, messageTurnaroundKey,
                        DbcCodes.TICSRV_RESPONSE_ERROR
                                .UNKNOWN.find(tickResponseHeader.m_iReturnCode)));

                historicalTickListener
                        .onComplete(new DbcSymbolEvent(EVENT_SOURCE,
                                StatusEnum.TYPE.ERROR, symbol,
                                messageTurnaroundKey,
                                DbcCodes.TICSRV_RESPONSE_ERROR
                                        .UNKNOWN.find(tickResponseHeader.m_iReturnCode)));

                //remove tracked HistoricalTickListeners on error
                requestListenerMap.remove(messageTurnaroundKey);
                //remove tracked HistoricalTickRequests on error
                requestMap.remove(messageTurnaroundKey);

                //if there are bad schema in memory - remove them so they are not kept in memory
                turnAroundToParsedSchemaMap.remove(messageTurnaroundKey);

                return;
            }

            byte[] schema = new byte[jsonSchemaLength];

            for (int i = 0; i < jsonSchemaLength; i++) {
                schema[i] = wrappedBuffer.get(position++);
            }

            // Decoded with the platform default charset and trimmed of surrounding whitespace
            // before parsing.
            String jsonSchema = new String(schema).trim();

            // Lies inside the buffer because the length check kept position plus length below
            // bufferLength.
            byte endingChar = wrappedBuffer.get(position);

            //read the last byte - it should be equal to 3. If it is not then we had an issue reading the json schema
            if (endingChar != 3) {

                log.error(LoggingUtil.sanitize("Error reading ending character after json schema"));

                historicalTickListener.onError(new DbcSymbolEvent(EVENT_SOURCE,
                        StatusEnum.TYPE.ERROR, symbol, messageTurnaroundKey,
                        DbcCodes.TICSRV_RESPONSE_ERROR
                                .UNKNOWN.find(tickResponseHeader.m_iReturnCode)));

                historicalTickListener
                        .onComplete(new DbcSymbolEvent(EVENT_SOURCE,
                                StatusEnum.TYPE.ERROR, symbol,
                                messageTurnaroundKey,
                                DbcCodes.TICSRV_RESPONSE_ERROR
                                        .UNKNOWN.find(tickResponseHeader.m_iReturnCode)));

                //remove tracked HistoricalTickListeners on error
                requestListenerMap.remove(messageTurnaroundKey);
                //remove tracked HistoricalTickRequests on error
                requestMap.remove(messageTurnaroundKey);

                //if there are bad schema in memory - remove them so they are not kept in memory
                turnAroundToParsedSchemaMap.remove(messageTurnaroundKey);

                return;
            }

            // Steps past the ending byte, so position now marks the first payload byte.
            position++;

            // A first schema creates a parser and caches it under the turnaround; a later schema
            // is applied to the cached parser with setSchema, without replacing the map entry.
            if (schemaParser == null) {

                try {

                    schemaParser = new SchemaParser(jsonSchema);
                    turnAroundToParsedSchemaMap.put(messageTurnaroundKey, schemaParser);

                } catch (Exception e) {

                    //problem parsing the schema - return

                    log.error(LoggingUtil.sanitize("We received a response with an invalid JSON schema"));

                    historicalTickListener.onError(new DbcSymbolEvent(EVENT_SOURCE,
                            StatusEnum.TYPE.ERROR, symbol, messageTurnaroundKey,
                            DbcCodes.TICSRV_RESPONSE_ERROR
                                    .UNKNOWN.find(tickResponseHeader.m_iReturnCode)));

                    historicalTickListener
                            .onComplete(new DbcSymbolEvent(EVENT_SOURCE,
                                    StatusEnum.TYPE.ERROR, symbol,
                                    messageTurnaroundKey,
                                    DbcCodes.TICSRV_RESPONSE_ERROR
                                            .UNKNOWN.find(tickResponseHeader.m_iReturnCode)));

                    //remove tracked HistoricalTickListeners on error
                    requestListenerMap.remove(messageTurnaroundKey);
                    //remove tracked HistoricalTickRequests on error
                    requestMap.remove(messageTurnaroundKey);
                    //if there are bad schema in memory - remove them so they are not kept in memory
                    turnAroundToParsedSchemaMap.remove(messageTurnaroundKey);

                    return;
                }

            } else {

                try {

                    schemaParser.setSchema(jsonSchema);

                } catch (Exception e) {
                    //problem parsing the schema - return

                    log.error(LoggingUtil.sanitize("We received a response with an invalid JSON schema"));


                    historicalTickListener.onError(new DbcSymbolEvent(EVENT_SOURCE,
                            StatusEnum.TYPE.ERROR, symbol, messageTurnaroundKey,
                            DbcCodes.TICSRV_RESPONSE_ERROR
                                    .UNKNOWN.find(tickResponseHeader.m_iReturnCode)));

                    historicalTickListener
                            .onComplete(new DbcSymbolEvent(EVENT_SOURCE,
                                    StatusEnum.TYPE.ERROR, symbol,
                                    messageTurnaroundKey,
                                    DbcCodes.TICSRV_RESPONSE_ERROR
                                            .UNKNOWN.find(tickResponseHeader.m_iReturnCode)));

                    //remove tracked HistoricalTickListeners on error
                    requestListenerMap.remove(messageTurnaroundKey);
                    //remove tracked HistoricalTickRequests on error
                    requestMap.remove(messageTurnaroundKey);
                    //if there are bad schema in memory - remove them so they are not kept in memory
                    turnAroundToParsedSchemaMap.remove(messageTurnaroundKey);
                    return;
                }
            }
        }

        // Without a schema in this segment, the parser must come from an earlier segment of the
        // same turnaround; a first segment without one ends the request with onError and
        // onComplete.
        if (schemaParser == null) {

            //no schema is cached for this turnaround and none came with this segment

            log.error(LoggingUtil.sanitize("We received a response with no JSON schema set on any of the segments"));


            historicalTickListener.onError(new DbcSymbolEvent(EVENT_SOURCE,
                    StatusEnum.TYPE.ERROR, symbol, messageTurnaroundKey,
                    DbcCodes.TICSRV_RESPONSE_ERROR
                            .UNKNOWN.find(tickResponseHeader.m_iReturnCode)));

            historicalTickListener
                    .onComplete(new DbcSymbolEvent(EVENT_SOURCE,
                            StatusEnum.TYPE.ERROR, symbol,
                            messageTurnaroundKey,
                            DbcCodes.TICSRV_RESPONSE_ERROR
                                    .UNKNOWN.find(tickResponseHeader.m_iReturnCode)));

            //remove tracked HistoricalTickListeners on error
            requestListenerMap.remove(messageTurnaroundKey);
            //remove tracked HistoricalTickRequests on error
            requestMap.remove(messageTurnaroundKey);
            //if there are bad schema in memory - remove them so they are not kept in memory
            turnAroundToParsedSchemaMap.remove(messageTurnaroundKey);
            return;
        }


        // The payload from position to bufferLength is copied into a separate read-only
        // little-endian buffer, so the flex data sees no header or schema bytes and cannot write
        // to the copy.
        ByteBuffer payloadBuffer = ByteBuffer.wrap(Arrays.copyOfRange(buffer, position, bufferLength)).asReadOnlyBuffer();
        payloadBuffer.order(ByteOrder.LITTLE_ENDIAN);

        HistoricalTickFlexEvent historicalTickFlexEvent = new DbcHistoricalTickFlexEvent(
                EVENT_SOURCE,
                StatusEnum.TYPE.SUCCESS,
                symbol,
                DbcCodes.TICSRV_RESPONSE.SUCCESS.find(tickResponseHeader.m_iReturnCode),
                new DbcFlexData(schemaParser, payloadBuffer, tickResponseHeader.m_iCount),
                tickResponseHeader.m_iFlags);

        historicalTickFlexEvent.setServerTurnAround(tickResponseHeader.m_pServerTurnaround);
        historicalTickFlexEvent.setTurnAround(messageTurnaroundKey);

        // 82 is a tick response, 83 a bar response
        if (iType == 82) {
            historicalTickListener.onTickRecordFlexResponse(historicalTickFlexEvent);
        } else if (iType == 83) {
            historicalTickListener.onIntradayFlexResponse(historicalTickFlexEvent);
        } else {
            // A message type other than 82 or 83 is only logged; onComplete below still runs when
            // the segment is complete.
            log.error(LoggingUtil.sanitize("processTickOrBarFlexResponse() can not process this message."));
        }

        // Completion also drops the cached schema, which the fixed-size parsers never store.
        if (messageCompleted) {

            //onComplete is the same for on tick or bar.
            historicalTickListener.onComplete(new DbcSymbolEvent(EVENT_SOURCE,
                    StatusEnum.TYPE.SUCCESS, symbol, messageTurnaroundKey,
                    DbcCodes.DBCAPI.SUCCESS));

            //remove tracked HistoricalTickListeners on success
            requestListenerMap.remove(messageTurnaroundKey);

            //remove tracked HistoricalTickRequests on success
            requestMap.remove(messageTurnaroundKey);

            //remove the cached schema for this request
            turnAroundToParsedSchemaMap.remove(messageTurnaroundKey);

        }
    }

    /**
     * Cuts 40-byte records from just after the header, making a trade record when bit 0x1 of a
     * record's flags is set and a quote record otherwise. It sends the list through
     * onTickRecordResponse and completes the same way as the other fixed-size parsers.
     */
    private void processTickResponse(byte[] buffer,
                                     TickServerResponseMxStructure tickResponseHeader,
                                     Long messageTurnaroundKey,
                                     HistoricalTickListener historicalTickListener, String symbol,
                                     boolean messageCompleted) {

        int tickResponseHeaderSize = TickServerResponseMxStructure.SIZE;

        List<HistoricalTickRecord> records = new ArrayList<HistoricalTickRecord>();

        if (log.isDebugEnabled()) {
            log.debug(LoggingUtil.sanitize("The data response is of type TickRecordStructure of size: "
                    + tickResponseHeader.m_iCount));
        }
        for (int recordNo = 0; recordNo < tickResponseHeader.m_iCount; recordNo++) {

            // Record n spans SIZE + 40n to SIZE + 40n + 40, so record 0 starts right after the
            // header.
            int from = tickResponseHeaderSize + recordNo * 40;
            int to = from + 40;

            TickRecordStructure recordStructure = new TickRecordStructure(
                    Arrays.copyOfRange(buffer, from, to));

            // 0x1 marks a trade record
            if ((recordStructure.uFlags & 1L) == 1L) {
                records.add(createTradeTickRecordFromStructure(symbol,
                        recordStructure));
            } else {
                records.add(createQuoteTickRecordFromStructure(symbol,
                        recordStructure));
            }
        }

        if (log.isDebugEnabled()) {
            log.debug(LoggingUtil.sanitize("HistoricalTickRecord list size: "
                    + records.size()));
        }

        HistoricalTickEvent<HistoricalTickRecord> historicalTickEvent = new DbcHistoricalTickEvent<HistoricalTickRecord>(
                EVENT_SOURCE,
                StatusEnum.TYPE.SUCCESS, symbol,
                DbcCodes.TICSRV_RESPONSE.SUCCESS.find(tickResponseHeader.m_iReturnCode),
                records, tickResponseHeader.m_iFlags);

        historicalTickEvent
                .setServerTurnAround(tickResponseHeader.m_pServerTurnaround);
        historicalTickEvent.setTurnAround(messageTurnaroundKey);
        historicalTickEvent.setLastHistoricalTickList(messageCompleted);

        historicalTickListener.onTickRecordResponse(historicalTickEvent);

        if (messageCompleted) {
            historicalTickListener.onComplete(new DbcSymbolEvent(EVENT_SOURCE,
                    StatusEnum.TYPE.SUCCESS, symbol, messageTurnaroundKey,
                    DbcCodes.DBCAPI.SUCCESS));

            //remove tracked HistoricalTickListeners on success
            requestListenerMap.remove(messageTurnaroundKey);
            //remove tracked HistoricalTickRequests on success
            requestMap.remove(messageTurnaroundKey);
        }
    }

    /**
     * Copies the bid and ask side of the quote view of the record, qualifier fields included. It
     * also copies the fields every CID record shares: time, flags, line id, sequence series and
     * number, and exchange time. Exchange codes become trimmed strings.
     */
    private HistoricalTickRecordCID<QuoteTickRecordCID> createQuoteTickRecordCIDFromStructure(
            String symbol, TickRecordCIDStructure recordCIDStructure) {

        HistoricalTickRecordCID<QuoteTickRecordCID> record = new DefaultHistoricalTickRecordCID<QuoteTickRecordCID>();
        QuoteTickRecordCID recordValue = new DefaultQuoteTickRecordCID();

        recordValue.setAskExchange(DbcUtil
                .getStringFromBytesAndTrim(recordCIDStructure.data.sTickQuoteCID.cAskExchange));
        recordValue
                .setAskPrice(recordCIDStructure.data.sTickQuoteCID.dAskPrice);
        recordValue
                .setAskSize(recordCIDStructure.data.sTickQuoteCID.iAskSize);
        recordValue.setBidExchange(DbcUtil
                .getStringFromBytesAndTrim(recordCIDStructure.data.sTickQuoteCID.cBidExchange));
        recordValue
                .setBidPrice(recordCIDStructure.data.sTickQuoteCID.dBidPrice);
        recordValue
                .setBidSize(recordCIDStructure.data.sTickQuoteCID.iBidSize);
        recordValue.setBidQualifiers(recordCIDStructure.data.sTickQuoteCID.bidqualifiers);
        recordValue.setBidVolumeQualifiers(recordCIDStructure.data.sTickQuoteCID.bidvolqualifiers);
        recordValue.setAskQualifiers(recordCIDStructure.data.sTickQuoteCID.askqualifiers);
        recordValue.setAskVolumeQualifiers(recordCIDStructure.data.sTickQuoteCID.askvolqualifiers);

        record.setSymbol(symbol);
        record.setTime(recordCIDStructure.getDate());
        record.setFlags(recordCIDStructure.uFlags);
        record.setLineId(recordCIDStructure.LineID);
        record.setSequenceSeries(recordCIDStructure.SequenceSeries);
        record.setSequenceNumber(recordCIDStructure.SequenceNumber);
        record.setExchangeTime(recordCIDStructure.getExchangeDate());
        record.setType(HistoricalTickRecord.TYPE.QUOTE);
        record.setValue(recordValue);

        return record;
    }

    /**
     * Copies price, volume, cumulative volume, VWAP and qualifiers from the trade view of the
     * record; the shared CID fields are filled the same way as for quotes.
     */
    private HistoricalTickRecordCID<TradeTickRecordCID> createTradeTickRecordCIDFromStructure(
            String symbol, TickRecordCIDStructure recordCIDStructure) {

        HistoricalTickRecordCID<TradeTickRecordCID> record = new DefaultHistoricalTickRecordCID<TradeTickRecordCID>();
        TradeTickRecordCID recordValue = new DefaultTradeTickRecordCID();

        recordValue.setExchange(DbcUtil
                .getStringFromBytesAndTrim(recordCIDStructure.data.sTickTradeCID.cTradeExchange));
        recordValue.setPrice(recordCIDStructure.data.sTickTradeCID.dTradePrice);
        recordValue.setVolume(recordCIDStructure.data.sTickTradeCID.iTradeVolume);
        recordValue.setTotalVolume(
                recordCIDStructure.data.sTickTradeCID.uCumVolume);
        recordValue.setVolumeWeightedAveragePrice(recordCIDStructure.data.sTickTradeCID.dVWAP);
        recordValue.setQualifiers(recordCIDStructure.data.sTickTradeCID.qualifiers);
        recordValue.setVolumeQualifiers(recordCIDStructure.data.sTickTradeCID.volqualifiers);

        record.setSymbol(symbol);
        record.setTime(recordCIDStructure.getDate());
        record.setFlags(recordCIDStructure.uFlags);
        record.setLineId(recordCIDStructure.LineID);
        record.setSequenceSeries(recordCIDStructure.SequenceSeries);
        record.setSequenceNumber(recordCIDStructure.SequenceNumber);
        record.setExchangeTime(recordCIDStructure.getExchangeDate());
        record.setType(HistoricalTickRecord.TYPE.TRADE);
        record.setValue(recordValue);

        if (log.isDebugEnabled()) {
            log.debug(LoggingUtil.sanitize("HistoricalTickRecordCID value : " + record));
        }

        return record;
    }

    /**
     * Reads the sTickTradeCIDInfo member of the record, which adds the previous sequence number to
     * exchange, price and volume, and marks the record INFO.
     */
    private HistoricalTickRecordCID<TradeTickRecordCIDInfo> createInfoTickRecordCIDFromStructure(
            String symbol, TickRecordCIDStructure recordCIDInfoStructure) {

        HistoricalTickRecordCID<TradeTickRecordCIDInfo> record = new DefaultHistoricalTickRecordCID<TradeTickRecordCIDInfo>();
        DefaultTradeTickRecordCIDInfo recordValue = new DefaultTradeTickRecordCIDInfo();

        TickTradeCIDInfoStructure struct = recordCIDInfoStructure.data.sTickTradeCIDInfo;
        recordValue.setExchange(DbcUtil
                .getStringFromBytesAndTrim(struct.cTradeExchange));
        recordValue.setPrevSequenceNumber(struct.uPrevSeq);
        recordValue.setPrice(struct.dTradePrice);
        recordValue.setVolume(struct.iTradeVolume);

        record.setSymbol(symbol);
        record.setTime(recordCIDInfoStructure.getDate());
        record.setFlags(recordCIDInfoStructure.uFlags);
        record.setLineId(recordCIDInfoStructure.LineID);
        record.setSequenceSeries(recordCIDInfoStructure.SequenceSeries);
        record.setSequenceNumber(recordCIDInfoStructure.SequenceNumber);
        record.setExchangeTime(recordCIDInfoStructure.getExchangeDate());
        record.setType(HistoricalTickRecord.TYPE.INFO);
        record.setValue(recordValue);

        if (log.isDebugEnabled()) {
            log.debug(LoggingUtil.sanitize("HistoricalTickRecordCIDInfo value : " + record));
        }

        return record;
    }

    /**
     * Maps open, high, low and close, taking close from dLast, and converts the volume to Double.
     * Metadata is then added from the options string: a partial last tick when flag 0x100 is set
     * and the string yields one, and a base price and a price adjustment whenever they can be
     * parsed from it.
     */
    private HistoricalBar createIntradayHistoricalBarFromStructure(String symbol,
                                                                   TickBarStructure tickBarStructure,
                                                                   String optionsString) {

        IntradayHistoricalBar historicalBar = new IntradayHistoricalBar();

        historicalBar.setSymbol(symbol);
        historicalBar.setBarLength(tickBarStructure.iBarLength);
        historicalBar.setDate(tickBarStructure.getDate());
        historicalBar.setHigh(tickBarStructure.dHigh);
        historicalBar.setOpen(tickBarStructure.dOpen);
        historicalBar.setLow(tickBarStructure.dLow);
        historicalBar.setClose(tickBarStructure.dLast);
        historicalBar.setFlags(tickBarStructure.uFlags);
        historicalBar.setVolume(new Double(
                tickBarStructure.iVolume));

        // 0x100 marks a bar carrying a partial last tick
        if ((tickBarStructure.uFlags & 0x100L) == 0x100L) {
            // A null result, when the string yields no partial tick, leaves the bar without one.
            PartialHistoricalTickRecordCID<IntradayHistoricalBar> partialLastTick = DbcUtil.parsePartialLastTickString(optionsString);

            if (partialLastTick != null) {

                partialLastTick.setSymbol(symbol);
                // The partial tick is typed TRADE and holds this bar as its value.
                partialLastTick.setType(HistoricalTickRecord.TYPE.TRADE);
                partialLastTick.setValue(historicalBar);

                historicalBar.setPartialLastTick(partialLastTick);

                if (log.isDebugEnabled()) {
                    log.debug(LoggingUtil.sanitize("Partial last tick value received: " + partialLastTick));
                }

                //add partial last tick metadata response data
                historicalBar.addReponseMetaDataResponse(HistoricalBar.RESPONSE_METADATA_OPTION.LASTTIC, new DbcLastTickMetaDataResponseOption(partialLastTick));
            }
        }

        // Parsed for every bar, whatever its flags.
        Double basePrice = DbcUtil.parseBasePriceFromOptionsString(optionsString);
        if (basePrice != null) {
            //add baseprice metadata response data
            historicalBar.addReponseMetaDataResponse(HistoricalBar.RESPONSE_METADATA_OPTION.BASE_PRICE, new DbcBasePriceMetaDataResponseOption(basePrice));
        }


        PriceVolumeAdjustmentRecord priceVolumeAdjustmentRecord = DbcUtil.parsePriceAdjustFromOptionsString(optionsString);
        if (priceVolumeAdjustmentRecord != null) {
            historicalBar.addReponseMetaDataResponse(HistoricalBar.RESPONSE_METADATA_OPTION.PRICE_ADJUST, new DbcPriceAdjustMetaDataResponseOption(priceVolumeAdjustmentRecord));
        }

        if (log.isDebugEnabled()) {
            log.debug(LoggingUtil.sanitize("IntradayHistoricalBar value : " + historicalBar));
        }

        return historicalBar;

    }

    /**
     * Builds a plain trade record of exchange, price, volume and total volume; unlike the CID
     * variants it has no line id, sequence or exchange time.
     */
    private HistoricalTickRecord<TradeTickRecord> createTradeTickRecordFromStructure(
            String symbol, TickRecordStructure recordStructure) {

        HistoricalTickRecord<TradeTickRecord> record = new DefaultHistoricalTickRecord<TradeTickRecord>();
        TradeTickRecord recordValue = new DefaultTradeTickRecord();

        recordValue.setExchange(DbcUtil
                .getStringFromBytesAndTrim(recordStructure.data.sTrade.cTradeExchange));
        recordValue.setPrice(recordStructure.data.sTrade.dTradePrice);
        recordValue.setVolume(recordStructure.data.sTrade.iTradeVolume);
        recordValue.setTotalVolume(recordStructure.data.sTrade.uCumVolume);

        record.setSymbol(symbol);
        record.setTime(recordStructure.getDate());
        record.setFlags(recordStructure.uFlags);
        record.setType(HistoricalTickRecord.TYPE.TRADE);
        record.setValue(recordValue);

        return record;
    }

    /**
     * Builds a plain quote record of bid and ask exchange, price and size only, without the
     * qualifiers of the CID variant.
     */
    private HistoricalTickRecord<QuoteTickRecord> createQuoteTickRecordFromStructure(
            String symbol, TickRecordStructure recordStructure) {

        HistoricalTickRecord<QuoteTickRecord> record = new DefaultHistoricalTickRecord<QuoteTickRecord>();
        QuoteTickRecord recordValue = new DefaultQuoteTickRecord();

        recordValue.setAskExchange(DbcUtil
                .getStringFromBytesAndTrim(recordStructure.data.sQuote.cAskExchange));
        recordValue
                .setAskPrice(recordStructure.data.sQuote.dAskPrice);
        recordValue
                .setAskSize(recordStructure.data.sQuote.iAskSize);
        recordValue.setBidExchange(DbcUtil
                .getStringFromBytesAndTrim(recordStructure.data.sQuote.cBidExchange));
        recordValue
                .setBidPrice(recordStructure.data.sQuote.dBidPrice);
        recordValue
                .setBidSize(recordStructure.data.sQuote.iBidSize);

        record.setSymbol(symbol);
        record.setTime(recordStructure.getDate());
        record.setFlags(recordStructure.uFlags);
        record.setType(HistoricalTickRecord.TYPE.QUOTE);
        record.setValue(recordValue);

        return record;
    }

    /**
     * @return the connectedHost
     */
    public String getConnectedHost() {
        return connectedHost;
    }

    /**
     * @param connectedHost the connectedHost to set
     */
    public void setConnectedHost(String connectedHost) {
        // Called with the buffer's host on a successful connect notification and with null in the
        // reconnect branch of disconnect.
        this.connectedHost = connectedHost;
    }

    /**
     * @return the connectionLocalIp
     */
    public String getConnectionLocalIp() {
        return connectionLocalIp;
    }

    /**
     * @param connectionLocalIp the connectionLocalIp to set
     */
    public void setConnectionLocalIp(String connectionLocalIp) {
        // Called only after DbcGetConnectionLocalIP returns 0; disconnect does not clear the
        // value.
        this.connectionLocalIp = connectionLocalIp;
    }
}
