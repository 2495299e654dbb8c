/*
 * Holds one native DBC connection plus the portable event that the connection reports through, and
 * opens that connection from a ConnectionSettings. The constructor reads the proxy version and
 * event-queue timeout from ResourceConfig and creates the native event. connect then, in order,
 * applies optional proxy settings, picks connection flags, sets the connection timeout and socket
 * type, and opens the connection, throwing ConnectionException on the first non-zero native
 * status. The connection pointer doubles as the "already open" marker, so connect does nothing
 * once it is set. Only the connected flag is guarded by the read/write lock; the other fields are
 * read and written without it.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.ConnectionFlags;
import com.caltarex.jstandard.beans.ConnectionSettings;
import com.caltarex.jstandard.beans.ResourceConfig;
import com.caltarex.jstandard.exception.ConnectionException;
import com.caltarex.jstandard.jna.DbcAPI;
import com.caltarex.jstandard.jna.PortLibThreadAPI;
import com.caltarex.jstandard.utils.LoggingUtil;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The Class DbcSession.
 */
final class DbcSession {
	private static final Log log = LogFactory.getLog(DbcSession.class);
	
	/**
	 * Configuration keys read by this class; the manual-connect and TCP no-delay booleans choose
	 * among the flag values in connect.
	 */
	protected static final String JSTANDARD_DBC_TCP_NODELAY = "jstandard.DBC.tcp.nodelay";
	protected static final String JSTANDARD_DBC_MANUAL_CONNECT = "jstandard.DBC.manualConnect";
	protected static final String JSTANDARD_DBC_PROXY_VERSION = "jstandard.DBC.proxyVersion";
	protected static final String JSTANDARD_DBC_EVENT_QUEUE_WAIT_TIMEOUT = "jstandard.DBC.eventQueueWaitTimeout";
	
	// username/password authentication proxy settings
	private int proxyVersion = 5;
	
	/**
	 * Native connection handle; it stays null until DbcOpenConnection succeeds, and while it is
	 * non-null connect skips all work.
	 */
	private Pointer connection;
	/**
	 * Portable event handle passed to DbcOpenConnection; it stays null if event creation failed,
	 * and connect then refuses to open.
	 */
	private Pointer eventQueue;
	/**
	 * Guarded by the lock below, unlike the other fields.
	 */
	private boolean connected = false;
	private boolean eventQueueOn = false;
	/**
	 * The initial value is replaced in the constructor by the configured timeout.
	 */
	private int eventQueueTimeout = 60000;
	private ConnectionSettings connectionSettings;
	private String eventSource;
	/**
	 * Zero means no flags have been chosen yet; connect only computes the non-proxy flags while
	 * this is still zero.
	 */
	private int flags;	
	private String connectedHost;
	private String connectionLocalIp;
	
    /**
     * Read/write lock used only by setConnected and isConnected.
     */
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private final Lock readLock = lock.readLock();
    private final Lock writeLock = lock.writeLock();
    
	/**
	 * Instantiates a new DBC session.
	 * 
	 * @param connectionSettings the connection settings
	 * @param eventSource the event source
	 */
	public DbcSession(ConnectionSettings connectionSettings, String eventSource) {
		this.setConnectionSettings(connectionSettings);
		this.setEventSource(eventSource);
		// Both values are read without a fallback, so the field initializers do not act as
		// defaults once these lines run.
		this.proxyVersion = ResourceConfig.getInstance().getInt(JSTANDARD_DBC_PROXY_VERSION);
		this.eventQueueTimeout = ResourceConfig.getInstance().getInt(JSTANDARD_DBC_EVENT_QUEUE_WAIT_TIMEOUT);
		// The event is created last, so the settings and event source are already set when the
		// event queue is started.
		createEvent();
	}

	/**
	 * Gets the connection settings.
	 * 
	 * @return the connection settings
	 */
	public ConnectionSettings getConnectionSettings() {
		return connectionSettings;
	}

	/**
	 * Sets the connection settings.
	 * 
	 * @param connectionSettings the new connection settings
	 */
	public void setConnectionSettings(ConnectionSettings connectionSettings) {
		this.connectionSettings = connectionSettings;
	}
	
	/**
	 * Gets the connection.
	 * 
	 * @return the connection
	 */
	public Pointer getConnection() {
		return connection;
	}
	
	/**
	 * Sets the connection.
	 * 
	 * @param connection_ the new connection
	 */
	public void setConnection(Pointer connection_) {
		this.connection = connection_;
	}

	/**
	 * Gets the event queue.
	 * 
	 * @return the event queue
	 */
	public Pointer getEventQueue() {
		return eventQueue;
	}
	
