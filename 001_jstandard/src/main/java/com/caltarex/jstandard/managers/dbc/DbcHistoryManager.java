package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.history.DefaultHistoricalBar;
import com.caltarex.jstandard.beans.history.HistoricalBar;
import com.caltarex.jstandard.beans.history.HistoricalBar.RESPONSE_METADATA_OPTION;
import com.caltarex.jstandard.beans.history.HistoricalBarRequest;
import com.caltarex.jstandard.beans.responseoption.DbcBackAdjustMetaDataResponseOption;
import com.caltarex.jstandard.event.DictionaryEvent;
import com.caltarex.jstandard.event.HistoricalBarFlexEvent;
import com.caltarex.jstandard.event.HistoricalBarListener;
import com.caltarex.jstandard.event.StatusEnum.TYPE;
import com.caltarex.jstandard.jna.DbcAPI;
import com.caltarex.jstandard.jna.structures.ClientHistoryResponse6Structure;
import com.caltarex.jstandard.jna.structures.DailyBarRecordStructure;
import com.caltarex.jstandard.jna.structures.DbcDictionaryHeaderStructure;
import com.caltarex.jstandard.jna.util.Arrays;
import com.caltarex.jstandard.managers.HistoryManager;
import com.caltarex.jstandard.managers.dbc.DbcCodes.DBCAPI;
import com.caltarex.jstandard.managers.dbc.DbcCodes.DBCAPI_ERROR;
import com.caltarex.jstandard.managers.dbc.DbcCodes.HIST_RESPONSE;
import com.caltarex.jstandard.managers.dbc.DbcCodes.HIST_RESPONSE_ERROR;
import com.caltarex.jstandard.utils.LoggingUtil;
import com.sun.jna.Pointer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is responsible for interacting with the caltarex data connect api
 * for history quote requests.
 */
