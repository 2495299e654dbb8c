/*
 * Keeps market depth subscriptions on a native DbcAPI session and turns the binary notifications
 * that come back into listener callbacks. Four concurrent maps hold listener sets: per-exchange
 * depth keyed by symbol and legacy type, request-based depth keyed by symbol and turnaround, net
 * order imbalance keyed by symbol and source, and one-shot depth info keyed by symbol. The
 * subscribe methods call the native add only for the first listener of a key, and the unsubscribe
 * methods call the native delete only for the last. processMessage slices each notification buffer
 * into fixed-size records by message type and, in its finally block, routes them to one of four
 * send methods. Native calls lock this instance, and a disconnect empties every map before the
 * base class handles it.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.marketdepth.MarketDepth;
import com.caltarex.jstandard.beans.marketdepth.MarketDepth.OPERATION;
import com.caltarex.jstandard.beans.marketdepth.MarketDepth.TYPE;
import com.caltarex.jstandard.beans.marketdepth.MarketDepthRequest;
import com.caltarex.jstandard.beans.marketdepth.NetOrderImbalanceRecord;
import com.caltarex.jstandard.beans.marketdepth.NetOrderImbalanceRecord.NO_IND_CLEAR_PRICE;
import com.caltarex.jstandard.beans.marketdepth.NetOrderImbalanceRecord.PRICE_VAR_INDICATOR;
import com.caltarex.jstandard.beans.marketdepth.NetOrderImbalanceRecord.eIMABALNCE_SIDE;
import com.caltarex.jstandard.beans.marketdepth.NetOrderImbalanceRequest;
import com.caltarex.jstandard.event.MarketDepthListener;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.jna.DbcAPI;
import com.caltarex.jstandard.jna.SpecsAPI;
import com.caltarex.jstandard.jna.constants.DbcAPIEnums;
import com.caltarex.jstandard.jna.structures.AggregateDepthRecordStructure;
import com.caltarex.jstandard.jna.structures.BookByMarketMakerExtendedRecordStructure;
import com.caltarex.jstandard.jna.structures.BookByMarketMakerRecordStructure;
import com.caltarex.jstandard.jna.structures.BookByPriceRecordStructure;
import com.caltarex.jstandard.jna.structures.CBTDepthUpdtRecordStructure;
import com.caltarex.jstandard.jna.structures.CMEDepthUpdtRecordStructure;
import com.caltarex.jstandard.jna.structures.CMESymbolHeaderStructure;
import com.caltarex.jstandard.jna.structures.DepthHeaderDataStructure;
import com.caltarex.jstandard.jna.structures.DepthResponseHeaderStructure;
import com.caltarex.jstandard.jna.structures.ECN_UpdateRecordStructure;
import com.caltarex.jstandard.jna.structures.EuroNextDepthUpdtRecordStructure;
import com.caltarex.jstandard.jna.structures.GenericAggDepthRecordStructure;
import com.caltarex.jstandard.jna.structures.GenericOrderBkUpdtRecord;
import com.caltarex.jstandard.jna.structures.LSEDepthUpdtRecordStructure;
import com.caltarex.jstandard.jna.structures.Level2UpdateRecordStructure;
import com.caltarex.jstandard.jna.structures.Lvl2SymbolMessageNewStructure;
import com.caltarex.jstandard.jna.structures.Lvl2SymbolMessageStructure;
import com.caltarex.jstandard.jna.structures.NYOBUpdateRecordWithLQStructure;
import com.caltarex.jstandard.jna.structures.NetOrderImbalanceRecordStructure;
import com.caltarex.jstandard.jna.structures.OrderBookRecordStructure;
import com.caltarex.jstandard.jna.structures.PinkSheetDepthRecordStructure;
import com.caltarex.jstandard.jna.structures.SM_PrimeUpdtRecordWDepthStructure;
import com.caltarex.jstandard.jna.structures.TSXOrderBkUpdtRecordLongStructure;
import com.caltarex.jstandard.managers.MarketDepthManager;
import com.caltarex.jstandard.utils.LoggingUtil;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * MarketDepthManager implementation class that takes care of subscribing and unsubscribing
 * to various type of market depth related data. This is also responsible for notifying 
 * all the listeners like {@link MarketDepthListener} that was subscribed during subscribe
 * call.
 */
class DbcMarketDepthManager extends DbcResourceManager implements MarketDepthManager, Runnable {
	
	private static final Log log = LogFactory.getLog(DbcMarketDepthManager.class);

	/**
	 * Source name stamped on every event this class creates and handed to the base constructor, so
	 * success and error events from this manager all carry the same label.
	 */
	private static String EVENT_SOURCE = "DbcMarketDepthManager";
	
	/**
	 * Name of the thread that initMainThread starts with this object as its Runnable, which makes
	 * that thread easy to spot in thread dumps.
	 */
	private static String THREAD_NAME = "DbcMarketDepthManagerThread";
	
	/**
	 * Passed to the base constructor together with the event source; its use is decided by the
	 * base class.
	 */
	private static int SERVER_TO_CONNECT = 16;
	
	/**
	 * Listeners for the per-exchange depth feeds, keyed by symbol plus legacy depth type. Each
	 * value is a CopyOnWriteArraySet, so dispatch iterates a snapshot while subscribe or
	 * unsubscribe changes the set on another thread. The native add runs when a key gets its first
	 * listener and the native delete when its last listener leaves.
	 */
	private Map<MarketDepthListenerKey, Set<MarketDepthListener>> listenersMap = new ConcurrentHashMap<MarketDepthListenerKey, Set<MarketDepthListener>>();
	
	/**
	 * Listeners for requests made through a MarketDepthRequest, keyed by symbol plus the request's
	 * turnaround. The 56 byte header of each 200-series reply carries that turnaround back, so
	 * processMessage can rebuild the exact key.
	 */
	private Map<NewMarketDepthListenerKey, Set<MarketDepthListener>> newDepthRequestListenersMap = new ConcurrentHashMap<NewMarketDepthListenerKey, Set<MarketDepthListener>>();
	
	/**
	 * Net order imbalance listeners keyed by one trimmed symbol plus the numeric source from the
	 * request. A comma list passed to subscribeNetOrderSymbols yields one key per piece, each with
	 * its own native subscription.
	 */
	private Map<NetOrderSymbolListenerKey, Set<MarketDepthListener>> netOrderSymbolListenersMap = new ConcurrentHashMap<NetOrderSymbolListenerKey, Set<MarketDepthListener>>();
	
	/**
	 * Pending depth info requests keyed by symbol alone. sendDepthInfoEvent removes a symbol's
	 * entry after the first reply, whether success or error, so the next getDepthInfo call for
	 * that symbol issues a fresh native request.
	 */
	private Map<String, Set<MarketDepthListener>> getDepthInfoListenersMap = new ConcurrentHashMap<String, Set<MarketDepthListener>>();
	
	/**
	 * Hands only the event source and the constant to the base class; the session, thread and
	 * disconnect handling used by the methods below are inherited from it.
	 */
	protected DbcMarketDepthManager() {
		super(EVENT_SOURCE, SERVER_TO_CONNECT);
	}
	