	/**
	 * Sets the event queue.
	 * 
	 * @param eventQueue_ the new event queue
	 */
	public void setEventQueue(Pointer eventQueue_) {
		this.eventQueue = eventQueue_;
	}
	
	/**
	 * Gets the flags.
	 * 
	 * @return the flags
	 */
	public int getFlags() {
		return this.flags;
	}
	
	/**
	 * Sets the flags.
	 * 
	 * @param flags_ the new flags
	 */
	public void setFlags(int flags_) {
		this.flags = flags_;
	}
	
	/**
	 * Creates a portable event.
	 */
	private void createEvent() {
		// When the native call returns null, neither the event queue nor the eventQueueOn flag is
		// set, and a later connect fails its parameter check.
		Pointer notificationEvent = PortLibThreadAPI.portapi.GetCreatePortableEvent(Pointer.NULL, false, false, null);
		if (notificationEvent != null) {
			setEventQueue(notificationEvent);
			startEventQueue();
			if(log.isDebugEnabled()) {
				log.debug(LoggingUtil.sanitize("notification event successfully created."));
			}
		}
	}

	/**
	 * Opens a connection using the current {@link ConnectionSettings}, if none is open yet.
	 * 
	 * @param connectionType the connection type
	 * 
	 * @return the int the DBCAPI_ERROR integer code
	 * 
	 * @throws ConnectionException the connection exception if a DBCAPI_ERROR code is returned.
	 */
	public int connect(int connectionType) throws ConnectionException {
	
			int connectStatus = 0;
			int proxyStatus = 0;
			
			// Out parameter that DbcOpenConnection fills with the new connection handle.
			PointerByReference dbcConnectionReference = new PointerByReference();
			
				// Guard that makes connect idempotent: with an open handle it goes straight to the
				// return with status 0.
				if (this.getConnection() == null || this.getConnection() == Pointer.NULL) {
				
					// The proxy branch needs proxy host, username and password all non-null, the
					// same rule acquireUsername uses.
					if (this.getConnectionSettings().getProxyHost() != null &&				
							this.getConnectionSettings().getProxyUsername() != null &&
							this.getConnectionSettings().getProxyPassword() != null) {					
						proxyStatus = DbcAPI.dbcapi.DbcInitializeProxySettings(this.getConnectionSettings().getProxyHost(), (short) this.getConnectionSettings().getProxyPort(), proxyVersion, this.getConnectionSettings().getProxyUsername(), this.getConnectionSettings().getProxyPassword());
		
						// With a proxy, one of four flag values is chosen from the manual-connect
						// and TCP no-delay settings, and this always happens before the proxy
						// status is checked.
						if (ResourceConfig.getInstance().getBoolean(JSTANDARD_DBC_MANUAL_CONNECT)) {		
							if (ResourceConfig.getInstance().getBoolean(JSTANDARD_DBC_TCP_NODELAY, false)) {
								if(log.isDebugEnabled()) {
									log.debug(LoggingUtil.sanitize("Setting up flags with: \"DBCAPI_FLAG_REMOTEDM | DBCAPI_FLAG_WINROSMT | DBCAPI_FLAG_USE_SOCKS_PROXY | DBCAPI_FLAG_USE_DM_MESSAGE_EX | DBCAPI_FLAG_MANUAL_RECONNECT | DBCAPI_FLAG_TCP_NODELAY\""));
								}
								// Each chosen constant is ORed with getConvertedFlags, for example
								// 0x81010007 | 32 = 0x81010027 when the depth flag is requested.
								this.setFlags(0x81010007 | getConvertedFlags());				
							} else {
								if(log.isDebugEnabled()) {
									log.debug(LoggingUtil.sanitize("Setting up flags with: \"DBCAPI_FLAG_REMOTEDM | DBCAPI_FLAG_WINROSMT | DBCAPI_FLAG_USE_SOCKS_PROXY | DBCAPI_FLAG_USE_DM_MESSAGE_EX | DBCAPI_FLAG_MANUAL_RECONNECT\""));
								}
								this.setFlags(0x81000007 | getConvertedFlags());				
							}
						} else {
							if (ResourceConfig.getInstance().getBoolean(JSTANDARD_DBC_TCP_NODELAY, false)) {
								if(log.isDebugEnabled()) {
									log.debug(LoggingUtil.sanitize("Setting up flags with: \"DBCAPI_FLAG_REMOTEDM | DBCAPI_FLAG_WINROSMT | DBCAPI_FLAG_USE_SOCKS_PROXY | DBCAPI_FLAG_USE_DM_MESSAGE_EX | DBCAPI_FLAG_TCP_NODELAY\""));
								}
								this.setFlags(0x81010006 | getConvertedFlags());				
							} else {
								if(log.isDebugEnabled()) {
									log.debug(LoggingUtil.sanitize("Setting up flags with: \"DBCAPI_FLAG_REMOTEDM | DBCAPI_FLAG_WINROSMT | DBCAPI_FLAG_USE_DM_MESSAGE_EX | DBCAPI_FLAG_USE_SOCKS_PROXY\""));
								}
								this.setFlags(0x81000006 | getConvertedFlags());				
							}
						}
						// A proxy failure is raised only after flags were set, so the session
						// keeps those non-zero flags on later attempts.
						if (proxyStatus != 0) {
							if(log.isErrorEnabled()) {
								log.error(LoggingUtil.sanitize("DbcInitializeProxySettings failed with code: " + proxyStatus));
							}
							throw new ConnectionException("DbcInitializeProxySettings failed with code: " + proxyStatus, proxyStatus);
						} else {
							if(log.isDebugEnabled()) {
								log.debug(LoggingUtil.sanitize("DbcInitializeProxySettings succeded with code: " + proxyStatus));
							}			
						}
					}
					
					// The event queue must exist too, because the connection reports through it.
					if (this.getConnectionSettings().getHost() != null &&
							this.getConnectionSettings().getUsername() != null &&
							this.getConnectionSettings().getPassword() != null &&
							this.getEventQueue() != null) {
						
						// Flags chosen in the proxy branch, set through setFlags, or left over
						// from an earlier call are kept; this block only fills in flags that are
						// still zero.
						if (this.getFlags() == 0) {
							
							if (ResourceConfig.getInstance().getBoolean(JSTANDARD_DBC_MANUAL_CONNECT)) {		
								if (ResourceConfig.getInstance().getBoolean(JSTANDARD_DBC_TCP_NODELAY, false)) {
									if(log.isDebugEnabled()) {
										log.debug(LoggingUtil.sanitize("Setting up flags with: \"DBCAPI_FLAG_REMOTEDM | DBCAPI_FLAG_WINROSMT | DBCAPI_FLAG_USE_DM_MESSAGE_EX | DBCAPI_FLAG_MANUAL_RECONNECT | DBCAPI_FLAG_TCP_NODELAY\""));
									}
									this.setFlags(0x81010005 | getConvertedFlags());				
								} else {
									if(log.isDebugEnabled()) {
										log.debug(LoggingUtil.sanitize("Setting up flags with: \"DBCAPI_FLAG_REMOTEDM | DBCAPI_FLAG_WINROSMT | DBCAPI_FLAG_USE_DM_MESSAGE_EX | DBCAPI_FLAG_MANUAL_RECONNECT\""));
									}
									this.setFlags(0x81000005 | getConvertedFlags());				
								}
								
							} else {
								if (ResourceConfig.getInstance().getBoolean(JSTANDARD_DBC_TCP_NODELAY, false)) {
									if(log.isDebugEnabled()) {
										log.debug(LoggingUtil.sanitize("Setting up flags with: \"DBCAPI_FLAG_REMOTEDM | DBCAPI_FLAG_WINROSMT | DBCAPI_FLAG_USE_DM_MESSAGE_EX | DBCAPI_FLAG_TCP_NODELAY\""));
									}
									this.setFlags(0x81010004 | getConvertedFlags());				
								} else {
									if(log.isDebugEnabled()) {
										log.debug(LoggingUtil.sanitize("Setting up flags with: \"DBCAPI_FLAG_REMOTEDM | DBCAPI_FLAG_WINROSMT | DBCAPI_FLAG_USE_DM_MESSAGE_EX \""));
									}
									this.setFlags(0x81000004 | getConvertedFlags());				
								}
							}
						}
		
						// Connection timeout and socket type are set through separate native calls
						// before the open, and each failure aborts before DbcOpenConnection.
						int setTimeoutStatus = DbcAPI.dbcapi.DbcSetConnectionTimeout(connectionSettings.getConnectionTimeout());			
						if(setTimeoutStatus != 0) {
							if(log.isErrorEnabled()) {
								log.error(LoggingUtil.sanitize("DbcSetConnectionTimeout failed with code: " + setTimeoutStatus));
							}
							throw new ConnectionException("DbcSetConnectionTimeout failed with code: " + setTimeoutStatus, setTimeoutStatus);
						}
						
						// Socket type is applied per connection type, using the numeric value from
						// the settings' socket type.
						int setSockTypeStatus = DbcAPI.dbcapi.SpecifySocketType(connectionType, connectionSettings.getSockType().getSockTypeValue());						
						if (setSockTypeStatus != 0) {
							if(log.isErrorEnabled()) {
								log.error(LoggingUtil.sanitize("SpecifySocketType failed with code: " + setSockTypeStatus));
							}
							throw new ConnectionException("SpecifySocketType failed with code: " + setSockTypeStatus, setSockTypeStatus);
						} else {
							if(log.isDebugEnabled()) {
								log.debug(LoggingUtil.sanitize("SpecifySocketType succeded with code: " + setSockTypeStatus));
							}
						}
						
						// The null pointer and zero are the remaining open arguments; the chosen
						// flags go last.
						connectStatus = DbcAPI.dbcapi.DbcOpenConnection(this.getConnectionSettings().getHost(), this.getConnectionSettings().getUsername(), this.getConnectionSettings().getPassword(), connectionType, dbcConnectionReference, this.getEventQueue(), Pointer.NULL, 0, this.getFlags());
						
						if(connectStatus != 0) {
							if(log.isErrorEnabled()) {
								log.error(LoggingUtil.sanitize("DbcOpenConnection failed with code: " + connectStatus));
							}				
							throw new ConnectionException("DbcOpenConnection failed with code: " + connectStatus, connectStatus);
						} else {
							if(log.isDebugEnabled()) {
								log.debug(LoggingUtil.sanitize("DbcOpenConnection succeded with code: " + connectStatus));
							}
						}
						
					} else {
						// Thrown when any open parameter is missing, including the event queue.
						throw new ConnectionException("One of the DbcOpenConnection parameter is not initialized properly(host, username, password or event).");
					}
				
					// Reached only after a successful open, because every failure above throws
					// first, so the handle is stored only for a live connection.
					this.setConnection(dbcConnectionReference.getValue());
				}
					
			// Returns 0 both after a fresh open and when a connection was already present.
			return connectStatus;
		
	}

