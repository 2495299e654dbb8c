/*
 * Holds the host, port, credentials, optional proxy details, local address, flag bits and socket
 * type for one connection, plus a connection timeout that all instances share. The constructors
 * fix host, port and credentials. After construction only the proxy data, local address, flags,
 * socket type and timeout can change. The timeout is read from ResourceConfig once, when the class
 * loads, and the local address is looked up lazily on the first getLocalAddress call if none was
 * supplied.
 */
package com.caltarex.jstandard.beans;

import com.caltarex.jstandard.utils.LoggingUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConnectionSettings {
	private final static Log log = LogFactory.getLog(ConnectionSettings.class);
	
	private String host;
	private int port;
	private String username;
	private String password;
	private java.net.InetAddress localIPAddress;
	/**
	 * Stays true until getLocalAddress has tried one automatic lookup, whether or not that lookup
	 * succeeded.
	 */
	private boolean lookupIP = true;
	private String proxyHost;
	private int proxyPort;
	private String proxyUsername;
	private String proxyPassword;
	private int flags;


	private SockType sockType = SockType.SOCKTYPE_LEGACY;
	/**
	 * Static, so one value serves every instance; the initializer below replaces the -1 before any
	 * instance can exist.
	 */
	private static int DBC_CONNECTION_TIMEOUT = -1;
	private static final String JSTANDARD_DBC_TIMEOUTS_CONNECTION = "jstandard.DBC.timeouts.connection";


	static {
		// Falls back to 30000 when the key is absent from the loaded configuration.
		DBC_CONNECTION_TIMEOUT = ResourceConfig.getInstance().getInt(JSTANDARD_DBC_TIMEOUTS_CONNECTION,30 * 1000);
	}

	/**
	 * Delegates with port 0, and the socket type keeps its default of SOCKTYPE_LEGACY.
	 */
	public ConnectionSettings(String host, String username, String password) {
		this(host, 0, username, password);
	}


	public ConnectionSettings(String host, int port, String username, String password) {
		this.setHost(host);
		this.setPort(port);
		this.setUsername(username);
		this.setPassword(password);
	}

	public ConnectionSettings(String host, int port, String username, String password, SockType sockType) {
		this.setHost(host);
		this.setPort(port);
		this.setUsername(username);
		this.setPassword(password);
		this.setSockType(sockType);
	}

	public ConnectionSettings(String host, String username, String password, SockType sockType) {
		this(host, 0, username, password, sockType);
	}

	/**
	 * The only way to set the proxy fields, since their setters are private; all four are replaced
	 * together.
	 */
	public void setProxyInfo(String proxyHost, int proxyPort, String proxyUsername, String proxyPassword) {
		this.setProxyHost(proxyHost);
		this.setProxyPort(proxyPort);
		this.setProxyUsername(proxyUsername);
		this.setProxyPassword(proxyPassword);
	}

	public String getHost() {
		return host;
	}

    /**
     * The setters for host, port and credentials are private, so these values can only come from a
     * constructor.
     */
    private void setHost(String host) {
        this.host = host;
    }

	public String getPassword() {
		return password;
	}

    private void setPassword(String password) {
        this.password = password;
    }

	public int getPort() {
		return port;
	}

    private void setPort(int port) {
        this.port = port;
    }

	public String getUsername() {
		return username;
	}

    private void setUsername(String username) {
        this.username = username;
    }

	public String getProxyHost() {
		return proxyHost;
	}

    private void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

	public String getProxyPassword() {
		return proxyPassword;
	}

    private void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }

	public int getProxyPort() {
		return proxyPort;
	}


    private void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

	public String getProxyUsername() {
		return proxyUsername;
	}

    private void setProxyUsername(String proxyUsername) {
        this.proxyUsername = proxyUsername;
    }


	public void setUsersLocalInfo(java.net.InetAddress localAddress) {
		this.setLocalAddress(localAddress);
	}

    private void setLocalAddress(InetAddress localAddress) {
        this.localIPAddress = localAddress;
    }

	
	/**
	 * Returns the supplied address if one was set; otherwise it tries InetAddress.getLocalHost
	 * once. If that lookup throws, the failure is logged at debug level and this call and every
	 * later call return null.
	 */
	public java.net.InetAddress getLocalAddress() {
		if( this.localIPAddress == null && this.lookupIP )
		{
			try {
		        this.setLocalAddress(java.net.InetAddress.getLocalHost());
			}
			catch(java.net.UnknownHostException ex)
			{
				log.debug(LoggingUtil.sanitize("Could not determine the IP address of the local host.  Please set one specifically."));
			}
			finally
			{
				// Runs on success and on failure, so the host lookup happens at most once per
				// instance.
				this.lookupIP = false;
			}
		}
		
		return this.localIPAddress;
	}


	public int getFlags() {
		return flags;
	}

	/**
	 * ORs the argument into the existing bits instead of replacing them, so bits can be added but
	 * not cleared: setFlags(1) then setFlags(4) leaves getFlags() at 5.
	 */
	public void setFlags(int flags) {
		this.flags |= flags;
	}


	public int getConnectionTimeout() {
		return DBC_CONNECTION_TIMEOUT;
	}


	/**
	 * Writes the static field, so every ConnectionSettings instance, existing or future, sees the
	 * new timeout.
	 */
	public void setConnectionTimeout(int connectionTimeout) {
		DBC_CONNECTION_TIMEOUT = connectionTimeout;
	}


	public SockType getSockType() {
		return sockType;
	}


	public void setSockType(SockType sockType) {
		this.sockType = sockType;
	}
	
}
