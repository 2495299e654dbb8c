/*
 * Implements the quote manager on top of the native DbcAPI connection. Caller-facing methods
 * record listeners in concurrent maps keyed by symbol, ROS-command symbol, lookup key or
 * turnaround. They then call DbcAddDMSymbol, DbcRequestKey or DbcDeleteDMSymbol while holding this
 * object's lock, after rechecking the connection. Replies come back through processMessage, which
 * hands LRT data to processLrt and status messages to the completion helpers; these look up the
 * same maps, call the listeners and drop finished entries. Chain, option-month and IDCO22/OSI21
 * requests reuse the snapshot request path through internal QuoteRequestListeners, and a
 * disconnect clears every map, unsubscribing quote listeners first.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.quote.BundleQuoteRequest;
import com.caltarex.jstandard.beans.quote.DefaultQuoteRequest;
import com.caltarex.jstandard.beans.quote.LOOKUPTYPE;
import com.caltarex.jstandard.beans.quote.QUOTEFIELDS;
import com.caltarex.jstandard.beans.quote.Quote;
import com.caltarex.jstandard.beans.quote.QuoteRequest;
import com.caltarex.jstandard.beans.quote.QuoteRequestFilter;
import com.caltarex.jstandard.event.OptionMonthsEvent;
import com.caltarex.jstandard.event.OptionMonthsListener;
import com.caltarex.jstandard.event.QuoteEvent;
import com.caltarex.jstandard.event.QuoteKeyListener;
import com.caltarex.jstandard.event.QuoteListener;
import com.caltarex.jstandard.event.QuoteRequestListener;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.event.StatusEvent;
import com.caltarex.jstandard.event.StockOptionRootsListener;
import com.caltarex.jstandard.event.SymbolEvent;
import com.caltarex.jstandard.event.TriggeredQuoteEvent;
import com.caltarex.jstandard.event.TriggeredQuoteEventListener;
import com.caltarex.jstandard.exception.NotSupportedException;
import com.caltarex.jstandard.jna.DbcAPI;
import com.caltarex.jstandard.jna.constants.DbcAPIEnums;
import com.caltarex.jstandard.jna.structures.DMMessageExStructure;
import com.caltarex.jstandard.jna.util.LRTMessage;
import com.caltarex.jstandard.managers.QuoteManager;
import com.caltarex.jstandard.utils.LoggingUtil;
import com.sun.jna.Pointer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class handles all the QuoteManager related actions.
 */
