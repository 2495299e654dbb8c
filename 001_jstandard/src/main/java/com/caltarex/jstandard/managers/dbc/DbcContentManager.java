/*
 * Sends content queries to the dbc library over a connected session and delivers each response to
 * the listener registered for that request. request validates the query, registers the listener
 * under the request's turnaround key, calls DbcRequestContent under the object lock, and reports
 * the send result through onRequested and, on failure, onError. processMessage handles incoming
 * notifications: connect, trying and disconnect go to DbcResourceManager, and a content response
 * is parsed as an LRT message. The turnaround in that message selects the listener, which then
 * gets onResponse or a NO_DATA onError and is removed. The listener map is the state shared
 * between the two paths.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.content.ContentRequest;
import com.caltarex.jstandard.event.ContentRequestListener;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.jna.DbcAPI;
import com.caltarex.jstandard.jna.util.LRTMessage;
import com.caltarex.jstandard.managers.ContentManager;
import com.caltarex.jstandard.utils.LoggingUtil;
import com.sun.jna.Pointer;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The implementation of the {@link com.caltarex.jstandard.managers.ContentManager} interface for the
 * dbc libraries.
 */
class DbcContentManager extends DbcResourceManager implements ContentManager, Runnable {

    private static final Log log = LogFactory.getLog(DbcContentManager.class);

    private static String EVENT_SOURCE = "DbcContentManager";
    private static String THREAD_NAME = EVENT_SOURCE + "Thread";
    private static int SERVER_TO_CONNECT = 8;

    /**
     * Pending requests keyed by turnaround: request adds an entry, processMessage removes it after
     * one response or error, and a disconnect clears it. The concurrent map lets request and
     * processMessage touch it without the object lock, which guards only the native call.
     */
    private Map<Long, ContentRequestListener> contentRequestListenerMap =
            new ConcurrentHashMap<Long, ContentRequestListener>();

    protected DbcContentManager() {
        super(EVENT_SOURCE, SERVER_TO_CONNECT);
    }

    /**
     * Replaces the whole map; entries in the previous map are no longer answered or cleared.
     */
    protected void setContentRequestListenerMap(Map<Long, ContentRequestListener> contentRequestListenerMap) {
        this.contentRequestListenerMap = contentRequestListenerMap;
    }

    protected Map<Long, ContentRequestListener> getContentRequestListenerMap() {
        return contentRequestListenerMap;
    }

    @Override
    protected void initMainThread() {
        // Each call creates and starts a new thread that runs this object's run method.
        thread = new Thread(this, THREAD_NAME);
        thread.start();
    }

    @Override
    protected void cleanUpAndDisconnect(int iStatus, String szKey, boolean manualDisconnect) {
        // Listeners are dropped before the superclass handles the disconnect, and none of them
        // gets a callback, so pending requests end silently.
        clearRequestListenerList();
        super.processDbcNotifyDisconnectMessage(iStatus, szKey, manualDisconnect);
    }

    protected void clearRequestListenerList() {
        if(!contentRequestListenerMap.isEmpty()) {
            contentRequestListenerMap.clear();
        }
    }

    @Override
    public void request(ContentRequest contentRequest, ContentRequestListener contentRequestListener) {
        // The turnaround is both the map key and the value a response carries back in its
        // turnaround field.
        Long key = contentRequest.getTurnAround();
        String query = contentRequest.getQuery();
        ContentRequest.CONTENT_REQUEST_FORMAT format = contentRequest.getFormat();

        // A null key or empty query is rejected before anything is registered; the listener gets
        // the same INVALID_PARAM event through onRequested and then onError.
        if ((key == null) || (query == null) || (query.length() <= 0)) {
            DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, key, DbcCodes.DBCAPI_ERROR.INVALID_PARAM);
            contentRequestListener.onRequested(event);
            contentRequestListener.onError(event);
            return;
        }

        if (format == null) {
            format = ContentRequest.CONTENT_REQUEST_FORMAT.JSON; // default
        }

        // Checked outside the lock as a fast path; the connection pointer is checked again under
        // the lock before the native call.
        if (session == null || (!session.isConnected())) {
            DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, key, DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
            contentRequestListener.onRequested(event);
            contentRequestListener.onError(event);
            return;
        }

        if(log.isDebugEnabled())
            log.debug(LoggingUtil.sanitize("Key: " + key + ":request:" + contentRequest.getQuery() + ":format:" + format));

        // Registered before sending so a response handled right after the send already finds its
        // listener. A second request with the same turnaround replaces the earlier listener, which
        // then never hears back.
        contentRequestListenerMap.put(key, contentRequestListener);

        // Stays -999 when the connection is missing under the lock, so a skipped send is reported
        // as an error like a nonzero native status.
        int iStatus = -999;

