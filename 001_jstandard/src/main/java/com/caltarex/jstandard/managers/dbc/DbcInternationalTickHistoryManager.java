/*
 * Tick-history manager that connects with host, user and password taken from JVM system properties
 * when all three are set and non-empty, and otherwise with the caller's settings. The listener,
 * request and schema maps go to the parent unchanged. The connection runs on a named thread, with
 * a fixed server selector passed to the parent's connect.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.ConnectionSettings;
import com.caltarex.jstandard.beans.tick.HistoricalTickRequest;
import com.caltarex.jstandard.event.ConnectionListener;
import com.caltarex.jstandard.event.HistoricalTickListener;
import com.caltarex.jstandard.exception.ResourceManagerException;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class DbcInternationalTickHistoryManager extends DbcTickHistoryManager
{
	private static final Log	log						  = LogFactory.getLog(DbcInternationalTickHistoryManager.class);

	private static String		THREAD_NAME               = "DbcInternationalTickHistoryManagerThread";
	private static int			SERVER_TO_CONNECT         = 32;
	private static String		SYSTEM_INTL_HOST          = "system.international.tick.hostname";
	private static String		SYSTEM_INTL_USR           = "system.international.tick.username";
	private static String		SYSTEM_INTL_PWD           = "system.international.tick.password";

	/**
	 * The maps are handed to the parent as references, so entries added through them are seen by
	 * every holder of the same maps. The multi-connection holder is stored on an inherited field.
	 */
	DbcInternationalTickHistoryManager(Map<Long, HistoricalTickListener> requestListenerMap, Map<Long, HistoricalTickListener> dictionaryListenerMap, Map<Long, HistoricalTickRequest> requestMap, Map<Long, SchemaParser> turnAroundToParsedSchemaMap, MultiTickHistoryConnections multiConnections)
	{
		super(requestListenerMap, dictionaryListenerMap, requestMap, turnAroundToParsedSchemaMap);
		myEventId = "DbcInternationalTickHistoryManager";
		this.multiConnections  = multiConnections;
	}

	@Override
	public void connect(ConnectionSettings connectionSettings, ConnectionListener connectionListener) throws ResourceManagerException {
		final String systemIntlHost = System.getProperty(SYSTEM_INTL_HOST);
		final String systemIntlUser = System.getProperty(SYSTEM_INTL_USR);
		final String systemIntlPwd = System.getProperty(SYSTEM_INTL_PWD);
		ConnectionSettings intlConnectionSetting = null;

		// All three properties must be non-null and non-empty. If one is missing or blank, for
		// example an empty password, the caller's settings are used whole rather than a mix of the
		// two.
		if (systemIntlHost != null && systemIntlUser != null && systemIntlPwd != null && (systemIntlHost.length() > 0) && (systemIntlUser.length() > 0) && (systemIntlPwd.length() > 0)) {
			// Only host, user and password are replaced; port, proxy details, flags and local
			// address are copied from the caller's settings.
			intlConnectionSetting = new ConnectionSettings(systemIntlHost , connectionSettings.getPort(), systemIntlUser, systemIntlPwd);
			intlConnectionSetting.setProxyInfo(connectionSettings.getProxyHost(), connectionSettings.getProxyPort(), connectionSettings.getProxyUsername(), connectionSettings.getProxyPassword());
			intlConnectionSetting.setFlags(connectionSettings.getFlags());
			intlConnectionSetting.setUsersLocalInfo(connectionSettings.getLocalAddress());
		}
		if(intlConnectionSetting == null)
			intlConnectionSetting = connectionSettings;
		
		super.connect(myEventId, THREAD_NAME, SERVER_TO_CONNECT, intlConnectionSetting, connectionListener);
		
	}
}