	/**
	 * Converts the settings' own flag bits into native bits; only DBCAPI_FLAG_DEPTH_EX is mapped,
	 * to bit 5 (value 32), and any other setting flags give 0.
	 */
	private int getConvertedFlags() {
		int retFlags = 0;
		int settingsFlags = this.connectionSettings.getFlags();
		// Masks the settings flags with the DEPTH_EX code and checks that every bit of that code
		// is set.
		if ((settingsFlags & ConnectionFlags.CONNECTION_FLAGS.DBCAPI_FLAG_DEPTH_EX.getCode()) == ConnectionFlags.CONNECTION_FLAGS.DBCAPI_FLAG_DEPTH_EX.getCode()) {
			retFlags |= (1 << 5);
		}
		return retFlags;
	}

	/**
	 * Sets the connected.
	 * 
	 * @param connected the new connected
	 */
	public void setConnected(boolean connected) {
		// The write lock stops readers in isConnected from seeing the value mid-update.
		this.writeLock.lock();
		try {
			this.connected = connected;
		} finally {
			this.writeLock.unlock();
		}
	}

	/**
	 * Checks if is connected.
	 * 
	 * @return true, if is connected
	 */
	public boolean isConnected() {
		// The value is copied under the read lock and returned after the lock is released.
		boolean isConnected = false;
		this.readLock.lock();
		try {
			isConnected = connected;
		} finally {
			this.readLock.unlock();
		}
		return isConnected;
	}
	