        synchronized (this) {
            if ((session != null) && (session.getConnection() != null) && (session.getConnection() != Pointer.NULL)) {
                iStatus = DbcAPI.dbcapi.DbcRequestContent(session.getConnection(), format.getCode(), query, key);
            }
        }
        // A request that was not sent is typed ERROR, followed by onError, and its listener is
        // removed, since no response will come for it.
        if (iStatus != 0) {
            // The two-argument remove deletes the entry only while it still maps to this listener,
            // so a newer request that reused the key keeps its registration.
            contentRequestListenerMap.remove(key, contentRequestListener);
        }
        // Status 0 gives a SUCCESS event; any other value, including -999, gives ERROR with the
        // code looked up by find.
        DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE, iStatus == 0 ? StatusEnum.TYPE.SUCCESS : StatusEnum.TYPE.ERROR, key, DbcCodes.DBCAPI_ERROR.UNKNOWN.find(iStatus));
        contentRequestListener.onRequested(event); // initial status when requested.
        if (iStatus != 0) {
            contentRequestListener.onError(event);
        }

        if(log.isDebugEnabled()) {
            log.debug( LoggingUtil.sanitize("After requesting to ContentRequestListener(" + contentRequestListener.getClass().getSimpleName() + "), contentRequest(" + contentRequest + ") and " + "contentRequestListenerMap:" + contentRequestListenerMap));
        }
    }

    @Override
    protected void processMessage(int iType, int iStatus, byte[] bufSrcKey, int nKeyLength, byte[] buffer, int nLength) {
        // The source key bytes become a trimmed string, used by the connect, trying, disconnect
        // and retry handling and in logging.
        String szKey = DbcUtil.getStringFromBytesAndTrim(bufSrcKey);
        if(log.isDebugEnabled()) {
            log.debug(LoggingUtil.sanitize("Start processing message for the message type:" + iType));
            log.debug(LoggingUtil.sanitize("buffer length: " + nLength ));
        }

        try {
            switch (iType) {

                case 0: // connect
                    super.processDbcNotifyConnectMessage(iStatus, szKey, nKeyLength, buffer, nLength);
                    break;

                case 1: // disconnect
                    cleanUpAndDisconnect(iStatus, szKey, MANUAL_DISCONNECT);
                    break;

                case 41: // retry
                    if(log.isDebugEnabled())
                        log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_RETRY for :" + szKey));
                    break;

                case 86: // trying
                    super.processDbcNotifyTryingMessage(iStatus, szKey);
                    break;

                case 97: // content response
                    if(log.isDebugEnabled())
                        log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_CONTENT_RESPONSE for :" + szKey));
                    // A content response with no buffer or zero length is ignored, so its listener
                    // stays registered.
                    if ((buffer != null) && (nLength > 0)) {
                        LRTMessage message = new LRTMessage(buffer, nLength);
                        boolean bMove = false;
                        int index = 0;
                        Long turnAround = null;
                        String content = null;
                        int format = 0;

                        log.debug(LoggingUtil.sanitize("Processing a new LRT message."));
                        // Walks the LRT fields with moveFirst then moveNext, stopping at the
                        // end-of-message field, when a move fails, or after 11 fields.
                        do {
                            if (index == 0)
                                bMove = message.moveFirst();
                            else
                                bMove = message.moveNext();

                            if (bMove) {
                                iType = message.getType();

                                if (log.isDebugEnabled())
                                    log.debug(LoggingUtil.sanitize("Processing LRT field with identifier of: " + iType));

                                boolean bReturn = false;

                                // A field id that appears more than once keeps its last value;
                                // other ids are skipped.
                                switch (iType) {

                                    case 141: // turnaround
                                        turnAround = message.getTurnAround();
                                        break;

                                    case 1103: // content
                                        format = message.getFormat();
                                        // The content bytes are decoded as UTF-8 and then trimmed,
                                        // so content made only of whitespace becomes empty.
                                        content = message.getJSONOrXMLString(Charset.forName("UTF-8"));
                                        content = (content != null) ?(content.trim()):(content);
                                        break;

                                    case 0: // end of message
                                        bReturn = true;
                                        break;
                                }

                                // index counts fields read: after the 11th it becomes 11, which
                                // exceeds 10 and ends the loop.
                                if ((bReturn) || (++index > 10))
                                    break;
                            } else
                                break;

                        } while (true);


                        // A response whose turnaround is missing or has no pending listener is
                        // dropped without any callback.
                        if ((turnAround != null) && contentRequestListenerMap.containsKey(turnAround)) {
                            // A format code of 71 maps to JSON; 0 and every other code give a null
                            // format on the event.
                            ContentRequest.CONTENT_REQUEST_FORMAT respFormat = (format == 0) ? null : ((format == 71) ? ContentRequest.CONTENT_REQUEST_FORMAT.JSON : null);
                            ContentRequestListener listener = contentRequestListenerMap.get(turnAround);
                            // Non-empty content gives a SUCCESS content event; empty content gives
                            // a NO_DATA error. Either way the entry is removed, so a later
                            // response with the same turnaround is ignored.
                            if (listener != null && content != null && content.length() > 0) {
                                DbcContentEvent contentEvent = new DbcContentEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS, content, respFormat);
                                contentEvent.setTurnAround(turnAround);
                                listener.onResponse(contentEvent);
                                contentRequestListenerMap.remove(turnAround); // requested only once.
                            } else if (listener != null && (content == null || content.length() == 0)) {
                                DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, turnAround, DbcCodes.NEWSSRV_RESPONSE_ERROR.NO_DATA);
                                listener.onError(event);
                                contentRequestListenerMap.remove(turnAround); // requested only once.
                            }
                        }
                    }
                    break;
                default:
                    if(log.isWarnEnabled())
                        log.warn(LoggingUtil.sanitize("Unhandle message of type: " + iType));
                    break;
            }

        } finally {

            if(log.isDebugEnabled()) {
                log.debug( LoggingUtil.sanitize("After processing size of the turnaround keys: " + contentRequestListenerMap.keySet()));
            }
            buffer = null;
        }
    }
}
