/*
 * Connects news requests to a native library called through JNA and sends the results back to
 * registered listeners. `request` asks once for headlines, `subscribe` asks for streaming
 * headlines and `getStory` fetches stories. Each checks its input, adds the listener to one of
 * three concurrent maps keyed by turnaround, and calls the native library only for the first
 * listener on that turnaround. Incoming messages go through `processMessage`, which sends type 98
 * to `processNewsResponse`. That method reads the header count and turnaround, builds records with
 * `getLrtNews` and `addHeadlineOrStory`, and passes events to the listeners in whichever maps hold
 * the turnaround. Native calls are serialized on this object's monitor, and a disconnect clears
 * all three maps before the superclass handles it.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.news.Headline;
import com.caltarex.jstandard.beans.news.NewsRequest;
import com.caltarex.jstandard.beans.news.Story;
import com.caltarex.jstandard.beans.news.StoryRequest;
import com.caltarex.jstandard.event.NewsListener;
import com.caltarex.jstandard.event.NewsRequestListener;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.exception.ErrorCodes;
import com.caltarex.jstandard.exception.ResourceManagerException;
import com.caltarex.jstandard.jna.DbcAPI;
import com.caltarex.jstandard.jna.structures.NewsRequestStructure;
import com.caltarex.jstandard.jna.util.LRTMessage;
import com.caltarex.jstandard.managers.NewsManager;
import com.caltarex.jstandard.utils.LoggingUtil;
import com.sun.jna.Pointer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Responses are routed by the turnaround read from each message, which is looked up in the
 * listener maps. The turnaround passed to a native call is therefore the only link between a
 * request and its later responses.
 */