	/**
	 * Start the event queue.
	 */
	protected void startEventQueue() {
		// Set without locking, unlike the connected flag.
		eventQueueOn = true;
	}
	
	/**
	 * Stop the event queue.
	 */
	public void stopEventQueue() {
		eventQueueOn = false;
	}
	
	/**
	 * Checks if is the event queue is on.
	 * 
	 * @return true, if is event queue on
	 */
	public boolean isEventQueueOn() {
		return eventQueueOn;
	}
	
	/**
	 * Sets the event queue timeout.
	 * 
	 * @param eventQueueTimeout the new event queue timeout
	 */
	public void setEventQueueTimeout(int eventQueueTimeout) {
		// Overrides the value that the constructor read from configuration.
		this.eventQueueTimeout = eventQueueTimeout;
	}
	
	/**
	 * Gets the event queue timeout.
	 * 
	 * @return the event queue timeout
	 */
	public int getEventQueueTimeout() {
		return eventQueueTimeout;
	}
	
	/**
	 * Sets the event source.
	 * 
	 * @param eventSource the new event source
	 */
	public void setEventSource(String eventSource) {
		this.eventSource = eventSource;
	}
	
	/**
	 * Gets the event source.
	 * 
	 * @return the event source
	 */
	public String getEventSource() {
		return eventSource;
	}



	public String getConnectedHost() {
		return connectedHost;
	}



	public void setConnectedHost(String connectedHost) {
		this.connectedHost = connectedHost;
	}



	public String getConnectionLocalIp() {
		return connectionLocalIp;
	}



	public void setConnectionLocalIp(String connectionLocalIp) {
		this.connectionLocalIp = connectionLocalIp;
	}

}
