/*
 * Builds the DBC-backed managers and resolves the credentials that a DBC connection should use.
 * Each create method returns a new manager object on every call; the authentication manager is the
 * exception and always throws. The constructor sets up the shared DBC API singleton before any
 * manager exists. acquireUsername first sets up proxy settings, but only when a proxy host,
 * username and password are all present. It then asks the native API to fill fixed-size username
 * and password buffers and wraps the result or the mapped error code in a UsernameInfo.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.ConnectionSettings;
import com.caltarex.jstandard.beans.ResourceConfig;
import com.caltarex.jstandard.exception.ResourceManagerException;
import com.caltarex.jstandard.jna.DbcAPI;
import com.caltarex.jstandard.managers.AnalyticsManager;
import com.caltarex.jstandard.managers.AuthenticationManager;
import com.caltarex.jstandard.managers.ContentManager;
import com.caltarex.jstandard.managers.HistoryManager;
import com.caltarex.jstandard.managers.MarketDepthManager;
import com.caltarex.jstandard.managers.NewsManager;
import com.caltarex.jstandard.managers.ProxyManager;
import com.caltarex.jstandard.managers.QuoteManager;
import com.caltarex.jstandard.managers.ResourceManagerFactory;
import com.caltarex.jstandard.managers.TickHistoryManager;
import com.caltarex.jstandard.managers.TriggeredQuoteEventManager;
import com.caltarex.jstandard.managers.UsernameInfo;
import com.caltarex.jstandard.utils.LoggingUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The Class DbcResourceManagerFactory.
 */
public class DbcResourceManagerFactory extends ResourceManagerFactory {
	private static final Log log = LogFactory.getLog(DbcResourceManagerFactory.class); 
	
	/**
	 * Configuration key for the proxy protocol version passed to DbcInitializeProxySettings;
	 * acquireUsername falls back to 5 when it is not configured.
	 */
	protected static final String JSTANDARD_DBC_PROXY_VERSION = "jstandard.DBC.proxyVersion";

	/**
	 * Instantiates a new dbc resource manager factory.
	 * 
	 * @throws ResourceManagerException the resource manager exception
	 */
	public DbcResourceManagerFactory() throws ResourceManagerException {
		super();
		//Initialize the dbc api singleton
		DbcApiSingleton.getInstance();
	}
	
	/**
	 * DBC has no authentication manager here, so callers must handle this exception rather than
	 * expect a manager.
	 */
	@Override
	public AuthenticationManager createAuthenticationManager() throws ResourceManagerException {
		throw new ResourceManagerException("AuthenticationManager implementation is not available for DBC.");
	}

	/**
	 * No caching: every call builds a separate manager, so two calls give two independent
	 * instances.
	 */
	@Override
	public QuoteManager createQuoteManager() throws ResourceManagerException {
		return new DbcQuoteManager();
	}

	@Override
	public MarketDepthManager createMarketDepthManager() throws ResourceManagerException {
		return new DbcMarketDepthManager();
	}

	/*
	 * (non-Javadoc)
	 * @see com.caltarex.jstandard.managers.ResourceManagerFactory#createHistoryManager()
	 */
	@Override
	public HistoryManager createHistoryManager() throws ResourceManagerException {
		return new DbcHistoryManager();
	}
	
