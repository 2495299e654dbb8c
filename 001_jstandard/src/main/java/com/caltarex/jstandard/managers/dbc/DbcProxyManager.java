/*
 * Resource manager for a proxy connection that forwards analytics and content requests to two
 * sub-managers and dispatches incoming native messages by type. The sub-managers get the parent's
 * session when the main thread is set up, before that thread starts. Each reply message goes to
 * the sub-manager matching its type, while connect, trying and disconnect messages go to the
 * parent's handlers. On disconnect, both sub-managers' listener lists are cleared first.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.analytics.AnalyticsRequest;
import com.caltarex.jstandard.beans.content.ContentRequest;
import com.caltarex.jstandard.event.AnalyticsRequestListener;
import com.caltarex.jstandard.event.ContentRequestListener;
import com.caltarex.jstandard.managers.ProxyManager;
import com.caltarex.jstandard.utils.LoggingUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class DbcProxyManager extends DbcResourceManager implements ProxyManager, Runnable 
{
	private static final Log			log						  = LogFactory.getLog(DbcProxyManager.class);
    private static String 				EVENT_SOURCE              = "DbcProxyManager";
	private static String 				THREAD_NAME               = "DbcProxyManagerThread";
	private static int 					SERVER_TO_CONNECT         = 8;
	
	/**
	 * Created with the manager and given the inherited session in initMainThread.
	 */
	private DbcAnalyticsManager 		analyticsManager          = new DbcAnalyticsManager();

	private DbcContentManager   		contentManager            = new DbcContentManager();
	
	public DbcProxyManager(){
		super(EVENT_SOURCE, SERVER_TO_CONNECT);
    }	
	
	@Override
	public void request(AnalyticsRequest analyticsRequest, AnalyticsRequestListener analyticsRequestListener)
	{	
		analyticsManager.request(analyticsRequest, analyticsRequestListener);
	}
	
	@Override
	protected void initMainThread()
	{
		// The sub-managers get the session before thread.start(), so both are set before the new
		// thread runs.
		thread = new Thread(this, THREAD_NAME);
		contentManager.setSession(session);
		analyticsManager.setSession(session);		
		thread.start();
	}	

	@Override	
	protected void cleanUpAndDisconnect(int iStatus, String szKey, boolean manualDisconnect)
	{
		// Both sub-managers drop their request listeners before the parent handles the disconnect
		// itself.
		analyticsManager.clearRequestListenerList();
		contentManager.clearRequestListenerList();
		super.processDbcNotifyDisconnectMessage(iStatus, szKey, manualDisconnect);
	}
	
	@Override
	public void request(ContentRequest contentRequest, ContentRequestListener contentRequestListener)
	{	
		contentManager.request(contentRequest, contentRequestListener);
	}

	@Override
	protected void processMessage(int messageType, int messageStatus, byte[] messageKey, int messageKeyLength, byte[] buffer, int bufferLength) 
	{
		int iType = messageType;
        int iStatus = messageStatus;
        // The key bytes become a trimmed string that is used for logging and passed to the
        // parent's handlers. The sub-managers instead get the raw bytes and lengths.
        String szKey = DbcUtil.getStringFromBytesAndTrim(messageKey);
        int nKeyLength = messageKeyLength;
        int nLength = bufferLength;
		if (log.isDebugEnabled()) {
			log.debug(LoggingUtil.sanitize("Start processing message for the message type:" +iType));
			log.debug(LoggingUtil.sanitize("buffer length: "+ nLength));		
		}
		try{

	        switch (iType) 
	        {
	            case 0: // connect
	                super.processDbcNotifyConnectMessage(iStatus, szKey, nKeyLength, buffer, nLength);
	                break;
	                
	            case 1: // disconnect
	            	// Disconnect goes through the override above so the sub-managers are cleared,
	            	// passing the MANUAL_DISCONNECT constant for every disconnect message.
	            	cleanUpAndDisconnect(iStatus, szKey, MANUAL_DISCONNECT);
	                break;
	                
	            case 86: // trying
	            	super.processDbcNotifyTryingMessage(iStatus, szKey);
	                break;	    

	            // Retry messages are logged at debug only; no handler is called.
	            case 41: // retry
	            	if (log.isDebugEnabled()) {
	          			log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_RETRY for :" +szKey));
	            	}	 	                
	                break;	    
	                
	            case 96: // analytics response
	            	if (log.isDebugEnabled()) {
	          			log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_ANALYTICS_RESPONSE for :" +szKey));
	            	}	  
	            	// Given the untouched arguments, so the analytics manager reads the raw key
	            	// and buffer itself.
	            	analyticsManager.processMessage(messageType, messageStatus, messageKey, messageKeyLength,buffer, bufferLength);
	            	break;
	            	
	            case 97: // content response
	            	if (log.isDebugEnabled()) {
	            		log.debug(LoggingUtil.sanitize("DM - DBCAPI_NOTIFY_CONTENT_RESPONSE for :" +szKey));
	            	}	
	            	contentManager.processMessage(messageType, messageStatus, messageKey, messageKeyLength,buffer, bufferLength);
	            	break;
	            	
	            // Types with no case are only logged as warnings; nothing is dispatched for them.
	            default: 
                    if (log.isWarnEnabled()) {
                    	log.warn(LoggingUtil.sanitize("Unhandle message of type: " + iType));
                    }
	                break;
	        } //switch
		}
		finally{
			if (log.isDebugEnabled()) {
    			log.debug(LoggingUtil.sanitize("After processing event"));
    		}	 
			buffer  = null;
		}
	}
}