class DbcNewsManager extends DbcResourceManager implements NewsManager,
		Runnable {

	private static final Log log = LogFactory.getLog(DbcNewsManager.class);
	/**
	 * Used as the source of every event built here and passed to the superclass constructor.
	 */
	private static String EVENT_SOURCE = DbcNewsManager.class.getSimpleName();
	private static String THREAD_NAME = "DbcNewsManagerThread";
	private static int SERVER_TO_CONNECT = 8;
	/**
	 * Streaming-headline listeners, keyed by turnaround. An entry is removed by unsubscribe when
	 * its set empties, by a failed native send, or by a disconnect. The sets are
	 * `CopyOnWriteArraySet` so the message thread can iterate them while callers add or remove
	 * listeners.
	 */
	private Map<Long, Set<NewsListener>> newsListenersMap = new ConcurrentHashMap<Long, Set<NewsListener>>();
	/**
	 * One-time headline listeners. A listener leaves its set when a response carrying the end
	 * field reaches it, and the entry goes once the set is empty.
	 */
	private Map<Long, Set<NewsRequestListener>> newsRequestListenersMap = new ConcurrentHashMap<Long, Set<NewsRequestListener>>();
	/**
	 * Story listeners, with the same end-field lifecycle as `newsRequestListenersMap`, but fed
	 * only by response type 18.
	 */
	private Map<Long, Set<NewsRequestListener>> newsGetStoryMap = new ConcurrentHashMap<Long, Set<NewsRequestListener>>();
	/**
	 * Splits the whitespace-separated service, category and symbol strings, e.g. "A  B C" gives
	 * [A, B, C]. With `Pattern.split` a leading space gives an empty first element: " A B" gives
	 * ["", A, B].
	 */
	private static final Pattern REGX_PATTERN = Pattern.compile("\\s+");
	/**
	 * Caps how many fields `getLrtNews` reads after one record marker before it abandons the
	 * parse; story records are allowed two more.
	 */
	public static final int MAX_HEADLINE_FIELDS = 10;
	public static final int MAX_STORY_FIELDS = 12;

	@Override
	protected void setSession(DbcSession session) {
		this.session = session;
	}

	/**
	 * Replaces the map object itself. Any listeners registered in the old map are no longer seen
	 * by `processNewsResponse` or `request`.
	 */
	protected void setNewsRequestListenerMap(
			Map<Long, Set<NewsRequestListener>> newsRequestListenersMap) {
		this.newsRequestListenersMap = newsRequestListenersMap;
	}

	/**
	 * Returns the live map, not a copy, so changes made through it affect dispatch.
	 */
	protected Map<Long, Set<NewsRequestListener>> getNewsRequestListenersMap() {
		return newsRequestListenersMap;
	}

	protected Map<Long, Set<NewsListener>> getNewsListenersMap() {
		return this.newsListenersMap;
	}

	protected Map<Long, Set<NewsRequestListener>> getNewsGetStoryMap() {
		return newsGetStoryMap;
	}

	protected DbcNewsManager() {
		super(EVENT_SOURCE, SERVER_TO_CONNECT);
	}

	@Override
	protected void initMainThread() {
		// The thread runs this object's `run` method under the fixed name above; each call
		// replaces the `thread` reference.
		thread = new Thread(this, THREAD_NAME);
		thread.start();
	}

	/**
	 * `verifyNewsRequest` runs first and throws on a null request, listener or turnaround, after
	 * notifying a non-null listener. When the session is disconnected, no exception is thrown: the
	 * listener only gets `onError` with NOTCONNECTED and nothing is registered.
	 */
	@Override
	public void request(NewsRequest newsRequest,
			NewsRequestListener newsRequestListener)
			throws ResourceManagerException {
		verifyNewsRequest(newsRequest, newsRequestListener,
				newsRequest == null ? null : newsRequest.getTurnAround());
		// Not null here, since `verifyNewsRequest` throws when the turnaround is null.
		Long turnAround = newsRequest.getTurnAround();
		if (session != null && session.isConnected()) {
			// Later listeners on an existing turnaround share the responses of the request already
			// sent. They get an immediate SUCCESS and no new native call is made.
			// One read of the entry, so an entry removed meanwhile by the message thread is taken
			// as absent rather than read as null.
			Set<NewsRequestListener> listeners = newsRequestListenersMap.get(turnAround);
			if (listeners != null) {
				// A listener already in the set gets no event; the call is only logged.
				if (!listeners.contains(newsRequestListener)) {
					listeners.add(newsRequestListener);
					newsRequestListenersMap.put(turnAround, listeners);
					DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE,
							StatusEnum.TYPE.SUCCESS, turnAround, DbcCodes.DBCAPI.SUCCESS);
					newsRequestListener.onRequested(event);
					if (log.isDebugEnabled()) {
						log.debug(LoggingUtil.sanitize("after request to NewsRequestListener("
								+ newsRequestListener.getClass()
										.getSimpleName() + ")  newsRequestMap:"
								+ newsRequestListenersMap));
					}
				} else {
					if (log.isDebugEnabled()) {
						log.debug(LoggingUtil.sanitize("newsRequestListener already exists in newsRequestListenersMap:"
								+ newsRequestListenersMap));
					}
				}
			} else {
				// The entry is stored before the native call, so a response for this turnaround
				// handled on the message thread finds it in the map.
				listeners = new CopyOnWriteArraySet<NewsRequestListener>();
				listeners.add(newsRequestListener);
				newsRequestListenersMap.put(turnAround, listeners);
				// Never null here, because the request has already been checked.
				NewsRequestStructure newsRequestStructure = fillNewsRequestStructure(newsRequest);
				// one-time request: no subscription, no all-actions
				newsRequestStructure
						.setSubscribe(0);
				// Overrides the bean's `isSubscribeAllActions` value that
				// `fillNewsRequestStructure` copied in.
				newsRequestStructure
						.setAllActions(0);
				// -999 remains when no connection pointer is available at call time. Its status is
				// then whatever DbcCodes maps it to.
				int result = -999;
				// Serializes native calls from `request`, `subscribe`, `unsubscribe` and
				// `getStory`. The connection is checked again inside the lock because the session
				// may have dropped since the outer `isConnected` check.
				synchronized (this) {
					if (session != null && session.getConnection() != null
							&& session.getConnection() != Pointer.NULL) {
						result = DbcAPI.dbcapi.DbcRequestNews(
								session.getConnection(), newsRequestStructure,
								turnAround);
					}
				}
				// A request that was not sent is typed ERROR, followed by onError, and its entry is
				// removed, so a later one on the turnaround sends its own.
				if (result != 0) {
					// The two-argument `remove` deletes the entry only while it still maps to this
					// exact set, so a set stored meanwhile under the same turnaround is kept.
					newsRequestListenersMap.remove(turnAround, listeners);
				}
				// The detail code is looked up from the native result in both outcomes; only
				// `result == 0` makes the type SUCCESS.
				DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE,
						result == 0 ? StatusEnum.TYPE.SUCCESS : StatusEnum.TYPE.ERROR, turnAround,
						DbcCodes.DBCAPI_ERROR.UNKNOWN.find(result));
				newsRequestListener.onRequested(event);
				if (result != 0) {
					newsRequestListener.onError(event);
				}
			}
		} else {
			DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE,
					StatusEnum.TYPE.ERROR, turnAround, DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
			newsRequestListener.onError(event);

		}

	}

	/**
	 * Only the story ID and format come from the request. Every search, filter and time field is
	 * zero or null, and the format defaults to URL when unset. `getStory` sends the structure as
	 * built, with no `setSubscribe` call.
	 */
	protected NewsRequestStructure fillStoryStructure(StoryRequest storyRequest) {
		if (storyRequest == null) {
			return null;
		}
		int allActions = 0;
		int headlineCount = 0;
		int sortOrder = 0;
		String storyID = 
				storyRequest.getStoryID() != null ? storyRequest.getStoryID()
						: null;
		int storyFormat = storyRequest.getStoryFormat() != null ? storyRequest
				.getStoryFormat().getStoryFormatCode()
				: StoryRequest.NEWS_STORY_FORMAT.URL.getStoryFormatCode();
		String services = null;
		String symbols = null;
		String categories = null;
		String search = null;
		int searchFields = 0;
		int allWords = 0;
		int phrase = 0;
		int booleanQuery = 0;
		int matchWholeWord = 0;
		int matchCase = 0;
		long beginTime = 0;
		long endTime = 0;
		int headlineDays = 0;
		return new NewsRequestStructure(0, allActions, headlineCount,
				sortOrder, storyID, storyFormat, services, symbols, categories,
				search, searchFields, allWords, phrase, booleanQuery,
				matchWholeWord, matchCase, beginTime, endTime, headlineDays);
	}

	/**
	 * Booleans become 1 or 0, and lists are joined with commas, e.g. ["A","B"] gives "A,B". The
	 * sort order defaults to DESCENDING and the search field to HEADLINE. The story fields stay
	 * null or 0, and callers set the subscribe flag afterwards. Returns null for a null request.
	 */
	protected NewsRequestStructure fillNewsRequestStructure(
			NewsRequest newsRequest) {
		if (newsRequest == null) {
			return null;
		}
		int allActions = newsRequest.isSubscribeAllActions() ? 1 : 0;
		int headlineCount = newsRequest.getHeadlineCount();
		int sortOrder = newsRequest.getSortOrder() != null ? newsRequest.getSortOrder().getSortOrder() 
				: 	NewsRequest.NEWS_SORT_ORDER.DESCENDING.getSortOrder();
		// An empty list joins to "" rather than null, so the native side receives an empty string,
		// not a missing value.
		String services = newsRequest.getServices() != null ? StringUtils.join(newsRequest.getServices(), ",")
				: null;
		String symbols = newsRequest.getSymbols() != null ? StringUtils.join(newsRequest.getSymbols(), ",") 
				: null;
		String categories = newsRequest.getCategories() != null ? StringUtils.join(newsRequest.getCategories(), ",") 
				: null;
		String search = newsRequest.getSearch() != null ? newsRequest.getSearch()
				: null;
		int searchFields = newsRequest.getSearchFields() != null ? newsRequest.getSearchFields().getNewsSearchField() 
				: NewsRequest.NEWS_SEARCH_FIELDS.HEADLINE.getNewsSearchField();
		int allWords = newsRequest.isMatchAllWords() ? 1 : 0;
		int phrase = newsRequest.isPhraseQuery() ? 1 : 0;
		int booleanQuery = newsRequest.isFullTextQuery() ? 1 : 0;
		int matchWholeWord = newsRequest.isMatchWholeWord() ? 1 : 0;
		int matchCase = newsRequest.isMatchCase() ? 1 : 0;
		long beginTime = newsRequest.getBeginTime();
		long endTime = newsRequest.getEndTime();
		int headlineDays = newsRequest.getHeadlineDays();
		String storyID = null;
		int storyFormat = 0;
		return new NewsRequestStructure(0, allActions, headlineCount, sortOrder,
				storyID, storyFormat, services, symbols, categories, search,
				searchFields, allWords, phrase, booleanQuery, matchWholeWord,
				matchCase, beginTime, endTime, headlineDays);
	}

	/**
	 * Collects every problem into one message joined by "; ". For example, a null request with a
	 * listener present yields the request message, then "; ", then the turnaround message, because
	 * callers pass a null turnaround for a null request. A non-null listener gets `onError` with
	 * INVALID_PARAM before the exception; a null listener gets no callback. The parameters are
	 * `Object` so one check serves both listener kinds and both request kinds.
	 */
	protected void verifyNewsRequest(Object newsRequest,
			Object newsListener, Long turnAround)
			throws ResourceManagerException {
		StringBuffer errorBuffer = new StringBuffer();
		if (newsRequest == null) {
			errorBuffer
					.append(ErrorCodes.NEWS_ERROR_CODES.INVALID_OR_NULL_NEWS_REQUEST
							.getMsg());
		}
		if (newsListener == null) {
			if (errorBuffer.length() > 0) {
				errorBuffer.append("; ");
			}
			errorBuffer
					.append(ErrorCodes.NEWS_ERROR_CODES.INVALID_OR_NULL_NEWS_LISTENER
							.getMsg());
		}
		if (turnAround == null) {
			if (errorBuffer.length() > 0) {
				errorBuffer.append("; ");
			}
			errorBuffer
					.append(ErrorCodes.NEWS_ERROR_CODES.INVALID_TURNAROUND
							.getMsg());
		}
		if (errorBuffer.length() > 0) {
			DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE,
					StatusEnum.TYPE.ERROR, turnAround,
					DbcCodes.DBCAPI_ERROR.INVALID_PARAM);
			if (newsListener != null
					&& newsListener instanceof NewsRequestListener) {
				((NewsRequestListener) newsListener).onError(event);
			} else if (newsListener != null
					&& newsListener instanceof NewsListener) {
				((NewsListener) newsListener).onError(event);
			}
			throw new ResourceManagerException(errorBuffer.toString());

		}
	}

	/**
	 * Same join-or-send shape as `request`, with three differences: it uses `newsListenersMap`, it
	 * reports through `onAdded` instead of `onRequested`, and it keeps the bean's all-actions flag
	 * while setting subscribe to 1.
	 */
	@Override
	public void subscribe(NewsRequest newsRequest,
			NewsListener newsListener) throws ResourceManagerException {
		verifyNewsRequest(newsRequest, newsListener,
				newsRequest == null ? null : newsRequest.getTurnAround());
		Long turnAround = newsRequest.getTurnAround();
		if (session != null && session.isConnected()) {
			if (newsListenersMap.containsKey(turnAround)) {
				Set<NewsListener> listeners = newsListenersMap
						.get(turnAround);
				// A listener already registered gets no event; the call is only logged.
				if (!listeners.contains(newsListener)) {
					listeners.add(newsListener);
					newsListenersMap.put(turnAround, listeners);
					DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE,
							StatusEnum.TYPE.SUCCESS, turnAround, DbcCodes.DBCAPI.SUCCESS);
					newsListener.onAdded(event);
					if (log.isDebugEnabled()) {
						log.debug(LoggingUtil.sanitize("after request snapshot to NewsListener("
								+ newsListener.getClass()
										.getSimpleName() + ")  newsListenersMap:"
								+ newsListenersMap));
					}
				} else {
					if (log.isDebugEnabled()) {
						log.debug(LoggingUtil.sanitize("newsListener already exists in newsRequestMap:"
								+ newsListenersMap));
					}
				}
			} else {
				// The entry is stored before the native call, so a response for this turnaround
				// handled on the message thread can find it.
				Set<NewsListener> listeners = new CopyOnWriteArraySet<NewsListener>();
				listeners.add(newsListener);
				newsListenersMap.put(turnAround, listeners);
				NewsRequestStructure newsRequestStructure = fillNewsRequestStructure(newsRequest);
				// subscribe to updates
				newsRequestStructure
						.setSubscribe(1);
				int result = -999;
				synchronized (this) {
					if (session != null && session.getConnection() != null
							&& session.getConnection() != Pointer.NULL) {
						result = DbcAPI.dbcapi.DbcRequestNews(
								session.getConnection(), newsRequestStructure,
								turnAround);
					}
				}
				// A request that was not sent is typed ERROR, followed by onError, and its entry is
				// removed, so a later one on the turnaround sends its own.
				if (result != 0) {
					// Removed only while the turnaround still maps to this set.
					newsListenersMap.remove(turnAround, listeners);
				}
				DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE,
						result == 0 ? StatusEnum.TYPE.SUCCESS : StatusEnum.TYPE.ERROR, turnAround,
						DbcCodes.DBCAPI_ERROR.UNKNOWN.find(result));
				newsListener.onAdded(event);
				if (result != 0) {
					newsListener.onError(event);
				}
			}
		} else {
			DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE,
					StatusEnum.TYPE.ERROR, turnAround, DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
			newsListener.onError(event);

		}

	}

	/**
	 * A null listener throws with no callback; a null turnaround calls `onError`, then throws.
	 * Removing one listener out of several returns with no callback and no native call. A listener
	 * not in the set is ignored. Only the removal that empties the set cancels the native
	 * subscription.
	 */
	@Override
	public void unsubscribe(Long turnAround, 
			NewsListener newsListener) throws ResourceManagerException {
		if (newsListener == null) {
			throw new ResourceManagerException(
					ErrorCodes.NEWS_ERROR_CODES.INVALID_OR_NULL_NEWS_LISTENER
							.getMsg());
		}
		if (turnAround == null) {
			DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE,
					StatusEnum.TYPE.ERROR, null, DbcCodes.DBCAPI_ERROR.INVALID_PARAM);
			newsListener.onError(event);
			throw new ResourceManagerException(
					ErrorCodes.NEWS_ERROR_CODES.INVALID_TURNAROUND.getMsg());
		}
		if (session != null && session.isConnected() 
				&& newsListenersMap.containsKey(turnAround)) {
			Set<NewsListener> listeners = newsListenersMap
					.get(turnAround);
			if (listeners.contains(newsListener)) {
				listeners.remove(newsListener);
				if (listeners.isEmpty()) {
					// Stays -999 when no connection pointer is available, in which case no native
					// unsubscribe is made.
					int unsubscribed = -999;
					synchronized (this) {
						if (session != null
								&& session.getConnection() != null
								&& session.getConnection() != Pointer.NULL) {
							unsubscribed = DbcAPI.dbcapi.DbcUnsubscribeNews(session
									.getConnection(), turnAround);
						}
					}
					// The entry is dropped whether or not the native call was made, so later
					// headline responses on this turnaround are ignored.
					newsListenersMap.remove(turnAround);
					if (log.isDebugEnabled()) {
						log.debug(LoggingUtil.sanitize("after unsubscribing to NewsListener("
								+ newsListener.getClass()
										.getSimpleName()
								+ "), listenersMap:"
								+ newsListenersMap));
					}

					// The native result is carried only in the detail code; the event type is
					// SUCCESS in every case.
					DbcStatusEvent statusEvent = new DbcStatusEvent(EVENT_SOURCE,
							StatusEnum.TYPE.SUCCESS, turnAround,
							DbcCodes.DBCAPI_ERROR.UNKNOWN.find(unsubscribed));
					newsListener.onDeleted(statusEvent);
				}
			}

		} else {
			DbcStatusEvent event = null;
			// An unknown turnaround is reported as INVALID_PARAM even when the session is also
			// disconnected; NOTCONNECTED is used only for known turnarounds. The listener gets
			// `onDeleted`, then `onError`, with the same event.
			if (!newsListenersMap.containsKey(turnAround)) {
				event = new DbcStatusEvent(EVENT_SOURCE,
						StatusEnum.TYPE.ERROR, turnAround,
						DbcCodes.DBCAPI_ERROR.INVALID_PARAM);
			} else {
				event = new DbcStatusEvent(EVENT_SOURCE,
						StatusEnum.TYPE.ERROR, turnAround,
						DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
			}
			newsListener.onDeleted(event);
			newsListener.onError(event);
		}

	}

	@Override
	public void getStory(StoryRequest storyRequest,
			NewsRequestListener newsRequestListener)
			throws ResourceManagerException {
		// Applies the same validation as headline requests, so a null `StoryRequest` throws with
		// the request's null message and the turnaround message.
		verifyNewsRequest(storyRequest, newsRequestListener,
				storyRequest == null ? null : storyRequest.getTurnAround());
		Long turnAround = storyRequest.getTurnAround();
		if (session != null && session.isConnected()) {
			// Story requests are tracked in their own map, and the first listener triggers
			// DbcGetStory with the same join-or-send rule as request.
			// One read of the entry, so an entry removed meanwhile by the message thread is taken
			// as absent rather than read as null.
			Set<NewsRequestListener> listeners = newsGetStoryMap.get(turnAround);
			if (listeners != null) {
				if (!listeners.contains(newsRequestListener)) {
					listeners.add(newsRequestListener);
					newsGetStoryMap.put(turnAround, listeners);
					DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE,
							StatusEnum.TYPE.SUCCESS, turnAround, DbcCodes.DBCAPI.SUCCESS);
					newsRequestListener.onRequested(event);
					if (log.isDebugEnabled()) {
						log.debug(LoggingUtil.sanitize("after requesting from NewsRequestListener("
								+ newsRequestListener.getClass()
										.getSimpleName() + ") only, getStoryMap:"
								+ newsGetStoryMap));
					}
				} else {
					if (log.isDebugEnabled()) {
						log.debug(LoggingUtil.sanitize("newsRequestListener already exists in newsGetStoryMap:"
								+ newsGetStoryMap));
					}
				}
			} else {
				listeners = new CopyOnWriteArraySet<NewsRequestListener>();
				listeners.add(newsRequestListener);
				newsGetStoryMap.put(turnAround, listeners);
				// The structure carries only story ID and format, with subscribe left as built and
				// all-actions 0.
				NewsRequestStructure newsRequestStructure = fillStoryStructure(storyRequest);
				int result = -999;
				synchronized (this) {
					if (session != null && session.getConnection() != null
							&& session.getConnection() != Pointer.NULL) {
						result = DbcAPI.dbcapi.DbcGetStory(
								session.getConnection(), newsRequestStructure,
								turnAround);
					}
				}
				// A request that was not sent is typed ERROR, followed by onError, and its entry is
				// removed, so a later one on the turnaround sends its own.
				if (result != 0) {
					// Removed only while the turnaround still maps to this set, so a retry sends
					// its own call.
					newsGetStoryMap.remove(turnAround, listeners);
				}
				DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE,
						result == 0 ? StatusEnum.TYPE.SUCCESS : StatusEnum.TYPE.ERROR, turnAround,
						DbcCodes.DBCAPI_ERROR.UNKNOWN.find(result));
				newsRequestListener.onRequested(event);
				if (result != 0) {
					newsRequestListener.onError(event);
				}
			}
		} else {
			DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR,
					turnAround, DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
			newsRequestListener.onError(event);
		}

	}

	/**
	 * The maps are cleared before the superclass processes the disconnect, so responses arriving
	 * afterwards match no turnaround. No listener is told about its removal here.
	 */
	@Override
	protected void cleanUpAndDisconnect(int iStatus, String szKey,
			boolean manualDisconnect) {
		/* clear listenersMap */
		clearListenersMap();
		super.processDbcNotifyDisconnectMessage(iStatus, szKey,
				manualDisconnect);
	}

	/**
	 * Each map is emptied in place, so references handed out by the getters see the clearing.
	 */
	private void clearListenersMap() {
		if (newsListenersMap != null && !newsListenersMap.isEmpty()) {
			newsListenersMap.clear();
		}
		if (newsRequestListenersMap != null && !newsRequestListenersMap.isEmpty()) {
			newsRequestListenersMap.clear();
		}
		if (newsGetStoryMap != null && !newsGetStoryMap.isEmpty()) {
			newsGetStoryMap.clear();
		}
	}

	/**
	 * Dispatches on the native message type. The key bytes become a trimmed string, and only type
	 * 98 reaches news parsing. Types 5 and 41 are only logged, and unknown types produce a
	 * warning. The buffer is passed through to the handlers unchanged.
	 */
	@Override
	protected void processMessage(int messageType, int messageStatus,
			byte[] messageKey, int messageKeyLength, byte[] buffer,
			int bufferLength) {
		int iType = messageType;
		int iStatus = messageStatus;
		String szKey = DbcUtil.getStringFromBytesAndTrim(messageKey);
		int nKeyLength = messageKeyLength;
		int nLength = bufferLength;
		try {
			switch (iType) {
			case 0: // connect notification
				super.processDbcNotifyConnectMessage(iStatus, szKey, 
						nKeyLength, buffer, nLength);
				break;
			case 1: // disconnect notification
				// `MANUAL_DISCONNECT` is inherited and passed through to `cleanUpAndDisconnect` as
				// given.
				cleanUpAndDisconnect(iStatus, szKey,
						MANUAL_DISCONNECT);
				break;
			case 5:
				if (log.isDebugEnabled()) {
					log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_ENTITLEMENTS for :"
							+ szKey));
				}
				break;
			case 41:
				if (log.isDebugEnabled()) {
					log.debug(LoggingUtil.sanitize(iStatus + ":DBCAPI_NOTIFY_RETRY :"
							+ szKey));
				}
				break;
			case 86: // trying notification
				super.processDbcNotifyTryingMessage(iStatus, szKey);
				break;
			case 98:
				if (log.isDebugEnabled()) {
					log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_NEWS_RESPONSE for :"
							+ szKey));
				}
				processNewsResponse(buffer, nLength);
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
	 * Selects both the record class built by `addHeadlineOrStory` and the field cap used by
	 * `getLrtNews`.
	 */
	enum NEWS_RESPONSE_TYPE {
		HEADLINE_RESPONSE, STORY_RESPONSE
	};
	
	/**
	 * The message is ignored unless a field of type 94 with kind 6 is found; its long value gives
	 * the response type. The header is four fields, or five when field 1073 is present. Types 16,
	 * 18 and 19 go through header parsing, but the dispatch branches test only 18 and 16, so type
	 * 19 reaches no listener. The message is released on every path.
	 */
	private void processNewsResponse(byte[] data, int length) {
		LRTMessage message = new LRTMessage(data, length);
		boolean findReturnValue = message.find((short) 94, (short) 6);
		if (findReturnValue == false) {
			message.release();
			message = null;
			return;
		}
		int totalHeaderFields = 4;
		int iType = message.getLong();

		// an optional total-available field adds one header field
		boolean isTotalAvailablePresent = message.findWithoutMoving((short) 1073, (short) 6);
		if (isTotalAvailablePresent == true) {
			totalHeaderFields++;
		}

		try {
			switch (iType) {
			case 16:
			case 18:
			case 19:
				Long count = null;
				int nFields = 0;
				Long turnAround = null;
				log.debug(LoggingUtil.sanitize("Processing a new LRT message."));
				// read the header fields to get the count and the turnaround
				while (true) {

					if (nFields == 0) {
						if (message.moveFirst() == false) {
							break;
						}
					} else {
						if (message.moveNext() == false) {
							break;
						}
					}
					int fieldType = message.getType();

					if (log.isDebugEnabled()) {
						log.debug(LoggingUtil.sanitize("Processing LRT field with identifier of: " + fieldType));
					}
					switch (fieldType) {
					case 43:
						count = (long) message.getLong();
						break;
					case 141:
						turnAround = message.getTurnAround();
						break;
					}
					nFields++;

					// The break comes after the increment, so one field more than
					// `totalHeaderFields` is read. With four header fields, `nFields` hits 5 after
					// the fifth field read. The cursor stays on that last field, which is where
					// `getLrtNews` begins.
					if (nFields > totalHeaderFields) {
						break;
					}
				}
				// Without both a count and a turnaround known to some map, nothing is dispatched
				// and the message is only released.
				if (turnAround != null
						&& count != null
						&& (newsRequestListenersMap.containsKey(turnAround) 
								|| newsListenersMap.containsKey(turnAround)
								|| newsGetStoryMap.containsKey(turnAround)) ) {
					// Parsed once: a second getLrtNews would start where the first left the cursor.
					List<Headline> headlines = null;
					// Story responses go only to story listeners, and only for response type 18.
					if (newsGetStoryMap.containsKey(turnAround) && 
							iType == 18) {
						if (log.isDebugEnabled()) {
							log.debug(LoggingUtil.sanitize("processNewsResponse: "
									+ "newsGetStoryMap: NEWSREQUEST_GETSTORY: "
									+ "turnAround=" + turnAround + " length=" + length + " values="
									+ Arrays.toString(data)));
						}
						Set<NewsRequestListener> listeners = newsGetStoryMap
								.get(turnAround);
						if (listeners != null) {
							// Checked before the parse, so every listener in the loop sees the
							// same end decision.
							boolean isNewsResponseEnd = message.findWithoutMoving((short) 1071, (short) 1);
							List<Story> storyList = this.getLrtNews(message,
									count, NEWS_RESPONSE_TYPE.STORY_RESPONSE);
							DbcStoryEvent storyEvent = new
									DbcStoryEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS,
											DbcCodes.DBCAPI.SUCCESS,
											storyList);
							storyEvent.setTurnAround(turnAround);
							// The `CopyOnWriteArraySet` iterator walks a snapshot, so removing a
							// listener inside the loop neither throws nor skips others. Each
							// listener gets the response first, then `onComplete` when the end
							// field was present.
							for (NewsRequestListener listener : listeners) {
								listener.onResponse(storyEvent);
								if (isNewsResponseEnd) {
									DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE,
											StatusEnum.TYPE.SUCCESS, turnAround,
											DbcCodes.DBCAPI.SUCCESS);
									listener.onComplete(event);
									listeners.remove(listener);
								}
							}
							// Once empty, the entry is dropped, so further responses are ignored
							// and the next `getStory` on this turnaround sends a new native call.
							if (listeners.size() == 0) {
								newsGetStoryMap.remove(turnAround);
							}
						}
					
					}
					// Subscription listeners get no completion and stay registered until
					// unsubscribed, however many responses arrive.
					if (newsListenersMap.containsKey(turnAround) && 
							iType == 16) {
						if (log.isDebugEnabled()) {
							log.debug(LoggingUtil.sanitize("processNewsResponse: "
									+ "newsListenersMap: NEWSREQUEST_SEARCH: "
									+ "turnAround=" + turnAround + " length=" + length + " values="
									+ Arrays.toString(data)));
						}
						Set<NewsListener> listeners = newsListenersMap
								.get(turnAround);
						if (listeners != null) {
							// The list is saved in `headlines` so the request branch below reuses
							// it. Both events then carry the same list instance.
							List<Headline> headlineList = headlines = this.getLrtNews(message,
									count, NEWS_RESPONSE_TYPE.HEADLINE_RESPONSE);
							if (log.isDebugEnabled()) {
								log.debug(LoggingUtil.sanitize("processNewsResponse: "
										+ "newsListenersMap: NEWSREQUEST_SEARCH: "
										+ "headlineList size = " + headlineList.size()));
							}
							DbcHeadlineEvent headlineEvent = new
									DbcHeadlineEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS,
											DbcCodes.DBCAPI.SUCCESS,
											headlineList);
							headlineEvent.setTurnAround(turnAround);
							for (NewsListener listener : listeners) {
								listener.onUpdate(headlineEvent);
							}
						}
					
					}
					if (newsRequestListenersMap.containsKey(turnAround) && 
							iType == 16) {
						if (log.isDebugEnabled()) {
							log.debug(LoggingUtil.sanitize("processNewsResponse: newsRequestListenersMap: "
									+ "NEWSREQUEST_SEARCH: "
									+ "turnAround=" + turnAround + " length=" + length 
									+ " values=" + Arrays.toString(data)));
						}
						Set<NewsRequestListener> requestListeners = newsRequestListenersMap
								.get(turnAround);
						if (requestListeners != null) {
							// Checked before the parse, or the reuse of `headlines`, so every
							// listener sees the same end decision.
							boolean isNewsResponseEnd = message.findWithoutMoving((short) 1071, (short) 1);
							List<Headline> headlineList = headlines != null ? headlines : this.getLrtNews(message,
									count, NEWS_RESPONSE_TYPE.HEADLINE_RESPONSE);
							DbcHeadlineEvent headlineEvent = new
									DbcHeadlineEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS,
										DbcCodes.DBCAPI.SUCCESS,
											headlineList);
							headlineEvent.setTurnAround(turnAround);
							for (NewsRequestListener listener : requestListeners) {
								listener.onResponse(headlineEvent);
								if (isNewsResponseEnd) {
									DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE,
											StatusEnum.TYPE.SUCCESS, turnAround,
											DbcCodes.DBCAPI.SUCCESS);
									listener.onComplete(event);
									requestListeners.remove(listener);
								}
							}
							// Dropping the emptied entry lets a later `request` on this turnaround
							// send a new native call.
							if (requestListeners.size() == 0) {
								newsRequestListenersMap.remove(turnAround);
							}
						}
					}
				}
				break;
			default:
				break;
			}
		} finally {
			message.release();
			message = null;
		}
	}

	/**
	 * Reads from wherever the cursor already is and gathers field values for one record at a time.
	 * Field 1070 flushes the record in progress, when it has a story ID, and starts a new one;
	 * field 1071 stops. For example, with count 3 and counters 0, 1, 2, the first marker flushes
	 * nothing, the next two flush records 0 and 1, and record 2 is added after the loop because
	 * its counter equals 3 − 1. Returns an empty list for a null message or a null or non-positive
	 * count. `T` is unchecked and must match `responseType` (Headline or Story), or the caller
	 * fails with `ClassCastException` when reading elements.
	 */
	protected <T> List<T> getLrtNews(LRTMessage message,
			Long count, NEWS_RESPONSE_TYPE responseType) {
		List<T> newsList = new ArrayList<T>();
		if (message == null || count == null 
				|| count <= 0) {
			return newsList;
		}
		log.debug(LoggingUtil.sanitize("Processing a new Headline LRT message"));
		/*
		 * read all headlines or stories from the message and populate the
		 * list.
		 */
		String sequenceId = null;
		NewsRequest.NEWS_ACTION newsAction = null;
		Date storyTime = null;
		String storyId = null;
		List<String> services = null;
		List<String> categories = null;
		List<String> symbols = null;
		String headlineText = null;
		StoryRequest.NEWS_STORY_FORMAT storyType = null;
		String storyBody = null;
		boolean end = false;
		int recCount = 0;
		int nFields = 0;
		// `nFields` counts fields since the last record marker, which resets it. Going past the
		// cap logs an error and ends the parse, keeping records already flushed.
		int maxFields = MAX_HEADLINE_FIELDS;
		if (responseType == NEWS_RESPONSE_TYPE.STORY_RESPONSE) {
			maxFields = MAX_STORY_FIELDS;
		}
		while (true) {
			int iType = message.getType();
			if (log.isDebugEnabled()) {
				log.debug(LoggingUtil.sanitize("Processing LRT field with identifier of: " + iType));
			}
			switch (iType) {

			case 96:
				sequenceId = message.getString();
				break;
			case 1101:
				short newsActionShort = message.getWord();
				// Negative codes, and codes above the number of defined actions, leave
				// `newsAction` null for this record.
				if (newsActionShort >= 0 
						&& newsActionShort <= NewsRequest.NEWS_ACTION.values().length) {
					newsAction = NewsRequest.NEWS_ACTION.getNewsAction(newsActionShort);
				}
				break;
			case 1102:
				// The 64-bit value is taken as milliseconds since the epoch, as `Date(long)`
				// expects.
				storyTime = new Date(message.get64BitLong());
				break;
			case 11:
				storyId = message.getString();
				break;
			case 1072:
				String servicesString = message.getString();
				if (servicesString != null 
						&& servicesString.length() > 0) {
					// Copied into an `ArrayList` because `Arrays.asList` is fixed-size, which
					// keeps the lists on the built records modifiable.
					services = new ArrayList<String>(Arrays.asList(REGX_PATTERN.split(servicesString)));
				}
				break;
			case 5:
				String categoriesString = message.getString();
				if (categoriesString != null 
						&& categoriesString.length() > 0) {
					categories = new ArrayList<String>(Arrays.asList(REGX_PATTERN.split(categoriesString)));
				}
				break;
			case 4:
				String symbolsString = message.getString();
				if (symbolsString != null 
						&& symbolsString.length() > 0) {
					symbols = new ArrayList<String>(Arrays.asList(REGX_PATTERN.split(symbolsString)));
				}
				break;
			case 2:
				headlineText = message.getString();
				break;
			case 8:
				short fileType = message.getWord();
				// A negative code, or one with no matching format, leaves `storyType` null.
				if (fileType >= 0 
						&& StoryRequest.NEWS_STORY_FORMAT
						.getNewsStoryFormat(fileType) != null) {
					storyType = StoryRequest.NEWS_STORY_FORMAT.getNewsStoryFormat(fileType);
				}
				break;
			case 84:
				storyBody = message.getString();
				break;
			case 1070:
				// record counter: flush the previous record and start a new one
				recCount = message.getWord();
				if (storyId != null) {
					this.addHeadlineOrStory(responseType, newsList,
							sequenceId, newsAction, storyTime, storyId,
							services, categories, symbols, headlineText,
							storyType, storyBody);
				}
				sequenceId = null;
				newsAction = null;
				storyTime = null;
				storyId = null;
				services = null;
				categories = null;
				symbols = null;
				headlineText = null;
				storyType = null;
				storyBody = null;
				nFields = 0;
				break;
			case 1071:
				end = true;
				break;
			} // end switch
			// Tested before `moveNext`, so the loop stops with the cursor still on field 1071.
			if (end) {
				if (log.isDebugEnabled()) {
					log.debug(LoggingUtil.sanitize("Quitting getLrtNews loop, received LRT_TYPE_NEWSRESPONSE_END"));
				}
				break;
			}
			if (message.moveNext() == false) {
				if (log.isDebugEnabled()) {
					log.debug(LoggingUtil.sanitize("Quitting getLrtNews loop, reached end of data buffer"));
				}
				// reached end of the buffer
				break;
			}
			nFields++;
			if (nFields > maxFields) {
				log.error(LoggingUtil.sanitize("Quitting getLrtNews loop, there was an issue processing the response, more LRT fields per Headline or Story: "
								+ nFields + " than maximum expected: " + maxFields));
				// something probably wrong in the data stream,
				// safety measure exit here
				break;
			}
		} // end while

		// The last record has no marker after it, so it is added here, but only when its counter
		// shows it as the final record; a parse cut short by the cap or by the end of the buffer
		// drops it.
		if (storyId != null 
				&& recCount == (count.longValue() - 1)) {
			this.addHeadlineOrStory(responseType, newsList, sequenceId,
					newsAction, storyTime, storyId, services, categories,
					symbols, headlineText, storyType, storyBody);
		}

		return newsList;
	}

	/**
	 * Builds a `DbcHeadline` or a `DbcStory` from the collected values; the story body and format
	 * are used only for stories. The unchecked cast relies on the caller's list type matching
	 * `responseType`.
	 */
	protected <T> void addHeadlineOrStory(NEWS_RESPONSE_TYPE responseType,
			List<T> newsList, String sequenceId, NewsRequest.NEWS_ACTION newsAction, Date storyTime,
			String storyId, List<String> services, List<String> categories,
			List<String> symbols, String headlineText,
			StoryRequest.NEWS_STORY_FORMAT storyType, String storyBody) {
		if (log.isDebugEnabled()) {
			log.debug(LoggingUtil.sanitize("Adding a Headline or story with the following values:" +
					" storyId: " + storyId 
					+ ", storyTime: " + storyTime
					+ ", headlineText: " + headlineText
					+ ", symbols: " + symbols 
					+ ", services: " + services
					+ ", categories: " + categories
					+ ", newsAction: " + newsAction
					+ ", sequenceId: " + sequenceId
					+ ", storyBody: " + storyBody
					+ ", storyType: " + storyType));
		}
		if (responseType == NEWS_RESPONSE_TYPE.HEADLINE_RESPONSE) {
			newsList.add((T) new DbcHeadline(storyId, storyTime,
					headlineText, symbols, services, categories,
					newsAction, sequenceId));
		} else if (responseType == NEWS_RESPONSE_TYPE.STORY_RESPONSE) {
			newsList.add((T) new DbcStory(storyId, storyTime,
					headlineText, symbols, services, categories,
					newsAction, sequenceId, storyBody, storyType));
		}

	}
	
}