class DbcHistoryManager extends DbcResourceManager implements HistoryManager,
		Runnable {

	private static final Log log = LogFactory.getLog(DbcHistoryManager.class);

	/* Constants identifying this manager, its thread and the server it connects to */
	private static String EVENT_SOURCE = "DbcHistoryManager";
	private static String THREAD_NAME = "DbcHistoryManagerThread";
	private static int SERVER_TO_CONNECT = 4;

	/* Maps for storing history quote requests/items */
	private Map<Long, SchemaParser> turnAroundToParsedSchemaMap;
	private Map<Long, HistoricalBarListener> requestListenerList;
	protected Map<Long, HistoricalBarListener> dictionaryRequestListenerMap;
	
	/**
	 * This terminator byte must follow both the dictionary JSON and an appended bar schema.
	 */
	private byte JSON_SCHEMA_ENDING_CHAR = 0x03;

	/**
	 * Default constructor used to inialize state for this manager
	 */
	protected DbcHistoryManager() {
		super(EVENT_SOURCE, SERVER_TO_CONNECT);

		/* initialze internal state */
		requestListenerList = new ConcurrentHashMap<Long, HistoricalBarListener>();
		dictionaryRequestListenerMap = new ConcurrentHashMap<Long, HistoricalBarListener>();
		turnAroundToParsedSchemaMap = new ConcurrentHashMap<Long, SchemaParser>();
	}

	@Override
	public void requestDictionary(int version,
			HistoricalBarListener historicalBarListener, long turnaround) {
		final DbcStatusEvent statusEvent;

		/* validate the paramters */
		if (historicalBarListener == null) {
			log.error(LoggingUtil.sanitize( "The HistoricalBarListener instance "
							+ "passed in is null"));
			return;
		}

		/*
		 * when the session is not connected and we try to request, it will
		 * directly return to the listener
		 */
		if (session != null && session.isConnected()) {
			// The connection is captured before the lock and checked again inside it.
			Pointer connection = (session != null ? session.getConnection()
					: null);

			if (log.isDebugEnabled())
				log.debug(LoggingUtil.sanitize( "Turnaround Key: " + turnaround));

			// The listener is registered before the native call so a response handled on the
			// manager thread can find it.
			dictionaryRequestListenerMap.put(turnaround,
					historicalBarListener);

			/* prepare for data api call to dbcapi */
			int iStatus = -999;

			// Locks against a concurrent disconnect between the connectivity check and the native
			// call, the same way request does.
			synchronized (this) {
				
				/*
				 * check once again to see that the session is returned intact.
				 */
				if ((session != null) && (connection != null)
						&& (connection != Pointer.NULL)) {

					/* make the data api call to dbcapi */
					iStatus = DbcAPI.dbcapi.DbcDictionaryRequest(
							connection, version,
							turnaround);

					if (log.isDebugEnabled()) {
						log.debug(LoggingUtil
								.sanitize( "Dictionary Request sent with version : "
										+ version
										+ ", TurnAround Key : "
										+ turnaround
										+ ", HistoricalTickListener("
										+ historicalBarListener
												.getClass()
												.getSimpleName()
										+ "), dictionaryRequestListenerMap:"
										+ dictionaryRequestListenerMap));
					}
				}
			}

			/* updating the status event to notify listener of the status */
			statusEvent = new DbcStatusEvent(EVENT_SOURCE,
					TYPE.SUCCESS, Long.valueOf(turnaround),
					DBCAPI_ERROR.UNKNOWN.find(iStatus));
			/* notify the listener that the request has been sent */
			historicalBarListener.onRequested(statusEvent);
		} else {
			/* create and send the response to the listener */
			statusEvent = new DbcStatusEvent(EVENT_SOURCE,
					TYPE.ERROR, Long.valueOf(turnaround),
					DBCAPI_ERROR.NOTCONNECTED);
			// onRequested is sent before onError so the listener sees the request acknowledged
			// before it sees the failure.
			historicalBarListener.onRequested(statusEvent);
			historicalBarListener.onError(statusEvent);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.caltarex.jstandard.managers.HistoryManager#request(java.lang.String, com.caltarex.jstandard.event.HistoricalBarListener, com.caltarex.jstandard.beans.history.HistoricalBarRequest)
	 */
	@Override
	public void request(String symbol, HistoricalBarListener historicalBarListener,
			HistoricalBarRequest barRequest) {
		final DbcSymbolEvent symbolEvent;
		final Long key = (barRequest == null ? null : barRequest.getTurnAround());

		/* validate the paramters */
		if ((barRequest == null) || (key == null)
				|| (historicalBarListener == null)
				|| (symbol == null)
				|| (symbol.length() == 0)) {
			// Without a listener, the invalid request can only be logged.
			if (historicalBarListener != null) {
				symbolEvent = new DbcSymbolEvent(EVENT_SOURCE,
						TYPE.ERROR, symbol, key,
						DBCAPI_ERROR.INVALID_PARAM);
				historicalBarListener.onRequested(symbolEvent);
				historicalBarListener.onError(symbolEvent);
			} else {
				log.error(LoggingUtil
						.sanitize( "The HistoricalBarListener instance "
								+ "passed in is null"));
			}

			return;
		}

		/*
		 * when the session is not connected and we try to request, it will
		 * directly return to the listener
		 */
		if ((session != null) && (session.isConnected())) {

			if (log.isDebugEnabled()) {
				log.debug(LoggingUtil.sanitize(  "Key: " + key
						+ ":symbol:" + symbol + ":request:" + barRequest));
			}

			/* add the listener and the key entry into the map */
			requestListenerList.put(key, historicalBarListener);

			/* prepare for data api call to dbcapi */
			int iStatus = -999;

			/*
			 * keep it thread safe on multiple thread concerning disconnection
			 * and request.
			 */
			synchronized (this) {
				
				/*
				 * check once again to see that the session is returned intact.
				 */
				if ((session != null) && (session.getConnection() != null)
						&& (session.getConnection() != Pointer.NULL)) {

					/* convert the options to string format */
					String optionsString = DbcUtil.convertToBarHistType(
							barRequest.getOptions(), barRequest.getBarCount(),
							barRequest.getPeriod());

					/* make the data api call to dbcapi */
					iStatus = DbcAPI.dbcapi
							.DbcRequestHistoricalBarData(
									session.getConnection(),
									symbol,
									DbcUtil.convertDateToFormattedIntForHistoryManagerRequest(
											barRequest.getBeginDate()),
											DbcUtil.convertDateToFormattedIntForHistoryManagerRequest(
											barRequest.getEndDate()),
									optionsString, key);

					if (log.isDebugEnabled()) {
						log.debug(LoggingUtil
								.sanitize( "After requesting to HistoricalBarListener("
										+ historicalBarListener.getClass()
												.getSimpleName()
										+ "), Symbol(" + symbol
										+ ") and Options(" + optionsString
										+ "), requestListenerList:"
										+ requestListenerList));
					}
				}
			}

			/* updating the status event to notify listener of the status */
			symbolEvent = new DbcSymbolEvent(EVENT_SOURCE,
					TYPE.SUCCESS, symbol, key,
					DBCAPI_ERROR.UNKNOWN.find(iStatus));
			/* notify the listener that the request has been sent */
			historicalBarListener.onRequested(symbolEvent);
		} else {
			/* create and send the response to the listener */
			symbolEvent = new DbcSymbolEvent(EVENT_SOURCE,
					TYPE.ERROR, symbol, key,
					DBCAPI_ERROR.NOTCONNECTED);
			historicalBarListener.onRequested(symbolEvent);
			historicalBarListener.onError(symbolEvent);
		}
	}

	/* (non-Javadoc)
	 * @see com.caltarex.jstandard.managers.dbc.DbcResourceManager#initMainThread()
	 */
	@Override
	protected void initMainThread() {
		thread = new Thread(this, THREAD_NAME);
		thread.start();
	}

	/* (non-Javadoc)
	 * @see com.caltarex.jstandard.managers.dbc.DbcResourceManager#cleanUpAndDisconnect(int, java.lang.String, boolean)
	 */
	@Override
	protected void cleanUpAndDisconnect(int iStatus, String szKey,
			boolean manualDisconnect) {
		/*
		 * while disconnecting, drop the pending history requests by removing
		 * the listeners from the list.
		 */
		clearRequestListenerList();
		super.processDbcNotifyDisconnectMessage(iStatus, szKey,
				manualDisconnect);
	}

	/**
	 * Clear the requestListenerList to stop receiving events for incoming
	 * messages when disconnecting from the server with this object
	 */
	private void clearRequestListenerList() {
		if (requestListenerList != null && !requestListenerList.isEmpty()) {
			requestListenerList.clear();
		}
	}

	/* (non-Javadoc)
	 * @see com.caltarex.jstandard.managers.dbc.DbcResourceManager#processMessage(int, int, byte[], int, byte[], int)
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
		boolean responseSuccessful = false;
		boolean messageCompleted = false;
		int returnCode = 0;
		// This placeholder means that for message types other than 95 the finally block finds no
		// pending request, unless one was registered under Integer.MIN_VALUE.
		Long messageTurnaroundKey = new Long(Integer.MIN_VALUE);
		String symbol = null;
		

		if (log.isDebugEnabled()) {
			log.debug(LoggingUtil
					.sanitize( "Start processing message for the message type:"
							+ iType));
			log.debug(LoggingUtil.sanitize(  "buffer length: " + nLength));
		}

		try {
			/* switch on the type of message and process accordingly */
			switch (iType) {
			case 0: /* connect notification */
				super.processDbcNotifyConnectMessage(iStatus, szKey,
						nKeyLength, buffer, bufferLength);
				break;
			case 1: /* disconnect notification */
				cleanUpAndDisconnect(iStatus, szKey, MANUAL_DISCONNECT);
				break;
			case 41: /* retry notification */
				if (log.isDebugEnabled()) {
					log.debug(LoggingUtil.sanitize( "DM - DBCAPI_NOTIFY_RETRY for :"
							+ szKey));
				}
				break;
			case 86: /* trying notification */
				super.processDbcNotifyTryingMessage(iStatus, szKey);
				break;
			case 95: /* history bar response */
				if (log.isDebugEnabled()) {
					log.debug(LoggingUtil.sanitize( "DM - DBCAPI_NOTIFY_HISTORY_BAR_RESPONSE for :"
							+ szKey));
				}
				/* parse the response header */

				ClientHistoryResponse6Structure historyResponseHeader = new ClientHistoryResponse6Structure(
						Arrays.copyOfRange(buffer, 0,
								324));
				
				if (log.isDebugEnabled()) {
					log.debug(LoggingUtil.sanitize( "DM - ClientHistoryResponse6Structure:"
							+ historyResponseHeader));
				}

				
				// Responses are routed by the turnaround taken from the response header, not by
				// szKey.
				messageTurnaroundKey = new Long(historyResponseHeader.m_pTurnaround);
				returnCode = historyResponseHeader.m_iReturnCode;
				symbol = DbcUtil.getStringFromBytesAndTrim(historyResponseHeader.m_szSymbol,true);
				/* end of list flag */
				if((historyResponseHeader.m_iFlags & 0x10000000L)>0L) 
				{
					// The end-of-list flag is read before dispatch so both the flex path and the
					// bar path know whether to finish the request.
					log.trace(LoggingUtil.sanitize( "End of list received for history response, sending out complete event."));
					messageCompleted = true;
				}
				
				/* flex data flag */
				if((historyResponseHeader.m_iFlags & 0x100000L)>0L) {
					responseSuccessful = processFlexBarResponse(historyResponseHeader,buffer,bufferLength,symbol,messageCompleted);
				} else {
					List<HistoricalBar> historicalBarList = new ArrayList<HistoricalBar>();
					responseSuccessful = processHistoryBarResponse(historyResponseHeader,buffer,symbol,
							historicalBarList);
					if (responseSuccessful && historicalBarList != null
							|| historicalBarList.size() > 0) {
		
						/*
						 * notify the listener with the response and, once the
						 * end of the list is received, remove the listener
						 * from the requested list
						 */
						if (requestListenerList
										.containsKey(messageTurnaroundKey)) {
							HistoricalBarListener listener = requestListenerList
									.get(messageTurnaroundKey);
							if (listener != null) {
								/*
								 * create the event object and send to the
								 * listner
								 */
								DbcHistoricalBarEvent historicalBarEvent = new DbcHistoricalBarEvent(
										EVENT_SOURCE, TYPE.SUCCESS, symbol,
										HIST_RESPONSE_ERROR.UNKNOWN
												.find(returnCode),
										historicalBarList,
										historyResponseHeader.m_iFlags);
								historicalBarEvent.setTurnAround(messageTurnaroundKey);
								historicalBarEvent
									.setLastHistoricalBarList(messageCompleted);
								listener.onResponse(historicalBarEvent);
		
								// onComplete follows the last onResponse, and the listener and
								// cached schema are removed only after that.
								if (messageCompleted) {
									/* notify end of the list received */
									listener
											.onComplete(new DbcSymbolEvent(
													EVENT_SOURCE,
													TYPE.SUCCESS,
													symbol, messageTurnaroundKey, HIST_RESPONSE.SUCCESS));
									/* remove the request from the list */
									requestListenerList
											.remove(messageTurnaroundKey);
									turnAroundToParsedSchemaMap.remove(messageTurnaroundKey);
								}
							}
						}
					} else {
						responseSuccessful = false;
					}
				}

				break;
			case 99: /* full dictionary */
			case 100: /* dictionary update */
				processDictionaryResponse(buffer, bufferLength,iType);
				break;
			default:
				if (log.isWarnEnabled()) {
					log.warn(LoggingUtil
							.sanitize( "Unhandle message of type: " + iType));
				}
				break;
			}
		} finally {
		
			/*
			 * if we failed to response successfully, lets form a error response
			 * and send out to the associated listener for the turnaround key.
			 */
			if (!responseSuccessful
					&& requestListenerList.containsKey(messageTurnaroundKey)) {
				// A failure without the end-of-list flag leaves the listener registered, so later
				// segments of the same request still reach it.
				HistoricalBarListener listener = requestListenerList
						.get(messageTurnaroundKey);
				if (listener != null) {
					/* create the event object and send to the listner */
					listener.onError(new DbcSymbolEvent(EVENT_SOURCE,
							TYPE.ERROR, symbol, messageTurnaroundKey,
							HIST_RESPONSE_ERROR.UNKNOWN.find(returnCode)));
					if (messageCompleted) {
						/* notify end of the list received */
						listener.onComplete(new DbcSymbolEvent(EVENT_SOURCE,
								TYPE.ERROR, symbol,messageTurnaroundKey, HIST_RESPONSE_ERROR.UNKNOWN.find(returnCode)));
						/* remove the request from the list */
						requestListenerList.remove(messageTurnaroundKey);
						turnAroundToParsedSchemaMap.remove(messageTurnaroundKey);
					}
				}
			}

			if (log.isDebugEnabled()) {
				log.debug(LoggingUtil
						.sanitize( "After processing size of the turnaround keys: "
								+ requestListenerList.keySet()));
			}

			/* reset the references of local references used */
			buffer = null;

		}

	}

	private void processDictionaryResponse(byte[] buffer, int bufferLength, int iType) {
		final int dictionaryHeaderSize = 22;
		// Buffers shorter than the 22-byte dictionary header are dropped, and no listener is
		// notified.
		if(bufferLength > 0 && bufferLength >= dictionaryHeaderSize)
		{
			//break off dbcdictionary header and json body from buffer.
			DbcDictionaryHeaderStructure dictionaryHeader = new DbcDictionaryHeaderStructure(Arrays.copyOfRange(buffer, 0,dictionaryHeaderSize));
			if (log.isDebugEnabled()) {
				log.debug(LoggingUtil.sanitize( "DM - DbcDictionaryHeaderStructure:"
						+ dictionaryHeader));
			}
			Long messageTurnaroundKey = new Long(dictionaryHeader.m_turnAround);
			// Dictionary responses are matched only against dictionaryRequestListenerMap, using
			// the turnaround taken from the header.
			HistoricalBarListener historicalBarListener = dictionaryRequestListenerMap.get(messageTurnaroundKey);
			if(historicalBarListener == null)
			{
				log.error(LoggingUtil.sanitize( "historicalBarListener does not exist for the turnaround returned from the server "
						+ "inside the requestListenerMap: "+dictionaryRequestListenerMap));
				return;
			}
			int dictionaryLength = dictionaryHeader.m_dictionary_len;
			// A non-zero return code, or a dictionary that leaves no byte of the buffer for the
			// terminator after it, ends the request with onError then onComplete.
			if(dictionaryHeader.m_iReturnCode != 0 || ((dictionaryHeaderSize+dictionaryLength) >= bufferLength))
			{
				historicalBarListener.onError(new DbcStatusEvent(EVENT_SOURCE,
						TYPE.ERROR, messageTurnaroundKey, HIST_RESPONSE_ERROR.UNKNOWN.find(dictionaryHeader.m_iReturnCode)));
				historicalBarListener.onComplete(new DbcStatusEvent(EVENT_SOURCE,
						TYPE.ERROR, messageTurnaroundKey, HIST_RESPONSE_ERROR.UNKNOWN.find(dictionaryHeader.m_iReturnCode)));
				// Each failure path sends onError then onComplete and removes the listener, so the
				// request gets no further callbacks.
				dictionaryRequestListenerMap.remove(messageTurnaroundKey);
				return;
				
			}
			// A negative length passes the bound check above, so it is rejected here before it can
			// be used as a copy range.
			if(dictionaryLength < 0)
			{
				log.error(LoggingUtil.sanitize( "Dictionary length of "+dictionaryHeader.m_dictionary_len+" is not supported."));
				historicalBarListener.onError(new DbcStatusEvent(EVENT_SOURCE,
						TYPE.ERROR, messageTurnaroundKey, HIST_RESPONSE_ERROR.UNKNOWN.find(dictionaryHeader.m_iReturnCode)));
				historicalBarListener.onComplete(new DbcStatusEvent(EVENT_SOURCE,
						TYPE.ERROR, messageTurnaroundKey, HIST_RESPONSE_ERROR.UNKNOWN.find(dictionaryHeader.m_iReturnCode)));
				dictionaryRequestListenerMap.remove(messageTurnaroundKey);
				return;
			}
			
			
			String jsonDictionary = new String(Arrays.copyOfRange(buffer, dictionaryHeaderSize, dictionaryHeaderSize+dictionaryLength));
			// The byte right after the JSON text must be the 0x03 terminator.
			byte endingChar = buffer[dictionaryHeaderSize+dictionaryLength];
			if(endingChar != JSON_SCHEMA_ENDING_CHAR)
			{
				log.error(LoggingUtil.sanitize( "Error reading ending character after dictionary json"));
				historicalBarListener.onError(new DbcStatusEvent(EVENT_SOURCE,
						TYPE.ERROR, messageTurnaroundKey, HIST_RESPONSE_ERROR.UNKNOWN.find(dictionaryHeader.m_iReturnCode)));
				historicalBarListener.onComplete(new DbcStatusEvent(EVENT_SOURCE,
						TYPE.ERROR, messageTurnaroundKey, HIST_RESPONSE_ERROR.UNKNOWN.find(dictionaryHeader.m_iReturnCode)));
				dictionaryRequestListenerMap.remove(messageTurnaroundKey);
				return;
			}
			
			boolean isFullDictionary = false;
			// Type 99 is a full dictionary and type 100 is an update, as the caller's switch
			// labels them.
			if(iType == 99)
			{
				isFullDictionary = true;
			}
			DictionaryEvent dictionaryEvent = new DictionaryEvent(EVENT_SOURCE, TYPE.SUCCESS, dictionaryHeader.m_versionId, dictionaryHeader.m_iFlags, jsonDictionary,isFullDictionary);
			dictionaryEvent.setTurnAround(messageTurnaroundKey);
			
			historicalBarListener.onDictionaryResponse(dictionaryEvent);
			historicalBarListener.onComplete(new DbcStatusEvent(EVENT_SOURCE,
					TYPE.SUCCESS, messageTurnaroundKey, DBCAPI.SUCCESS));
			
			dictionaryRequestListenerMap.remove(messageTurnaroundKey);
		}
	}

	protected boolean processFlexBarResponse(ClientHistoryResponse6Structure historyResponseHeader, byte[] buffer, int bufferLength, String symbol,boolean messageCompleted) {
		Long messageTurnaroundKey = new Long(historyResponseHeader.m_pTurnaround);
		
		int returnCode = historyResponseHeader.m_iReturnCode;
		if(returnCode == 0)
		{
			if (log.isDebugEnabled()) {
				log.debug(LoggingUtil.sanitize( "The data response is of type Variable History Structure of size: "+ historyResponseHeader.m_iCount));
			}
			
			HistoricalBarListener listener = requestListenerList
					.get(messageTurnaroundKey);
			if(listener == null)
			{
				return true;
			}
			int histResponseHeaderSize = 324;
			int position  = histResponseHeaderSize;
			
			//wrap the buffer and set it to little endian.
			ByteBuffer wrappedBuffer = ByteBuffer.wrap(buffer,0,bufferLength);
			wrappedBuffer.order(ByteOrder.LITTLE_ENDIAN);
			
			// The parser is cached per turnaround so later segments that carry no schema can reuse
			// the one from an earlier segment. It is dropped when the request completes or fails.
			SchemaParser schemaParser = turnAroundToParsedSchemaMap.get(messageTurnaroundKey);
			//a json schema is appended to this segment
			if((historyResponseHeader.m_iFlags & 0x8000000L)>0L) {
					
				// The schema length is a little-endian short read at offset 324. If fewer than 2
				// bytes remain, -1 is used so the length check below takes the error path.
				short jsonSchemaLength = (position + 2 <= bufferLength) ? wrappedBuffer.getShort(position) : -1;
				position+=2;
				// The check uses >= so that at least one byte is left after the schema for the
				// terminator read below. For example, with bufferLength 400 and position 326, the
				// schema may be at most 73 bytes.
				if(jsonSchemaLength < 0 || jsonSchemaLength >= bufferLength - position) {
					log.error(LoggingUtil.sanitize( "Json schema length of " + jsonSchemaLength + " does not fit the response buffer"));
					listener.onError(new DbcSymbolEvent(EVENT_SOURCE,
							TYPE.ERROR, symbol, messageTurnaroundKey, HIST_RESPONSE_ERROR.UNKNOWN));
					listener.onComplete(new DbcSymbolEvent(EVENT_SOURCE,
							TYPE.ERROR, symbol, messageTurnaroundKey, HIST_RESPONSE_ERROR.UNKNOWN));
					requestListenerList.remove(messageTurnaroundKey);
					turnAroundToParsedSchemaMap.remove(messageTurnaroundKey);
					// Returns true because the listener has already been sent onError and
					// onComplete and has been removed, so processMessage's finally block must not
					// report this failure again.
					return true;
				}
				byte[] schema = new byte[jsonSchemaLength];
				for(int i=0; i<jsonSchemaLength;i++) {
					schema[i] = wrappedBuffer.get(position++);
				}
				// trim strips surrounding whitespace and control characters from the schema text
				// before parsing.
				String jsonSchema = new String(schema).trim();
				
				byte endingChar = wrappedBuffer.get(position);
				if(endingChar != JSON_SCHEMA_ENDING_CHAR) {
					log.error(LoggingUtil.sanitize( "Error reading ending character after json schema"));
					listener.onError(new DbcSymbolEvent(EVENT_SOURCE,
							TYPE.ERROR, symbol, messageTurnaroundKey, HIST_RESPONSE_ERROR.UNKNOWN));
					listener.onComplete(new DbcSymbolEvent(EVENT_SOURCE,
							TYPE.ERROR, symbol, messageTurnaroundKey, HIST_RESPONSE_ERROR.UNKNOWN));
					requestListenerList.remove(messageTurnaroundKey);
					turnAroundToParsedSchemaMap.remove(messageTurnaroundKey);
					return true;
				}
				
				//move past the ending Byte Character
				position+=1;
				if(schemaParser ==null) {
					try{
						schemaParser = new SchemaParser(jsonSchema);
						turnAroundToParsedSchemaMap.put(messageTurnaroundKey, schemaParser);
					}catch(Exception e) {
						log.error(LoggingUtil.sanitize( "We received a response with an invalid JSON schema"),e);
						listener.onError(new DbcSymbolEvent(EVENT_SOURCE,
								TYPE.ERROR, symbol, messageTurnaroundKey, HIST_RESPONSE_ERROR.UNKNOWN));
						listener.onComplete(new DbcSymbolEvent(EVENT_SOURCE,
								TYPE.ERROR, symbol, messageTurnaroundKey, HIST_RESPONSE_ERROR.UNKNOWN));
						requestListenerList.remove(messageTurnaroundKey);
						turnAroundToParsedSchemaMap.remove(messageTurnaroundKey);
						return true;
						
					}
				}else {
					try{
						// A schema sent on a later segment replaces the cached one for that same
						// turnaround.
						schemaParser.setSchema(jsonSchema);
					}catch(Exception e) {
						log.error(LoggingUtil.sanitize( "We received a response with an invalid JSON schema"),e);
						listener.onError(new DbcSymbolEvent(EVENT_SOURCE,
								TYPE.ERROR, symbol, messageTurnaroundKey, HIST_RESPONSE_ERROR.UNKNOWN));
						listener.onComplete(new DbcSymbolEvent(EVENT_SOURCE,
								TYPE.ERROR, symbol, messageTurnaroundKey, HIST_RESPONSE_ERROR.UNKNOWN));
						requestListenerList.remove(messageTurnaroundKey);
						turnAroundToParsedSchemaMap.remove(messageTurnaroundKey);
						return true;
					}
				}
			}
			
			//Set the Byte array payload for parsing.
			ByteBuffer payloadBuffer = ByteBuffer.wrap(Arrays.copyOfRange(buffer,position,bufferLength)).asReadOnlyBuffer();
			payloadBuffer.order(ByteOrder.LITTLE_ENDIAN);
			
			if(schemaParser == null) {
				log.error(LoggingUtil.sanitize( "We received a response with no JSON schema set on any of the segments"));
				listener.onError(new DbcSymbolEvent(EVENT_SOURCE,
						TYPE.ERROR, symbol, messageTurnaroundKey, HIST_RESPONSE_ERROR.UNKNOWN));
				listener.onComplete(new DbcSymbolEvent(EVENT_SOURCE,
						TYPE.ERROR, symbol, messageTurnaroundKey, HIST_RESPONSE_ERROR.UNKNOWN));
				requestListenerList.remove(messageTurnaroundKey);
				turnAroundToParsedSchemaMap.remove(messageTurnaroundKey);
				return true;
			}
			

			HistoricalBarFlexEvent historicalBarFlexEvent = new DbcHistoricalBarFlexEvent(
					EVENT_SOURCE, TYPE.SUCCESS, symbol, 
					HIST_RESPONSE_ERROR.UNKNOWN
							.find(returnCode),
					new DbcFlexData(schemaParser,payloadBuffer,historyResponseHeader.m_iCount),
					historyResponseHeader.m_iFlags);
			historicalBarFlexEvent.setTurnAround(messageTurnaroundKey);
			listener.onFlexResponse(historicalBarFlexEvent);
			
			if(messageCompleted) {
				listener.onComplete(new DbcSymbolEvent(EVENT_SOURCE, TYPE.SUCCESS, symbol, messageTurnaroundKey, HIST_RESPONSE.SUCCESS));
				requestListenerList.remove(messageTurnaroundKey);
				turnAroundToParsedSchemaMap.remove(messageTurnaroundKey);
			}
			
		}
		
		// Failures found here are reported inside this method; a non-zero return code is left to
		// processMessage's finally block.
		return returnCode == 0;
	}

	protected boolean processHistoryBarResponse(ClientHistoryResponse6Structure historyResponseHeader, byte[] buffer,
			String symbol, List<HistoricalBar> historicalBarList) {
		
		boolean processedSuccessfully = false;
		//validate response code
		int returnType = historyResponseHeader.m_iReturnCode;
		switch (returnType) {
		/* error return codes */
		case -15:
		case -14:
		case -13:
		case -12:
		case -11:
			processedSuccessfully = false;
			break;
			
		case 0:
		{
			/*
			 * for successful data processing this is the only case where
			 * messagedata would be processed else case defult would be report
			 * error, keeping things in mind
			 */
			int iCount = historyResponseHeader.m_iCount;
			// Rejects negative counts and any count whose 84-byte records would run past the
			// 324-byte header, so the copies below stay inside the buffer. For example, a 492-byte
			// buffer allows (492 - 324) / 84 = 2 records. Integer division ignores a trailing
			// partial record.
			if (iCount < 0 || iCount > (buffer.length - 324) / 84) {
				log.error(LoggingUtil.sanitize( "Record count of " + iCount + " does not fit the response buffer"));
				processedSuccessfully = false;
				break;
			}
			
			
			// Record n spans bytes 324 + 84n up to 324 + 84(n + 1). For example, n = 2 covers 492
			// to 576.
			for (int messageNo = 0; messageNo < iCount; messageNo++) {
				
				/* buffer saperator index values: 324 byte header, 84 byte records */
				int fromByte = 324
						+ (messageNo * 84);
				int toByte = fromByte + 84;

				/* create a default historical bar object */
				DefaultHistoricalBar historicalBar = new DefaultHistoricalBar();

				/* extract/create all the meaningful entries */
				
				DailyBarRecordStructure historyDayRecord = new DailyBarRecordStructure(
						Arrays.copyOfRange(buffer, fromByte, toByte));

				if (log.isDebugEnabled()) {
					log
							.debug(LoggingUtil
									.sanitize( "HistoricalBar buffer start:"
											+ fromByte + ":buffer end:"
											+ toByte));
				}

				/* assigning the record values to historical bar object */
				historicalBar.setSymbol(symbol);
				historicalBar.setDate(historyDayRecord.getDate());
				historicalBar.setOpen(historyDayRecord.dOpen);
				historicalBar.setHigh(historyDayRecord.dHigh);
				historicalBar.setLow(historyDayRecord.dLow);
				historicalBar.setClose(historyDayRecord.dClose);
				historicalBar.setVolume(historyDayRecord.dVolume);
				historicalBar.setOpenInterest(historyDayRecord.dOpenInterest);
				historicalBar.setSettlementDate(historyDayRecord.getSettlementDate());
				historicalBar.setSettlementPrice(historyDayRecord.dSettlementPrice);
				historicalBar.setTradeDate(historyDayRecord.getTradeDate());
				historicalBar.setAdjustments(historyDayRecord.dAdjustments);
				historicalBar.setFlags(historyDayRecord.uFlags);
				
				// The back-adjust factor comes from the header options, not from the record. It is
				// attached only when present and non-zero.
				Long backAdjustmentFactor = DbcUtil.parseBackAdjustFromOptionsString(
						DbcUtil.getStringFromBytesAndTrim(historyResponseHeader.m_szOptions));
				if(backAdjustmentFactor != null && backAdjustmentFactor != 0) {
					historicalBar.addReponseMetaDataResponse(RESPONSE_METADATA_OPTION.BACK_ADJUST,new DbcBackAdjustMetaDataResponseOption(backAdjustmentFactor));
				}
				

				if (log.isDebugEnabled()) {
					log
							.debug(LoggingUtil
									.sanitize( "DailyBarRecordStructure update record:"
											+ historyDayRecord));
				}

				/* add the bar to the list */
				historicalBarList.add(historicalBar);
			}
			processedSuccessfully = true;
			
			break;
		}
		default:
			if (log.isDebugEnabled()) {
				log.debug(LoggingUtil
						.sanitize( "Process historical message - Unhandle message return type : "
								+ returnType));
			}
		}
		
		return processedSuccessfully;
	}
	
	
}
