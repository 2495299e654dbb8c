/*
 * Sends analytics queries through the native DBCAPI and routes each asynchronous response back to
 * the listener that asked for it. request validates the query, stores the listener under the
 * request's turnaround id and then calls the native side; processMessage later finds the listener
 * by the turnaround id carried in the response, delivers the response once and forgets the
 * listener. The turnaround-to-listener map is the state shared between the two, and a disconnect
 * clears it so pending listeners get no further callback. Connection handling is delegated to the
 * base class.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.analytics.AnalyticsRequest;
import com.caltarex.jstandard.event.AnalyticsRequestListener;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.jna.DbcAPI;
import com.caltarex.jstandard.jna.structures.AnalyticsResponse;
import com.caltarex.jstandard.managers.AnalyticsManager;
import com.caltarex.jstandard.utils.LoggingUtil;
import com.sun.jna.Pointer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class DbcAnalyticsManager extends DbcResourceManager implements AnalyticsManager, Runnable {
    private static final Log log = LogFactory.getLog(DbcAnalyticsManager.class);

    private static String EVENT_SOURCE = "DbcAnalyticsManager";
    private static String THREAD_NAME = "DbcAnalyticsManagerThread";
    private static int SERVER_TO_CONNECT = 8;

    /**
     * Keyed by turnaround id; a second request with the same id replaces the first listener, which
     * then never sees a response. ConcurrentHashMap rejects null keys, which is why request
     * refuses a null turnaround before putting.
     */
    private Map<Long, AnalyticsRequestListener> analyticsRequestListenerMap;

    protected DbcAnalyticsManager() {
        // <name>-<serverType(s)-ORed>
        super(EVENT_SOURCE, SERVER_TO_CONNECT);
        analyticsRequestListenerMap = new ConcurrentHashMap<Long, AnalyticsRequestListener>();
    }

    @Override
    protected void initMainThread() {
        // Starts a thread named after this manager that runs this object's run method; the thread
        // field comes from the base class.
        thread = new Thread(this, THREAD_NAME);
        thread.start();
    }

    @Override
    protected void cleanUpAndDisconnect(int iStatus, String szKey, boolean manualDisconnect) {
        // Listeners are dropped before the base class handles the disconnect, so requests still
        // pending at that point get neither a response nor an error callback.
        clearRequestListenerList();
        super.processDbcNotifyDisconnectMessage(iStatus, szKey, manualDisconnect);
    }

    protected void clearRequestListenerList() {
        if (analyticsRequestListenerMap != null && !analyticsRequestListenerMap.isEmpty()) {
            analyticsRequestListenerMap.clear();
        }
    }

    @Override
    public void request(AnalyticsRequest analyticsRequest, AnalyticsRequestListener analyticsRequestListener) {
        Long key = analyticsRequest.getTurnAround();
        String query = analyticsRequest.getQuery();
        AnalyticsRequest.ANALYTICS_REQUEST_FORMAT format = analyticsRequest.getFormat();

        // An invalid request gets onRequested and onError with the same INVALID_PARAM event and is
        // never registered or sent.
        if (key == null || query == null || query.length() <= 0) {
            DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, key, DbcCodes.DBCAPI_ERROR.INVALID_PARAM);
            analyticsRequestListener.onRequested(event);
            analyticsRequestListener.onError(event);
            return;
        }

        if (format == null) {
            format = AnalyticsRequest.ANALYTICS_REQUEST_FORMAT.JSON;
        }
        if (session != null && session.isConnected()) {
            if (log.isDebugEnabled()) {
                log.debug(LoggingUtil.sanitize("Key: " + key + ":request:" + analyticsRequest.getQuery() + ":format:" + format));
            }
            // Registered before the native call so that a response arriving before
            // DbcRequestAnalytics returns can still find its listener.
            analyticsRequestListenerMap.put(key, analyticsRequestListener);
            // Stays -999 when the connection pointer is missing at call time, so that case is
            // reported as an error like any other non-zero code.
            int requestCode = -999;
            // Serializes native requests made through this manager; the session is checked again
            // inside the lock because it may have changed since the check above.
            synchronized (this) {
                if (session != null && session.getConnection() != null && session.getConnection() != Pointer.NULL) {
                    requestCode = DbcAPI.dbcapi.DbcRequestAnalytics(session.getConnection(), format.getCode(), query, key);
                }
            }
            // A request that was not sent is typed ERROR, followed by onError, and its listener is
            // removed, since no response will come for it.
            if (requestCode != 0) {
                // The two-argument remove only drops the entry if it still maps to this listener,
                // so a newer listener registered under the same id stays.
                analyticsRequestListenerMap.remove(key, analyticsRequestListener);
            }
            DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE, requestCode == 0 ? StatusEnum.TYPE.SUCCESS : StatusEnum.TYPE.ERROR, key, DbcCodes.DBCAPI_ERROR.UNKNOWN.find(requestCode));
            analyticsRequestListener.onRequested(event);
            if (requestCode != 0) {
                analyticsRequestListener.onError(event);
            }
            if (log.isDebugEnabled()) {
                log.debug(LoggingUtil.sanitize("After requesting to AnalyticsRequestListener(" + analyticsRequestListener.getClass().getSimpleName() + "), analyticsRequest(" + analyticsRequest + ") and analyticsRequestListenerMap:" + analyticsRequestListenerMap));
            }
        } else {
            // When not connected, the listener is told through onRequested and onError, and
            // nothing is stored.
            DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, key, DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
            analyticsRequestListener.onRequested(event);
            analyticsRequestListener.onError(event);
        }
    }

    /*
     * Dispatches a DBCAPI notification: connection state changes are handed to the base class,
     * analytics responses are delivered to the listener registered for their turnaround id.
     */
    @Override
    protected void processMessage(int messageType, int messageStatus, byte[] messageKey, int messageKeyLength, byte[] buffer, int bufferLength) {
        int iType = messageType;
        int iStatus = messageStatus;
        String szKey = DbcUtil.getStringFromBytesAndTrim(messageKey);
        int nKeyLength = messageKeyLength;
        byte[] buf = buffer;
        int nLength = bufferLength;
        if (log.isDebugEnabled()) {
            log.debug(LoggingUtil.sanitize("Start processing message for the message type:" + iType));
            log.debug(LoggingUtil.sanitize("buffer length: " + nLength));
        }
        try {
            switch(iType) {
                case 0: // connect
                    super.processDbcNotifyConnectMessage(iStatus, szKey, nKeyLength, buffer, nLength);
                    break;
                case 1: // disconnect
                    cleanUpAndDisconnect(iStatus, szKey, MANUAL_DISCONNECT);
                    break;
                case 86: // trying
                    super.processDbcNotifyTryingMessage(iStatus, szKey);
                    break;
                case 41: { // retry
                    if (log.isDebugEnabled()) {
                        log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_RETRY for :" + szKey));
                    }
                }
                    break;
                case 96: // analytics response
                    if (log.isDebugEnabled()) {
                        log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_ANALYTICS_RESPONSE for :" + szKey));
                    }
                    // Both the array and the reported length must cover at least 3 * 32 / 8 = 12
                    // bytes, room for three 4-byte integers, before the response is parsed;
                    // shorter messages are dropped silently.
                    if (buf != null && buf.length >= 3 * Integer.SIZE / Byte.SIZE && nLength > 0 && nLength >= 3 * Integer.SIZE / Byte.SIZE) {
                        AnalyticsResponse resp = new AnalyticsResponse(buf, nLength);
                        // Responses whose turnaround id has no registered listener, for example
                        // after a disconnect cleared the map, are ignored.
                        if (resp != null && analyticsRequestListenerMap.containsKey(resp.getTurnaround())) {
                            Long turnAround = resp.getTurnaround();
                            AnalyticsRequest.ANALYTICS_REQUEST_FORMAT format = null;
                            int responseFormatType = resp.getQueryFormatType();
                            // Only format code 1 maps to JSON; any other code leaves format null
                            // in the event.
                            switch(responseFormatType) {
                                case 1: // JSON
                                    format = AnalyticsRequest.ANALYTICS_REQUEST_FORMAT.JSON;
                                    break;
                            }
                            AnalyticsRequestListener listener = analyticsRequestListenerMap.get(resp.getTurnaround());
                            if (listener != null) {
                                DbcAnalyticsEvent analyticsEvent = new DbcAnalyticsEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS, resp.getResponse(), format);
                                analyticsEvent.setTurnAround(turnAround);
                                listener.onResponse(analyticsEvent);
                                // Removed after onResponse returns, so each request gets one
                                // response; a later message with the same id finds no listener.
                                analyticsRequestListenerMap.remove(turnAround);
                            }
                        }
                    }
                    break;
                default:
                    if (log.isWarnEnabled()) {
                        log.warn(LoggingUtil.sanitize("Unhandle message of type: " + iType));
                    }
                    break;
            }
        } finally {
            if (log.isDebugEnabled()) {
                log.debug(LoggingUtil.sanitize("After processing size of the turnaround keys: " + analyticsRequestListenerMap.keySet()));
            }
            buf = null;
        }
    }
}