class DbcQuoteManager extends DbcResourceManager implements QuoteManager,
        Runnable {

    /**
     * Compared case-insensitively with the second text of a status message. It is matched only
     * when the turnaround is missing or not positive, and it marks the acknowledgement of a
     * trigger removal.
     */
    public static final String REMOVE_TRIGGER_RECEIVED = "RemoveTrigger received";
    /**
     * Second status text that turns an error status into a trigger error. Without it, the error
     * goes to a snapshot request listener instead.
     */
    public static final String INVALID_TRIGGER_TYPE = "Invalid trigger/type";
	/**
	 * Second status text that, together with a positive turnaround, turns a success status into an
	 * add-trigger acknowledgement. Without it, the status completes a normal snapshot request.
	 */
	public static final String ADD_TRIGGER_RECEIVED = "AddTrigger received";
    /**
     * The logger.
     */
    private static final Log log = LogFactory
            .getLog(DbcQuoteManager.class);

    /**
     * The event source name.
     */
    private static String EVENT_SOURCE = "DbcQuoteManager";

    /**
     * The thread name.
     */
    private static String THREAD_NAME = "DbcQuoteManagerThread";

    /**
     * The server to connect value.
     */
    private static int SERVER_TO_CONNECT = 1;

    /**
     * Turnaround counter for the internal IDCO22 snapshot requests.
     */
    private static final AtomicLong TURNAROUND = new AtomicLong();

    /**
     * Map which there a set of QuoteListener(value) and symbol(key) is placed.
     */
    private Map<String, Set<QuoteListener>> quoteListenerMap;

    /**
     * Map which there a set of QuoteKeyListener(value) and key(key) is placed.
     */
    private Map<String, Set<QuoteKeyListener>> quoteKeyListenerMap;

    /**
     * Map which there a QuoteRequestListener(value) and turnaround(key) is placed.
     */
    private Map<Long, QuoteRequestListener> quoteRequestListenerMap;

    /**
     * Map which there a QuoteRequest(value) and turnaround(key) is placed.
     */
    private Map<Long, QuoteRequest> quoteRequestMap;

    /**
     * Map which there a set of OptionMonthsListener(value) and key(key) is placed.
     */
    private Map<String, Set<OptionMonthsListener>> optionMonthsListenersMap;
    
    /**
     * Map which there a set of StockOptionRootsListener(value) and key(key) is placed.
     */
    private Map<String, Set<StockOptionRootsListener>> stockOptionRootsListenersMap;

	/**
	 * Maps a trigger id to its trigger listeners by name. The id is matched against turnarounds in
	 * status and data messages, and processDataLrt hands every quote carrying that turnaround to
	 * all listeners in the inner map. An inner map is dropped once its last name is removed.
	 */
	protected Map<Long, Map<String, TriggeredQuoteEventListener>> triggerIdToMapOfTriggerNameToTriggeredQuoteEventListener;

	/**
	 * Listeners waiting for a trigger removal to be acknowledged, keyed by trigger name. Each
	 * entry is consumed once, when a matching REMOVE_TRIGGER_RECEIVED status arrives.
	 */
	protected Map<String, TriggeredQuoteEventListener> triggerNameToRemovedTriggeredQuoteEventListenerMap;

	/**
	 * Reverse index from trigger name to trigger id. It lets removal by name find the inner map of
	 * the trigger-id map, so the two must be updated together.
	 */
	protected Map<String, Long> triggerNameToTriggerIdMap;
    
    /**
     * Instantiates a new DbcQuoteManager.
     *
     * @param eventSource
     *            the event source name
     * @param serverToConnect
     *            the server to connect
     */
    protected DbcQuoteManager(String eventSource, int serverToConnect) {
        super(eventSource, serverToConnect);
        // The maps exist only after this call, so nothing that registers listeners or handles
        // messages may run before construction ends.
        initializeMaps();
    }

	/**
	 * Initialize all maps.
	 */
	protected void initializeMaps() {
		// Concurrent maps are used because the caller-facing methods and the message-handling path
		// both read and change these maps.
		quoteListenerMap = new ConcurrentHashMap<String, Set<QuoteListener>>();
		quoteKeyListenerMap = new ConcurrentHashMap<String, Set<QuoteKeyListener>>();
		quoteRequestListenerMap = new ConcurrentHashMap<Long, QuoteRequestListener>();
		quoteRequestMap = new ConcurrentHashMap<Long, QuoteRequest>();
		optionMonthsListenersMap = new ConcurrentHashMap<String, Set<OptionMonthsListener>>();
		stockOptionRootsListenersMap = new ConcurrentHashMap<String, Set<StockOptionRootsListener>>();
		// The outer map is keyed by trigger id; each inner map, created outside this method, holds
		// listeners by trigger name.
		triggerIdToMapOfTriggerNameToTriggeredQuoteEventListener = new ConcurrentHashMap<Long, Map<String, TriggeredQuoteEventListener>>();
		triggerNameToRemovedTriggeredQuoteEventListenerMap = new ConcurrentHashMap<String, TriggeredQuoteEventListener>();
		triggerNameToTriggerIdMap = new ConcurrentHashMap<String, Long>();
	}

    /**
     * Instantiates a new DbcQuoteManager.
     */
    protected DbcQuoteManager() {
        // Uses the class defaults, that is the static event source name and server 1.
        super(EVENT_SOURCE, SERVER_TO_CONNECT);
        initializeMaps();
    }

    /* (non-Javadoc)
     * @see com.caltarex.jstandard.managers.QuoteManager#subscribe(java.lang.String,
     * com.caltarex.jstandard.event.QuoteListener)
     */
    @Override
    public void subscribe(String symbol, QuoteListener quoteListener) {
        // A missing or disconnected session gives the listener onAdded and then onError with
        // NOTCONNECTED, and no map is touched.
        if (session != null && session.isConnected()) {
            // The symbol is already advised, so the new listener is only added to the local set
            // and no native call is made.
            if (quoteListenerMap.containsKey(symbol)) {
                Set<QuoteListener> listeners = quoteListenerMap.get(symbol);
                // A listener already in the set gets no event at all; the duplicate is only
                // logged.
                if (!listeners.contains(quoteListener)) {
                    listeners.add(quoteListener);
                    quoteListenerMap.put(symbol, listeners);

                    // No native call happens here, so the event carries the plain SUCCESS code
                    // rather than a translated return code.
                    DbcSymbolEvent event = new DbcSymbolEvent(EVENT_SOURCE,
                            StatusEnum.TYPE.SUCCESS, symbol,
                            DbcCodes.DBCAPI.SUCCESS);

                    /* onAdded event should always be the first event fired */
                    quoteListener.onAdded(event);

                    if (log.isDebugEnabled())
                        log.debug( LoggingUtil.sanitize("after subscribing to QuoteListener("
                                        + quoteListener.getClass()
                                                .getSimpleName()
                                        + ") only, listenersMap:"
                                        + quoteListenerMap));                   
                }else {

                    if (log.isDebugEnabled())
                        log.debug( LoggingUtil.sanitize("QuoteListener already exist in listenersMap:"
                                + quoteListenerMap));
                }
            } else {
                // A copy-on-write set lets handlers iterate the listeners while unsubscribe
                // removes from the same set, without a ConcurrentModificationException.
                Set<QuoteListener> listeners = new CopyOnWriteArraySet<QuoteListener>();
                listeners.add(quoteListener);
                // The entry is stored before the native advise, so an update that arrives right
                // after the call already finds this listener.
                quoteListenerMap.put(symbol, listeners);
                // Placeholder only; every path past the lock either returns early or overwrites it
                // with the native return code.
                int addedSymbol = -999;
                // The connection is checked again under the lock because it may have dropped since
                // the isConnected test. The lock also keeps native calls of this manager from
                // overlapping.
                synchronized (this) {
                    if (session == null
                            || session.getConnection() == null 
                            || session.getConnection() == Pointer.NULL) {
                        // Undoes the registration made just above, so a later subscribe for this
                        // symbol takes the new-symbol path again.
                        quoteListenerMap.remove(symbol);

                        DbcSymbolEvent symbolEvent = new DbcSymbolEvent(
                                EVENT_SOURCE, StatusEnum.TYPE.ERROR, symbol,
                                DbcCodes.DBCAPI_ERROR.NOTCONNECTED);

                        /* onAdded event should always be the first event fired */
                        quoteListener.onAdded(symbolEvent);
                        quoteListener.onError(symbolEvent);

                        return;
                    }
                    // Uses the advise request type, a standing subscription, in contrast to the
                    // snapshot type used by request().
                    addedSymbol = DbcAPI.dbcapi.DbcAddDMSymbol(session.getConnection(), symbol,
                            DbcAPIEnums.REQUESTTYPE.eADVISE.ordinal());
                }
                // The native return code is translated through DbcCodes.DBCAPI_ERROR.UNKNOWN.find.
                // The event type stays SUCCESS, so the code itself carries the outcome of the
                // call.
                DbcSymbolEvent event = new DbcSymbolEvent(EVENT_SOURCE,
                        StatusEnum.TYPE.SUCCESS, symbol,
                        DbcCodes.DBCAPI_ERROR.UNKNOWN.find(addedSymbol));

                /* onAdded event should always be the first event fired */
                quoteListener.onAdded(event);

                if (log.isDebugEnabled())
                    log.debug( LoggingUtil.sanitize("after subscribing to QuoteListener("
                                    + quoteListener.getClass()
                                            .getSimpleName() + ") and Symbol("
                                    + symbol + "), listenersMap:"
                                    + quoteListenerMap));
            }
        } else {
            // Reached when the session is null or not connected; nothing is stored and the
            // listener receives onAdded followed by onError.
            DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE,
                    StatusEnum.TYPE.ERROR, symbol,
                    DbcCodes.DBCAPI_ERROR.NOTCONNECTED);

            /* onAdded event should always be the first event fired */
            quoteListener.onAdded(symbolEvent);
            quoteListener.onError(symbolEvent);
        }
    }

    /* (non-Javadoc)
     * @see com.caltarex.jstandard.managers.QuoteManager#subscribeChain(java.lang.String,
     *  com.caltarex.jstandard.event.QuoteListener, com.caltarex.jstandard.beans.quote.QuoteRequest)
     */
    @Override
    public void subscribeChain(final String symbol, final QuoteListener quoteListener, QuoteRequest quoteRequest) {
        if (session != null && session.isConnected()) {
            /* create a QuoteRequestListener that subscribes the QuoteListener to every symbol of the chain. */                    
            QuoteRequestListener internalSubscribeChainQuoteRequestListener = new QuoteRequestListener() {
                // Counts chain members for this call only, since each call creates a new anonymous
                // listener. onComplete reads the count to detect an empty chain.
                int totalSubscription = 0;
                
                @Override
                public void onResponse(QuoteEvent quoteEvent) {
                    final Quote quote = quoteEvent.getQuote();
                    // Each member quote of the chain subscribes the caller's listener through
                    // subscribe(). The caller therefore receives one onAdded per member symbol,
                    // and symbols that are already advised are shared rather than advised again.
                    totalSubscription += 1;
                    /* subscribe to the quote by actually now registering the QuoteListener*/
                    DbcQuoteManager.this.subscribe(quote.getSymbol(), quoteListener);
                }

                // The snapshot's own onRequested is swallowed, so the caller's first events are
                // the per-member onAdded calls.
                @Override
                public void onRequested(SymbolEvent symbolEvent) {
                    //DO NOTHING
                }

                @Override
                public void onError(SymbolEvent symbolEvent) {
                    quoteListener.onError(symbolEvent);
                }

                @Override
                public void onError(StatusEvent statusEvent) {
                    quoteListener.onError(statusEvent);
                }
                
                @Override
                public void onComplete(SymbolEvent symbolEvent) {
                    // With zero members the caller gets a NO_DATA error. With one or more members
                    // nothing is sent at completion, because each member has already reported
                    // through onAdded.
                    if (totalSubscription == 0) {
                        /* no symbols in the chain, report no data */
                        DbcSymbolEvent symbolErrorEvent = new DbcSymbolEvent(
                                symbolEvent.getSource(), StatusEnum.TYPE.ERROR, symbolEvent.getSymbol(),
                                DbcCodes.eSTATUS.NO_DATA);
                        quoteListener.onError(symbolErrorEvent);
                    }                    
                }
            };
            // A chain type is required. Without one the caller gets onAdded and then onError with
            // INVALID_PARAM, and no request is sent.
            if (quoteRequest.getChainType() != null) {  
                // The bundle request reuses the caller's turnaround, which becomes the key in the
                // request maps. Because Map.put replaces, a second request with the same
                // turnaround replaces the first one's listener.
                BundleQuoteRequest bundleQuoteRequest = new BundleQuoteRequest(quoteRequest.getTurnAround());
                bundleQuoteRequest.setChainType(quoteRequest.getChainType());
                // Filters are copied one by one; a null filter collection is simply skipped.
                if (quoteRequest.getFilters() != null) {
                    for (QuoteRequestFilter<?> filter : quoteRequest.getFilters()) {
                        bundleQuoteRequest.addFilter(filter);
                    }
                }
                // Member quotes arrive as bundled info LRT records. Completion comes later,
                // through an end-of-list status carrying this turnaround.
                this.request(symbol, internalSubscribeChainQuoteRequestListener, bundleQuoteRequest);
                
            } else {
                //Invalid Param.....Chain type cannot be null 
                DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE,
                        StatusEnum.TYPE.ERROR, symbol,
                        DbcCodes.DBCAPI_ERROR.INVALID_PARAM);

                /* onAdded event should always be the first event fired */
                quoteListener.onAdded(symbolEvent);
                quoteListener.onError(symbolEvent);            
            }
        } else {
            DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE,
                    StatusEnum.TYPE.ERROR, symbol,
                    DbcCodes.DBCAPI_ERROR.NOTCONNECTED);

            /* onAdded event should always be the first event fired */
            quoteListener.onAdded(symbolEvent);
            quoteListener.onError(symbolEvent);
        }
    }

    /* (non-Javadoc)
     * @see com.caltarex.jstandard.managers.QuoteManager#requestStockOptionRoots(java.lang.String, com.caltarex.jstandard.event.StockOptionRootsListener)
     */
    @Override
    public void requestStockOptionRoots(String symbol, StockOptionRootsListener stockOptionRootsListener) {
        // A null listener makes the call a silent no-op. A null symbol with a listener present
        // gives onRequested and then onError with INVALID_PARAM.
        if (symbol != null && stockOptionRootsListener != null) {                
            if (session != null && session.isConnected()) {
                // The map key is the converted ROS-command symbol, and the stock-option-roots tag
                // in processInfoLrt looks listeners up by the symbol tag of the reply. The reply
                // symbol must therefore equal this converted text.
                String rosCommandSymbol = DbcUtil.convertSymbolToRosCommandRequest(symbol, QuoteRequest.CHAIN_TYPE.STOCK_OPTIONS);

                Set<StockOptionRootsListener> listeners = stockOptionRootsListenersMap.get(rosCommandSymbol);
                int addedSymbol = -999;
                // A request for this symbol is still pending, so the listener joins the existing
                // set and shares the single reply. No second native call is made.
                if (listeners != null && listeners.size() > 0) {                    
                    if (!listeners.contains(stockOptionRootsListener)) {
                        listeners.add(stockOptionRootsListener);
                    } else {
                        //The listener is already registered for the given symbol.
                        if (log.isDebugEnabled())
                            log.debug( LoggingUtil.sanitize("The StockOptionRootsListener is already registered for the given symbol."));
                    }
                    // Zero stands for the joined request; it is translated by find like a real
                    // native return code.
                    addedSymbol = 0; //setting to 0 for success
                } else {
                    /* create a new stock option roots request */
                    listeners = new CopyOnWriteArraySet<StockOptionRootsListener>();
                    // The connection is checked again under the lock before the snapshot request
                    // is sent, as in subscribe.
                    synchronized(this) {
                        if (session == null
                                || session.getConnection() == null 
                                || session.getConnection() == Pointer.NULL) {

                            DbcSymbolEvent symbolEvent = new DbcSymbolEvent(
                                    EVENT_SOURCE, StatusEnum.TYPE.ERROR, symbol,
                                    DbcCodes.DBCAPI_ERROR.NOTCONNECTED);

                            stockOptionRootsListener.onRequested(symbolEvent);
                            stockOptionRootsListener.onError(symbolEvent);
                            return;
                        }
                        // The listeners are stored before the native call, so a reply handled on
                        // the message thread right after it finds them.
                        listeners.add(stockOptionRootsListener);
                        stockOptionRootsListenersMap.put(rosCommandSymbol, listeners);
                        // Sends the converted ROS-command symbol as a snapshot request. The reply
                        // is answered once and its map entry removed, so the request is one-shot.
                        addedSymbol = DbcAPI.dbcapi.DbcAddDMSymbol(session.getConnection(), rosCommandSymbol,
                                DbcAPIEnums.REQUESTTYPE.eREQUESTSNAPSHOT.ordinal());
                    }
                }
                // The event carries the caller's original symbol, not the converted one, together
                // with the translated return code.
                DbcSymbolEvent event = new DbcSymbolEvent(EVENT_SOURCE,
                        StatusEnum.TYPE.SUCCESS, symbol,
                        DbcCodes.DBCAPI_ERROR.UNKNOWN.find(addedSymbol));
                 
                stockOptionRootsListener.onRequested(event);

                if (log.isDebugEnabled())
                    log.debug( LoggingUtil.sanitize("after requesting stock option roots to StockOptionRootsListener("
                                    + stockOptionRootsListener.getClass()
                                            .getSimpleName() + ") and rosCommandSymbol("
                                    + rosCommandSymbol + "), stockOptionRootsListenersMap:"
                                    + stockOptionRootsListenersMap));                
                
            } else {
                DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE,
                        StatusEnum.TYPE.ERROR, symbol,
                        DbcCodes.DBCAPI_ERROR.NOTCONNECTED);

                // Not connected, so nothing is stored and no native call is made.
                stockOptionRootsListener.onRequested(symbolEvent);
                stockOptionRootsListener.onError(symbolEvent);
            }
            
        } else if (stockOptionRootsListener != null) {
            DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE,
                    StatusEnum.TYPE.ERROR, symbol,
                    DbcCodes.DBCAPI_ERROR.INVALID_PARAM);

            stockOptionRootsListener.onRequested(symbolEvent);
            stockOptionRootsListener.onError(symbolEvent);
        }        
    }

    /* (non-Javadoc)
     * @see com.caltarex.jstandard.managers.QuoteManager#requestOptionMonths(java.lang.String,
     *  com.caltarex.jstandard.event.OptionMonthsListener, com.caltarex.jstandard.beans.quote.QuoteRequest)
     */
    @Override
    public void requestOptionMonths(String symbol, OptionMonthsListener optionMonthsListener, QuoteRequest quoteRequest) {
        // All three arguments must be non-null. A null listener makes the call a silent no-op, and
        // other nulls give onRequested and then onError with INVALID_PARAM.
        if (symbol != null && optionMonthsListener != null && quoteRequest != null) {
            if (session != null && session.isConnected()) {
                // Future options go out as a native ROS-command snapshot. The text sent and the
                // map key come from two different conversions, and the reply's symbol tag must
                // equal the key form.
                if (quoteRequest.getChainType() != null && quoteRequest.getChainType().equals(QuoteRequest.CHAIN_TYPE.FUTURE_OPTIONS)) {                
                    String rosCommandSymbol = DbcUtil.convertSymbolToRosCommandRequest(symbol, QuoteRequest.CHAIN_TYPE.FUTURE_OPTIONS);
                    String symbolKeyForMap = DbcUtil.convertSymbolToRosCommandKey(symbol, QuoteRequest.CHAIN_TYPE.FUTURE_OPTIONS);

                    Set<OptionMonthsListener> listeners = optionMonthsListenersMap.get(symbolKeyForMap);
                    int addedSymbol = -999;
                    // Joins a pending request for the same key, so all listeners are answered by
                    // one reply.
                    if (listeners != null && listeners.size() > 0) {                    
                        if (!listeners.contains(optionMonthsListener)) {
                            listeners.add(optionMonthsListener);
                        } else {
                            //The listener is already registered for the given symbol.
                            if (log.isDebugEnabled())
                                log.debug( LoggingUtil.sanitize("The OptionMonthsListener is already registered for the given symbol."));
                        }
                        // Zero marks the joined request and is translated by find like a native
                        // code.
                        addedSymbol = 0; //setting to 0 for success
                    } else {
                        /* create a new future option months request */
                        listeners = new CopyOnWriteArraySet<OptionMonthsListener>();
                        // Stores the set and then sends the snapshot request while holding the
                        // lock, after rechecking the connection.
                        synchronized(this) {
                            if (session == null
                                    || session.getConnection() == null 
                                    || session.getConnection() == Pointer.NULL) {
                                DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE,
                                        StatusEnum.TYPE.ERROR, symbol,
                                        DbcCodes.DBCAPI_ERROR.NOTCONNECTED);

                                optionMonthsListener.onRequested(symbolEvent);
                                optionMonthsListener.onError(symbolEvent);
                                return;
                            }
                            // The listeners are stored before the native call, so a reply handled on
                            // the message thread right after it finds them.
                            listeners.add(optionMonthsListener);
                            optionMonthsListenersMap.put(symbolKeyForMap, listeners);
                            addedSymbol = DbcAPI.dbcapi.DbcAddDMSymbol(session.getConnection(), rosCommandSymbol,
                                    DbcAPIEnums.REQUESTTYPE.eREQUESTSNAPSHOT.ordinal());
                        }
                    }
                    // The requested event uses the caller's symbol and the translated return code
                    // of the native call, or of the joined request.
                    DbcSymbolEvent event = new DbcSymbolEvent(EVENT_SOURCE,
                            StatusEnum.TYPE.SUCCESS, symbol,
                            DbcCodes.DBCAPI_ERROR.UNKNOWN.find(addedSymbol));
                     
                    optionMonthsListener.onRequested(event);

                    if (log.isDebugEnabled())
                        log.debug( LoggingUtil.sanitize("after requesting future option months to optionMonthsListener("
                                        + optionMonthsListener.getClass()
                                                .getSimpleName() + ") and rosCommandSymbol("
                                        + rosCommandSymbol + "), optionMonthsListenersMap:"
                                        + optionMonthsListenersMap));
                    
                } else if (quoteRequest.getChainType() != null && quoteRequest.getChainType().equals(QuoteRequest.CHAIN_TYPE.STOCK_OPTIONS)) {

                    /* create a QuoteRequestListener to collect the expiration months of the chain into one place. */                    
                    QuoteRequestListener internalOptionMonthsQuoteRequestListener = new QuoteRequestListener() {
                        // Per-call state: the number of member quotes seen, and the distinct month
                        // strings in the order they were first seen.
                        int totalSubscription = 0;
                        List<String> monthYearList = new ArrayList<String>();

                        @Override
                        public void onResponse(QuoteEvent quoteEvent) {
                            final Quote quote = quoteEvent.getQuote();
                            totalSubscription += 1;
                            // Quotes without an expiration date still count as received, but add
                            // no month.
                            if (!quote.isFieldNull(QUOTEFIELDS.EXPIRATIONDATE_QUOTE_FIELD) &&
                                    quote.getField(QUOTEFIELDS.EXPIRATIONDATE_QUOTE_FIELD) != null) {
                                try {
                                    String dayString = (String) quote.getField(QUOTEFIELDS.EXPIRATIONDATE_QUOTE_FIELD);
                                    // Turns an eight-digit year-month-day text into an abbreviated
                                    // month name followed by the four-digit year; for example, a
                                    // month part of 03 gives "Mar" plus the year. Month names
                                    // follow the JVM default locale.
                                    SimpleDateFormat from = new SimpleDateFormat("yyyyMMdd");
                                    SimpleDateFormat to = new SimpleDateFormat("MMMyyyy");
                                    String monthYearString = to.format(from.parse(dayString));
                                    // Keeps the list free of duplicates. For example, three quotes
                                    // where two expire in the same month produce a list of two
                                    // entries.
                                    if (!monthYearList.contains(monthYearString)) {
                                        monthYearList.add(monthYearString);
                                    }                                    
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                            
                        }

                        @Override
                        public void onRequested(SymbolEvent symbolEvent) {
                            // Passes on the snapshot's onRequested as a SUCCESS event under the
                            // caller's symbol. The incoming event's fields are not used.
                            DbcSymbolEvent event = new DbcSymbolEvent(EVENT_SOURCE,
                                    StatusEnum.TYPE.SUCCESS, symbol,
                                    DbcCodes.DBCAPI.SUCCESS);
                            optionMonthsListener.onRequested(event);
                        }

                        @Override
                        public void onError(SymbolEvent symbolEvent) {
                            optionMonthsListener.onError(symbolEvent);
                        }

                        @Override
                        public void onError(StatusEvent statusEvent) {
                            optionMonthsListener.onError(statusEvent);
                        }
                        
                        @Override
                        public void onComplete(SymbolEvent symbolEvent) {
                            // Zero quotes gives a NO_DATA error. Otherwise exactly one onResponse
                            // carries all collected months, followed by onComplete; the list may
                            // be empty when no quote had a date.
                            if (totalSubscription == 0) {
                                /* no quotes received, report no data */
                                DbcSymbolEvent symbolErrorEvent = new DbcSymbolEvent(
                                        symbolEvent.getSource(), StatusEnum.TYPE.ERROR, symbolEvent.getSymbol(),
                                        DbcCodes.eSTATUS.NO_DATA);
                                optionMonthsListener.onError(symbolErrorEvent);
                            } else {
                                /* send the collected months of the bundle */
                                OptionMonthsEvent optionMonthEvent = new OptionMonthsEvent(EVENT_SOURCE,
                                        StatusEnum.TYPE.SUCCESS, symbol, monthYearList);
                                optionMonthsListener.onResponse(optionMonthEvent);
                                /* send a completed event now that we are done with the request */
                                DbcSymbolEvent event = new DbcSymbolEvent(EVENT_SOURCE,
                                        StatusEnum.TYPE.SUCCESS, symbol,
                                        DbcCodes.DBCAPI.SUCCESS);
                                optionMonthsListener.onComplete(event);
                            }
                        }
                    };
                    // Only the turnaround and the chain type are carried into the bundle request;
                    // the caller's filters are not.
                    BundleQuoteRequest bundleQuoteRequest = new BundleQuoteRequest(quoteRequest.getTurnAround());
                    bundleQuoteRequest.setChainType(quoteRequest.getChainType());
                    this.request(symbol, internalOptionMonthsQuoteRequestListener, bundleQuoteRequest);
                    
                } else {
                    // Any other chain type, including null, gives a NO_DATA error with no
                    // preceding onRequested.
                    DbcSymbolEvent symbolErrorEvent = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, symbol,
                            DbcCodes.eSTATUS.NO_DATA);
                    optionMonthsListener.onError(symbolErrorEvent);
                }
            } else {
                DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE,
                        StatusEnum.TYPE.ERROR, symbol,
                        DbcCodes.DBCAPI_ERROR.NOTCONNECTED);

                // Not connected: onRequested and then onError with NOTCONNECTED, and nothing is
                // stored.
                optionMonthsListener.onRequested(symbolEvent);
                optionMonthsListener.onError(symbolEvent);
            }
        } else if (optionMonthsListener != null) {
            DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE,
                    StatusEnum.TYPE.ERROR, symbol,
                    DbcCodes.DBCAPI_ERROR.INVALID_PARAM);

            optionMonthsListener.onRequested(symbolEvent);
            optionMonthsListener.onError(symbolEvent);
        }        
    }

    /* (non-Javadoc)
     * @see com.caltarex.jstandard.managers.QuoteManager#request(java.lang.String,
     * com.caltarex.jstandard.event.QuoteRequestListener,
     * com.caltarex.jstandard.beans.quote.QuoteRequest)
     */
    @Override
    public void request(String symbol, QuoteRequestListener quoteRequestListener,
            QuoteRequest quoteRequest) {
        // Public snapshot entry point. It passes a null lookup type, so the option text is built
        // from the request alone.
        request(symbol, null, quoteRequestListener, quoteRequest);
    }
    
    /**
     * Sends a snapshot request, optionally with a lookup type for the request options.
     */
    private void request(String symbol, LOOKUPTYPE symbolType, QuoteRequestListener quoteRequestListener,
            QuoteRequest quoteRequest) {
        // Not connected gives onRequested and then onError carrying the turnaround, and no map
        // entry is created.
        if (session != null && session.isConnected()) {   
            
            // Both entries are keyed by turnaround and stored before the native call, so a record
            // that arrives at once finds them. They are removed on completion or error, or by
            // processDataLrt for requests without a chain type.
            quoteRequestListenerMap.put(quoteRequest.getTurnAround(), quoteRequestListener);
            quoteRequestMap.put(quoteRequest.getTurnAround(), quoteRequest);
            
            // Builds the request text as the converted symbol, then a space and the filters if
            // they are not blank, then a space and the options if they are not blank. For example,
            // symbol text S, filter text F and blank options give "S F".
            String convertedSymbol = DbcUtil.convertToRequestSnapshotSymbol(symbol, quoteRequest);
            String convertedFilters = DbcUtil.convertToRequestSnapshotFilters(quoteRequest);
            // The lookup type is non-null only for key lookups coming through handleIdcoOsiLookup.
            String convertedOptions = DbcUtil.convertToRequestSnapshotOptions(symbolType, quoteRequest);
            String symbolWithOptionsAndFilters = convertedSymbol;
            if (StringUtils.isNotBlank(convertedFilters)) {
                symbolWithOptionsAndFilters = symbolWithOptionsAndFilters + " " + convertedFilters;
            }
            if (StringUtils.isNotBlank(convertedOptions)) {
                symbolWithOptionsAndFilters = symbolWithOptionsAndFilters + " " + convertedOptions;
            }
            
            int addedSymbol = -999;
            // Rechecks the connection and sends the snapshot request under the lock, as the other
            // request methods do.
            synchronized(this) {
                if (session == null
                        || session.getConnection() == null 
                        || session.getConnection() == Pointer.NULL) {
                    DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE,
                            StatusEnum.TYPE.ERROR, symbol, quoteRequest.getTurnAround(),
                            DbcCodes.DBCAPI_ERROR.NOTCONNECTED);

                    quoteRequestListener.onRequested(symbolEvent);
                    quoteRequestListener.onError(symbolEvent);
                    return;
                }
                addedSymbol = DbcAPI.dbcapi.DbcAddDMSymbol(session.getConnection(), symbolWithOptionsAndFilters,
                        DbcAPIEnums.REQUESTTYPE.eREQUESTSNAPSHOT.ordinal());
            }
            // Unlike the subscription events, this event carries the turnaround, so the listener
            // can match it to its request.
            DbcSymbolEvent event = new DbcSymbolEvent(EVENT_SOURCE,
                    StatusEnum.TYPE.SUCCESS, symbol, quoteRequest.getTurnAround(),
                    DbcCodes.DBCAPI_ERROR.UNKNOWN.find(addedSymbol));
            quoteRequestListener.onRequested(event);

            if (log.isDebugEnabled())
                log.debug( LoggingUtil.sanitize("after request snapshot to QuoteRequestListener("
                                    + quoteRequestListener.getClass()
                                            .getSimpleName() +
                            ") and SymbolWithOptionsAndFilters(" + symbolWithOptionsAndFilters + 
                            "), quoteRequestListenerMap:"
                            + quoteRequestListenerMap));            
        } else {
            DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE,
                    StatusEnum.TYPE.ERROR, symbol, quoteRequest.getTurnAround(),
                    DbcCodes.DBCAPI_ERROR.NOTCONNECTED);

            quoteRequestListener.onRequested(symbolEvent);
            quoteRequestListener.onError(symbolEvent);
        }        
    }

    /* (non-Javadoc)
     * @see com.caltarex.jstandard.managers.QuoteManager#unsubscribe(java.lang.String,
     * com.caltarex.jstandard.event.QuoteListener)
     */
    @Override
    public void unsubscribe(String symbol, QuoteListener quoteListener) {
        // The connection is checked before the arguments, so when disconnected the listener
        // receives onDeleted and then onError with NOTCONNECTED.
        if (session == null || !session.isConnected()) {
            DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE,
                    StatusEnum.TYPE.ERROR, symbol,
                    DbcCodes.DBCAPI_ERROR.NOTCONNECTED);

            quoteListener.onDeleted(symbolEvent);
            quoteListener.onError(symbolEvent);
            return;
        }
        // While connected, null arguments, an unknown symbol or an unregistered listener return
        // without any event.
        if (symbol == null || quoteListener == null) {
            return;
        }
        if (quoteListenerMap.containsKey(symbol)) {
            Set<QuoteListener> listeners = quoteListenerMap.get(symbol);
            if (listeners == null || !listeners.contains(quoteListener)) {
                return;
            } else {
                listeners.remove(quoteListener);
                // Only the removal of the last listener cancels the native subscription; otherwise
                // the symbol stays advised for the listeners that remain.
                if (listeners.isEmpty()) { //removed last listener for given symbol.
                    // Placeholder overwritten by the native delete's return code, unless the
                    // method returns early below.
                    int deletedSymbol = -999;
                    // Rechecks the connection under the lock before the native delete, as
                    // subscribe does before advising.
                    synchronized (this) {
                        if (session == null
                                || session.getConnection() == null 
                                || session.getConnection() == Pointer.NULL) {
                            // Without a connection the now-empty entry is still dropped, so the
                            // next subscribe takes the new-symbol path.
                            quoteListenerMap.remove(symbol);

                            DbcSymbolEvent symbolEvent = new DbcSymbolEvent(
                                    EVENT_SOURCE, StatusEnum.TYPE.ERROR, symbol,
                                    DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
                            quoteListener.onDeleted(symbolEvent);
                            quoteListener.onError(symbolEvent);

                            return;
                        }
                        // Cancels the native subscription for the symbol, under the same lock as
                        // the advise call.
                        deletedSymbol = DbcAPI.dbcapi.DbcDeleteDMSymbol(session.getConnection(), symbol);
                    }
                    // The map entry goes only after the native delete, so a later subscribe
                    // advises the symbol again.
                    quoteListenerMap.remove(symbol);

                    if (log.isDebugEnabled())
                        log.debug( LoggingUtil.sanitize("after unsubscribing to QuoteListener("
                                        + quoteListener.getClass()
                                                .getSimpleName() + ") and Symbol("
                                        + symbol + "), listenersMap:"
                                        + quoteListenerMap));
                    
                    
                    // The event type is SUCCESS; the translated return code of the native delete
                    // carries the actual outcome.
                    DbcSymbolEvent symbolEvent = new DbcSymbolEvent(
                            EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, symbol,
                            DbcCodes.DBCAPI_ERROR.UNKNOWN.find(deletedSymbol));

                    quoteListener.onDeleted(symbolEvent);
                } else {
                    //Other listeners remain subscribed for the symbol, so keep the subscription.
                    if (log.isDebugEnabled())
                        log.debug( LoggingUtil.sanitize("after unsubscribing to QuoteListener("
                                        + quoteListener.getClass()
                                                .getSimpleName() + ") only, listenersMap:"
                                        + quoteListenerMap));
             
                    // The removed listener gets a plain SUCCESS onDeleted, and the symbol stays
                    // advised for the others.
                    DbcSymbolEvent symbolEvent = new DbcSymbolEvent(
                            EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, symbol,
                            DbcCodes.DBCAPI.SUCCESS);
                    quoteListener.onDeleted(symbolEvent);
                }

            }
        }
    }

    /* (non-Javadoc)
     * @see com.caltarex.jstandard.managers.QuoteManager#unsubscribeChain(java.lang.String,
     * com.caltarex.jstandard.event.QuoteListener,
     * com.caltarex.jstandard.beans.quote.QuoteRequest)
     */
    @Override
    public void unsubscribeChain(String symbol, final QuoteListener quoteListener,
            QuoteRequest quoteRequest) {
        if (session != null && session.isConnected()) {
            /* create a QuoteRequestListener that unsubscribes the QuoteListener from every symbol of the chain. */                    
            QuoteRequestListener internalUnsubscribeChainQuoteRequestListener = new QuoteRequestListener() {
                
                @Override
                public void onResponse(QuoteEvent quoteEvent) {
                    // Each member symbol of the chain snapshot is unsubscribed for this listener.
                    // Members it was not subscribed to produce no event, following unsubscribe's
                    // rules.
                    final Quote quote = quoteEvent.getQuote();
                    /* unsubscribe the QuoteListener from the quote */
                    DbcQuoteManager.this.unsubscribe(quote.getSymbol(), quoteListener);
                }

                // The snapshot's onRequested and onComplete are ignored, so the caller sees only
                // the per-member onDeleted events and any errors.
                @Override
                public void onRequested(SymbolEvent symbolEvent) {
                    //DO NOTHING
                }

                @Override
                public void onError(SymbolEvent symbolEvent) {
                    quoteListener.onError(symbolEvent);
                }

                @Override
                public void onError(StatusEvent statusEvent) {
                    quoteListener.onError(statusEvent);
                }
                
                @Override
                public void onComplete(SymbolEvent symbolEvent) {
                   //DO NOTHING
                }
            };
            // A chain type is required. Without one the listener gets onDeleted and then onError
            // with INVALID_PARAM.
            if (quoteRequest.getChainType() != null) {  
                // Builds the bundle request exactly as subscribeChain does, with the same
                // turnaround, chain type and filters.
                BundleQuoteRequest bundleQuoteRequest = new BundleQuoteRequest(quoteRequest.getTurnAround());
                bundleQuoteRequest.setChainType(quoteRequest.getChainType());
                if (quoteRequest.getFilters() != null) {
                    for (QuoteRequestFilter<?> filter : quoteRequest.getFilters()) {
                        bundleQuoteRequest.addFilter(filter);
                    }
                }
                // Sends the bundle snapshot through request(); each member quote then reaches the
                // internal listener's onResponse, which unsubscribes the caller from that symbol.
                this.request(symbol, internalUnsubscribeChainQuoteRequestListener, bundleQuoteRequest);
                
            } else {
                //Invalid param, not chain type passed in.
                DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE,
                        StatusEnum.TYPE.ERROR, symbol,
                        DbcCodes.DBCAPI_ERROR.INVALID_PARAM);

                /* onDeleted event should always be the first event fired */
                quoteListener.onDeleted(symbolEvent);
                quoteListener.onError(symbolEvent);                        
            }
        } else {
            // Not connected: the caller gets onDeleted and then onError with NOTCONNECTED, and no
            // snapshot is requested.
            DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE,
                    StatusEnum.TYPE.ERROR, symbol,
                    DbcCodes.DBCAPI_ERROR.NOTCONNECTED);

            /* onDeleted event should always be the first event fired */
            quoteListener.onDeleted(symbolEvent);
            quoteListener.onError(symbolEvent);
        }

    }

    /**
     * Initialize the main thread for the Quote Manager.
     */
    @Override
    protected void initMainThread() {
        // The new thread runs this object's run method and is started right away.
        this.thread = new Thread(this, THREAD_NAME);
        this.thread.start();
    }

    /**
     * Clears the listeners and processes the DBCAPI_NOTIFY_DISCONNECT message.
     *
     * @param wError
     *            the w error
     * @param symbol
     *            the symbol
     * @param manualDisconnect
     *            the manual disconnect
     */
    @Override
    protected void cleanUpAndDisconnect(int wError, String symbol,
            boolean manualDisconnect) {
        // Listeners are cleared before the base disconnect handling runs. Each quote listener
        // therefore receives its onDeleted, either SUCCESS or NOTCONNECTED depending on the
        // session state at that moment.
        clearListenersMap();
        super.processDbcNotifyDisconnectMessage(wError, symbol, manualDisconnect);
    }

    /**
     * Clear all listeners on the map during disconnect process.
     */
    protected void clearListenersMap() {
        // The null checks also cover a call made before initializeMaps has created the maps.
        if (quoteListenerMap != null && !quoteListenerMap.isEmpty()) {
            Set<String> listenersMapKeys = quoteListenerMap.keySet();                
            if (listenersMapKeys != null && !listenersMapKeys.isEmpty()) {
                // ConcurrentHashMap key-set iteration tolerates the removals made by unsubscribe,
                // and the copy-on-write set's iterator walks a fixed snapshot.
                for (String symbol : listenersMapKeys) {
                    if (symbol != null) {
                        Set<QuoteListener> listeners = quoteListenerMap.get(symbol);
                        if (listeners != null && !listeners.isEmpty()) {
                            Iterator<QuoteListener> listenersIterator = listeners.iterator();
                            while (listenersIterator.hasNext()) {
                                QuoteListener listener = listenersIterator.next();
                                if (listener != null) {
                                    // Each listener is unsubscribed individually, so it gets
                                    // onDeleted. The last listener of a symbol also triggers a
                                    // native delete if a connection pointer still exists.
                                    unsubscribe(symbol, listener);
                                }
                            }
                        }                                    
                    }
                }
            }                
            // Drops anything left, such as entries added while the loop ran.
            quoteListenerMap.clear();
        }
        // The remaining maps are cleared without notifying anyone. Pending key lookups, snapshots,
        // option months, roots and triggers get no final event.
        if (quoteKeyListenerMap != null && !quoteKeyListenerMap.isEmpty()) {
            quoteKeyListenerMap.clear();
        }
        if (quoteRequestListenerMap != null && !quoteRequestListenerMap.isEmpty()) {
            quoteRequestListenerMap.clear();
        }
        if (quoteRequestMap != null && !quoteRequestMap.isEmpty()) {
            quoteRequestMap.clear();
        }
        if (optionMonthsListenersMap != null && !optionMonthsListenersMap.isEmpty()) {
            optionMonthsListenersMap.clear();
        }
        if (stockOptionRootsListenersMap != null && !stockOptionRootsListenersMap.isEmpty()) {
            stockOptionRootsListenersMap.clear();
        }
		// Trigger maps are cleared as well, so triggers must be registered again after
		// reconnecting.
		if (triggerIdToMapOfTriggerNameToTriggeredQuoteEventListener != null && !triggerIdToMapOfTriggerNameToTriggeredQuoteEventListener.isEmpty()) {
			triggerIdToMapOfTriggerNameToTriggeredQuoteEventListener.clear();
		}
		if (triggerNameToRemovedTriggeredQuoteEventListenerMap != null && !triggerNameToRemovedTriggeredQuoteEventListenerMap.isEmpty()) {
			triggerNameToRemovedTriggeredQuoteEventListenerMap.clear();
		}
		if (triggerNameToTriggerIdMap != null && !triggerNameToTriggerIdMap.isEmpty()) {
			triggerNameToTriggerIdMap.clear();
		}
	}

	@Override
    protected void processMessage(final int iType, final int iStatus, final byte[] messageKey_, final int nKeyLength, byte[] buffer_,
            final int nLength) {

        try {

            // Dispatches on the native message type, using the case labels noted beside each case.
            switch (iType) {
    
                case 0 : // connect
    
                    //The first thing to do, get the status
    
                    if (iStatus == 0) {
    
                        //Now create the Roscommand
    
                        StringBuffer sb = new StringBuffer();
                        // After a successful connect, this fixed comma-separated text is sent once
                        // as a request-type symbol; its contents are passed through without
                        // interpretation here.
                        sb.append("101,");
                        sb.append("59,");
                        sb.append("ROSCOMMAND_DEFAULT,");
                        sb.append("60,");
                        sb.append(1176086);
    
                        // The connection is checked outside the lock and again inside it, as in
                        // the request methods, so the native call never runs on a missing
                        // connection.
                        if (session != null && session.getConnection() != null 
                                && session.getConnection() != Pointer.NULL) {
                            synchronized (this) {
                                if (session != null && session.getConnection() != null 
                                        && session.getConnection() != Pointer.NULL) {
                                    int firstSymbolRequestReturn = DbcAPI.dbcapi.DbcAddDMSymbol(
                                            session.getConnection(), sb.toString(), DbcAPIEnums.REQUESTTYPE.eREQUEST.ordinal());
                                    if (log.isDebugEnabled())
                                        log.debug(LoggingUtil.sanitize("firstSymbolRequestReturn (" + sb.toString() + ") : " + firstSymbolRequestReturn));
                                }
                            }
                        }
                    }
               
                    // Base connect handling runs for every connect message, including those with a
                    // non-zero status.
                    super.processDbcNotifyConnectMessage(iStatus,
                            DbcUtil.getStringFromBytesAndTrim(messageKey_),
                            nKeyLength, buffer_, nLength);
                break;
    
                case 1 : // disconnect

                    // The base class flag MANUAL_DISCONNECT is passed on to the base disconnect
                    // handling after every map is cleared.
                    cleanUpAndDisconnect(iStatus,
                            DbcUtil.getStringFromBytesAndTrim(messageKey_),
                            MANUAL_DISCONNECT);
                break;
    
                case 28 : // LRT data

                    // The whole raw buffer goes to processLrt, which chooses the handler by
                    // category.
                    processLrt(buffer_, nLength);
                break;
    
                case 41 : // retry

                    if (log.isDebugEnabled()) log.debug(LoggingUtil.sanitize(iStatus + ":DBCAPI_NOTIFY_RETRY :"
                            + DbcUtil.getStringFromBytesAndTrim(messageKey_)));
                break;
    
                case 86 : // trying

                    super.processDbcNotifyTryingMessage(iStatus,
                            DbcUtil.getStringFromBytesAndTrim(messageKey_));
                break;
    
                case 78 : // DM status message

                    DMMessageExStructure dmm = new DMMessageExStructure();
                    
                    // Buffers shorter than the status structure are ignored. Otherwise the first
                    // size() bytes are copied into the structure's native memory, and JNA's read()
                    // fills its Java fields from them.
                    if (nLength >= dmm.size()) {
                        dmm.getPointer().write(0, buffer_, 0, dmm.size());
                        dmm.read();
    
                        // Invalid symbol, no data and invalid trigger are error statuses. They
                        // fail subscribers and requests, and take the turnaround from the second
                        // argument.
                        if ((dmm.iStatusType == DbcAPIEnums.STATUSTYPE.INVALID_SYMBOL.ordinal())
                            || (dmm.iStatusType == DbcAPIEnums.STATUSTYPE.NO_DATA.ordinal())
                            || (dmm.iStatusType == DbcAPIEnums.STATUSTYPE.TRIGGER_INVALID.ordinal()) 
                            ){

                            // Status events and symbol errors
                            StatusEnum<?> eStatus = DbcCodes.eSTATUS.UNKNOWN.find(dmm.iStatusType);
                            // A NO_DATA status is narrowed using the sub-code in the first
                            // argument.
                            if (eStatus == DbcCodes.eSTATUS.NO_DATA) {
                                eStatus = DbcCodes.eSTATUS_NO_DATA.UNKERROR.find(dmm.dwArgs[0]);
                            }
                            
                            String symbol = DbcUtil.getStringFromBytesAndTrim(dmm.szText1);
                            // Each subscriber of the failing symbol receives onError and is then
                            // unsubscribed. The last unsubscribe cancels the native subscription
                            // and removes the map entry.
                            Set<QuoteListener> listeners = quoteListenerMap.get(symbol);
                            if (listeners != null) {
                                for (QuoteListener quoteListener: listeners) {
                                    DbcSymbolEvent symbolEvent = new DbcSymbolEvent(
                                            EVENT_SOURCE, StatusEnum.TYPE.ERROR, symbol,
                                            eStatus);
                                    quoteListener.onError(symbolEvent);
                                    unsubscribe(symbol, quoteListener);
                                }
                            }
    
                            // Error statuses keep the turnaround in the second argument, while
                            // success statuses use the first.
                            Long quoteTurnaround = new Long(dmm.dwArgs[1]);
                            completeOrTriggerInvalidMessageErrorResponse(quoteTurnaround, dmm, eStatus);
                            
                        }else if ((dmm.iStatusType == DbcAPIEnums.STATUSTYPE.END_OF_LIST.ordinal()) 
                               || (dmm.iStatusType == DbcAPIEnums.STATUSTYPE.END_OF_SERVER_LIST.ordinal()) 
                               || (dmm.iStatusType == DbcAPIEnums.STATUSTYPE.TRIGGER_RECEIVED.ordinal()) 
                               ){
                            // End of list, end of server list and trigger received complete
                            // requests or acknowledge triggers.
                            Long quoteTurnaround = new Long(dmm.dwArgs[0]);
                            completeOrTriggerReceivedMessageSuccessResponse(quoteTurnaround, dmm);
                        }
                    }
                break;
    
                default :
                    
                    // Unknown message types are logged at warn level and otherwise ignored.
                    if (log.isWarnEnabled()) log.warn(LoggingUtil.sanitize("Unhandle message of type: " + iType));
                break;
            }
        }
        finally {
            buffer_ = null;
        }
    }

	/**
	 * Two outcomes: when both texts are present and the second is INVALID_TRIGGER_TYPE, the
	 * trigger named by the first text fails. Anything else fails the snapshot request registered
	 * under the turnaround.
	 */
	private void completeOrTriggerInvalidMessageErrorResponse(Long quoteTurnaround, DMMessageExStructure dmm, StatusEnum<?> eStatus) {
		if (quoteTurnaround != null) {
			String szText1 = DbcUtil.getStringFromBytesAndTrim(dmm.szText1);
			String szText2 = DbcUtil.getStringFromBytesAndTrim(dmm.szText2);
			if (!StringUtils.isEmpty(szText1) && !StringUtils.isEmpty(szText2) &&
					szText2.equalsIgnoreCase(INVALID_TRIGGER_TYPE)) {
				// Here the turnaround serves as the trigger id.
				Map<String, TriggeredQuoteEventListener> mapOfTriggerNameToTriggeredQuoteEventListener = triggerIdToMapOfTriggerNameToTriggeredQuoteEventListener.get(quoteTurnaround);
				if (mapOfTriggerNameToTriggeredQuoteEventListener != null) {
					TriggeredQuoteEventListener listener = mapOfTriggerNameToTriggeredQuoteEventListener.get(szText1);
					if (listener != null) {
						TriggeredQuoteEvent event = new DbcTriggeredQuoteEvent(EVENT_SOURCE, 
								StatusEnum.TYPE.ERROR, quoteTurnaround, eStatus, szText1);
						// The listener gets onError, and the trigger name is then removed from
						// both trigger maps; the id's inner map is dropped once it is empty.
						listener.onError(event);
						mapOfTriggerNameToTriggeredQuoteEventListener.remove(szText1);
						triggerNameToTriggerIdMap.remove(szText1);
						if (mapOfTriggerNameToTriggeredQuoteEventListener.size() == 0) {
							triggerIdToMapOfTriggerNameToTriggeredQuoteEventListener.remove(quoteTurnaround);
						}
					}
				}
			} else {
	            // The request listener gets onError and then onComplete, both of type ERROR. Both
	            // entries are removed, so later records for this turnaround are ignored.
	            QuoteRequestListener requestListener = quoteRequestListenerMap.get(quoteTurnaround);
	            if (requestListener != null) {
	                requestListener.onError(new DbcSymbolEvent(EVENT_SOURCE,
	                                StatusEnum.TYPE.ERROR, szText1,
	                                quoteTurnaround, eStatus));
	                requestListener.onComplete(new DbcSymbolEvent(EVENT_SOURCE,
	                        StatusEnum.TYPE.ERROR, szText1,
	                        quoteTurnaround, eStatus));
	                quoteRequestListenerMap.remove(quoteTurnaround);
	                quoteRequestMap.remove(quoteTurnaround);
	            }
			}
        }
	}

	private void completeOrTriggerReceivedMessageSuccessResponse(Long quoteTurnaround, DMMessageExStructure dmm) {
		String szText1 = DbcUtil.getStringFromBytesAndTrim(dmm.szText1);
		String szText2 = DbcUtil.getStringFromBytesAndTrim(dmm.szText2);
		// A positive turnaround means an add-trigger acknowledgement or a normal completion. A
		// turnaround that is missing or not positive is handled only as a trigger-removal
		// acknowledgement.
		if (quoteTurnaround != null && quoteTurnaround > 0) {
			if (!StringUtils.isEmpty(szText1) && !StringUtils.isEmpty(szText2) &&
					szText2.equalsIgnoreCase(ADD_TRIGGER_RECEIVED)) {
				Map<String, TriggeredQuoteEventListener> mapOfTriggerNameToTriggeredQuoteEventListener = triggerIdToMapOfTriggerNameToTriggeredQuoteEventListener.get(quoteTurnaround);
				if (mapOfTriggerNameToTriggeredQuoteEventListener != null) {
					TriggeredQuoteEventListener listener = mapOfTriggerNameToTriggeredQuoteEventListener.get(szText1);
					if (listener != null) {
						TriggeredQuoteEvent event = new DbcTriggeredQuoteEvent(EVENT_SOURCE, 
								StatusEnum.TYPE.SUCCESS, quoteTurnaround, DbcCodes.DBCAPI.SUCCESS, szText1);
						// The acknowledgement leaves the trigger registered, so it keeps receiving
						// quotes for this id in processDataLrt.
						listener.onTriggerAcknowledged(event);
					}
				}
			} else {
				//Handling success response for normal requests
                QuoteRequestListener requestListener = quoteRequestListenerMap.get(quoteTurnaround);
                if (requestListener != null) {
                    // Completes chain and bundle requests, which processDataLrt leaves open. A
                    // request without a chain type is normally already removed there, so its
                    // end-of-list finds no listener and does nothing.
                    requestListener.onComplete(new DbcSymbolEvent(EVENT_SOURCE,
                            StatusEnum.TYPE.SUCCESS, szText1,
                            quoteTurnaround, DbcCodes.DBCAPI.SUCCESS));
                    quoteRequestListenerMap.remove(quoteTurnaround);
                    quoteRequestMap.remove(quoteTurnaround);
                }
			}
		} else if (!StringUtils.isEmpty(szText1) && !StringUtils.isEmpty(szText2) &&
		szText2.equalsIgnoreCase(REMOVE_TRIGGER_RECEIVED)) {
				// The removal listener is acknowledged once and its entry dropped.
				TriggeredQuoteEventListener listener = triggerNameToRemovedTriggeredQuoteEventListenerMap.get(szText1);
				if (listener != null) {
					TriggeredQuoteEvent event = new DbcTriggeredQuoteEvent(EVENT_SOURCE, 
							StatusEnum.TYPE.SUCCESS, quoteTurnaround, DbcCodes.DBCAPI.SUCCESS, szText1);
					listener.onTriggerAcknowledged(event);
					triggerNameToRemovedTriggeredQuoteEventListenerMap.remove(szText1);
					// send this to the original listener of the trigger as well
					TriggeredQuoteEventListener originalTriggeredQuoteEventListener = 
						getOriginalTriggeredQuoteEventListener(szText1, listener);
					if (originalTriggeredQuoteEventListener != null) {
						originalTriggeredQuoteEventListener.onTriggerAcknowledged(event);
					}
					// Finally removes the trigger name from both trigger maps, so it no longer
					// receives quotes.
					removeFromTriggerIdToMapOfTriggerNameToTriggeredQuoteEventListener(szText1);
				}		
		}
	}

	protected void removeFromTriggerIdToMapOfTriggerNameToTriggeredQuoteEventListener(String triggerName) {
		if (triggerNameToTriggerIdMap.containsKey(triggerName)) {
			// The id is unboxed from the reverse index; containsKey has just confirmed the name is
			// present.
			long triggerId = triggerNameToTriggerIdMap.get(triggerName);
			Map<String, TriggeredQuoteEventListener> mapOfTriggerNameToTriggeredQuoteEventListener = 
				triggerIdToMapOfTriggerNameToTriggeredQuoteEventListener.get(triggerId);
			if (mapOfTriggerNameToTriggeredQuoteEventListener != null) {
				mapOfTriggerNameToTriggeredQuoteEventListener.remove(triggerName);
				// An id left with no trigger names is removed, so processDataLrt no longer finds
				// it.
				if (mapOfTriggerNameToTriggeredQuoteEventListener.size() == 0) {
					triggerIdToMapOfTriggerNameToTriggeredQuoteEventListener.remove(triggerId);
				}

			}
			// The reverse entry is removed even when the id's inner map has already gone.
			triggerNameToTriggerIdMap.remove(triggerName);
		}
	}

	/**
	 * Returns the listener registered for the trigger name only if it is a different instance from
	 * the given one; otherwise it returns null.
	 */
	protected TriggeredQuoteEventListener getOriginalTriggeredQuoteEventListener(
			String triggerName,
			TriggeredQuoteEventListener triggeredQuoteEventListener) {
			TriggeredQuoteEventListener originalTriggeredQuoteEventListener = null;
		if (triggerNameToTriggerIdMap.containsKey(triggerName)) {
			long triggerId = triggerNameToTriggerIdMap.get(triggerName);
			Map<String, TriggeredQuoteEventListener> mapOfTriggerNameToTriggeredQuoteEventListener = 
				triggerIdToMapOfTriggerNameToTriggeredQuoteEventListener.get(triggerId);
			if (mapOfTriggerNameToTriggeredQuoteEventListener != null) {
				TriggeredQuoteEventListener triggeredQuoteEventListenerFromMap = 
					mapOfTriggerNameToTriggeredQuoteEventListener.get(triggerName);
				if (triggeredQuoteEventListenerFromMap != null) {
					// Identity is compared, not equals. When the same object registered both the
					// trigger and its removal, null is returned, so the acknowledgement is not
					// sent twice.
					if (triggeredQuoteEventListenerFromMap != triggeredQuoteEventListener) {
						// There is a different event listener in the map. Return that
						originalTriggeredQuoteEventListener = triggeredQuoteEventListenerFromMap;
					}
				}
			}
		}			
		return originalTriggeredQuoteEventListener;
	}

    /**
     * Parses the lrt header code and process in appropriate method.
     *
     * @param pData_
     *            the data
     * @param length_
     *            the data length
     */
    private void processLrt(byte[] pData_, int length_) {

        LRTMessage message = new LRTMessage(pData_, length_);
        // If the header lookup fails, the message is released and nothing is processed.
        boolean findReturnValue = message.find((short) 1, (short) 1);
        if (!findReturnValue) {
            message.release();
            message = null;
            return;
        }
        // The category byte chooses the handler. The listed data categories go to processDataLrt,
        // which works on the raw bytes, category 90 goes to processInfoLrt with the positioned
        // message, and any other category is dropped.
        int iCat = message.getByte();
        
        try {
            switch (iCat) {                    
                case 65 :
                case 66 :
                case 71 :
                case 72 :
                case 73 :
                case 75 :
                case 76 :
                case 89 :
                    processDataLrt(pData_, length_);
                    break;
                case 90 :
                    processInfoLrt(message, pData_, length_);
                    break;
                default :
                    break;
            }
        }
        finally {
            // Releases the wrapper on every path once the header has been found; the early return
            // above releases it itself.
            message.release();
            message = null;
        }
    }

    /**
     * Info Lrts are used to send back list of strings to clients. (eg, Field
     * Names, Exchange lists).
     *
     * @param message
     *            the message
     * @param pData_
     *            the data
     * @param length_
     *            the length
     */
    protected void processInfoLrt(LRTMessage message, byte[] pData_, int length_) {
       
       if (log.isDebugEnabled())
           log.debug( LoggingUtil.sanitize("process Info Lrt"));
       
       // Symbol, turnaround, key and values are carried from tag to tag. Tags 117, 494 and 495 use
       // the symbol and turnaround seen earlier, so their order inside the message matters.
       int nFields = 0;
       String symbol = null;
       Long tempQuoteTurnaround = null;
       String [] valuesAsArray = null;
       String key = null;
       
       do {
           // The first pass calls moveFirst and later passes call moveNext. The loop stops when no
           // tag is left, at the end tag, or after 201 tags (passes 0 to 200).
           boolean movement = false;
           //Move to the next tag 
           if (nFields == 0) {
               movement = message.moveFirst();
           }else {
               movement = message.moveNext();
           }
           // Running out of tags leaves the loop without answering a key lookup; only the end tag
           // triggers sendResponseForKey.
           if (!movement) {
               break;
           }           
           int iType = message.getType();
           boolean end=false;
           switch (iType) {
               // single records taken as lookup key
               case 132:
               case 209:
               case 210:
               case 211:
               case 212:
               case 213:
               case 214:
               case 486:
               case 1061:
               case 1063:
               case 1065:
               case 1067: {
                  // A later key tag overwrites an earlier one, so only the last key is answered.
                  key = message.getString();
                  if (log.isDebugEnabled())
                      log.debug( LoggingUtil.sanitize("PROCESSING A SINGLE RECORD AS KEY; TYPE: " + iType + "; VALUE: " + key));
                break;
               }
               // array records taken as lookup values
               case 458:
               case 487:
               case 1024:
               case 1025:
               case 1026:
               case 1027:
               case 1028:
               case 1029:
               case 1062:
               case 1064:
               case 1066:
               case 1068: {
                  // As with the key, the last array tag wins.
                  valuesAsArray = message.getStringArray();
                  if (log.isDebugEnabled())
                      log.debug( LoggingUtil.sanitize("PROCESSING ARRAY RECORD AS VALUE; TYPE: " + iType + "; VALUE: " + Arrays.toString(valuesAsArray)));
                break;
               }
               case 13: {// symbol
                    String keyString = message.getString();
                    // A null string leaves the previously seen symbol in place.
                    if (keyString != null) {
                        symbol = keyString;
                        if (log.isDebugEnabled())
                            log.debug( LoggingUtil.sanitize("symbol:" + symbol));
                    }                    
                    break;
               }
               case 141: {//keep the turnaround
                   // Kept for the bundled-quote tag, which delivers only when this turnaround is
                   // registered.
                   tempQuoteTurnaround = new Long(message.getLong());
                   break;
               }
               // Option-month reply for a future-options request, matched by the symbol tag seen
               // earlier.
               case 117: {
                   //Send the option months list 
                   Set<OptionMonthsListener> optionMonthsListeners = optionMonthsListenersMap.get(symbol);
                   if (optionMonthsListeners != null && optionMonthsListeners.size() != 0) {
                       List<String> optionMonthsList = null;
                       // A missing array is reported as an empty list. Every waiting listener gets
                       // onResponse and then onComplete, and the key is removed, so the request is
                       // answered only once.
                       String[] optionMonthArray = message.getStringArray();
                       if (optionMonthArray != null) {
                           optionMonthsList = Arrays.asList(optionMonthArray);
                       } else {
                           optionMonthsList = new ArrayList<String>(); 
                       }
                        if (log.isDebugEnabled())
                            log.debug( LoggingUtil.sanitize("Months List: " + optionMonthsList));
                       // Listeners receive the symbol converted back from ROS-command form.
                       String realSymbol = DbcUtil.convertFromRosCommandToSymbol(symbol, QuoteRequest.CHAIN_TYPE.FUTURE_OPTIONS);
                       OptionMonthsEvent optionMonthEvent = new OptionMonthsEvent(EVENT_SOURCE,
                               StatusEnum.TYPE.SUCCESS, realSymbol, optionMonthsList);
                       DbcSymbolEvent event = new DbcSymbolEvent(EVENT_SOURCE,
                               StatusEnum.TYPE.SUCCESS, realSymbol,
                               DbcCodes.DBCAPI.SUCCESS);
                       for (OptionMonthsListener optionMonthsListener : optionMonthsListeners) {
                           optionMonthsListener.onResponse(optionMonthEvent);
                           optionMonthsListener.onComplete(event);                           
                       }
                       //Now remove the key from the map.
                       optionMonthsListenersMap.remove(symbol);
                   } else {
                       //No option months request registered for this symbol
                       log.error( LoggingUtil.sanitize("Listener map for option Months does not contain requested symbol:" + symbol));
                   }
                   break;
               }
               case 494: {
                   //Send the stock option roots
                   Set<StockOptionRootsListener> stockOptionRootsListeners = stockOptionRootsListenersMap.get(symbol);
                   if (stockOptionRootsListeners != null && stockOptionRootsListeners.size() != 0) {                       
                       String erootsRealSymbol = DbcUtil.convertFromRosCommandToSymbol(symbol, QuoteRequest.CHAIN_TYPE.STOCK_OPTIONS);
                       DbcQuote quote = new DbcQuote(erootsRealSymbol);
                       // The quote is built from the whole raw message, and each listener receives
                       // the same event, which holds one clone of it.
                       quote.setMessage(pData_, length_);
                       DbcStockOptionsRootEvent stockOptionRootEvent = new DbcStockOptionsRootEvent(EVENT_SOURCE,
                               StatusEnum.TYPE.SUCCESS, erootsRealSymbol, quote.clone());
                       DbcSymbolEvent erootsCompleteEvent = new DbcSymbolEvent(EVENT_SOURCE,
                               StatusEnum.TYPE.SUCCESS, erootsRealSymbol,
                               DbcCodes.DBCAPI.SUCCESS);
                       for (StockOptionRootsListener stockOptionRootsListener : stockOptionRootsListeners) {
                           stockOptionRootsListener.onResponse(stockOptionRootEvent);
                           stockOptionRootsListener.onComplete(erootsCompleteEvent);                           
                       }
                       //Now remove the key from the map.
                       stockOptionRootsListenersMap.remove(symbol);
                   } else {
                       //No stock option roots request registered for this symbol
                       log.error( LoggingUtil.sanitize("Listener map for stock option roots does not contain requested symbol:" + symbol));
                   }
                  break;
              }
               case 495: {// bundled quotes
                   // Each array element is one bundle item. No completion is sent here; it comes
                   // later through an end-of-list status.
                   String[] bundleArray = message.getStringArray();
                   if (bundleArray != null) {
                       List<DbcQuote> bundleQuoteList = new LinkedList<DbcQuote>();
                       for (int b = 0; b < bundleArray.length; b++) {
                           String bundleItemString = bundleArray[b];
                           DbcQuote quote = new DbcQuote("");
                           if (b == 0) { //always give a raw quote
                               // Only the first quote of a bundle also carries the raw message;
                               // the others hold just the parsed item fields.
                               quote.setMessage(pData_, length_);
                           }
                           // Fills the quote's symbol and fields from the item text.
                           parseBundleItem(bundleItemString, quote);
                           bundleQuoteList.add(quote);
                       }
                       // let the requestor know we have the quote
                       if (tempQuoteTurnaround != null && quoteRequestListenerMap.containsKey(tempQuoteTurnaround)) {
                           QuoteRequestListener requestListener = quoteRequestListenerMap.get(tempQuoteTurnaround);
                           if (requestListener != null && bundleQuoteList != null) {
                               int bundleSize = bundleQuoteList.size();
                               for (int b = 0; b < bundleSize; b++) {
                                   DbcQuote quote = bundleQuoteList.get(b);                                   
                                   DbcQuoteEvent quoteEvent = new DbcQuoteEvent(EVENT_SOURCE,
                                           StatusEnum.TYPE.SUCCESS, quote.getSymbol(),
                                           DbcCodes.DBCAPI.SUCCESS, quote);
                                   // Each event carries the turnaround, so the listener can match
                                   // it to its request.
                                   quoteEvent.setTurnAround(tempQuoteTurnaround);
                                   requestListener.onResponse(quoteEvent);                                   
                               }
                           }
                       }

                   }
                   break;
               }
               // Tag 218 is skipped without logging.
               case 218: {
                   break;
               }
               case 0: {
                   //end
                   if (log.isDebugEnabled())
                       log.debug( LoggingUtil.sanitize("LRT_TYPE_END"));                                                
                   // End of message: a pending key lookup is answered, and the method returns.
                   end=true;
                   break;
               }
               default : 
                   if (log.isDebugEnabled())
                       log.debug( LoggingUtil.sanitize("Unhandled LRT_TYPE:" + iType));
               break;
           }
            if (end){
                if (key != null) {
                    sendResponseForKey(key, valuesAsArray);
                }
                return;
            }
       }while (++nFields <= 200);
    }

    /**
     * Reset key listener and return the symbols.
     *
     * @param key the key
     * @param esymbols the esymbols
     */
    private void sendResponseForKey(String key, String[] esymbols) {
        // An empty key is only logged.
        if (StringUtils.isNotEmpty(key)) {
            // A missing or empty value array becomes an error for the key through
            // sendResponseErrorForKey.
            if (esymbols != null && esymbols.length > 0) {
                if (quoteKeyListenerMap.containsKey(key)) {
                    Set<QuoteKeyListener> listeners = quoteKeyListenerMap.get(key);                        
                    // Each listener gets onResponse with the value array and then onComplete; the
                    // key is then removed. If no listener waits for the key, the values are
                    // dropped.
                    for (QuoteKeyListener listener : listeners) {
                            DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE,
                                    StatusEnum.TYPE.SUCCESS, esymbols,
                                    DbcCodes.DBCAPI.SUCCESS);
                            listener.onResponse(symbolEvent);
                            DbcKeyLookupEvent keyLookupEvent = new DbcKeyLookupEvent(EVENT_SOURCE,
                                    StatusEnum.TYPE.SUCCESS, key,
                                    DbcCodes.DBCAPI.SUCCESS);
                            listener.onComplete(keyLookupEvent);
                    }
                    //Now remove the key from the map.
                    quoteKeyListenerMap.remove(key);
                }
            } else {
                //Key not found...send error.
                sendResponseErrorForKey(key);
            }
        } else {
            if (log.isDebugEnabled())
                log.debug( LoggingUtil.sanitize("Returned CUSIP value did not match any of listener values."));
        }
    }    

    /**
     * Reset listeners and return an error for the given key.
     *
     * @param key the key
     */
    private void sendResponseErrorForKey(String key) {
        //Reset listeners and return an error for the given key.
        if (quoteKeyListenerMap.containsKey(key)) {
            // Each listener receives the same SYM_KEY_NOT_FOUND event as onError and then
            // onComplete; the key is then removed.
            Set<QuoteKeyListener> listeners = quoteKeyListenerMap.get(key);                        
            for (QuoteKeyListener listener : listeners) {
                DbcKeyLookupEvent keyLookupEvent = new DbcKeyLookupEvent(EVENT_SOURCE,
                        StatusEnum.TYPE.ERROR, key,
                        DbcCodes.DBCAPI_ERROR.SYM_KEY_NOT_FOUND);
                listener.onError(keyLookupEvent);
                listener.onComplete(keyLookupEvent);
            }
            quoteKeyListenerMap.remove(key);
        }
    }
    
    /**
     * Parse the bundle item and create DbcQuote with the parsed information.
     *
     * @param bundleItemString the bundle item string
     * @param quote the quote
     */
    protected DbcQuote parseBundleItem(String bundleItemString, DbcQuote quote) {
        // Item text alternates type and value separated by "|". For example, "345|ABC|123|12.5"
        // sets symbol and key to ABC and strike to 12.5. A trailing odd token is ignored, and
        // split drops trailing empty strings, so "345|" yields no pair.
        String[] bundleItemArray = bundleItemString.split("\\|");
        // The future flag affects only expiration values that come after the 497 pair in the same
        // item.
        boolean isFuture = false;
        for (int i = 0; i<(bundleItemArray.length-1); i+=2) {
            // A type token that is not numeric throws NumberFormatException out of the method.
            int lrtType = Integer.valueOf(bundleItemArray[i]);
            String value = bundleItemArray[i+1];
            switch (lrtType) {
                case 345: // symbol
                    if (value != null) {
                        quote.setSymbol(value.trim());
                        quote.putField(QUOTEFIELDS.KEY_QUOTE_FIELD, value.trim());        
                    }
                    break;
                case 122: // expiration date
                    if (value != null) {
                        // Future expiration values are adjusted by
                        // DbcUtil.fixIncorrectFutureDateFormat before being stored.
                        if (isFuture)
                            value = DbcUtil.fixIncorrectFutureDateFormat(value);            
                        quote.putField(QUOTEFIELDS.EXPIRATIONDATE_QUOTE_FIELD, value);        
                    }
                    break;                    
                case 123: // strike price
                    if (value != null) {
                        // The trimmed value is parsed as a double; text that is not numeric throws
                        // NumberFormatException.
                        Double strike = Double.parseDouble(value.trim());
                        quote.putField(QUOTEFIELDS.STRIKE_QUOTE_FIELD, strike);
                    }
                    break;                    
                case 119: // underlying
                    if (value != null) {
                        quote.putField(QUOTEFIELDS.UNDERLYING_QUOTE_FIELD, value.trim());
                    }
                    break;                    
                case 497: // option key, 'F' at index 3 marks a future
                    if (value != null && value.length() > 3) {
                        // Only a value longer than three characters is checked, and only its
                        // fourth character is tested.
                        if (value.charAt(3) == 'F') {
                            isFuture = true;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return quote;
    }
    
    /**
     * Process data lrt. This method is used to build the real-time quote object.
     *
     * @param pData_            the pData_ the data
     * @param length_           the length_ the data length
     */
    void processDataLrt(byte[] pData_, int length_) {

        DbcQuote quote = new DbcQuote("");
        quote.setMessage(pData_, length_);

        DbcQuote.KeyInfo keyInfo;

        // A static DbcQuote flag selects which parser extracts the key, display key and
        // turnaround.
        if (DbcQuote.clientIsUsingDeprecatedGetFields) {
            keyInfo = quote.getDeprecatedKeyInfo();
        } else {
            keyInfo = quote.getKeyInfo();
        }

        quote.setSymbol(keyInfo.key);

        // A null turnaround means a streaming update for subscribers; a non-null one means a
        // snapshot record or a trigger quote.
        Long quoteTurnaround = keyInfo.turnaround;

        // Listeners subscribed under the display key are merged into the set for the real key, or
        // moved there if none exists, and the display entry is removed. For example, a
        // subscription made as D, with data keyed K and display key D, ends up under K.
        if (keyInfo.displayKey != null) {
        	/* move the listeners registered under the display key to the real key */
        	Set<QuoteListener> quoteListeners = quoteListenerMap.get(keyInfo.displayKey);
        	
        	if (quoteListeners != null) {
        		Set<QuoteListener> existingQuoteListeners = quoteListenerMap.get(keyInfo.key);
        		
        		if (existingQuoteListeners != null) {
        			for (QuoteListener quoteListener : quoteListeners)
        				existingQuoteListeners.add(quoteListener);
        		}
        		else {
                    quoteListenerMap.put(keyInfo.key, quoteListeners);
        		}
        		
                quoteListenerMap.remove(keyInfo.displayKey);
        	}
        }

        if (quoteTurnaround == null) {
            /* look for regular quote subscriptions */
            Set<QuoteListener> listeners = quoteListenerMap.get(keyInfo.key);
            if (listeners != null) {
                // Every subscriber gets its own event, but all events share the same quote object.
                for (QuoteListener listener: listeners) {
                    listener.onUpdate(new DbcQuoteEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS,
                            keyInfo.key, DbcCodes.DBCAPI.SUCCESS, quote));
                }
            }
        }      
        else {
            /* look for snapshot quote requests */
        	QuoteRequestListener requestListener = quoteRequestListenerMap.get(quoteTurnaround);

            if (requestListener != null) {
                DbcQuoteEvent quoteEvent = new DbcQuoteEvent(EVENT_SOURCE,
                        StatusEnum.TYPE.SUCCESS, keyInfo.key,
                        DbcCodes.DBCAPI.SUCCESS, quote);
                quoteEvent.setTurnAround(quoteTurnaround);
                requestListener.onResponse(quoteEvent);
                QuoteRequest originalQuoteRequest = quoteRequestMap.get(quoteTurnaround);
                // A request without a chain type expects a single record, so it is completed and
                // removed right after this one. Chain requests stay open until their end-of-list
                // status.
                if (originalQuoteRequest != null && originalQuoteRequest.getChainType() == null) {
                    //There is no chain type, so this must be a normal quote request which has only one record
                    requestListener.onComplete(new DbcSymbolEvent(EVENT_SOURCE,
                            StatusEnum.TYPE.SUCCESS, keyInfo.key,
                            quoteTurnaround, DbcCodes.DBCAPI.SUCCESS));
                    quoteRequestListenerMap.remove(quoteTurnaround);
                    quoteRequestMap.remove(quoteTurnaround);
                }
            }

            //Check if there are triggers for the turnaround and pass the quote to their listeners
            Map<String, TriggeredQuoteEventListener> mapOfTriggerNameToTriggeredQuoteEventListener =
             triggerIdToMapOfTriggerNameToTriggeredQuoteEventListener.get(quoteTurnaround);
            // Triggers registered under this turnaround also receive the quote, even when a
            // request listener has just handled it.
            if (mapOfTriggerNameToTriggeredQuoteEventListener != null && mapOfTriggerNameToTriggeredQuoteEventListener.values().size() > 0) {
               for (TriggeredQuoteEventListener listener: mapOfTriggerNameToTriggeredQuoteEventListener.values()) {
                   listener.onUpdate(new DbcQuoteEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS,
                           keyInfo.key, DbcCodes.DBCAPI.SUCCESS, quote));
               }
            }
        }
    }
    
    /* (non-Javadoc)
     * @see com.caltarex.jstandard.managers.QuoteManager#request(java.lang.String[],
     *  com.caltarex.jstandard.event.QuoteRequestListener, com.caltarex.jstandard.beans.quote.QuoteRequest)
     */
    @Override
    public void request(String[] symbols,
            QuoteRequestListener quoteRequestListener, QuoteRequest quoteRequest) {
		// Every call throws; this manager handles only single-symbol requests.
		throw new NotSupportedException("Multiple symbols implementation is not available for DBC.");
	}

    /* (non-Javadoc)
     * @see com.caltarex.jstandard.managers.QuoteManager#keyLookup(java.lang.String, com.caltarex.jstandard.beans.quote.LOOKUPTYPE, com.caltarex.jstandard.event.QuoteKeyListener)
     */
    @Override
    public void keyLookup(String requestKey, LOOKUPTYPE symbolType,
            QuoteKeyListener quoteKeyListener) {
        // An empty key or a null type gives onRequested and then onError with the UNKNOWN code.
        if (StringUtils.isEmpty(requestKey) ||
                symbolType == null) {
            if (log.isDebugEnabled())
                log.debug( LoggingUtil.sanitize("Valid Key and SymbolType should be passed in to the keyLookup method."));

            DbcKeyLookupEvent keyLookupEvent = new DbcKeyLookupEvent(EVENT_SOURCE,
                    StatusEnum.TYPE.ERROR, requestKey,
                    DbcCodes.DBCAPI_ERROR.UNKNOWN);

            quoteKeyListener.onRequested(keyLookupEvent);
            quoteKeyListener.onError(keyLookupEvent);
            return;
        }
        if (session != null && session.isConnected()) {
            // A pending lookup for this key is joined without a native call; a listener already in
            // the set is only logged.
            if (quoteKeyListenerMap.containsKey(requestKey)) {
                Set<QuoteKeyListener> listeners = quoteKeyListenerMap.get(requestKey);
                if (!listeners.contains(quoteKeyListener)) {
                    listeners.add(quoteKeyListener);
                    quoteKeyListenerMap.put(requestKey, listeners);

                    DbcKeyLookupEvent keyLookupEvent = new DbcKeyLookupEvent(EVENT_SOURCE,
                            StatusEnum.TYPE.SUCCESS, requestKey,
                            DbcCodes.DBCAPI.SUCCESS);

                    quoteKeyListener.onRequested(keyLookupEvent);

                    if (log.isDebugEnabled())
                        log.debug( LoggingUtil.sanitize("After keylookup to QuoteKeyListener("
                                        + quoteKeyListener.getClass()
                                                .getSimpleName() + ") only, listenersMap:"
                                        + quoteKeyListenerMap));

                }else {
                    if (log.isDebugEnabled())
                        log.debug( LoggingUtil.sanitize("The QuoteKeyListener is already registered for the given key."));
                }
            } else {
                
                // IDCO22 and OSI21 keys are never stored in quoteKeyListenerMap, so each such
                // lookup sends its own snapshot request, even for the same key.
                if (symbolType.equals(LOOKUPTYPE.IDCO22) || symbolType.equals(LOOKUPTYPE.OSI21)) {
                    /* IDCO22 and OSI21 lookups go through a snapshot request */
                    handleIdcoOsiLookup(requestKey, symbolType, quoteKeyListener);
                }else {
                    // Other lookup types are registered by key and sent with DbcRequestKey. The
                    // answer returns as an info LRT that sendResponseForKey matches by key text.
                    Set<QuoteKeyListener> listeners = new CopyOnWriteArraySet<QuoteKeyListener>();
        
                    listeners.add(quoteKeyListener);
                    quoteKeyListenerMap.put(requestKey, listeners); // register the new key in the map
        
                    DbcAPIEnums.ECONVTYPE econvType = DbcUtil.mapToDbcEconvType(symbolType);
                    
                    int requestFlag = -999;
                    //Only new key lookup requests needs to be sent to the API
                    synchronized(this) {
                        if (session == null
                                || session.getConnection() == null 
                                || session.getConnection() == Pointer.NULL) {
                            // The registration is undone when the connection has dropped, so a
                            // later lookup sends the request again.
                            quoteKeyListenerMap.remove(requestKey);
        
                            DbcKeyLookupEvent keyLookupEvent = new DbcKeyLookupEvent(EVENT_SOURCE,
                                    StatusEnum.TYPE.ERROR, requestKey,
                                    DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
        
                            quoteKeyListener.onRequested(keyLookupEvent);
                            quoteKeyListener.onError(keyLookupEvent);
                            return;
                        }
                        requestFlag = DbcAPI.dbcapi.DbcRequestKey(session.getConnection(), requestKey, econvType.ordinal(), null);
                    }            
                    
                    // The event type is SUCCESS; the translated DbcRequestKey return code carries
                    // the outcome.
                    DbcKeyLookupEvent keyLookupEvent = new DbcKeyLookupEvent(EVENT_SOURCE,
                            StatusEnum.TYPE.SUCCESS, requestKey,
                            DbcCodes.DBCAPI_ERROR.UNKNOWN.find(requestFlag));
        
                    quoteKeyListener.onRequested(keyLookupEvent);
                }

                // This log also runs after the IDCO22/OSI21 path.
                if (log.isDebugEnabled())
                    log.debug( LoggingUtil.sanitize("After keylookup to QuoteKeyListener("
                                    + quoteKeyListener.getClass()
                                            .getSimpleName() + ") and Key("
                                    + requestKey + "), listenersMap:"
                                    + quoteKeyListenerMap));
            }
        } else {
            // Not connected: the listener gets onRequested and then onError with NOTCONNECTED.
            DbcKeyLookupEvent keyLookupEvent = new DbcKeyLookupEvent(EVENT_SOURCE,
                    StatusEnum.TYPE.ERROR, requestKey,
                    DbcCodes.DBCAPI_ERROR.NOTCONNECTED);

            quoteKeyListener.onRequested(keyLookupEvent);
            quoteKeyListener.onError(keyLookupEvent);
        }
    }

    /**
     * This is a special lookup method only applicable to OSI and IDCO22
     * 
     * @param requestKey
     * @param symbolType
     * @param quoteKeyListener
     */
    protected void handleIdcoOsiLookup(String requestKey, LOOKUPTYPE symbolType,
            QuoteKeyListener quoteKeyListener) {
        
        // Events report the caller's key, while the request may use a changed one. For example,
        // OSI21 key X is requested as "XU" but reported as X.
        String lookupKey = requestKey;
        
        if (symbolType.equals(LOOKUPTYPE.OSI21)) {
            //OSI21 keys get "U" appended
            requestKey = requestKey + "U";
        }
        
        //Make a QuoteSnapshot for IDCO22 and report its results as the key lookup result.
        final QuoteKeyListener finalQuoteKeyListener = quoteKeyListener;
        // Both OSI21 and IDCO22 are sent with the IDCO22 lookup type. The turnaround comes from
        // the static counter (1, 2, 3 and so on), which is shared by every instance.
        request(requestKey, LOOKUPTYPE.IDCO22, new QuoteRequestListener() {
            
            @Override
            public void onRequested(SymbolEvent symbolEvent) {
                if (log.isDebugEnabled())
                    log.debug( LoggingUtil.sanitize("QuoteSnapshot for IDCO22, request complete for lookup key:" + lookupKey));
                // The snapshot's onRequested always becomes a SUCCESS key event; the incoming
                // event is not examined.
                DbcKeyLookupEvent keyLookupEvent = new DbcKeyLookupEvent(EVENT_SOURCE,
                        StatusEnum.TYPE.SUCCESS, lookupKey,
                        DbcCodes.DBCAPI.SUCCESS);

                finalQuoteKeyListener.onRequested(keyLookupEvent);                
            }
            
            @Override
            public void onError(StatusEvent statusEvent) {
                if (log.isDebugEnabled())
                    log.debug( LoggingUtil.sanitize("QuoteSnapshot for IDCO22, error occured for lookup key:" + lookupKey + ", with status: " + statusEvent.getStatusString()));
                // Every snapshot error is reported to the key listener as SYM_KEY_NOT_FOUND.
                DbcKeyLookupEvent keyLookupEvent = new DbcKeyLookupEvent(EVENT_SOURCE,
                        StatusEnum.TYPE.ERROR, lookupKey,
                        DbcCodes.DBCAPI_ERROR.SYM_KEY_NOT_FOUND);

                finalQuoteKeyListener.onError(keyLookupEvent);
            }
            
            @Override
            public void onError(SymbolEvent symbolEvent) {
                if (log.isDebugEnabled())
                    log.debug( LoggingUtil.sanitize("QuoteSnapshot for IDCO22, error occured for lookup key:" + lookupKey + ", with status: " + symbolEvent.getStatusString()));
                DbcKeyLookupEvent keyLookupEvent = new DbcKeyLookupEvent(EVENT_SOURCE,
                        StatusEnum.TYPE.ERROR, lookupKey,
                        DbcCodes.DBCAPI_ERROR.SYM_KEY_NOT_FOUND);

                finalQuoteKeyListener.onError(keyLookupEvent);
            }
            
            @Override
            public void onResponse(QuoteEvent quoteEvent) {
                if (log.isDebugEnabled())
                    log.debug( LoggingUtil.sanitize("QuoteSnapshot for IDCO22, response received for lookup key:" + lookupKey + ", found symbol:" + quoteEvent.getQuote().getSymbol()));
                // Each returned quote's symbol becomes one onResponse for the key listener.
                SymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE,
                        StatusEnum.TYPE.SUCCESS, quoteEvent.getQuote().getSymbol(), DbcCodes.DBCAPI.SUCCESS);

                finalQuoteKeyListener.onResponse(symbolEvent);
            }
            
            @Override
            public void onComplete(SymbolEvent symbolEvent) {
                // Completion is always reported as SUCCESS. After an error status the listener
                // therefore gets onError followed by a SUCCESS onComplete.
                DbcKeyLookupEvent keyLookupEvent = new DbcKeyLookupEvent(EVENT_SOURCE,
                        StatusEnum.TYPE.SUCCESS, lookupKey,
                        DbcCodes.DBCAPI.SUCCESS);
                finalQuoteKeyListener.onComplete(keyLookupEvent);
            }
        }, new DefaultQuoteRequest(Long.valueOf(TURNAROUND.incrementAndGet())));
    }
}