    /**
     * {@inheritDoc}
     */
	@Override
	public TickHistoryManager createTickHistoryManager() throws ResourceManagerException {
		return new DbcTickHistoryManager();
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public AnalyticsManager createAnalyticsManager() throws ResourceManagerException {
		return new DbcAnalyticsManager();
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public ContentManager createContentManager() throws ResourceManagerException {
		return new DbcContentManager();
	}

	/*
	 * (non-Javadoc)
	 * @see com.caltarex.jstandard.managers.ResourceManagerFactory#createProxyManager()
	 */
	@Override
	public ProxyManager createProxyManager() throws ResourceManagerException {
		return new DbcProxyManager();
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public NewsManager createNewsManager() throws ResourceManagerException {
		return new DbcNewsManager();
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public TriggeredQuoteEventManager createTriggeredQuoteEventManager() throws ResourceManagerException {
		return new DbcTriggeredQuoteEventManager();
	}
	
    /**
     * Capacity in bytes of each of the two native output buffers that AcquireUsername fills, one
     * for the username and one for the password.
     */
    public static final int CREDENTIAL_BUFFER_SIZE = 255;
    /**
     * {@inheritDoc}
     */
	@Override
	public UsernameInfo acquireUsername(ConnectionSettings connectionSettings) throws ResourceManagerException {
		// A null settings object is reported through the returned status code rather than as an
		// exception.
		if (connectionSettings == null) {
			return new UsernameInfo(null, null, DbcCodes.DBCAPI_ERROR.INVALID_PARAM); 
		}
		int proxyVersion = ResourceConfig.getInstance().getInt(JSTANDARD_DBC_PROXY_VERSION, 5);
		int status = 0;
		String proxyHost = connectionSettings.getProxyHost();
		String proxyUsername = connectionSettings.getProxyUsername();
		String proxyPassword = connectionSettings.getProxyPassword();
		// Proxy setup is skipped unless all three proxy values are non-null; the proxy port itself
		// is not checked.
		if (proxyHost != null && proxyUsername != null && proxyPassword != null) {
			int proxyPort = connectionSettings.getProxyPort();
			// The int port is narrowed to a Java short, which keeps the low 16 bits, so 8080
			// passes unchanged while 40000 becomes -25536 with the same bit pattern.
			status = DbcAPI.dbcapi.DbcInitializeProxySettings(proxyHost, (short)proxyPort, proxyVersion, proxyUsername, proxyPassword);
			if(status != 0) {
				if(log.isErrorEnabled()) {
					log.error(LoggingUtil.sanitize("acquireUsername : DbcInitializeProxySettings failed with code: " + status));
				}
				// A non-zero native status is mapped to a DBCAPI_ERROR constant through
				// UNKNOWN.find, and the method returns before any username lookup.
				return new UsernameInfo(null, null, DbcCodes.DBCAPI_ERROR.UNKNOWN.find(status));
			} else {
				if(log.isDebugEnabled()) {
					log.debug(LoggingUtil.sanitize("acquireUsername : DbcInitializeProxySettings succeded with code: " + status));
				}			
			}
		}
		String host = connectionSettings.getHost();
		String username = connectionSettings.getUsername();
		String password = connectionSettings.getPassword();
		// If any of host, username or password is null, this block is skipped and the method
		// reaches the INVALID_PARAM return at the end.
		if (host != null && username != null && password != null) {
			// Fresh zeroed buffers are allocated on each call, and their lengths are passed so the
			// native call knows how much it may write.
			final byte[] returnedUsernameBuffer = new byte[CREDENTIAL_BUFFER_SIZE];
			final int returnedUsernameBufferLength = returnedUsernameBuffer.length;
	
			final byte[] returnedPasswordBuffer = new byte[CREDENTIAL_BUFFER_SIZE];
			final int returnedPasswordBufferLength = returnedPasswordBuffer.length;
	
			status = DbcAPI.dbcapi.AcquireUsername(host, username, password, 
					returnedUsernameBuffer, returnedUsernameBufferLength, 
					returnedPasswordBuffer, returnedPasswordBufferLength);
			if (status == 0) {
				if(log.isDebugEnabled()) {
					log.debug(LoggingUtil.sanitize("acquireUsername : AcquireUsername succeded with code: " + status));
				}
				// The full buffer length is passed to the converter, so it must find where the
				// native string ends inside the 255 bytes.
				String returnedUsername = DbcUtil.convertBufferToString(returnedUsernameBuffer, returnedUsernameBufferLength);
                String returnedPassword = DbcUtil.convertBufferToString(returnedPasswordBuffer, returnedPasswordBufferLength);

                return new UsernameInfo(returnedUsername, returnedPassword, DbcCodes.DBCAPI.SUCCESS);				
			} else {
				if(log.isErrorEnabled()) {
					log.error(LoggingUtil.sanitize("acquireUsername : AcquireUsername failed with code: " + status));
				}
				return new UsernameInfo(null, null, DbcCodes.DBCAPI_ERROR.UNKNOWN.find(status));
			}
		}
		// Reached only when the proxy step passed or was skipped but a main connection credential
		// was missing.
		return new UsernameInfo(null, null, DbcCodes.DBCAPI_ERROR.INVALID_PARAM);
	}
}