	/**
	 * Adds a listener for one symbol and legacy depth type. A new listener on an existing key only
	 * joins the set and gets an immediate success onAdded, with no native call; a listener already
	 * in the set gets no callback at all. The first listener for a key triggers the native add
	 * chosen by type, and onAdded then reports success on a zero result or an error looked up from
	 * the result. Without a connected session the listener gets a NOTCONNECTED onAdded and a
	 * NOTCONNECTED onError.
	 */
	@Override
	public void subscribe(String symbol, MarketDepthListener marketDepthListener, TYPE marketDepthType) {
		
		MarketDepthListenerKey marketDepthListenerKey = new MarketDepthListenerKey(symbol, marketDepthType);
		
		if (session != null && session.isConnected()) { 
			
			if (listenersMap.containsKey(marketDepthListenerKey)) {
				
				Set<MarketDepthListener> listeners = listenersMap.get(marketDepthListenerKey);
				if (!listeners.contains(marketDepthListener)) {
					listeners.add(marketDepthListener);
					// The set was changed in place, so this put stores the same reference again
					// and leaves the map's contents as they were.
					listenersMap.put(marketDepthListenerKey, listeners);
					
					DbcSymbolEvent event = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, symbol, DbcCodes.DBCAPI.SUCCESS);
					marketDepthListener.onAdded(event);
					
					if (log.isDebugEnabled()) {
						log.debug(LoggingUtil.sanitize("after subscribing to MarketDepthListener(" + marketDepthListener.getClass().getSimpleName() + ") only, listenersMap:" + listenersMap));
					}
				} else {
					if (log.isDebugEnabled()) {
						log.debug(LoggingUtil.sanitize("MarketDepthListener already exist in listenersMap:" + listenersMap));
					}
				}
				
			} else {
				
					// -999 is only a starting value: if the connection pointer is absent inside
					// the lock, no native call runs, the value stays nonzero and the request takes
					// the failure path below.
					int result = -999;
					
					// Stored before the native add so a reply that arrives right after the call
					// finds a listener; the failure branch removes the key again.
					Set<MarketDepthListener> listeners = new CopyOnWriteArraySet<MarketDepthListener>();
					listeners.add(marketDepthListener);
					listenersMap.put(marketDepthListenerKey, listeners);
					
					// Every native add and delete in this class locks this instance, so the
					// connection is rechecked and used by one thread at a time. The isConnected
					// test above runs without the lock and may be out of date by the time this
					// block runs.
					synchronized(this) {						
						if (session != null && session.getConnection() != null && session.getConnection() != Pointer.NULL) {		
							
							if (log.isDebugEnabled()) {
								log.debug(LoggingUtil.sanitize("Adding " + marketDepthListenerKey.marketDepthType.name() + " for symbol:" + marketDepthListenerKey.symbol));
							}
														
							// Each depth type has its own native add call. The extra integers
							// given to some calls, 32, 1, 1117 and 1158, are fixed constants, and
							// unsubscribe passes the same ones to the matching delete, so the two
							// chains must be changed together.
							if (marketDepthListenerKey.marketDepthType.equals(TYPE.TOTAL_VIEW)) {
								result = DbcAPI.dbcapi.DbcAddPrimeSymbolWithDepth(session.getConnection(), marketDepthListenerKey.symbol, true);	
							} else if (marketDepthListenerKey.marketDepthType.equals(TYPE.NYSE_OPEN_BOOK)) {
								result = DbcAPI.dbcapi.DbcAddNYOBSymbol(session.getConnection(), marketDepthListenerKey.symbol);
							} else if (marketDepthListenerKey.marketDepthType.equals(TYPE.LSE_DEPTH)) {
								result = DbcAPI.dbcapi.DbcAddLSEDepthSymbol(session.getConnection(), marketDepthListenerKey.symbol);
							} else if (marketDepthListenerKey.marketDepthType.equals(TYPE.EURONEXT_DEPTH)) {
								result = DbcAPI.dbcapi.DbcAddEUN2Symbol(session.getConnection(), marketDepthListenerKey.symbol);
							} else if (marketDepthListenerKey.marketDepthType.equals(TYPE.CBT_DEPTH)) {
								result = DbcAPI.dbcapi.DbcAddCBTDepthSymbol(session.getConnection(), marketDepthListenerKey.symbol);
							} else if (marketDepthListenerKey.marketDepthType.equals(TYPE.CME_DEPTH)) {
								result = DbcAPI.dbcapi.DbcAddCMEDepthSymbol(session.getConnection(), marketDepthListenerKey.symbol);
							} else if (marketDepthListenerKey.marketDepthType.equals(TYPE.ECN_DEPTH)) {
								result = DbcAPI.dbcapi.DbcAddECNSymbol(session.getConnection(), marketDepthListenerKey.symbol, 32);
							} else if (marketDepthListenerKey.marketDepthType.equals(TYPE.TSX_ORDER_BOOK)) {
								result = DbcAPI.dbcapi.DbcAddTSX2Symbol(session.getConnection(), marketDepthListenerKey.symbol, 1);
							} else if (marketDepthListenerKey.marketDepthType.equals(TYPE.SFE_DEPTH)) {
								// The aggregate depth call is made only for symbols ending in
								// "-SFE". Any other symbol gets the fixed value -108 with no
								// native call, which the result check below treats as a failure
								// and reports through the DbcCodes lookup of -108.
								if (StringUtils.endsWith(marketDepthListenerKey.symbol, "-SFE")) {
									result = DbcAPI.dbcapi.DbcAddAggregateDepthSymbol(session.getConnection(), marketDepthListenerKey.symbol, 1117);
								} else {
									result = -108;
								}
							} else if (marketDepthListenerKey.marketDepthType.equals(TYPE.OTC_DEPTH)) {
								result = DbcAPI.dbcapi.DbcAddOTCSymbol(session.getConnection(), marketDepthListenerKey.symbol);
							} else if (marketDepthListenerKey.marketDepthType.equals(TYPE.ASX_ORDER_BOOK)) {
								// Same suffix rule for ASX_ORDER_BOOK: only symbols ending in
								// "-ASX" reach the order book call, and the rest fail with -108
								// without touching the session.
								if (StringUtils.endsWith(marketDepthListenerKey.symbol, "-ASX")) {
									result = DbcAPI.dbcapi.DbcAddOrderBookSymbol(session.getConnection(), marketDepthListenerKey.symbol, 1158);
								} else {
									result = -108;
								}
							} else {
								// LEVEL_II, which no branch tests, lands here together with any
								// other type not listed, and is added through DbcAddNL2Symbol.
								result = DbcAPI.dbcapi.DbcAddNL2Symbol(session.getConnection(), marketDepthListenerKey.symbol);
							}
				
						}
					}
					
					// Zero is the only success value. Any other result, including the -999 start
					// value and -108, removes the key and sends onAdded with an ERROR event whose
					// code comes from the DbcCodes lookup of that result.
					if (result == 0) {
						
						if (log.isDebugEnabled()) {
							log.debug(LoggingUtil.sanitize("After subscribing to MarketDepthListener(" + marketDepthListener.getClass().getSimpleName() + ") and Symbol(" + symbol + "), listenersMap:" + listenersMap));
						}
						
						DbcSymbolEvent event = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, symbol, DbcCodes.DBCAPI.SUCCESS);
						marketDepthListener.onAdded(event);
					} else {
						// Undoes the put made before the native call, so the map holds no entry
						// for a subscription the server refused or that was never sent.
						listenersMap.remove(marketDepthListenerKey);
						
						if (log.isErrorEnabled()) {
							log.error(LoggingUtil.sanitize("Could not subscribe for MarketDepthListener(" + marketDepthListener.getClass().getSimpleName() + ") and Symbol(" + symbol + "), listenersMap:" + listenersMap));
						}
						
						DbcSymbolEvent event = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, symbol, DbcCodes.DBCAPI_ERROR.UNKNOWN.find(result));
						marketDepthListener.onAdded(event);
						
					}
			}
			
		} else {
			// Not-connected path: the listener hears about it twice, once as a failed add for this
			// symbol and once as a general error status.
			DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, symbol, DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
			marketDepthListener.onAdded(symbolEvent);
			
			DbcStatusEvent statusEvent = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
			marketDepthListener.onError(statusEvent);
		}
	}
	
	/**
	 * Removes one listener from a symbol and depth type. The native delete runs and the key is
	 * dropped only when the set becomes empty; otherwise the listener leaves with a success
	 * onDeleted. With a connected session, an unknown key or a listener not in the set produces no
	 * callback at all. A null or disconnected session produces NOTCONNECTED through both onDeleted
	 * and onError.
	 */
	@Override
	public void unsubscribe(String symbol, MarketDepthListener marketDepthListener, TYPE marketDepthType) {
		
		MarketDepthListenerKey marketDepthListenerKey = new MarketDepthListenerKey(symbol, marketDepthType);
		
		if ((session != null && session.isConnected()) && listenersMap.containsKey(marketDepthListenerKey)) {
			
			Set<MarketDepthListener> listeners = listenersMap.get(marketDepthListenerKey);
			if (listeners != null && listeners.contains(marketDepthListener)) {
				
				listeners.remove(marketDepthListener);
				
				// The native delete runs only for the last listener, which mirrors subscribe
				// running the native add only for the first.
				if (listeners.isEmpty()) {
					// Left at -999 when the connection pointer is absent, so the event below then
					// carries the DbcCodes lookup of that value.
					int deleteResult = -999;
					
					synchronized(this) {						
						if (session != null && session.getConnection() != null && session.getConnection() != Pointer.NULL) {		
							if (log.isDebugEnabled()) {
								log.debug(LoggingUtil.sanitize("Delete " + marketDepthListenerKey.marketDepthType.name() + " symbol:" + marketDepthListenerKey.symbol));
							}
							// Same type-to-call mapping and the same constants as in subscribe, so
							// each delete is paired with the add that created the subscription.
							if (marketDepthListenerKey.marketDepthType.equals(TYPE.TOTAL_VIEW)) {
								deleteResult = DbcAPI.dbcapi.DbcDeletePrimeSymbol(session.getConnection(), marketDepthListenerKey.symbol);	
							} else if (marketDepthListenerKey.marketDepthType.equals(TYPE.NYSE_OPEN_BOOK)) {
								deleteResult = DbcAPI.dbcapi.DbcDeleteNYOBSymbol(session.getConnection(), marketDepthListenerKey.symbol);
							} else if (marketDepthListenerKey.marketDepthType.equals(TYPE.LSE_DEPTH)) {
								deleteResult = DbcAPI.dbcapi.DbcDeleteLSEDepthSymbol(session.getConnection(), marketDepthListenerKey.symbol);
							} else if (marketDepthListenerKey.marketDepthType.equals(TYPE.EURONEXT_DEPTH)) {
								deleteResult = DbcAPI.dbcapi.DbcDeleteEUN2Symbol(session.getConnection(), marketDepthListenerKey.symbol);
							} else if (marketDepthListenerKey.marketDepthType.equals(TYPE.CBT_DEPTH)) {
								deleteResult = DbcAPI.dbcapi.DbcDeleteCBTDepthSymbol(session.getConnection(), marketDepthListenerKey.symbol);
							} else if (marketDepthListenerKey.marketDepthType.equals(TYPE.CME_DEPTH)) {
								deleteResult = DbcAPI.dbcapi.DbcDeleteCMEDepthSymbol(session.getConnection(), marketDepthListenerKey.symbol);
							} else if (marketDepthListenerKey.marketDepthType.equals(TYPE.ECN_DEPTH)) {
								deleteResult = DbcAPI.dbcapi.DbcDeleteECNSymbol(session.getConnection(), marketDepthListenerKey.symbol, 32);
							}  else if (marketDepthListenerKey.marketDepthType.equals(TYPE.TSX_ORDER_BOOK)) {
								deleteResult = DbcAPI.dbcapi.DbcDeleteTSX2Symbol(session.getConnection(), marketDepthListenerKey.symbol, 1);
							} else if (marketDepthListenerKey.marketDepthType.equals(TYPE.SFE_DEPTH)) {
								if (StringUtils.endsWith(marketDepthListenerKey.symbol, "-SFE")) {
									deleteResult = DbcAPI.dbcapi.DbcDeleteAggregateDepthSymbol(session.getConnection(), marketDepthListenerKey.symbol, 1117);
								} else {
									deleteResult = -108;
								}
							} else if (marketDepthListenerKey.marketDepthType.equals(TYPE.OTC_DEPTH)) {
								deleteResult = DbcAPI.dbcapi.DbcDeleteOTCSymbol(session.getConnection(), marketDepthListenerKey.symbol);
							} else if (marketDepthListenerKey.marketDepthType.equals(TYPE.ASX_ORDER_BOOK)) {
								if (StringUtils.endsWith(marketDepthListenerKey.symbol, "-ASX")) {
									deleteResult = DbcAPI.dbcapi.DbcDeleteOrderBookSymbol(session.getConnection(), marketDepthListenerKey.symbol, 1158);
								} else {
									deleteResult = -108;
								}
							}  else {
								deleteResult = DbcAPI.dbcapi.DbcDeleteNL2Symbol(session.getConnection(), marketDepthListenerKey.symbol);
							}
							
						}
					}			
					// The key goes whatever deleteResult is, so the map forgets the subscription
					// even when the native delete failed or was skipped.
					listenersMap.remove(marketDepthListenerKey);
					
					if (log.isDebugEnabled()) {
						log.debug(LoggingUtil.sanitize("After unsubscribing to MarketDepthListener(" + marketDepthListener.getClass().getSimpleName() + ") and Symbol(" + symbol + "), listenersMap:" + listenersMap));
					}
					
					// The event type is SUCCESS whatever deleteResult was; the status it carries
					// is the DbcCodes lookup of that result, so a listener has to read the status
					// to learn how the native delete went.
					DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, symbol, DbcCodes.DBCAPI_ERROR.UNKNOWN.find(deleteResult));
					marketDepthListener.onDeleted(symbolEvent);	
					
				} else {
					// Stores back the same set instance, already updated in place; the map entry
					// does not change.
					listenersMap.put(marketDepthListenerKey, listeners);
					
					if (log.isDebugEnabled()) {
						log.debug(LoggingUtil.sanitize("After unsubscribing to MarketDepthListener(" + marketDepthListener.getClass().getSimpleName() + ") only, listenersMap:" + listenersMap));
					}
					
					DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, symbol, DbcCodes.DBCAPI.SUCCESS);					
					marketDepthListener.onDeleted(symbolEvent);	
				}
			}
			
		} else if (session == null || !session.isConnected()) {
			DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, symbol, DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
			marketDepthListener.onDeleted(symbolEvent);
			
			DbcStatusEvent statusEvent = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
			marketDepthListener.onError(statusEvent);
		}		
	}

	/**
	 * Subscribes through a MarketDepthRequest, whose turnaround together with the symbol forms the
	 * key. getTurnAround is read before any check, so the request itself must be non-null. A null
	 * turnaround or a null or empty symbol yields INVALID_PARAM even without a session, because
	 * NOTCONNECTED is only reported for valid arguments. As with the legacy subscribe, only the
	 * first listener for a key causes the native SubscribeDepthSymbol call.
	 */
	@Override
	public void subscribe(String symbol, MarketDepthListener marketDepthListener, MarketDepthRequest marketDepthRequest) {
		
		Long turnAround = marketDepthRequest.getTurnAround();
		if ((session != null && session.isConnected()) && (turnAround != null && symbol != null && symbol.length() > 0)) { 
			
			NewMarketDepthListenerKey newMarketDepthListenerKey = new NewMarketDepthListenerKey(symbol, turnAround);
			
			if (newDepthRequestListenersMap.containsKey(newMarketDepthListenerKey)) {
				
				Set<MarketDepthListener> listeners = newDepthRequestListenersMap.get(newMarketDepthListenerKey);
				if (!listeners.contains(marketDepthListener)) {
					listeners.add(marketDepthListener);
					newDepthRequestListenersMap.put(newMarketDepthListenerKey, listeners);
					DbcSymbolEvent event = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, symbol, DbcCodes.DBCAPI.SUCCESS);
					marketDepthListener.onAdded(event);
					
					if (log.isDebugEnabled()) {
						log.debug(LoggingUtil.sanitize("after subscribing to MarketDepthListener(" + marketDepthListener.getClass().getSimpleName() + ") only, listenersMap:" + newDepthRequestListenersMap));
					}
					
				} else {
					if (log.isDebugEnabled()) {
						log.debug(LoggingUtil.sanitize("MarketDepthListener already exist in listenersMap:" + newDepthRequestListenersMap));
					}
				}
				
			} else {
				
					int result = -999;
					// The set is stored before the native call, so a reply handled on the message
					// thread right after it finds it, and removed again if the call fails.
					Set<MarketDepthListener> listeners = new CopyOnWriteArraySet<MarketDepthListener>();
					listeners.add(marketDepthListener);
					newDepthRequestListenersMap.put(newMarketDepthListenerKey, listeners);
					// Writes the symbol into the caller's request before the native call, so the
					// request passed in is changed by this method and afterwards holds the symbol
					// it was last used with.
					marketDepthRequest.setSymbol(symbol);		
					
					synchronized(this) {						
						if (session != null && session.getConnection() != null && session.getConnection() != Pointer.NULL) {		
							if (log.isDebugEnabled()) {
								log.debug(LoggingUtil.sanitize("Adding " + turnAround + " for request:" + marketDepthRequest));						}
							
							// Source, type, filter and useDefault come straight from the request;
							// the turnaround sent here is the value replies bring back in their
							// header and that sendNewDepthTypeEvent uses to find these listeners.
							result = DbcAPI.dbcapi.SubscribeDepthSymbol(session.getConnection(), symbol, turnAround, marketDepthRequest.getSource(), marketDepthRequest.getType(), marketDepthRequest.getFilter(), marketDepthRequest.isUseDefault());								
						}
					}
					
					if (result == 0) {
						if (log.isDebugEnabled()) {
							log.debug(LoggingUtil.sanitize("After subscribing to MarketDepthListener(" + marketDepthListener.getClass().getSimpleName() + ") and Symbol(" + symbol + ") and TurnAround(" + turnAround + "), listenersMap:" + newDepthRequestListenersMap));
						}
						
						DbcSymbolEvent event = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, symbol, DbcCodes.DBCAPI.SUCCESS);
						marketDepthListener.onAdded(event);
					} else {
						// The two-argument remove deletes the entry only while it still maps to
						// this call's set, so a set that replaced it in the meantime is left
						// alone.
						newDepthRequestListenersMap.remove(newMarketDepthListenerKey, listeners);
						if (log.isErrorEnabled()) {
							log.error(LoggingUtil.sanitize("Could not subscribe for MarketDepthListener(" + marketDepthListener.getClass().getSimpleName() + ") and Symbol(" + symbol + ") and TurnAround(" + turnAround + "), listenersMap:" + newDepthRequestListenersMap));
						}
						
						DbcSymbolEvent event = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, symbol, DbcCodes.DBCAPI_ERROR.UNKNOWN.find(result));
						marketDepthListener.onAdded(event);
						
					}
			}
			
		} else if (turnAround != null && symbol != null && symbol.length() > 0) {
			// Valid arguments but no connected session.
			DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, symbol, DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
			marketDepthListener.onAdded(symbolEvent);
			
			DbcStatusEvent statusEvent = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
			marketDepthListener.onError(statusEvent);
			
		} else {
			// Reached for a null turnaround, a null symbol or an empty symbol; a symbol made only
			// of spaces still passes, since only its length is tested.
			DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, symbol, DbcCodes.DBCAPI_ERROR.INVALID_PARAM);
			marketDepthListener.onAdded(symbolEvent);
			
			DbcStatusEvent statusEvent = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, DbcCodes.DBCAPI_ERROR.INVALID_PARAM);
			marketDepthListener.onError(statusEvent);
		}
	}
	
	/**
	 * Reverse of the request-based subscribe, using the same symbol and turnaround key. The key is
	 * built before validation, which works because the key class accepts null fields. Branch order
	 * matters: a null or disconnected session is reported as NOTCONNECTED even for invalid
	 * arguments, and INVALID_PARAM is reported only with a live session. A valid, connected call
	 * for an unknown key or a listener not in the set does nothing and gives no callback.
	 */
	@Override
	public void unsubscribe(String symbol, MarketDepthListener marketDepthListener, Long turnAround) {
		
		NewMarketDepthListenerKey newMarketDepthListenerKey = new NewMarketDepthListenerKey(symbol, turnAround);
		
		if ((session != null && session.isConnected()) && (turnAround != null && symbol != null && symbol.length() > 0) && newDepthRequestListenersMap.containsKey(newMarketDepthListenerKey)) {
			
			Set<MarketDepthListener> listeners = newDepthRequestListenersMap.get(newMarketDepthListenerKey);
			if (listeners != null && listeners.contains(marketDepthListener)) {
				
				listeners.remove(marketDepthListener);
				
				if (listeners.isEmpty()) {
					int deleteResult = -999;				
					synchronized(this) {						
						if (session != null && session.getConnection() != null && session.getConnection() != Pointer.NULL) {		
							if (log.isDebugEnabled()) {
								log.debug(LoggingUtil.sanitize("Delete " + newMarketDepthListenerKey.turnaround + " symbol:" + newMarketDepthListenerKey.symbol));
							}
							
							// Passes the key's symbol and the same turnaround subscribe used, so
							// the server can match this delete to the earlier request.
							deleteResult = DbcAPI.dbcapi.UnsubscribeDepthSymbol(session.getConnection(), newMarketDepthListenerKey.symbol, turnAround);	
						}
					}			
					
					// Dropped whatever the native result was, as in the legacy unsubscribe, and
					// the onDeleted below reports the result only through its status code.
					newDepthRequestListenersMap.remove(newMarketDepthListenerKey);
					
					if (log.isDebugEnabled()) {
						log.debug(LoggingUtil.sanitize("After unsubscribing to MarketDepthListener(" + marketDepthListener.getClass().getSimpleName() + ") and Symbol(" + symbol + "), listenersMap:" + newDepthRequestListenersMap));
					}
					
					DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, symbol, DbcCodes.DBCAPI_ERROR.UNKNOWN.find(deleteResult));
					marketDepthListener.onDeleted(symbolEvent);	
					
				} else {
					newDepthRequestListenersMap.put(newMarketDepthListenerKey, listeners);
					
					if (log.isDebugEnabled()) {
						log.debug(LoggingUtil.sanitize("After unsubscribing to MarketDepthListener(" + marketDepthListener.getClass().getSimpleName() + ") only, listenersMap:" + newDepthRequestListenersMap));
					}
					
					DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, symbol, DbcCodes.DBCAPI.SUCCESS);					
					marketDepthListener.onDeleted(symbolEvent);	
				}
			}
			
		} else if (session == null || !session.isConnected()) {
			DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, symbol, DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
			marketDepthListener.onDeleted(symbolEvent);
			
			DbcStatusEvent statusEvent = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
			marketDepthListener.onError(statusEvent);
			
		} else if (turnAround == null || (symbol == null || symbol.length() <= 0)) {
			DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, symbol, DbcCodes.DBCAPI_ERROR.INVALID_PARAM);
			marketDepthListener.onDeleted(symbolEvent);
			
			DbcStatusEvent statusEvent = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, DbcCodes.DBCAPI_ERROR.INVALID_PARAM);
			marketDepthListener.onError(statusEvent);
			
		}		
	}

	/**
	 * Subscribes one listener to net order imbalance data for a comma-separated symbol list. Each
	 * piece is trimmed and handled on its own with its own key, native call and onAdded callback,
	 * so "A, B" produces two keys and two callbacks, and the empty middle of "A,,B" is subscribed
	 * as an empty symbol. All pieces share the request's source. The not-connected and
	 * invalid-parameter paths report once, for the whole input string.
	 */
	@Override
	public void subscribeNetOrderSymbols(String symbol, MarketDepthListener marketDepthListener, NetOrderImbalanceRequest netOrderImbalanceRequest) {
		
		if ((session != null && session.isConnected()) && (symbol != null && symbol.length() > 0)) { 
			String[] symbolsList = symbol.split(",");
			for (String sym : symbolsList) {
				sym = sym.trim();
				// The key uses the request's source, so unsubscribeNetOrderSymbols must be given
				// that same source and the exact trimmed symbol to find it.
				NetOrderSymbolListenerKey netOrderSymbolListenerKey = new NetOrderSymbolListenerKey(sym, netOrderImbalanceRequest.getSource());				
				if (netOrderSymbolListenersMap.containsKey(netOrderSymbolListenerKey)) {					
					Set<MarketDepthListener> listeners = netOrderSymbolListenersMap.get(netOrderSymbolListenerKey);
					if (!listeners.contains(marketDepthListener)) {
						listeners.add(marketDepthListener);
						netOrderSymbolListenersMap.put(netOrderSymbolListenerKey, listeners);
						DbcSymbolEvent event = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, sym, DbcCodes.DBCAPI.SUCCESS);
						marketDepthListener.onAdded(event);
						
						if (log.isDebugEnabled()) {
							log.debug(LoggingUtil.sanitize("after subscribing to MarketDepthListener(" + marketDepthListener.getClass().getSimpleName() + ") only, listenersMap:" + netOrderSymbolListenersMap));
						}
						
					} else {
						if (log.isDebugEnabled()) {
							log.debug(LoggingUtil.sanitize("MarketDepthListener already exist in listenersMap:" + netOrderSymbolListenersMap));
						}
					}
					
				} else {
					
						int result = -999;
						// The set is stored before the native call, so a reply handled on the message
						// thread right after it finds it, and removed again if the call fails.
						Set<MarketDepthListener> listeners = new CopyOnWriteArraySet<MarketDepthListener>();
						listeners.add(marketDepthListener);
						netOrderSymbolListenersMap.put(netOrderSymbolListenerKey, listeners);
						// The request's symbol is overwritten for each piece that needs a native
						// call, so after the loop it holds the last such symbol, not the full
						// list.
						netOrderImbalanceRequest.setSymbol(sym);
								
						synchronized(this) {						
							if (session != null && session.getConnection() != null && session.getConnection() != Pointer.NULL) {
								
								if (log.isDebugEnabled()) {
									log.debug(LoggingUtil.sanitize("Adding " + netOrderSymbolListenerKey.source  + " for request:" + netOrderImbalanceRequest));
								}
								
								// Sends the trimmed symbol from the key, the request's source and
								// its useDefault flag.
								result = DbcAPI.dbcapi.SubscribeNetOrderSymbols(session.getConnection(), netOrderSymbolListenerKey.symbol, netOrderImbalanceRequest.getSource(), netOrderImbalanceRequest.isUseDefault());
							}
						}
						
						if (result == 0) {
							
							if (log.isDebugEnabled()) {
								log.debug(LoggingUtil.sanitize("After subscribing to MarketDepthListener(" + marketDepthListener.getClass().getSimpleName() + ") and Symbol(" + sym + "), listenersMap:" + netOrderSymbolListenersMap));
							}
							
							DbcSymbolEvent event = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, sym, DbcCodes.DBCAPI.SUCCESS);
							marketDepthListener.onAdded(event);
						} else {
							// Conditional removal as in the request-based path: only the set this
							// loop iteration stored is dropped.
							netOrderSymbolListenersMap.remove(netOrderSymbolListenerKey, listeners);
							if (log.isErrorEnabled()) {
								log.error(LoggingUtil.sanitize("Could not subscribe for MarketDepthListener(" + marketDepthListener.getClass().getSimpleName() + ") and Symbol(" + sym + "), listenersMap:" + netOrderSymbolListenersMap));
							}
							
							DbcSymbolEvent event = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, sym, DbcCodes.DBCAPI_ERROR.UNKNOWN.find(result));
							marketDepthListener.onAdded(event);
							
						}
				}
			}
			
		} else if (symbol != null && symbol.length() > 0) {
			DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, symbol, DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
			marketDepthListener.onAdded(symbolEvent);
			
			DbcStatusEvent statusEvent = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
			marketDepthListener.onError(statusEvent);
		} else {
			DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, symbol, DbcCodes.DBCAPI_ERROR.INVALID_PARAM);
			marketDepthListener.onAdded(symbolEvent);
			
			DbcStatusEvent statusEvent = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, DbcCodes.DBCAPI_ERROR.INVALID_PARAM);
			marketDepthListener.onError(statusEvent);
		}
	}
	
	/**
	 * Removes a listener from one symbol and source. Unlike subscribeNetOrderSymbols it neither
	 * splits nor trims, so a comma list or a padded symbol will not match a stored key. The native
	 * UnsubscribeNetOrderSymbols runs only for the last listener. A null or disconnected session
	 * gives NOTCONNECTED; with a live session, a null or empty symbol, an unknown key or an absent
	 * listener produce no callback, since this method has no INVALID_PARAM branch.
	 */
	@Override
	public void unsubscribeNetOrderSymbols(String symbol, MarketDepthListener marketDepthListener, int source) {
		
		NetOrderSymbolListenerKey netOrderSymbolListenerKey = new NetOrderSymbolListenerKey(symbol, source);
		
		if ((session != null && session.isConnected()) && (symbol != null && symbol.length() > 0) && netOrderSymbolListenersMap.containsKey(netOrderSymbolListenerKey)) {
			
			Set<MarketDepthListener> listeners = netOrderSymbolListenersMap.get(netOrderSymbolListenerKey);
			if (listeners != null && listeners.contains(marketDepthListener)) {
				
				listeners.remove(marketDepthListener);
				
				if (listeners.isEmpty()) {
					int deleteResult = -999;				
					synchronized(this) {						
						if (session != null && session.getConnection() != null && session.getConnection() != Pointer.NULL) {	
							
							if (log.isDebugEnabled()) {
								log.debug(LoggingUtil.sanitize("Delete " + netOrderSymbolListenerKey.source + " symbol:" + netOrderSymbolListenerKey.symbol));
							}
							
							// Uses the caller's symbol and source, which equal the key fields
							// because the key was built from them and found in the map.
							deleteResult = DbcAPI.dbcapi.UnsubscribeNetOrderSymbols(session.getConnection(), symbol, source);	
						}
					}			
					
					netOrderSymbolListenersMap.remove(netOrderSymbolListenerKey);
					
					if (log.isDebugEnabled()) {
						log.debug(LoggingUtil.sanitize("After unsubscribing to MarketDepthListener(" + marketDepthListener.getClass().getSimpleName() + ") and Symbol(" + symbol + "), listenersMap:" + netOrderSymbolListenersMap));
					}
					
					DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, symbol, DbcCodes.DBCAPI_ERROR.UNKNOWN.find(deleteResult));
					marketDepthListener.onDeleted(symbolEvent);	
					
				} else {
					netOrderSymbolListenersMap.put(netOrderSymbolListenerKey, listeners);
					
					if (log.isDebugEnabled()) {
						log.debug(LoggingUtil.sanitize("After unsubscribing to MarketDepthListener(" + marketDepthListener.getClass().getSimpleName() + ") only, listenersMap:" + netOrderSymbolListenersMap));
					}
					
					DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, symbol, DbcCodes.DBCAPI.SUCCESS);					
					marketDepthListener.onDeleted(symbolEvent);	
				}
			}
			
		} else if (session == null || !session.isConnected()) {
			DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, symbol, DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
			marketDepthListener.onDeleted(symbolEvent);
			
			DbcStatusEvent statusEvent = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
			marketDepthListener.onError(statusEvent);
		}		
		
	}
	
	/**
	 * Requests one-off depth information for a symbol. The first caller for a symbol triggers
	 * GetDepthInfo, and later callers before the reply join the same set with an immediate success
	 * onAdded. The answer arrives as message type 200, and sendDepthInfoEvent delivers it through
	 * onInfo and then forgets the request. Argument and connection failures follow the other
	 * subscribe methods: INVALID_PARAM for a null or empty symbol, NOTCONNECTED for valid
	 * arguments without a session.
	 */
	@Override
	public void getDepthInfo(String symbol, MarketDepthListener marketDepthListener) {

		if ((session != null && session.isConnected()) && (symbol != null && symbol.length() > 0)) {
			
			if (getDepthInfoListenersMap.containsKey(symbol)) {
				Set<MarketDepthListener> listeners = getDepthInfoListenersMap.get(symbol);
				if (!listeners.contains(marketDepthListener)) {
					listeners.add(marketDepthListener);
					getDepthInfoListenersMap.put(symbol, listeners);
					DbcSymbolEvent event = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, symbol, DbcCodes.DBCAPI.SUCCESS);
					marketDepthListener.onAdded(event);

					if (log.isDebugEnabled()) {
						log.debug(LoggingUtil.sanitize("after subscribing to MarketDepthListener(" + marketDepthListener.getClass().getSimpleName() + ") only, listenersMap:" + getDepthInfoListenersMap));
					}

				} else if (log.isDebugEnabled()) {
					log.debug(LoggingUtil.sanitize("MarketDepthListener already exist in listenersMap:" + getDepthInfoListenersMap));
				}

			} else {

				int result = -999;

				// The listeners are stored before the native call, so a reply handled on the
				// message thread right after it finds them.
				Set<MarketDepthListener> listeners = new CopyOnWriteArraySet<MarketDepthListener>();
				listeners.add(marketDepthListener);
				getDepthInfoListenersMap.put(symbol, listeners);

				synchronized (this) {
					if (session != null && session.getConnection() != null && session.getConnection() != Pointer.NULL) {

						if (log.isDebugEnabled()) {
							log.debug(LoggingUtil.sanitize("Get Depth info :" + symbol));
						}

						result = DbcAPI.dbcapi.GetDepthInfo(session.getConnection(), symbol);
					}
				}

				if (result == 0) {
					if (log.isDebugEnabled()) {
						log.debug(LoggingUtil.sanitize("After subscribing to MarketDepthListener(" + marketDepthListener.getClass().getSimpleName() + ") and Symbol(" + symbol + "), listenersMap:" + getDepthInfoListenersMap));
					}

					DbcSymbolEvent event = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, symbol, DbcCodes.DBCAPI.SUCCESS);
					marketDepthListener.onAdded(event);
				} else {
					// Conditional removal, so only the set created by this call is dropped when
					// GetDepthInfo fails.
					getDepthInfoListenersMap.remove(symbol, listeners);

					if (log.isErrorEnabled()) {
						log.error(LoggingUtil.sanitize("Could not subscribe for MarketDepthListener(" + marketDepthListener.getClass().getSimpleName() + ") and Symbol(" + symbol + "), listenersMap:" + getDepthInfoListenersMap));
					}

					DbcSymbolEvent event = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, symbol, DbcCodes.DBCAPI_ERROR.UNKNOWN.find(result));
					marketDepthListener.onAdded(event);

				}
			}

		} else if (symbol != null && symbol.length() > 0) {

			DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, symbol, DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
			marketDepthListener.onAdded(symbolEvent);

			DbcStatusEvent statusEvent = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
			marketDepthListener.onError(statusEvent);

		} else {

			DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, symbol, DbcCodes.DBCAPI_ERROR.INVALID_PARAM);
			marketDepthListener.onAdded(symbolEvent);

			DbcStatusEvent statusEvent = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, DbcCodes.DBCAPI_ERROR.INVALID_PARAM);
			marketDepthListener.onError(statusEvent);
			
		}
		
	}

	/**
	 * Starts a thread that runs this object's run method under THREAD_NAME; each call assigns a
	 * new thread to the inherited thread field.
	 */
	@Override
	protected void initMainThread() {
		thread = new Thread(DbcMarketDepthManager.this, THREAD_NAME);
		thread.start();
	}

	/**
	 * Empties every subscription before the base class handles the disconnect, so listeners get
	 * onDeleted while the maps still describe what was subscribed. Whether each listener sees
	 * success or NOTCONNECTED depends on whether the session still reports connected at that
	 * moment.
	 */
	@Override
	protected void cleanUpAndDisconnect(int iStatus, String szKey, boolean manualDisconnect) {
		
		clearListenersMap();
		super.processDbcNotifyDisconnectMessage(iStatus, szKey, manualDisconnect);		
	}

	/**
	 * Tears down all four maps. For the first three it calls the matching unsubscribe for every
	 * listener, which removes the listener, runs the native delete with the last one and sends
	 * onDeleted; clear then removes whatever is left. Pending depth info requests are cleared with
	 * no callback. Removing entries while looping is allowed, because the ConcurrentHashMap key
	 * iterator is weakly consistent and the CopyOnWriteArraySet iterator walks a snapshot.
	 */
	private void clearListenersMap() {
		
		if ((listenersMap != null && !listenersMap.isEmpty())) {
			
			Set<MarketDepthListenerKey> listenersMapKeys = listenersMap.keySet();
			
			for (MarketDepthListenerKey key : listenersMapKeys) {
				

				if ( key != null ) {
					
					Set<MarketDepthListener> listeners = listenersMap.get(key);
					
					
					if (listeners != null ) {
						
						for (MarketDepthListener listener : listeners) {
							
							if ( listener != null ) {
								// If the session already reports disconnected, this call sends
								// NOTCONNECTED through onDeleted and onError and leaves the map
								// alone; the clear after the loop empties it anyway.
								unsubscribe(key.symbol, listener, key.marketDepthType);
							}
							
						}
					}
					
				}
			}
			
			listenersMap.clear();
		}
		
		if (newDepthRequestListenersMap != null && !newDepthRequestListenersMap.isEmpty()) {
			
			Set<NewMarketDepthListenerKey> listenersMapKeys = newDepthRequestListenersMap.keySet();
			
			for (NewMarketDepthListenerKey key : listenersMapKeys) {
				

				if ( key != null ) {
					
					Set<MarketDepthListener> listeners = newDepthRequestListenersMap.get(key);
					
					
					if (listeners != null ) {
						
						for (MarketDepthListener listener : listeners) {
							
							if ( listener != null ) {
								// Uses the key's turnaround so each delete names the same request
								// its subscribe made.
								unsubscribe(key.symbol, listener, key.turnaround);
							}
							
						}
					}
					
				}
			}
			
			newDepthRequestListenersMap.clear();
			
		}
		
		if (netOrderSymbolListenersMap != null && !netOrderSymbolListenersMap.isEmpty()) {
			
			Set<NetOrderSymbolListenerKey> listenersMapKeys = netOrderSymbolListenersMap.keySet();
			
			for (NetOrderSymbolListenerKey key : listenersMapKeys) {
				

				if ( key != null ) {
					
					Set<MarketDepthListener> listeners = netOrderSymbolListenersMap.get(key);
					
					
					if (listeners != null ) {
						
						for (MarketDepthListener listener : listeners) {
							
							if ( listener != null ) {
								// Uses the key's source, which is the source the subscription was
								// stored under.
								unsubscribeNetOrderSymbols(key.symbol, listener, key.source);
							}
							
						}
					}
					
				}
			}
			
			netOrderSymbolListenersMap.clear();
			
		}
		
		// Depth info requests have no native teardown call in this class; their listeners are
		// dropped without being told.
		if(getDepthInfoListenersMap != null && !getDepthInfoListenersMap.isEmpty()) {
			
			getDepthInfoListenersMap.clear();
			
		}

	}
	
	/**
	 * Decodes one notification from the native layer. The switch picks by message type how to read
	 * the buffer: legacy depth types carry an 8 or 12 byte symbol header followed by fixed-size
	 * records, while types 200 to 206 carry a 56 byte depth header. Each case fills the local list
	 * and sets the depth type, turnaround, source or a routing flag. The finally block then routes
	 * the result, so an event is sent even if decoding throws, and types with no payload handling
	 * still reach that step.
	 */
	@Override
	protected void processMessage(int messageType_, int messageStatus_, byte[] messageKey_, int messageKeyLength_, byte[] buffer_, int bufferLength_) {
			
				int iType = messageType_;
				int iStatus = messageStatus_;
				// Trimmed key text used only in log lines and for the connect, disconnect and
				// trying handlers; record decoding uses the separately built symbol below.
				String szKey = DbcUtil.getStringFromBytesAndTrim(messageKey_);
				int nKeyLength = messageKeyLength_;
				int nLength = bufferLength_;
				
				// Defaults for message types that set nothing: LEVEL_II and an empty list, so such
				// a message still reaches sendOldDepthTypeEvent, and any LEVEL_II listeners for
				// the key get an update with no records.
				MarketDepth.TYPE marketDepthType = MarketDepth.TYPE.LEVEL_II;
				List<MarketDepth> marketDepthList = new ArrayList<MarketDepth>();
				boolean isEntitled = true;
				List<NetOrderImbalanceRecord> netOrderImbalanceList = new ArrayList<NetOrderImbalanceRecord>();
				
				// Values filled in only by the 200-series cases. When a 200-series payload is
				// shorter than 56 bytes, turnaround and source stay at zero and the routing step
				// works with these defaults.
				MarketDepthRequest.eDEPTH_TYPE newDepthType = MarketDepthRequest.eDEPTH_TYPE.DEFAULT;
				boolean isNewDepthType = false;
				boolean isNetOrderSymbolType = false;
				boolean isDepthInfoType = false;
				Long turnAround = 0L;
				int depthSource = 0;
				String depthInfo = null;
				
				// Built from the whole key array with the platform charset, not from the key
				// length. trim strips leading and trailing characters up to U+0020, which include
				// NUL padding, so a key of ABC followed by NUL bytes becomes ABC.
				String symbol = new String(messageKey_);
				if (symbol != null) {
					symbol = symbol.trim();
				}				
				
				// -11: not entitled
				if (iStatus == -11) {
					isEntitled = false;
				}			

				if (log.isDebugEnabled()) {
					log.debug(LoggingUtil.sanitize("Start processing message for the message type:" + iType + " and status: " + iStatus));
				}

				if (log.isDebugEnabled()) {
					log.debug(LoggingUtil.sanitize("buffer length: " + nLength));						
				}

				// Dumps the whole buffer as decimal bytes when debug is on, which grows with the
				// number of records in a message.
				if (log.isDebugEnabled()) {
					log.debug(LoggingUtil.sanitize("buffer data: " + Arrays.toString(buffer_)));
				}

				// There is no catch: an exception from decoding still reaches the caller, but only
				// after the finally block has dispatched the records built before it.
				try {
		
					switch (iType) {
						case 0:
							// Connection notifications go to the base class; with no flag set, the
							// message also passes through the legacy dispatch afterwards.
							super.processDbcNotifyConnectMessage(iStatus, szKey, nKeyLength, buffer_, nLength);
							break;
							
						case 1:
							// Disconnect goes through cleanUpAndDisconnect so the listener maps
							// are emptied before the base class processes it; MANUAL_DISCONNECT is
							// the base class's constant.
							cleanUpAndDisconnect(iStatus, szKey, MANUAL_DISCONNECT);							
							break;
							
						case 86:
							super.processDbcNotifyTryingMessage(iStatus, szKey);
							break;
							
						// This and the other log-only cases decode nothing; they leave the
						// LEVEL_II default and an empty list for the routing step.
						case 14:
							
							if (log.isDebugEnabled()) {
								log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_LVL2_CLOSE_MKT for :" + szKey));
							}
							
							break;
						case 15:
							
							if (log.isDebugEnabled()) {
								log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_LVL2_RELOAD_MKT for :" + szKey));
							}
							
							break;
						case 16:
							
							if (log.isDebugEnabled()) {
								log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_LVL2_STATUS for :" + szKey));
							}
							
							break;
						case 18:
							
							if (log.isDebugEnabled()) {
								log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_LVL2_OPEN_MKT for :" + szKey));
							}
							
							break;
						case 36:
							
							if (log.isDebugEnabled()) {
								log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_LVL2_SYM_MESSAGE2 for :" + szKey));
							}
							
							break;
						case 47:
							
							if (log.isDebugEnabled()) {
								log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_LVL2_BB_SYM_MESSAGE2 for :" + szKey));
							}
							
							break;
						case 41:
							
							if (log.isDebugEnabled()) {
								log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_RETRY for :" + szKey));
							}
							
							break;
						case 51:
							
							if (log.isDebugEnabled()) {
								log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_ADAP_OPEN_MKT for :" + szKey));
							}
							
							break;
						case 52:
							
							if (log.isDebugEnabled()) {
								log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_ADAP_CLOSE_MKT for :" + szKey));
							}
							
							break;						
						case 50:
							
							if (log.isDebugEnabled()) {
								log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_MULTIPLE_PRIME_MSG for :" + szKey));
							}
							
							// Labels the message TOTAL_VIEW although nothing is decoded, so
							// TOTAL_VIEW listeners for the symbol get an update with an empty
							// list.
							marketDepthType = (MarketDepth.TYPE.TOTAL_VIEW);	
							break;
							
						case 49:
							
							if (log.isDebugEnabled()) {
								log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_MULTIPLE_ADAP_MSG for :" + szKey));
							}
							
							break;
						case 64:
							
							if (log.isDebugEnabled()) {
								log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_MULTIPLE_PRIME_MSG_WDEPTH for :" + szKey));
							}
							
							// 8 byte symbol header, then 72 byte records. The count comes from
							// nLength, so trailing bytes that do not fill a whole record are
							// ignored. Example: nLength 224 gives (224 - 8) / 72 = 3 records at
							// bytes 8-80, 80-152 and 152-224; nLength 230 still gives 3.
							if (nLength >= 8) {
								
								SM_PrimeUpdtRecordWDepthStructure multiplePrimeUpdateRecord;

								// The header is built only for the debug log; nothing from it
								// reaches the records.
								Lvl2SymbolMessageStructure levelTwoSymbolMessage = new Lvl2SymbolMessageStructure(com.caltarex.jstandard.jna.util.Arrays.copyOfRange(buffer_, 0, 8));
								 
								if (log.isDebugEnabled()) {
									log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_MULTIPLE_PRIME_MSG_WDEPTH:" + levelTwoSymbolMessage));
								}
								 
								int iCount = (nLength - 8) / 72;
								for (int messageNo = 0; messageNo < iCount; messageNo++) {
									DbcMarketDepth marketDepth = new DbcMarketDepth();								
									int fromByte = 8 + (72 * messageNo);
									int toByte = fromByte + 72;
									multiplePrimeUpdateRecord = new SM_PrimeUpdtRecordWDepthStructure(com.caltarex.jstandard.jna.util.Arrays.copyOfRange(buffer_, fromByte, toByte));							
									
									if (log.isDebugEnabled()) {
										log.debug(LoggingUtil.sanitize("MarketDepth buffer start:" + fromByte + ":buffer end:" + toByte));
									}
									
									if (log.isDebugEnabled()) {
										log.debug(LoggingUtil.sanitize("SM_PrimeUpdtRecordWDepthStructure update record:" + multiplePrimeUpdateRecord));
									}
									
									// Side byte 'B' fills the bid and 'A' the ask. Any other value
									// leaves both sides unset, but the record is still added with
									// its operation, market maker, time and symbol.
									if (multiplePrimeUpdateRecord.cMarketSide == 'B') {
										// DbcRecord is an inner class of DbcMarketDepth that
										// serves as both the Bid and the Ask type, so each side
										// object is created through the depth record it belongs
										// to.
										DbcMarketDepth.Bid bid = marketDepth.new DbcRecord();
										bid.setValue(multiplePrimeUpdateRecord.dPrice);
										bid.setSize(multiplePrimeUpdateRecord.iSize);
										marketDepth.setBid(bid);
									} else if (multiplePrimeUpdateRecord.cMarketSide == 'A') {
										DbcMarketDepth.Ask ask = marketDepth.new DbcRecord();
										ask.setValue(multiplePrimeUpdateRecord.dPrice);
										ask.setSize(multiplePrimeUpdateRecord.iSize);
										marketDepth.setAsk(ask);
									}
									
									// The operation comes from a character flag here; the level II
									// case uses an integer lookup, and the 200-series helpers a
									// third lookup on their action field.
									marketDepth.setOperation(OPERATION.getCharOperation(multiplePrimeUpdateRecord.cUpdateFlag));
									marketDepth.setMarketMaker(DbcUtil.getStringFromBytesAndTrim(multiplePrimeUpdateRecord.cMMID, true));
									marketDepth.setTime(DbcUtil.convertIntegerToDate(multiplePrimeUpdateRecord.tTime));
									marketDepth.setSymbol(symbol);
									marketDepthList.add(marketDepth);
								}
							}
							
							marketDepthType = (MarketDepth.TYPE.TOTAL_VIEW);	
							break;
							
						case 53:
							
							if (log.isDebugEnabled()) {
								log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_PRIME_OPEN_MKT for :" + szKey));
							}
							
							break;
						case 54:
							
							if (log.isDebugEnabled()) {
								log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_PRIME_CLOSE_MKT for :" + szKey));
							}
							
							break;
						case 55: // Level II data notification
							
							if (log.isDebugEnabled()) {
								log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_LVL2_QUOTE_MESSAGE for :" + szKey));
							}
							
							// Level II uses a 12 byte header and 64 byte records. Example: nLength
							// 140 gives (140 - 12) / 64 = 2 records, at bytes 12-76 and 76-140.
							if (nLength >= 12) {
								
								Level2UpdateRecordStructure levelTwoUpdateRecord;

								Lvl2SymbolMessageNewStructure levelTwoSymbolMessageNew = new Lvl2SymbolMessageNewStructure(com.caltarex.jstandard.jna.util.Arrays.copyOfRange(buffer_, 0, 12));
								if (log.isDebugEnabled()) {
									log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_LVL2_QUOTE_MESSAGE:" + levelTwoSymbolMessageNew));
								}
								
								int iCount = (nLength - 12) / 64;
								
								for (int messageNo = 0; messageNo < iCount; messageNo++) {
									DbcMarketDepth marketDepth = new DbcMarketDepth();
									
									int fromByte = 12 + (64 * messageNo);
									int toByte = fromByte + 64;
									
									if (log.isDebugEnabled()) {
										log.debug(LoggingUtil.sanitize("MarketDepth buffer start:" + fromByte + ":buffer end:" + toByte));
									}
									
									levelTwoUpdateRecord = new Level2UpdateRecordStructure(com.caltarex.jstandard.jna.util.Arrays.copyOfRange(buffer_, fromByte, toByte));	
									
									if (log.isDebugEnabled()) {
										log.debug(LoggingUtil.sanitize("Level 2 update record:" + levelTwoUpdateRecord));
									}
									
									// flag bit 1: bid is valid, bit 2: ask is valid
									if ((levelTwoUpdateRecord.dwFlags & 1) == 1) {
										DbcMarketDepth.Bid bid = marketDepth.new DbcRecord();
										// Prices arrive as long values with a base code, and
										// SpecsAPI turns each pair into a double. Sizes are cast
										// from long to int, which keeps only the low 32 bits.
										bid.setValue(SpecsAPI.specsapi.DbcLongBaseToDouble(new NativeLong(levelTwoUpdateRecord.lBid), levelTwoUpdateRecord.cBaseCode));
										bid.setSize((int) levelTwoUpdateRecord.lBidSize);
										marketDepth.setBid(bid);
									}
									
									// Both flag bits may be set, in which case one depth record
									// carries both a bid and an ask.
									if ((levelTwoUpdateRecord.dwFlags & 2) == 2) {
										DbcMarketDepth.Ask ask = marketDepth.new DbcRecord();
										ask.setValue(SpecsAPI.specsapi.DbcLongBaseToDouble(new NativeLong(levelTwoUpdateRecord.lAsk), levelTwoUpdateRecord.cBaseCode));
										ask.setSize((int) levelTwoUpdateRecord.lAskSize);
										marketDepth.setAsk(ask);
									}
									
									// Integer lookup, unlike the character lookup used by the
									// other legacy record types.
									marketDepth.setOperation(OPERATION.getIntegerOperation(levelTwoUpdateRecord.cUpdateFlag));
									marketDepth.setMarketMaker(DbcUtil.getStringFromBytesAndTrim(levelTwoUpdateRecord.cMMID, true));
									marketDepth.setTime(DbcUtil.convertIntegerToDate(levelTwoUpdateRecord.tTime));
									marketDepth.setSymbol(symbol);
									marketDepthList.add(marketDepth);
								}
							}

							marketDepthType = (MarketDepth.TYPE.LEVEL_II);	
							break;
							
						case 57:
							
							if (log.isDebugEnabled()) {
								log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_MULTIPLE_NYOB_MSG for :" + szKey));
							}
							
							// Only labelled: no records are decoded, so NYSE_OPEN_BOOK listeners
							// get an empty update; type 62 fills the same listeners with records.
							marketDepthType = (MarketDepth.TYPE.NYSE_OPEN_BOOK);	
							break;
							
						case 62:
							
							if (log.isDebugEnabled()) {
								log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_MULTIPLE_NYOB_LQ_MSG for :" + szKey));
							}
							
							if (nLength >= 8) {
								
								NYOBUpdateRecordWithLQStructure nyobUpdateRecordWithLQStructure;

								Lvl2SymbolMessageStructure levelTwoSymbolMessage = new Lvl2SymbolMessageStructure(com.caltarex.jstandard.jna.util.Arrays.copyOfRange(buffer_, 0, 8));
								
								if (log.isDebugEnabled()) {
									log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_MULTIPLE_NYOB_LQ_MSG:" + levelTwoSymbolMessage));
								}
								
								// 48 byte records after the 8 byte header. This record type sets
								// no market maker on the depth.
								int iCount = (nLength - 8) / 48;
								for (int messageNo = 0; messageNo < iCount; messageNo++) {
									DbcMarketDepth marketDepth = new DbcMarketDepth();								
									int fromByte = 8 + (48 * messageNo);
									int toByte = fromByte + 48;
									
									if (log.isDebugEnabled()) {
										log.debug(LoggingUtil.sanitize("MarketDepth buffer start:" + fromByte + ":buffer end:" + toByte));
									}
									
									nyobUpdateRecordWithLQStructure = new NYOBUpdateRecordWithLQStructure(com.caltarex.jstandard.jna.util.Arrays.copyOfRange(buffer_, fromByte, toByte));							
									
									if (log.isDebugEnabled()) {
										log.debug(LoggingUtil.sanitize("NYOBUpdateRecordWithLQStructure update record:" + nyobUpdateRecordWithLQStructure));
									}
									
									if (nyobUpdateRecordWithLQStructure.cMarketSide == 'B') {
										DbcMarketDepth.Bid bid = marketDepth.new DbcRecord();
										bid.setValue(nyobUpdateRecordWithLQStructure.dPrice);
										bid.setSize(nyobUpdateRecordWithLQStructure.iSize);
										marketDepth.setBid(bid);
									} else if (nyobUpdateRecordWithLQStructure.cMarketSide == 'A') {
										DbcMarketDepth.Ask ask = marketDepth.new DbcRecord();
										ask.setValue(nyobUpdateRecordWithLQStructure.dPrice);
										ask.setSize(nyobUpdateRecordWithLQStructure.iSize);
										marketDepth.setAsk(ask);
									}
									
									marketDepth.setOperation(OPERATION.getCharOperation(nyobUpdateRecordWithLQStructure.cUpdateFlag));
									marketDepth.setTime(DbcUtil.convertIntegerToDate(nyobUpdateRecordWithLQStructure.tTime));
									marketDepth.setSymbol(symbol);
									marketDepthList.add(marketDepth);
								}
							}
							
							marketDepthType = (MarketDepth.TYPE.NYSE_OPEN_BOOK);	
							break;
							
						case 56:
							
							if (log.isDebugEnabled()) {
								log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_ECN_QUOTE_MESSAGE for :" + szKey));
							}
							
							if (nLength >= 8) {
								
								ECN_UpdateRecordStructure ecnUpdateRecord;

								Lvl2SymbolMessageStructure levelTwoSymbolMessage = new Lvl2SymbolMessageStructure(com.caltarex.jstandard.jna.util.Arrays.copyOfRange(buffer_, 0, 8));
								
								if (log.isDebugEnabled()) {
									log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_ECN_QUOTE_MESSAGE:" + levelTwoSymbolMessage));
								}
								
								// 96 byte records. Price and size are single fields, so when both
								// flag bits are set the bid and the ask get the same values.
								int iCount = (nLength - 8) / 96;
								for (int messageNo = 0; messageNo < iCount; messageNo++) {
									DbcMarketDepth marketDepth = new DbcMarketDepth();								
									int fromByte = 8 + (96 * messageNo);
									int toByte = fromByte + 96;
									
									if (log.isDebugEnabled()) {
										log.debug(LoggingUtil.sanitize("MarketDepth buffer start:" + fromByte + ":buffer end:" + toByte));
									}
									
									ecnUpdateRecord = new ECN_UpdateRecordStructure(com.caltarex.jstandard.jna.util.Arrays.copyOfRange(buffer_, fromByte, toByte));							
									
									if (log.isDebugEnabled()) {
										log.debug(LoggingUtil.sanitize("ECN_UpdateRecordStructure update record:" + ecnUpdateRecord));
									}
									
									if ((ecnUpdateRecord.dwFlags & 1) == 1) {
										DbcMarketDepth.Bid bid = marketDepth.new DbcRecord();
										bid.setValue(ecnUpdateRecord.dPrice);
										bid.setSize(ecnUpdateRecord.iSize);
										marketDepth.setBid(bid);
									}
									
									if ((ecnUpdateRecord.dwFlags & 2) == 2) {
										DbcMarketDepth.Ask ask = marketDepth.new DbcRecord();
										ask.setValue(ecnUpdateRecord.dPrice);
										ask.setSize(ecnUpdateRecord.iSize);
										marketDepth.setAsk(ask);
									}
									
									marketDepth.setOperation(OPERATION.getCharOperation(ecnUpdateRecord.cUpdateFlag));
									marketDepth.setMarketMaker(DbcUtil.getStringFromBytesAndTrim(ecnUpdateRecord.cMMID, true));
									marketDepth.setTime(DbcUtil.convertIntegerToDate(ecnUpdateRecord.tTime));
									marketDepth.setSymbol(symbol);
									marketDepthList.add(marketDepth);
								}
							}
							
							marketDepthType = (MarketDepth.TYPE.ECN_DEPTH);	
							break;
							
						case 61:
							
							if (log.isDebugEnabled()) {
								log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_CME_DEPTH_MESSAGE for :" + szKey));
							}
							
							// This type has its own 12 byte symbol header and 36 byte records.
							// Example: nLength 120 gives (120 - 12) / 36 = 3 records.
							if (nLength >= 12) {
								
								CMEDepthUpdtRecordStructure cmeDepthUpdateRecord;

								CMESymbolHeaderStructure cmeSymbolHeader = new CMESymbolHeaderStructure(com.caltarex.jstandard.jna.util.Arrays.copyOfRange(buffer_, 0, 12));									
																
								if (log.isDebugEnabled()) {
									log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_CME_DEPTH_MESSAGE:" + cmeSymbolHeader));
								}
								
								int iCount = (nLength - 12) / 36;
								for (int messageNo = 0; messageNo < iCount; messageNo++) {
									DbcMarketDepth marketDepth = new DbcMarketDepth();								
									int fromByte = 12 + (36 * messageNo);
									int toByte = fromByte + 36;									
									cmeDepthUpdateRecord = new CMEDepthUpdtRecordStructure(com.caltarex.jstandard.jna.util.Arrays.copyOfRange(buffer_, fromByte, toByte));							
									
									if (log.isDebugEnabled()) {
										log.debug(LoggingUtil.sanitize("MarketDepth buffer start:" + fromByte + ":buffer end:" + toByte));
									} 
									
									if (log.isDebugEnabled()) {
										log.debug(LoggingUtil.sanitize("CMEDepthUpdtRecordStructure update record:" + cmeDepthUpdateRecord));
									}
									
									if (cmeDepthUpdateRecord.cMarketSide == 'B') {
										DbcMarketDepth.Bid bid = marketDepth.new DbcRecord();
										bid.setValue(new Double(cmeDepthUpdateRecord.dPrice));
										bid.setSize(cmeDepthUpdateRecord.iSize);
										marketDepth.setBid(bid);
									} else if (cmeDepthUpdateRecord.cMarketSide == 'A') {
										DbcMarketDepth.Ask ask = marketDepth.new DbcRecord();
										ask.setValue(new Double(cmeDepthUpdateRecord.dPrice));
										ask.setSize(cmeDepthUpdateRecord.iSize);
										marketDepth.setAsk(ask);
									}
									
									marketDepth.setOperation(OPERATION.getCharOperation(cmeDepthUpdateRecord.cUpdateFlag));
									// No market maker text in this record; the numeric price id is
									// stored as the market maker string instead, so 5 becomes "5".
									marketDepth.setMarketMaker(String.valueOf(cmeDepthUpdateRecord.iPriceID));
									marketDepth.setTime(DbcUtil.convertIntegerToDate(cmeDepthUpdateRecord.tTime));
									marketDepth.setSymbol(symbol);
									marketDepthList.add(marketDepth);
								} // end of for
							}
							
							marketDepthType = (MarketDepth.TYPE.CME_DEPTH);	
							break;
							
						case 59:
							
							if (log.isDebugEnabled()) {
								log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_CBT_DEPTH_MESSAGE for :" + szKey));
							}
							
							if (nLength >= 8) {
								
								CBTDepthUpdtRecordStructure cbtDepthUpdateRecord;
								Lvl2SymbolMessageStructure levelTwoSymbolMessage = new Lvl2SymbolMessageStructure(com.caltarex.jstandard.jna.util.Arrays.copyOfRange(buffer_, 0, 8));
								
								if (log.isDebugEnabled()) {
									log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_CBT_DEPTH_MESSAGE:" + levelTwoSymbolMessage));
								}
								
								// 8 byte header and 32 byte records, with the same field mapping
								// as type 61, including the price id as market maker.
								int iCount = (nLength - 8) / 32;
								for (int messageNo = 0; messageNo < iCount; messageNo++) {
									DbcMarketDepth marketDepth = new DbcMarketDepth();								
									int fromByte = 8 + (32 * messageNo);
									int toByte = fromByte + 32;
									
									if (log.isDebugEnabled()) {
										log.debug(LoggingUtil.sanitize("MarketDepth buffer start:" + fromByte + ":buffer end:" + toByte));
									} 
									
									cbtDepthUpdateRecord = new CBTDepthUpdtRecordStructure(com.caltarex.jstandard.jna.util.Arrays.copyOfRange(buffer_, fromByte, toByte));	
									if (log.isDebugEnabled()) {
										log.debug(LoggingUtil.sanitize("CBTDepthUpdtRecordStructure update record:" + cbtDepthUpdateRecord));
									}
									
									if (cbtDepthUpdateRecord.cMarketSide == 'B') {
										DbcMarketDepth.Bid bid = marketDepth.new DbcRecord();
										bid.setValue(new Double(cbtDepthUpdateRecord.dPrice));
										bid.setSize(cbtDepthUpdateRecord.iSize);
										marketDepth.setBid(bid);
									} else if (cbtDepthUpdateRecord.cMarketSide == 'A') {
										DbcMarketDepth.Ask ask = marketDepth.new DbcRecord();
										ask.setValue(new Double(cbtDepthUpdateRecord.dPrice));
										ask.setSize(cbtDepthUpdateRecord.iSize);
										marketDepth.setAsk(ask);
									}
									marketDepth.setOperation(OPERATION.getCharOperation(cbtDepthUpdateRecord.cUpdateFlag));
									marketDepth.setMarketMaker(String.valueOf(cbtDepthUpdateRecord.iPriceID));
									marketDepth.setTime(DbcUtil.convertIntegerToDate(cbtDepthUpdateRecord.tTime));
									marketDepth.setSymbol(symbol);
									marketDepthList.add(marketDepth);
								} // end of for
							}
							
							marketDepthType = (MarketDepth.TYPE.CBT_DEPTH);	
							break;
							
						case 70:
							
							if (log.isDebugEnabled()) {
								log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_TSX_ORDERBOOK_MESSAGE for :" + szKey));
							}
							
							// Only labelled, no records decoded; type 87 fills the same
							// TSX_ORDER_BOOK listeners with records.
							marketDepthType = (MarketDepth.TYPE.TSX_ORDER_BOOK);	
							break;
							
						case 71:
							
							if (log.isDebugEnabled()) {
								log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_TSX_MKTBYPRICE_MESSAGE for :" + szKey));
							}
							
							break;						
						// Only logged; in this class imbalance records are decoded only for type
						// 206.
						case 65:
							
							if (log.isDebugEnabled()) {
								log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_NETORDER_IMB_MSG for :" + szKey));
							}

							break;						
						case 66:
							
							if (log.isDebugEnabled()) {
								log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_LSE_DEPTH_MESSAGE for :" + szKey));
							}
							
							if (nLength >= 8) {
								
								LSEDepthUpdtRecordStructure lseDepthUpdateRecord;
								Lvl2SymbolMessageStructure levelTwoSymbolMessage = new Lvl2SymbolMessageStructure(com.caltarex.jstandard.jna.util.Arrays.copyOfRange(buffer_, 0, 8));
								
								if (log.isDebugEnabled()) {
									log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_LSE_DEPTH_MESSAGE:" + levelTwoSymbolMessage));
								} 
															
								// 80 byte records. The numeric order id is stored as a string, and
								// no market maker is set.
								int iCount = (nLength - 8) / 80;
								for (int messageNo = 0; messageNo < iCount; messageNo++) {
									DbcMarketDepth marketDepth = new DbcMarketDepth();								
									int fromByte = 8 + (80 * messageNo);						 
									int toByte = fromByte + 80;
									lseDepthUpdateRecord = new LSEDepthUpdtRecordStructure(com.caltarex.jstandard.jna.util.Arrays.copyOfRange(buffer_, fromByte, toByte));									
									
									if (log.isDebugEnabled()) {
										log.debug(LoggingUtil.sanitize("MarketDepth buffer start:" + fromByte + ":buffer end:" + toByte));									
									}
									
									if (log.isDebugEnabled()) {
										log.debug(LoggingUtil.sanitize("LSEDepthUpdtRecordStructure update record:" + lseDepthUpdateRecord));
									}
									
									if (lseDepthUpdateRecord.cMarketSide == 'B') {
										DbcMarketDepth.Bid bid = marketDepth.new DbcRecord();
										bid.setValue(lseDepthUpdateRecord.dPrice);
										bid.setSize(lseDepthUpdateRecord.iSize);
										marketDepth.setBid(bid);
									} else if (lseDepthUpdateRecord.cMarketSide == 'A') {
										DbcMarketDepth.Ask ask = marketDepth.new DbcRecord();
										ask.setValue(lseDepthUpdateRecord.dPrice);
										ask.setSize(lseDepthUpdateRecord.iSize);
										marketDepth.setAsk(ask);
									}
									
									marketDepth.setOperation(OPERATION.getCharOperation(lseDepthUpdateRecord.cUpdateFlag));
									marketDepth.setOrderId(String.valueOf(lseDepthUpdateRecord.iOrderID));									
									marketDepth.setTime(DbcUtil.convertIntegerToDate(lseDepthUpdateRecord.tTime));
									marketDepth.setSymbol(symbol);
									marketDepthList.add(marketDepth);
								}							

							}
							
							marketDepthType = (MarketDepth.TYPE.LSE_DEPTH);	
							break;
							
						case 68:
							
							if (log.isDebugEnabled()) {
								log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_EURONEXT_DEPTH_MESSAGE for :" + szKey));
							}
							
							if (nLength >= 8) {
								
								EuroNextDepthUpdtRecordStructure euroNextUpdateRecord;
								Lvl2SymbolMessageStructure levelTwoSymbolMessage = new Lvl2SymbolMessageStructure(com.caltarex.jstandard.jna.util.Arrays.copyOfRange(buffer_, 0, 8));
								
								if (log.isDebugEnabled()) {
									log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_EURONEXT_DEPTH_MESSAGE:" + levelTwoSymbolMessage));
								}
								
								// 56 byte records. The level number becomes the market maker
								// string, so level 2 shows as "2".
								int iCount = (nLength - 8) / 56;
								for (int messageNo = 0; messageNo < iCount; messageNo++) {
									DbcMarketDepth marketDepth = new DbcMarketDepth();								
									int fromByte = 8 + (56 * messageNo);
									int toByte = fromByte + 56;								
									
									if (log.isDebugEnabled()) {
										log.debug(LoggingUtil.sanitize("MarketDepth buffer start:" + fromByte + ":buffer end:" + toByte));
									}
									
									euroNextUpdateRecord = new EuroNextDepthUpdtRecordStructure(com.caltarex.jstandard.jna.util.Arrays.copyOfRange(buffer_, fromByte, toByte));									
									if (log.isDebugEnabled()) {
										log.debug(LoggingUtil.sanitize("EuroNextDepthUpdtRecordStructure update record:" + euroNextUpdateRecord));
									}																		
									
									if (euroNextUpdateRecord.cMarketSide == 'B') {
										DbcMarketDepth.Bid bid = marketDepth.new DbcRecord();
										bid.setValue(euroNextUpdateRecord.dPrice);
										bid.setSize(euroNextUpdateRecord.iSize);
										marketDepth.setBid(bid);
									} else if (euroNextUpdateRecord.cMarketSide == 'A') {
										DbcMarketDepth.Ask ask = marketDepth.new DbcRecord();
										ask.setValue(euroNextUpdateRecord.dPrice);
										ask.setSize(euroNextUpdateRecord.iSize);
										marketDepth.setAsk(ask);
									}
									
									marketDepth.setOperation(OPERATION.getCharOperation(euroNextUpdateRecord.cUpdateFlag));
									marketDepth.setMarketMaker(String.valueOf(euroNextUpdateRecord.iLevel));
									marketDepth.setTime(DbcUtil.convertIntegerToDate(euroNextUpdateRecord.tTime));
									marketDepth.setSymbol(symbol);
									marketDepthList.add(marketDepth);
								}
								
							}
							
							marketDepthType = (MarketDepth.TYPE.EURONEXT_DEPTH);						
							break;
							
						case 87:
								
								if (log.isDebugEnabled()) {
									log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_TSX_ORDERBOOK_MESSAGE_NEW for :" + szKey));
								}
								
								if (nLength >= 8) {								
									TSXOrderBkUpdtRecordLongStructure tsxOrderBookRecord;
									Lvl2SymbolMessageStructure levelTwoSymbolMessage = new Lvl2SymbolMessageStructure(com.caltarex.jstandard.jna.util.Arrays.copyOfRange(buffer_, 0, 8));									
									if (log.isDebugEnabled()) {
										log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_TSX_ORDERBOOK_MESSAGE_NEW:" + levelTwoSymbolMessage));
									}									
									// 72 byte records. The broker number becomes the market maker
									// string.
									int iCount = (nLength - 8) / 72;
									for (int messageNo = 0; messageNo < iCount; messageNo++) {
										DbcMarketDepth marketDepth = new DbcMarketDepth();								
										int fromByte = 8 + (72 * messageNo);
										int toByte = fromByte + 72;								
										
										if (log.isDebugEnabled()) {
											log.debug(LoggingUtil.sanitize("MarketDepth buffer start:" + fromByte + ":buffer end:" + toByte));
										}
										
										tsxOrderBookRecord = new TSXOrderBkUpdtRecordLongStructure(com.caltarex.jstandard.jna.util.Arrays.copyOfRange(buffer_, fromByte, toByte));									
										
										if (log.isDebugEnabled()) {
											log.debug(LoggingUtil.sanitize("TSXOrderBkUpdtRecordLongStructure update record:" + tsxOrderBookRecord));
										}
										
										if (tsxOrderBookRecord.cMarketSide == 'B') {
											DbcMarketDepth.Bid bid = marketDepth.new DbcRecord();
											bid.setValue(tsxOrderBookRecord.dPrice);
											bid.setSize(tsxOrderBookRecord.iSize);
											marketDepth.setBid(bid);
										} else if (tsxOrderBookRecord.cMarketSide == 'A') {
											DbcMarketDepth.Ask ask = marketDepth.new DbcRecord();
											ask.setValue(tsxOrderBookRecord.dPrice);
											ask.setSize(tsxOrderBookRecord.iSize);
											marketDepth.setAsk(ask);
										}
										
										marketDepth.setOperation(OPERATION.getCharOperation(tsxOrderBookRecord.cUpdateFlag));
										marketDepth.setMarketMaker(String.valueOf(tsxOrderBookRecord.iBrokerNumber));
										marketDepth.setTime(DbcUtil.convertIntegerToDate(tsxOrderBookRecord.tTime));
										marketDepth.setSymbol(symbol);
										marketDepthList.add(marketDepth);
									}									
								}
								
								marketDepthType = (MarketDepth.TYPE.TSX_ORDER_BOOK);							
								break;
						case 92:
							
							if (log.isDebugEnabled()) {
								log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_GEN_ORDERBOOK_UPDATE for :" + szKey));
							}
								
							// 8 byte response header, then 56 byte records carrying an order
							// number. The results go to ASX_ORDER_BOOK listeners, the type that
							// subscribe adds for "-ASX" symbols.
							if (nLength >= 8) {	
								GenericOrderBkUpdtRecord genericOrderBkUpdtRecord;
								DepthResponseHeaderStructure depthResponseHeader = new DepthResponseHeaderStructure(com.caltarex.jstandard.jna.util.Arrays.copyOfRange(buffer_, 0, 8));									
								if (log.isDebugEnabled()) {
									log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_GEN_ORDERBOOK_UPDATE:" + depthResponseHeader));
								}									
								int iCount = (nLength - 8) / 56;
								for (int messageNo = 0; messageNo < iCount; messageNo++) {
									DbcMarketDepth marketDepth = new DbcMarketDepth();								
									int fromByte = 8 + (56 * messageNo);
									int toByte = fromByte + 56;								
									
									if (log.isDebugEnabled()) {
										log.debug(LoggingUtil.sanitize("MarketDepth buffer start:" + fromByte + ":buffer end:" + toByte));
									}
									
									genericOrderBkUpdtRecord = new GenericOrderBkUpdtRecord(com.caltarex.jstandard.jna.util.Arrays.copyOfRange(buffer_, fromByte, toByte));									
									
									if (log.isDebugEnabled()) {
										log.debug(LoggingUtil.sanitize("CBTDepthUpdtRecordStructure update record:" + genericOrderBkUpdtRecord));
									}
									
									if (genericOrderBkUpdtRecord.cMarketSide == 'B') {
										DbcMarketDepth.Bid bid = marketDepth.new DbcRecord();
										bid.setValue(new Double(genericOrderBkUpdtRecord.dPrice));
										bid.setSize(genericOrderBkUpdtRecord.iSize);
										marketDepth.setBid(bid);
									} else if (genericOrderBkUpdtRecord.cMarketSide == 'A') {
										DbcMarketDepth.Ask ask = marketDepth.new DbcRecord();
										ask.setValue(new Double(genericOrderBkUpdtRecord.dPrice));
										ask.setSize(genericOrderBkUpdtRecord.iSize);
										marketDepth.setAsk(ask);
									}
									
									marketDepth.setOperation(OPERATION.getCharOperation(genericOrderBkUpdtRecord.cUpdateFlag));
									marketDepth.setOrderId(String.valueOf(genericOrderBkUpdtRecord.iOrderNumber));
									marketDepth.setTime(DbcUtil.convertIntegerToDate(genericOrderBkUpdtRecord.tTime));
									marketDepth.setSymbol(symbol);
									marketDepthList.add(marketDepth);
								} // end of for
							}								
							marketDepthType = (MarketDepth.TYPE.ASX_ORDER_BOOK);	
							break;
						case 93:
							
							if (log.isDebugEnabled()) {
								log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_GEN_AGGDEPTH_UPDATE for :" + szKey));
							}
							
							if (nLength >= 8) {
								
								GenericAggDepthRecordStructure aggregateDepthRecord;
								DepthResponseHeaderStructure depthResponseHeader = new DepthResponseHeaderStructure(com.caltarex.jstandard.jna.util.Arrays.copyOfRange(buffer_, 0, 8));								
								if (log.isDebugEnabled()) {
									log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_GEN_AGGDEPTH_UPDATE:" + depthResponseHeader));
								}																	
								// 40 byte records delivered to SFE_DEPTH listeners, the type that
								// subscribe adds through the aggregate depth call; no market maker
								// or order id is set.
								int iCount = (nLength - 8) / 40;
								for (int messageNo = 0; messageNo < iCount; messageNo++) {
									DbcMarketDepth marketDepth = new DbcMarketDepth();								
									int fromByte = 8 + (40 * messageNo);
									int toByte = fromByte + 40;									
									aggregateDepthRecord = new GenericAggDepthRecordStructure(com.caltarex.jstandard.jna.util.Arrays.copyOfRange(buffer_, fromByte, toByte));									
									
									if (log.isDebugEnabled()) {
										log.debug(LoggingUtil.sanitize("MarketDepth buffer start:" + fromByte + ":buffer end:" + toByte));
									}
									
									if (log.isDebugEnabled()) {
										log.debug(LoggingUtil.sanitize("GenericAggDepthRecordStructure update record:" + aggregateDepthRecord));
									}
									
									if (aggregateDepthRecord.cMarketSide == 'B') {
										DbcMarketDepth.Bid bid = marketDepth.new DbcRecord();
										bid.setValue(new Double(aggregateDepthRecord.dPrice));
										bid.setSize(aggregateDepthRecord.iSize);
										marketDepth.setBid(bid);
									} else if (aggregateDepthRecord.cMarketSide == 'A') {
										DbcMarketDepth.Ask ask = marketDepth.new DbcRecord();
										ask.setValue(new Double(aggregateDepthRecord.dPrice));
										ask.setSize(aggregateDepthRecord.iSize);
										marketDepth.setAsk(ask);
									}
									
									marketDepth.setOperation(OPERATION.getCharOperation(aggregateDepthRecord.cUpdateFlag));
									marketDepth.setTime(DbcUtil.convertIntegerToDate(aggregateDepthRecord.tTime));
									marketDepth.setSymbol(symbol);
									marketDepthList.add(marketDepth);
								}							

							}
							marketDepthType = (MarketDepth.TYPE.SFE_DEPTH);	
							break;
							
						case 67: 
							
							if (log.isDebugEnabled()) {
								log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_PINKSHEET_DEPTH_MESSAGE for :" + szKey));
							}							
							
							if (nLength >= 8) {
								
								PinkSheetDepthRecordStructure pinksheetDepthRecord;
								
								Lvl2SymbolMessageStructure pinksheetSymbolHeader = new Lvl2SymbolMessageStructure(com.caltarex.jstandard.jna.util.Arrays.copyOfRange(buffer_, 0, 8));
								if (log.isDebugEnabled()) {
									log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_PINKSHEET_DEPTH_MESSAGE:" + pinksheetSymbolHeader));
								} 															
								
								// 72 byte records with a market maker id, delivered to OTC_DEPTH
								// listeners.
								int iCount = (nLength - 8) / 72;
								for (int messageNo = 0; messageNo < iCount; messageNo++) {
									DbcMarketDepth marketDepth = new DbcMarketDepth();								
									int fromByte = 8 + (72 * messageNo);
									int toByte = fromByte + 72;									
									pinksheetDepthRecord = new PinkSheetDepthRecordStructure(com.caltarex.jstandard.jna.util.Arrays.copyOfRange(buffer_, fromByte, toByte));									
									
									if (log.isDebugEnabled()) {
										log.debug(LoggingUtil.sanitize("MarketDepth buffer start:" + fromByte + ":buffer end:" + toByte));
									}
									
									if (log.isDebugEnabled()) {
										log.debug(LoggingUtil.sanitize("PinkSheetDepthRecordStructure update record:" + pinksheetDepthRecord));
									}
									
									if (pinksheetDepthRecord.cMarketSide == 'B') {
										DbcMarketDepth.Bid bid = marketDepth.new DbcRecord();
										bid.setValue(new Double(pinksheetDepthRecord.dPrice));
										bid.setSize(pinksheetDepthRecord.iSize);
										marketDepth.setBid(bid);
									} else if (pinksheetDepthRecord.cMarketSide == 'A') {
										DbcMarketDepth.Ask ask = marketDepth.new DbcRecord();
										ask.setValue(new Double(pinksheetDepthRecord.dPrice));
										ask.setSize(pinksheetDepthRecord.iSize);
										marketDepth.setAsk(ask);
									}
									
									marketDepth.setOperation(OPERATION.getCharOperation(pinksheetDepthRecord.cUpdateFlag));																	
									marketDepth.setTime(DbcUtil.convertIntegerToDate(pinksheetDepthRecord.tTime));
									marketDepth.setSymbol(symbol);
									marketDepth.setMarketMaker(DbcUtil.getStringFromBytesAndTrim(pinksheetDepthRecord.cMMID, true));									
									marketDepthList.add(marketDepth);
								}							

							}

							marketDepthType = (MarketDepth.TYPE.OTC_DEPTH);	
							break;
							
						case 200:
							
							if (log.isDebugEnabled()) {
								log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_DEPTH_INFO for :" + szKey));
							}
							
							// Depth info reply: a 56 byte header followed by text. The header's
							// turnaround and source tell sendDepthInfoEvent which map an error
							// belongs to.
							if (nLength >= 56) {								
								
								DepthHeaderDataStructure depthHeaderDataStructure = new DepthHeaderDataStructure(com.caltarex.jstandard.jna.util.Arrays.copyOfRange(buffer_, 0, 56));																
								if (log.isDebugEnabled()) {
									log.debug(LoggingUtil.sanitize("DepthHeaderDataStructure record:" + depthHeaderDataStructure.toString()));
								}
								
								turnAround = depthHeaderDataStructure.turnAround;
								depthSource = depthHeaderDataStructure.depthSource;
								
								// The text is everything after the header up to bufferLength_; a
								// buffer of exactly 56 bytes yields an empty array.
								byte[] message = com.caltarex.jstandard.jna.util.Arrays.copyOfRange(buffer_, 56, bufferLength_);
								
							    String msg = DbcUtil.getStringFromBytesAndTrim(message, true);
							    
							    if (log.isDebugEnabled()) {
									log.debug(LoggingUtil.sanitize("DBCAPI_NOTIFY_DEPTH_INFO: " + msg));
								}							    
							    
							    depthInfo = msg;								
							}
							
							// A null type plus the flag sends the message to sendDepthInfoEvent,
							// even when the payload was too short and depthInfo stayed null.
							marketDepthType = null;
							isDepthInfoType = true;
							break;
							
						case 201:
							
							if (log.isDebugEnabled()) {
								log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_ORDERBOOK_UPDATE for :" + szKey));
							}
							
							if (nLength >= 56) {								
								
								// The helper reads the header, appends records to marketDepthList
								// and returns the header's turnaround, which with the symbol
								// selects the listeners. Below 56 bytes, turnaround stays 0L and
								// the list stays empty, yet the flag still routes the message.
								turnAround = processNotifyOrderbookUpdate(symbol, buffer_, marketDepthList);
								
							}
							
							marketDepthType = null;
							// Passed into the event so a listener can tell order book updates from
							// the other 200-series types that share the same key map.
							newDepthType = (MarketDepthRequest.eDEPTH_TYPE.ORDER_BOOK);	
							isNewDepthType = true;
							break;
							
						case 202:
							
							if (log.isDebugEnabled()) {
								log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_BOOK_BY_PRICE_UPDATE for :" + szKey));
							}
							
							if (nLength >= 56) {
		
								turnAround = processNotifyBookByPriceUpdate(symbol, buffer_, marketDepthList);
								
							}
							
							marketDepthType = null;
							newDepthType = (MarketDepthRequest.eDEPTH_TYPE.BOOK_BY_PRICE);	
							isNewDepthType = true;
							break;
							
						case 203:
							
							if (log.isDebugEnabled()) {
								log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_BOOK_BY_MARKET_PARTICIPANT_UPDATE for :" + szKey));
							}
							
							if (nLength >= 56) {							
								turnAround = processNotifyBookByMarketParticipantUpdate(symbol, buffer_, marketDepthList);								
							}							
							marketDepthType = null;
							newDepthType = (MarketDepthRequest.eDEPTH_TYPE.BOOK_BY_MARKET_PARTICIPANT);	
							isNewDepthType = true;
							break;
							
						case 205:
							
							if (log.isDebugEnabled()) {
								log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_BOOK_BY_MARKET_PARTICIPANT_EXT_UPDATE for :" + szKey));
							}
							
							if (nLength >= 56) {							
								turnAround = processNotifyBookByMarketParticipentExtUpdate(symbol, buffer_, marketDepthList);									
							}
							
							marketDepthType = null;
							newDepthType = (MarketDepthRequest.eDEPTH_TYPE.BOOK_BY_MARKET_PARTICIPANT_EXTENDED);	
							isNewDepthType = true;
							break;
							
						case 204:
							
							if (log.isDebugEnabled()) {
								log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_BOOK_BY_LEVEL_UPDATE for :" + szKey));
							}					
							
							if (nLength >= 56) {	
								turnAround = processNotifyBookByLevelUpdate(symbol, buffer_, marketDepthList);								
							}
							
							marketDepthType = null;
							newDepthType = (MarketDepthRequest.eDEPTH_TYPE.BOOK_BY_LEVEL);	
							isNewDepthType = true;
							break;
							
						case 206:
							
							if (log.isDebugEnabled()) {
								log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_NET_ORDER_UPDATE for :" + szKey));
							}
							
							if (nLength >= 56) {	
								
								// This helper returns the header's source rather than a
								// turnaround; with the symbol it keys the net order map.
								depthSource = processNotifyNetOrderUpdate(symbol, buffer_, netOrderImbalanceList);	
							}							
							marketDepthType = null;
							isNetOrderSymbolType = true;
							break;							

						// Unknown types are logged as warnings and still go through
						// sendOldDepthTypeEvent with the LEVEL_II default.
						default:
							if (log.isWarnEnabled()) {
								log.warn(LoggingUtil.sanitize("Unhandle message of type: " + iType));
							}
	
					}
					
				} finally {			
										
					// Each flag is set in a single case, so at most one is true per message;
					// messages with none, including connect and disconnect, take the legacy
					// dispatch.
					if (!isNewDepthType && !isNetOrderSymbolType && !isDepthInfoType) {
						
						sendOldDepthTypeEvent(isEntitled, symbol, marketDepthType, newDepthType, marketDepthList);
						
					} else if (isNewDepthType) {
						
						sendNewDepthTypeEvent(isEntitled, symbol, turnAround, marketDepthType, newDepthType, marketDepthList);
						
					} else if (isNetOrderSymbolType) {
						
						sendNetOrderSymbolEvent(isEntitled, symbol, depthSource, netOrderImbalanceList);
					} else if(isDepthInfoType){
						
						// Depth info needs the raw status as well, because sendDepthInfoEvent
						// decides success or failure from iStatus rather than from isEntitled.
						sendDepthInfoEvent(symbol, depthInfo, iStatus, turnAround, depthSource);						
					}
					
					buffer_ = null;
					
				}	
	}

	/**
	 * Decodes a market participant book update: a 56 byte header, then 80 byte records whose count
	 * is the header count capped by what the buffer holds. Flag bits 1 and 2 fill bid and ask from
	 * separate price and size fields, so one record can carry both sides. Returns the header's
	 * turnaround for the listener lookup.
	 */
	protected Long processNotifyBookByMarketParticipantUpdate(String symbol, byte[] buffer_, List<MarketDepth> marketDepthList ) {
		
		Long turnAround;
		DepthHeaderDataStructure depthHeaderDataStructure = new DepthHeaderDataStructure(com.caltarex.jstandard.jna.util.Arrays.copyOfRange(buffer_, 0, 56));																
		if (log.isDebugEnabled()) {
			log.debug(LoggingUtil.sanitize("DepthHeaderDataStructure record:" + depthHeaderDataStructure.toString()));
		}
		
		turnAround = depthHeaderDataStructure.turnAround;
		
		BookByMarketMakerRecordStructure bookByMarketMakerRecordStructure;	
		DbcBookByMarketMakerRecord dbcBookByMarketMakerRecord;	
		// Example: a header count of 5 with an array of 56 + 200 bytes gives 200 / 80 = 2 whole
		// records, so only 2 are read.
		int iCount = getRecordCount(depthHeaderDataStructure.recordCounts, buffer_, 80);
		for (int messageNo = 0; messageNo < iCount; messageNo++) {
			 
			dbcBookByMarketMakerRecord = new DbcBookByMarketMakerRecord();
				
			int fromByte = 56 + (80 * messageNo);						 
			int toByte = fromByte + 80;
			
			if (log.isDebugEnabled()) {
				log.debug(LoggingUtil.sanitize("DBCAPI_NOTIFY_BOOK_BY_MARKET_PARTICIPANT_UPDATE buffer start:" + fromByte + ":buffer end:" + toByte));									
			}											
			
			bookByMarketMakerRecordStructure = new BookByMarketMakerRecordStructure(com.caltarex.jstandard.jna.util.Arrays.copyOfRange(buffer_, fromByte, toByte));									
			
			if (log.isDebugEnabled()) {
				log.debug(LoggingUtil.sanitize("BookByMarketMakerRecordStructure update record:" + bookByMarketMakerRecordStructure.toString()));										
			}
			
			if ((bookByMarketMakerRecordStructure.flags & 1) == 1) {
				DbcBookByMarketMakerRecord.Bid bid = dbcBookByMarketMakerRecord.new DbcRecord();
				bid.setValue(bookByMarketMakerRecordStructure.bidPrice);
				bid.setSize(bookByMarketMakerRecordStructure.bidSize);
				dbcBookByMarketMakerRecord.setBid(bid);
			}
			
			if ((bookByMarketMakerRecordStructure.flags & 2) == 2) {
				DbcBookByMarketMakerRecord.Ask ask = dbcBookByMarketMakerRecord.new DbcRecord();
				ask.setValue(bookByMarketMakerRecordStructure.askPrice);
				ask.setSize(bookByMarketMakerRecordStructure.askSize);
				dbcBookByMarketMakerRecord.setAsk(ask);
			}
			
			dbcBookByMarketMakerRecord.setOperation(OPERATION.getOperation(bookByMarketMakerRecordStructure.action));	
			dbcBookByMarketMakerRecord.setMarketMaker(DbcUtil.getStringFromBytesAndTrim(bookByMarketMakerRecordStructure.marketMakerID, true));
			dbcBookByMarketMakerRecord.setTime(DbcUtil.convertIntegerToDate(bookByMarketMakerRecordStructure.time));
			dbcBookByMarketMakerRecord.setSymbol(symbol);
			
			marketDepthList.add(dbcBookByMarketMakerRecord);
			
		}		
		
		return turnAround;
	}

	/**
	 * Decodes aggregated levels: 40 byte records after the 56 byte header. The side code is
	 * compared with the BID and ASK codes of eMARKET_SIDE; a record matching neither still gets
	 * its level data, operation and time. The level id fills level, order id and market maker
	 * alike, so a listener reading any of them sees the level number.
	 */
	protected Long processNotifyBookByLevelUpdate(String symbol, byte[] buffer_, List<MarketDepth> marketDepthList ) {
		
		Long turnAround ;																			
		DepthHeaderDataStructure depthHeaderDataStructure = new DepthHeaderDataStructure(com.caltarex.jstandard.jna.util.Arrays.copyOfRange(buffer_, 0, 56));																
		if (log.isDebugEnabled()) {
			log.debug(LoggingUtil.sanitize("DepthHeaderDataStructure record:" + depthHeaderDataStructure.toString()));
		}
		
		turnAround = depthHeaderDataStructure.turnAround;																	
		AggregateDepthRecordStructure aggregateDepthRecordStructure;	
		DbcAggregateDepthRecord dbcAggregateDepthRecord;										
		int iCount = getRecordCount(depthHeaderDataStructure.recordCounts, buffer_, 40);
		for (int messageNo = 0; messageNo < iCount; messageNo++) {
			
			dbcAggregateDepthRecord = new DbcAggregateDepthRecord();
			int fromByte = 56 + (40 * messageNo);						 
			int toByte = fromByte + 40;
			
			if (log.isDebugEnabled()) {
				log.debug(LoggingUtil.sanitize("DBCAPI_NOTIFY_BOOK_BY_LEVEL_UPDATE buffer start:" + fromByte + ":buffer end:" + toByte));									
			}
			
			aggregateDepthRecordStructure = new AggregateDepthRecordStructure(com.caltarex.jstandard.jna.util.Arrays.copyOfRange(buffer_, fromByte, toByte));	
			
			if (log.isDebugEnabled()) {
				log.debug(LoggingUtil.sanitize("AggregateDepthRecordStructure update record:" + aggregateDepthRecordStructure.toString()));										
			}
			
			if (aggregateDepthRecordStructure.marketSide == DbcAPIEnums.eMARKET_SIDE.BID.getCode()) {
				
				DbcAggregateDepthRecord.Bid bid = dbcAggregateDepthRecord.new DbcRecord();
				bid.setValue(aggregateDepthRecordStructure.price);
				bid.setSize(aggregateDepthRecordStructure.size);
				dbcAggregateDepthRecord.setBid(bid);				
			} else if (aggregateDepthRecordStructure.marketSide == DbcAPIEnums.eMARKET_SIDE.ASK.getCode()) {
				
				DbcAggregateDepthRecord.Ask ask = dbcAggregateDepthRecord.new DbcRecord();
				ask.setValue(aggregateDepthRecordStructure.price);
				ask.setSize(aggregateDepthRecordStructure.size);
				dbcAggregateDepthRecord.setAsk(ask);				
			}
			
			dbcAggregateDepthRecord.setLevelID(aggregateDepthRecordStructure.levelID);
			dbcAggregateDepthRecord.setBidAskCountAtPrice(aggregateDepthRecordStructure.bidAskCountAtPrice);
			dbcAggregateDepthRecord.setOperation(OPERATION.getOperation(aggregateDepthRecordStructure.action));
			dbcAggregateDepthRecord.setOrderId(String.valueOf(aggregateDepthRecordStructure.levelID));
			dbcAggregateDepthRecord.setMarketMaker(String.valueOf(aggregateDepthRecordStructure.levelID));
			dbcAggregateDepthRecord.setTime(DbcUtil.convertIntegerToDate(aggregateDepthRecordStructure.time));
			dbcAggregateDepthRecord.setSymbol(symbol);
			
			marketDepthList.add(dbcAggregateDepthRecord);	
			
		}		

		return turnAround;
	}

	/**
	 * Order book records are 112 bytes. The order number bytes serve as both order id and market
	 * maker; broker id, originator text and an exchange id cast to char are copied as well.
	 */
	protected Long processNotifyOrderbookUpdate(String symbol, byte[] buffer_, List<MarketDepth> marketDepthList ) {		
		Long turnAround;
		DepthHeaderDataStructure depthHeaderDataStructure = new DepthHeaderDataStructure(com.caltarex.jstandard.jna.util.Arrays.copyOfRange(buffer_, 0, 56));																
		if (log.isDebugEnabled()) {
			log.debug(LoggingUtil.sanitize("DepthHeaderDataStructure record:" + depthHeaderDataStructure.toString()));
		}
		
		turnAround = depthHeaderDataStructure.turnAround;								
		OrderBookRecordStructure orderBookRecordStructure ;	
		DbcOrderBookRecord dbcOrderBookRecord;										
		int iCount = getRecordCount(depthHeaderDataStructure.recordCounts, buffer_, 112);
		for (int messageNo = 0; messageNo < iCount; messageNo++) {

			dbcOrderBookRecord = new DbcOrderBookRecord();
			int fromByte = 56 + (112 * messageNo);						 
			int toByte = fromByte + 112;
			
			if (log.isDebugEnabled()) {
				log.debug(LoggingUtil.sanitize("DBCAPI_NOTIFY_ORDERBOOK_UPDATE buffer start:" + fromByte + ":buffer end:" + toByte));									
			}
			
			orderBookRecordStructure = new OrderBookRecordStructure(com.caltarex.jstandard.jna.util.Arrays.copyOfRange(buffer_, fromByte, toByte));	
			
			if (log.isDebugEnabled()) {
				log.debug(LoggingUtil.sanitize("OrderBookRecordStructure update record : " + orderBookRecordStructure.toString()));										
			}
			
			if (orderBookRecordStructure.marketSide == DbcAPIEnums.eMARKET_SIDE.BID.getCode()) {
				DbcOrderBookRecord.Bid bid = dbcOrderBookRecord.new DbcRecord();
				bid.setValue(orderBookRecordStructure.price);
				bid.setSize(orderBookRecordStructure.size);
				dbcOrderBookRecord.setBid(bid);
				
			} else if (orderBookRecordStructure.marketSide == DbcAPIEnums.eMARKET_SIDE.ASK.getCode()) {
				DbcOrderBookRecord.Ask ask = dbcOrderBookRecord.new DbcRecord();
				ask.setValue(orderBookRecordStructure.price);
				ask.setSize(orderBookRecordStructure.size);
				dbcOrderBookRecord.setAsk(ask);
			}
			
			dbcOrderBookRecord.setOperation(OPERATION.getOperation(orderBookRecordStructure.action));
			dbcOrderBookRecord.setOrderId(DbcUtil.getStringFromBytesAndTrim(orderBookRecordStructure.orderNumber,true));
			dbcOrderBookRecord.setMarketMaker(DbcUtil.getStringFromBytesAndTrim(orderBookRecordStructure.orderNumber, true));
			dbcOrderBookRecord.setTime(DbcUtil.convertIntegerToDate(orderBookRecordStructure.time));
			dbcOrderBookRecord.setBrokerID(orderBookRecordStructure.brokerID);
			dbcOrderBookRecord.setOriginator(DbcUtil.getStringFromBytesAndTrim(orderBookRecordStructure.originator));
			dbcOrderBookRecord.setExchangeID((char) orderBookRecordStructure.exchangeID);
			dbcOrderBookRecord.setSymbol(symbol);
			marketDepthList.add(dbcOrderBookRecord);
		}		

		return turnAround;
	}

	/**
	 * 40 byte records with side, price, size, order count and exchange id; no market maker or
	 * order id is set.
	 */
	protected Long processNotifyBookByPriceUpdate(String symbol, byte[] buffer_, List<MarketDepth> marketDepthList) {
		
		Long turnAround;
		DepthHeaderDataStructure depthHeaderDataStructure = new DepthHeaderDataStructure(com.caltarex.jstandard.jna.util.Arrays.copyOfRange(buffer_, 0, 56));																
		if (log.isDebugEnabled()) {
			log.debug(LoggingUtil.sanitize("DepthHeaderDataStructure record:" + depthHeaderDataStructure.toString()));
		}
		
		turnAround = depthHeaderDataStructure.turnAround;
		
		BookByPriceRecordStructure bookByPriceRecordStructure;
		DbcBookByPriceRecord dbcBookByPriceRecord;
		int iCount = getRecordCount(depthHeaderDataStructure.recordCounts, buffer_, 40);
		for (int messageNo = 0; messageNo < iCount; messageNo++) {
		
			dbcBookByPriceRecord = new DbcBookByPriceRecord();									
			int fromByte = 56 + (40 * messageNo);						 
			int toByte = fromByte + 40;								
			
			if (log.isDebugEnabled()) {
				log.debug(LoggingUtil.sanitize("DBCAPI_NOTIFY_BOOK_BY_PRICE_UPDATE buffer start:" + fromByte + ":buffer end:" + toByte));
			}
			
			bookByPriceRecordStructure = new BookByPriceRecordStructure(com.caltarex.jstandard.jna.util.Arrays.copyOfRange(buffer_, fromByte, toByte));									
			
			if (log.isDebugEnabled()) {
				log.debug(LoggingUtil.sanitize("BookByPriceRecordStructure update record:" + bookByPriceRecordStructure));
			}
			
			if (bookByPriceRecordStructure.marketSide == DbcAPIEnums.eMARKET_SIDE.BID.getCode()) {
				DbcBookByPriceRecord.Bid bid = dbcBookByPriceRecord.new DbcRecord();
				bid.setValue(bookByPriceRecordStructure.price);
				bid.setSize(bookByPriceRecordStructure.size);
				dbcBookByPriceRecord.setBid(bid);
			} else if (bookByPriceRecordStructure.marketSide == DbcAPIEnums.eMARKET_SIDE.ASK.getCode()) {
				DbcBookByPriceRecord.Ask ask = dbcBookByPriceRecord.new DbcRecord();
				ask.setValue(bookByPriceRecordStructure.price);
				ask.setSize(bookByPriceRecordStructure.size);
				dbcBookByPriceRecord.setAsk(ask);
			}
			
			dbcBookByPriceRecord.setOperation(OPERATION.getOperation(bookByPriceRecordStructure.action));
			dbcBookByPriceRecord.setTime(DbcUtil.convertIntegerToDate(bookByPriceRecordStructure.time));
			dbcBookByPriceRecord.setSymbol(symbol);
			dbcBookByPriceRecord.setOrderCount(bookByPriceRecordStructure.orderCount);
			dbcBookByPriceRecord.setExchangeID((char) bookByPriceRecordStructure.exchangeID);
			marketDepthList.add(dbcBookByPriceRecord);
		}		
		
		return turnAround;
	}

	/**
	 * 72 byte records. Unlike the plain participant book, the side is an eMARKET_SIDE code with a
	 * single price and size, plus an aggregate size and a market maker id.
	 */
	protected Long processNotifyBookByMarketParticipentExtUpdate(String symbol, byte[] buffer_, List<MarketDepth> marketDepthList) {
		
		Long turnAround;
		DepthHeaderDataStructure depthHeaderDataStructure = new DepthHeaderDataStructure(com.caltarex.jstandard.jna.util.Arrays.copyOfRange(buffer_, 0, 56));																
		if (log.isDebugEnabled()) {
			log.debug(LoggingUtil.sanitize("DepthHeaderDataStructure record:" + depthHeaderDataStructure.toString()));
		}
		
		turnAround = depthHeaderDataStructure.turnAround;

		
		BookByMarketMakerExtendedRecordStructure bookByMarketMakerExtendedRecordStructure;	
		DbcBookByMarketMakerExtendedRecord dbcBookByMarketMakerExtendedRecord;	
		int iCount = getRecordCount(depthHeaderDataStructure.recordCounts, buffer_, 72);
		for (int messageNo = 0; messageNo < iCount; messageNo++) {
			 
			dbcBookByMarketMakerExtendedRecord = new DbcBookByMarketMakerExtendedRecord();
				
			int fromByte = 56 + (72 * messageNo);
			int toByte = fromByte + 72;
			
			if (log.isDebugEnabled()) {
				log.debug(LoggingUtil.sanitize("DBCAPI_NOTIFY_BOOK_BY_MARKET_PARTICIPANT_EXT_UPDATE buffer start:" + fromByte + ":buffer end:" + toByte));									
			}	
			
			bookByMarketMakerExtendedRecordStructure = new BookByMarketMakerExtendedRecordStructure(com.caltarex.jstandard.jna.util.Arrays.copyOfRange(buffer_, fromByte, toByte));								
			
			if (log.isDebugEnabled()) {
				log.debug(LoggingUtil.sanitize("BookByMarketMakerExtendedRecordStructure update record:" + bookByMarketMakerExtendedRecordStructure.toString()));								
			}
			
			if (bookByMarketMakerExtendedRecordStructure.marketSide == DbcAPIEnums.eMARKET_SIDE.BID.getCode()) {
				DbcBookByMarketMakerExtendedRecord.Bid bid = dbcBookByMarketMakerExtendedRecord.new DbcRecord();
				bid.setValue(bookByMarketMakerExtendedRecordStructure.price);
				bid.setSize(bookByMarketMakerExtendedRecordStructure.size);
				dbcBookByMarketMakerExtendedRecord.setBid(bid);
			} else if (bookByMarketMakerExtendedRecordStructure.marketSide == DbcAPIEnums.eMARKET_SIDE.ASK.getCode()) {
				DbcBookByMarketMakerExtendedRecord.Ask ask = dbcBookByMarketMakerExtendedRecord.new DbcRecord();
				ask.setValue(bookByMarketMakerExtendedRecordStructure.price);
				ask.setSize(bookByMarketMakerExtendedRecordStructure.size);
				dbcBookByMarketMakerExtendedRecord.setAsk(ask);
			}
			
			dbcBookByMarketMakerExtendedRecord.setAggregateSize(bookByMarketMakerExtendedRecordStructure.aggregateSize);
			dbcBookByMarketMakerExtendedRecord.setOperation(OPERATION.getOperation(bookByMarketMakerExtendedRecordStructure.action));	
			dbcBookByMarketMakerExtendedRecord.setMarketMaker(DbcUtil.getStringFromBytesAndTrim(bookByMarketMakerExtendedRecordStructure.marketMakerID, true));
			dbcBookByMarketMakerExtendedRecord.setTime(DbcUtil.convertIntegerToDate(bookByMarketMakerExtendedRecordStructure.time));
			dbcBookByMarketMakerExtendedRecord.setSymbol(symbol);
			
			marketDepthList.add(dbcBookByMarketMakerExtendedRecord);
			
		}		
		
		return turnAround;
	}

	/**
	 * Decodes 80 byte imbalance records after the 56 byte header and returns the header's source,
	 * not its turnaround. Side, no-indicative-clear-price and price variation fields go through
	 * enum lookups, the last two after a cast to char; prices, share counts and time are copied
	 * directly.
	 */
	protected int processNotifyNetOrderUpdate(String symbol, byte[] buffer_, List<NetOrderImbalanceRecord> netOrderImbalanceList) {
		
		int depthSource;
		DepthHeaderDataStructure depthHeaderDataStructure = new DepthHeaderDataStructure(com.caltarex.jstandard.jna.util.Arrays.copyOfRange(buffer_, 0, 56));																
		if (log.isDebugEnabled()) {
			log.debug(LoggingUtil.sanitize("DepthHeaderDataStructure record:" + depthHeaderDataStructure.toString()));
		}
		
		depthSource = depthHeaderDataStructure.depthSource;
		
		NetOrderImbalanceRecordStructure netOrderImbalanceRecordStructure;
		DbcNetOrderImabalanceRecord dbcNetOrderImabalanceRecord;
		int iCount = getRecordCount(depthHeaderDataStructure.recordCounts, buffer_, 80);
		for (int messageNo = 0; messageNo < iCount; messageNo++) {
		
			dbcNetOrderImabalanceRecord = new DbcNetOrderImabalanceRecord();								
			
			int fromByte = 56 + (80 * messageNo);						 
			int toByte = fromByte + 80;									
			
			if (log.isDebugEnabled()) {
				log.debug(LoggingUtil.sanitize("DBCAPI_NOTIFY_NET_ORDER_UPDATE buffer start:" + fromByte + ":buffer end:" + toByte));
			}
			
			netOrderImbalanceRecordStructure = new NetOrderImbalanceRecordStructure(com.caltarex.jstandard.jna.util.Arrays.copyOfRange(buffer_, fromByte, toByte));									
			
			if (log.isDebugEnabled()) {
				log.debug(LoggingUtil.sanitize("NetOrderImbalanceRecordStructure update record:" + netOrderImbalanceRecordStructure.toString()));
			}
			
			dbcNetOrderImabalanceRecord.setCurrRefPrice(netOrderImbalanceRecordStructure.currRefPrice);
			dbcNetOrderImabalanceRecord.setFarIndClearPrice(netOrderImbalanceRecordStructure.farIndClearPrice);
			dbcNetOrderImabalanceRecord.setImbalanceSide(eIMABALNCE_SIDE.getSide(netOrderImbalanceRecordStructure.imbalanceSide));
			dbcNetOrderImabalanceRecord.setNearIndClearPrice(netOrderImbalanceRecordStructure.nearIndClearPrice);
			dbcNetOrderImabalanceRecord.setNoIndClearPrice(NO_IND_CLEAR_PRICE.getNoIndClearPrice((char) netOrderImbalanceRecordStructure.noIndClearPrice));
			dbcNetOrderImabalanceRecord.setNumSharesImb(netOrderImbalanceRecordStructure.numSharesImb);
			dbcNetOrderImabalanceRecord.setNumSharesPaired(netOrderImbalanceRecordStructure.numSharesPaired);
			dbcNetOrderImabalanceRecord.setPriceVarIndicator(PRICE_VAR_INDICATOR.getPriceVarIndicator((char) netOrderImbalanceRecordStructure.priceVarIndicator));
			dbcNetOrderImabalanceRecord.setReservedPrice(netOrderImbalanceRecordStructure.reservedPrice);
			dbcNetOrderImabalanceRecord.setShortSaleRestrictFillPrice(netOrderImbalanceRecordStructure.shortSaleRestrictFillPrice);
			dbcNetOrderImabalanceRecord.setTime(DbcUtil.convertIntegerToDate(netOrderImbalanceRecordStructure.time));
			dbcNetOrderImabalanceRecord.setSymbol(symbol);						

			netOrderImbalanceList.add(dbcNetOrderImabalanceRecord);
		}

		return depthSource;
	}

	/**
	 * Caps the header's record count by the whole records that fit after the 56 byte header, using
	 * the array length rather than the reported buffer length. Example: recordCounts 10, array
	 * length 176, record size 40 gives (176 - 56) / 40 = 3, so 3 is returned. An array shorter
	 * than 56 gives zero or a negative quotient, clamped to 0, and a null array also counts as 0.
	 */
	private static int getRecordCount(int recordCounts, byte[] buffer_, int recordSize) {
		int available = buffer_ == null ? 0 : (buffer_.length - 56) / recordSize;
		return Math.min(recordCounts, Math.max(available, 0));
	}

	/**
	 * Delivers decoded legacy records. When entitled, listeners of exactly this symbol and type
	 * get onUpdate with turnaround -1, and all of them share the same list object. When the status
	 * was -11, every key of the same depth type, for any symbol, gets a NOT_ENTITLED onError with
	 * no records and is then removed from the map without a native delete.
	 */
	private void sendOldDepthTypeEvent(boolean isEntitled, String symbol, MarketDepth.TYPE marketDepthType, MarketDepthRequest.eDEPTH_TYPE newMarketDepthType,
			List<MarketDepth> marketDepthList) {
		Set<MarketDepthListenerKey> marketDepthListenerKeys;
		if (isEntitled) {
			MarketDepthListenerKey marketDepthListenerKey = new MarketDepthListenerKey(symbol, marketDepthType);
			if (marketDepthList != null && listenersMap.containsKey(marketDepthListenerKey)) {
				Set<MarketDepthListener> listeners = listenersMap.get(marketDepthListenerKey);
				if (listeners != null) {
					for (MarketDepthListener listener : listeners) {

						if (log.isDebugEnabled()) {
							log.debug(LoggingUtil.sanitize("Notifying listener for depth update on " + symbol));
						}

						listener.onUpdate(new DbcMarketDepthEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, symbol, marketDepthType, newMarketDepthType, DbcCodes.DBCAPI.SUCCESS,
								marketDepthList, Long.valueOf(-1L)));
					}
				}
			}
		} else {
			// Removing keys while iterating the ConcurrentHashMap key set is allowed; its iterator
			// is weakly consistent and does not throw.
			marketDepthListenerKeys = listenersMap.keySet();
			for (MarketDepthListenerKey key : marketDepthListenerKeys) {
				if (key.marketDepthType.equals(marketDepthType)) {
					Set<MarketDepthListener> listeners = listenersMap.get(key);
					if (listeners != null) {
						for (MarketDepthListener listener : listeners) {
							if (log.isDebugEnabled()) {
								log.debug(LoggingUtil.sanitize("Notifying listener for entitlement error on: " + key.symbol));
							}
							DbcMarketDepthEvent marketDepthEvent = new DbcMarketDepthEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, key.symbol,
									key.marketDepthType, newMarketDepthType, DbcCodes.DBCAPI_ERROR.NOT_ENTITLED, null, -1L);
							listener.onError(marketDepthEvent);
						}
					}
					listenersMap.remove(key);
				}
			}
		}
	}


	/**
	 * Same pattern for 200-series depth: success goes to the exact symbol and turnaround key,
	 * while an entitlement failure reaches every key with the same turnaround, whatever its
	 * symbol, and drops those keys. The turnaround is put into each event.
	 */
	private void sendNewDepthTypeEvent(boolean isEntitled, String symbol, Long turnAround, MarketDepth.TYPE marketDepthType,
			MarketDepthRequest.eDEPTH_TYPE newMarketDepthType, List<MarketDepth> marketDepthList) {
		Set<NewMarketDepthListenerKey> newMarketDepthListenerKeys;
		NewMarketDepthListenerKey newMarketDepthListenerKey = new NewMarketDepthListenerKey(symbol, turnAround);
		if (isEntitled) {
			if (marketDepthList != null && newDepthRequestListenersMap.containsKey(newMarketDepthListenerKey)) {
				Set<MarketDepthListener> listeners = newDepthRequestListenersMap.get(newMarketDepthListenerKey);
				if (listeners != null) {
					for (MarketDepthListener listener : listeners) {
												
						if (log.isDebugEnabled()) {
							log.debug(LoggingUtil.sanitize("Notifying listener for depth update on " + symbol));
						}
	
						listener.onUpdate(new DbcMarketDepthEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, symbol, marketDepthType, newMarketDepthType, DbcCodes.DBCAPI.SUCCESS, marketDepthList, turnAround));
					}
				}
			}
		} else {
			newMarketDepthListenerKeys = newDepthRequestListenersMap.keySet();
			for (NewMarketDepthListenerKey key : newMarketDepthListenerKeys) {
				// Stored keys always hold a non-null turnaround, because the request-based
				// subscribe rejects a null one before storing.
				if (key.turnaround.equals(turnAround)) {
					Set<MarketDepthListener> listeners = newDepthRequestListenersMap.get(key);
					if (listeners != null) {
						for (MarketDepthListener listener : listeners) {
							if (log.isDebugEnabled()) {
								log.debug(LoggingUtil.sanitize("Notifying listener for entitlement error on: " + key.symbol));
							}
							DbcMarketDepthEvent marketDepthEvent = new DbcMarketDepthEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, key.symbol,
									marketDepthType, newMarketDepthType, DbcCodes.DBCAPI_ERROR.NOT_ENTITLED, null, turnAround);
							listener.onError(marketDepthEvent);
						}
					}
					newDepthRequestListenersMap.remove(key);
				}
			}
		}		
	}
	
	/**
	 * Success goes to listeners of this symbol and source along with the imbalance list; an
	 * entitlement failure reports NOT_ENTITLED to every key with the same source and drops them.
	 */
	private void sendNetOrderSymbolEvent(boolean isEntitled, String symbol, int source, List<NetOrderImbalanceRecord> netOrderImbalanceList) {
		Set<NetOrderSymbolListenerKey> netOrderSymbolListenerKeys;
		if (isEntitled) {
			NetOrderSymbolListenerKey netOrderSymbolListenerKey = new NetOrderSymbolListenerKey(symbol, source);
			if (netOrderImbalanceList != null && netOrderSymbolListenersMap.containsKey(netOrderSymbolListenerKey)) {
				Set<MarketDepthListener> listeners = netOrderSymbolListenersMap.get(netOrderSymbolListenerKey);
				if (listeners != null) {
					for (MarketDepthListener listener : listeners) {
												
						if (log.isDebugEnabled()) {
							log.debug(LoggingUtil.sanitize("Notifying listener for depth update on " + symbol));
						}
	
						listener.onUpdate(new DbcNetOrderImbalanceEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, symbol, DbcCodes.DBCAPI.SUCCESS, netOrderImbalanceList));
					}
				}
			}
		} else {
			netOrderSymbolListenerKeys = netOrderSymbolListenersMap.keySet();
			for (NetOrderSymbolListenerKey key : netOrderSymbolListenerKeys) {
				if (key.source == source) {
					Set<MarketDepthListener> listeners = netOrderSymbolListenersMap.get(key);
					if (listeners != null) {
						for (MarketDepthListener listener : listeners) {
							if (log.isDebugEnabled()) {
								log.debug(LoggingUtil.sanitize("Notifying listener for entitlement error on: " + key.symbol));
							}
							
							DbcNetOrderImbalanceEvent netOrderImbalanceEvent = new DbcNetOrderImbalanceEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, key.symbol, DbcCodes.DBCAPI_ERROR.NOT_ENTITLED, null);
							listener.onError(netOrderImbalanceEvent);
						}
					}
					netOrderSymbolListenersMap.remove(key);
				}
			}
		}		
	}

	/**
	 * Maps a depth related status code to its error, or null if the status is not one of them.
	 */
	private StatusEnum<DbcCodes.DBCAPI_ERROR> getDbcErrorCode(int iStatus) {
		StatusEnum<DbcCodes.DBCAPI_ERROR> statusEnum = null;
		switch(iStatus) {
		case -11:
			statusEnum = DbcCodes.DBCAPI_ERROR.NOT_ENTITLED;
			break;
		case -200:
			statusEnum = DbcCodes.DBCAPI_ERROR.CANNOT_RESOLVE_DEPTHTYPE;
			break;
		case -201:
			statusEnum = DbcCodes.DBCAPI_ERROR.INVALID_DEPTHTYPE;
			break;
		case -202:
			statusEnum = DbcCodes.DBCAPI_ERROR.DEPTH_SYMBOL_LIMIT;
			break;
		case -203:
			statusEnum = DbcCodes.DBCAPI_ERROR.DEPTH_SYMBOL_NOT_FOUND;
			break;
		case -204:
			statusEnum = DbcCodes.DBCAPI_ERROR.INVALID_SOURCE;
			break;
		default:
			break;
		}
		return statusEnum;
	}
 
	
	/**
	 * Handles depth info replies and any depth error reported through type 200. A status that
	 * getDbcErrorCode maps counts as an error; any other status is success, delivered through
	 * onInfo only if text was decoded and a request is pending, after which the request is
	 * forgotten. On error, the header's turnaround and source pick the target map. With a nonzero
	 * turnaround and a zero source, no branch matches and the error reaches no one.
	 */
	private void sendDepthInfoEvent(String symbol, String info, int iStatus, Long turnAround, int depthSource) {
		boolean isError = false;
		StatusEnum<DbcCodes.DBCAPI_ERROR> statusEnum = getDbcErrorCode(iStatus);
		if (statusEnum != null) {
			isError = true;
		}
		
		if (!isError) {
			if (info != null && getDepthInfoListenersMap.containsKey(symbol)) {			
				
				Set<MarketDepthListener> listeners = getDepthInfoListenersMap.get(symbol);
				
				if (listeners != null) {
					for (MarketDepthListener listener : listeners) {

						if (log.isDebugEnabled()) {
							log.debug(LoggingUtil.sanitize("Notifying listener for depth update on " + symbol));
						}

						listener.onInfo(new DbcMarketDepthInfoEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, symbol, DbcCodes.DBCAPI.SUCCESS, info));
					}
					getDepthInfoListenersMap.remove(symbol);
				}
			}
		} else {	
			// the header tells which request failed: none set for depth info, both for a depth request, only the source for net order symbols
			if (turnAround == 0 && depthSource == 0) {
				// Loops the keys to find the symbol, which matches at most one entry, so this
				// works like a direct lookup. Each listener gets onError with the mapped status
				// and the text, which may be null.
				Set<String> symbols = getDepthInfoListenersMap.keySet();
				for (String verifySymbol : symbols) {
					
					if (verifySymbol.equals(symbol)) {
						
						Set<MarketDepthListener> listeners = getDepthInfoListenersMap.get(verifySymbol);
						
						if (listeners != null) {
							
							for (MarketDepthListener listener : listeners) {
								
								if (log.isDebugEnabled()) {
									log.debug(LoggingUtil.sanitize("Notifying listener for entitlement error on: " + verifySymbol));
								}							
								
								DbcMarketDepthInfoEvent marketDepthInfoEvent = new DbcMarketDepthInfoEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, symbol, statusEnum, info);
								listener.onError(marketDepthInfoEvent);
							}
						}
						getDepthInfoListenersMap.remove(verifySymbol);
					}
				}
			} else if (turnAround != 0 && depthSource != 0) {				
				// A depth request failure rebuilds the key that the request-based subscribe
				// stored; that key and its listeners are removed after notification, with no
				// native unsubscribe.
				NewMarketDepthListenerKey newMarketDepthListenerKey = new NewMarketDepthListenerKey(symbol, turnAround);
				if (!newDepthRequestListenersMap.isEmpty() && newDepthRequestListenersMap.containsKey(newMarketDepthListenerKey)) {
					Set<MarketDepthListener> listeners = newDepthRequestListenersMap.get(newMarketDepthListenerKey);
					for (MarketDepthListener listener : listeners) {		
						
						DbcMarketDepthInfoEvent marketDepthInfoEvent = new DbcMarketDepthInfoEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, symbol, statusEnum, info);
						listener.onError(marketDepthInfoEvent);
					}
					newDepthRequestListenersMap.remove(newMarketDepthListenerKey);
				}
				
			} else if (turnAround == 0 && depthSource != 0) {				
				// Net order failure: the header's source takes the place of the request source in
				// the key.
				NetOrderSymbolListenerKey netOrderImbalanceListenerKey = new NetOrderSymbolListenerKey(symbol, depthSource);					
				if (!netOrderSymbolListenersMap.isEmpty() && netOrderSymbolListenersMap.containsKey(netOrderImbalanceListenerKey)) {
					
					Set<MarketDepthListener> listeners = netOrderSymbolListenersMap.get(netOrderImbalanceListenerKey);
					
					for (MarketDepthListener listener : listeners) {					
						
						DbcMarketDepthInfoEvent marketDepthInfoEvent = new DbcMarketDepthInfoEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, symbol, statusEnum, info);
						listener.onError(marketDepthInfoEvent);
					}					
					netOrderSymbolListenersMap.remove(netOrderImbalanceListenerKey);
				}
				
			}		
		}
		
	}

	/**
	 * Map key pairing a symbol with a legacy depth type; equality and hash use both fields through
	 * the commons-lang builders, which accept nulls. It is a non-static inner class, so each key
	 * holds a reference to its manager, and its private fields are read directly by the outer
	 * class.
	 */
	protected class MarketDepthListenerKey {

		private String symbol;
		private MarketDepth.TYPE marketDepthType;
		
		protected MarketDepthListenerKey(String symbol, TYPE marketDepthType) {
			super();
			this.symbol = symbol;
			this.marketDepthType = marketDepthType;
		}

		@Override
		public String toString() {
			// Format used when the maps are printed in debug logs, for example key
			// (TOTAL_VIEW:ABC).
			return new StringBuffer().append("key (" + marketDepthType.name() + ":" + symbol + ")").toString();
		}

		@Override
		public boolean equals(Object obj) {
			// The instanceof test comes first, so null and objects of other types return false
			// before the identity shortcut.
			if (!(obj instanceof MarketDepthListenerKey)) {
				return false;
			}
			if (this == obj) {
				return true;
			}
			MarketDepthListenerKey key = (MarketDepthListenerKey) obj;
			return new EqualsBuilder().append(symbol, key.symbol)
					.append(marketDepthType, key.marketDepthType).isEquals();
			
		}

		@Override
		public int hashCode() {
			// Built from the same two fields as equals, so equal keys land in the same
			// ConcurrentHashMap bucket.
			return new HashCodeBuilder().append(symbol).append(marketDepthType).toHashCode();
		}		
	}
	
	/**
	 * Key for request-based depth: the symbol plus the turnaround Long, compared by value through
	 * equals, so two separately boxed turnarounds of 7 match.
	 */
	protected class NewMarketDepthListenerKey {

		private String symbol;
		private Long turnaround;
		
		public NewMarketDepthListenerKey(String symbol,  Long turnaround) {
			this.symbol = symbol;
			this.turnaround = turnaround;
		}

		@Override
		public String toString() {
			// Printed in debug logs, for example key (7:ABC).
			return new StringBuffer().append("key (" + turnaround + ":" + symbol + ")").toString();
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof NewMarketDepthListenerKey)) {
				return false;
			}
			if (this == obj) {
				return true;
			}
			NewMarketDepthListenerKey key = (NewMarketDepthListenerKey) obj;
			return new EqualsBuilder().append(symbol, key.symbol)
					.append(turnaround, key.turnaround).isEquals();
			
		}

		@Override
		public int hashCode() {
			return new HashCodeBuilder().append(symbol).append(turnaround).toHashCode();
		}		
	}
	
	/**
	 * Symbol plus int source. The same key serves successful updates, unsubscribes and depth info
	 * errors, so all of them must build it from the same trimmed symbol and source.
	 */
	protected class NetOrderSymbolListenerKey {

		private String symbol;
		private int source;
		
		public NetOrderSymbolListenerKey(String symbol, int source) {
			this.symbol = symbol;
			this.source = source;
		}

		@Override
		public String toString() {
			// Printed in debug logs, for example key (3:ABC).
			return new StringBuffer().append("key (" + source + ":" + symbol + ")").toString();
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof NetOrderSymbolListenerKey)) {
				return false;
			}
			if (this == obj) {
				return true;
			}
			NetOrderSymbolListenerKey key = (NetOrderSymbolListenerKey) obj;
			return new EqualsBuilder().append(symbol, key.symbol)
					.append(source, key.source).isEquals();
			
		}

		@Override
		public int hashCode() {
			return new HashCodeBuilder().append(symbol).append(source).toHashCode();
		}		
	}
	
}
