package com.caltarex.jstandard.managers.lightweight;

import com.caltarex.jstandard.beans.ConnectionSettings;
import com.caltarex.jstandard.beans.ResourceConfig;
import com.caltarex.jstandard.beans.ResourceStatus;
import com.caltarex.jstandard.event.ConnectionEvent;
import com.caltarex.jstandard.event.ConnectionListener;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.exception.ResourceManagerException;
import com.caltarex.jstandard.managers.AbstractResourceManager;
import com.caltarex.jstandard.utils.LoggingUtil;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The base lightweight resource. It is responsible for common connection functionality. 
 *
 */
abstract class LightWeightResourceManager extends AbstractResourceManager {

    private static final Log LOG = LogFactory.getLog(LightWeightResourceManager.class);
    private String resourceLocation;
    private Proxy proxyInfo = Proxy.NO_PROXY;
    private ResourceStatus resourceStatus = new ResourceStatus();
    /**
     * These settings are static and shared by every manager, and LightWeightResourceConfigListener
     * rewrites them at runtime.
     */
    protected static int CONNECTION_TIMEOUT;
    protected static int POOLDISCONNECT_TIMEOUT;
    protected static int READ_TIMEOUT;
    protected static int THREAD_POOL_SIZE;
    protected static int MAXIMUM_THREAD_POOL_SIZE;
    protected static final String POST = "POST";
    protected static final String TLS_V_1_2 = "TLSv1.2";
    protected static final String AUTH_STRING = "username=%s&pwd=%s";
    protected static final String AMPERSAND_SYMBOLS = "&symbols=";
    protected static final String AMPERSAND_IP = "&ip=";
    protected static final String CONTENT_TYPE = "Content-Type";
    protected static final String APPLICATION_TEXT_UTF8 = "application/text; utf-8";
    protected static final String SLASH = "/";
    private static final String JAVA_SPECIFICATION_VERSION = "java.specification.version";
    private static ThreadPoolExecutor executorService;

    static {

        // Runs once, when the class loads. Defaults are a 3000 ms connect timeout, a 10000 ms read
        // timeout and a pool of 10, with the maximum defaulting to the core size.
        ResourceConfig config = ResourceConfig.getInstance();
        config.addConfigurationListener(new LightWeightResourceConfigListener());
        CONNECTION_TIMEOUT = config.getInt(LightWeightConfig.CONNECTION_TIMEOUT.toString(), 3000);
        READ_TIMEOUT = config.getInt(LightWeightConfig.READ_TIMEOUT.toString(), 10000);
        THREAD_POOL_SIZE = config.getInt(LightWeightConfig.CORE_POOL_SIZE.toString(), 10);
        MAXIMUM_THREAD_POOL_SIZE = config.getInt(LightWeightConfig.MAXIMUM_POOL_SIZE.toString(), THREAD_POOL_SIZE);

        // maximum thread must larger or equal to pool size.
        if (MAXIMUM_THREAD_POOL_SIZE < THREAD_POOL_SIZE) {
            MAXIMUM_THREAD_POOL_SIZE = THREAD_POOL_SIZE;
        }

        // The execution service is static since it is shared between instances,
        // but it may be shut down. In which case we need to recreate the executor service.
        // Hence external methods will need to check and possibly recreate the instance.
        if (executorService == null) {
            executorService = createNewThreadPool();
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug(LoggingUtil.sanitize("LightWeightManager Settings: {" + "connectionTimeout: " + CONNECTION_TIMEOUT + ", readTimeout: " + READ_TIMEOUT + ", poolSize: "
                    + THREAD_POOL_SIZE + ";}"));
        }
    }

    protected LightWeightResourceManager() {
    }

    /**
     * Submits a request to the next available thread in the thread pool. 
     *
     * @param runnable to a service. {@link Runnable}
     */
    protected void executeRequest(Runnable runnable) {
        // A pool shut down by finalize is replaced here, because a shut-down executor rejects new
        // tasks.
        synchronized (LightWeightResourceManager.class) {
            if (executorService == null || executorService.isShutdown()) {
                executorService = createNewThreadPool();
            }
            executorService.execute(runnable);
        }
    }

    /**
     * Create a new {@link ThreadPoolExecutor} instance since it is not allowed to submit 
     * tasks once the thread pool has shutdown. 
     * 
     * @return an new ThreadPoolExecutor instance. 
     */
    private static ThreadPoolExecutor createNewThreadPool() {
        // With an unbounded queue, tasks wait once all core threads are busy, so the pool never
        // starts threads beyond THREAD_POOL_SIZE.
        return new ThreadPoolExecutor(THREAD_POOL_SIZE, MAXIMUM_THREAD_POOL_SIZE, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }

    /**
     * Re-set the thread pool sized with updated values. 
     */
    protected static void reAdjustThreadPool() {
        ThreadPoolExecutor executor = executorService;
        if (executor != null) {
            // Only the current executor is resized; a pool created later reads the static values.
            // The maximum is first raised so that neither call sees core above maximum.
            executor.setMaximumPoolSize(Math.max(MAXIMUM_THREAD_POOL_SIZE, executor.getCorePoolSize()));
            executor.setCorePoolSize(THREAD_POOL_SIZE);
            executor.setMaximumPoolSize(MAXIMUM_THREAD_POOL_SIZE);
        }
    }

    protected enum SERVICE {
        QUOTE("quote"), ECHO("echo"), AUTH("auth");

        private String location;

        private SERVICE(String name) {
            location = name;
        }

        public String getLocation() {
            return location;
        }
    }

    /**
     * Connect to the service. This keeps track of the connection settings and listener and sends a request
     * to the echo service to check that the host can be reached. 
     *
     * @param connectionSettings which host the quote server running the service you wish to call. 
     * @param connectionListener the listener, it will be notified as that various service methods are called. 
     * @throws ResourceManagerException if the connection settings or listener are missing
     */
    @Override
    public void connect(ConnectionSettings connectionSettings, ConnectionListener connectionListener) throws ResourceManagerException {
        // Fails before any state is stored, so a rejected call leaves earlier settings in place.
        if (connectionSettings == null || connectionListener == null) {
            throw new ResourceManagerException("Without connection settings (null) or listener (null) the connection cannot be initialized.");
        }

        setConnectionSettings(connectionSettings);
        setConnectionListener(connectionListener);
        // The stored location is for this manager's service, while the reachability check below
        // always targets ECHO.
        setResourceLocation(LightWeightUtil.createResourceLocation(connectionSettings, getService()));
        setProxyInfo(createProxyInfo(connectionSettings));

        HttpsURLConnection connection = null;
        try {
            String echoLocation = LightWeightUtil.createResourceLocation(connectionSettings, SERVICE.ECHO);
            connection = getConnection(echoLocation, SERVICE.ECHO, null);

            // getContent sends the POST and reads the reply. An unreachable host or an HTTP error
            // status ends up in the catch and is reported as CONNECTION rather than thrown.
            connection.getContent();
            connectionListener.onConnected(new LightWeightConnectionEvent(this, StatusEnum.TYPE.SUCCESS, LightWeightCodes.LWAPI.SUCCESS));
            if (LOG.isDebugEnabled()) {
                LOG.debug(LoggingUtil.sanitize("Connected event sent at the end of connect method."));
            }
        } catch (Exception e) {
            if (LOG.isErrorEnabled()) {
                LOG.error(LoggingUtil.sanitize("There was an error while establishing a connection to the provided host."), e);
            }
            connectionListener.onError(new LightWeightConnectionEvent(this, StatusEnum.TYPE.ERROR, LightWeightCodes.LWAPI_ERROR.CONNECTION));
        } finally {

            if (connection != null) {
                // The echo connection is closed on every path; no connection is kept between
                // requests.
                connection.disconnect();
            }
        }

    }

    /**
     * The service that this manager will be calling.
     * @return the service. 
     */
    public abstract SERVICE getService();

    /**
     * Implemented by the extending service to provide service specific location information.
     *
     * @return the service specific settings that are appended to the request body for the quote service.
     */
    public abstract String resourceLocationSettings();

    /**
     * Creates a proxy info object for setting the proxy or returning NO_PROXY if none is provided.
     *
     * @param connectionSettings containing the host and port for the proxy. {@code ConnectionSettings.setProxyHost and ConnectionSettings.setProxyPort}
     * @return {@code Proxy} object with the host and port information or returns {@code Proxy.NO_PROXY}
     */
    private Proxy createProxyInfo(ConnectionSettings connectionSettings) {
        Proxy proxy = Proxy.NO_PROXY;
        // A proxy is used only when the host is non-empty and the port is positive; otherwise the
        // connection is direct.
        if (StringUtils.isNotEmpty(connectionSettings.getProxyHost()) && connectionSettings.getProxyPort() > 0) {
            SocketAddress addr = new InetSocketAddress(connectionSettings.getProxyHost(), connectionSettings.getProxyPort());
            proxy = new Proxy(Proxy.Type.HTTP, addr);
        }
        return proxy;
    }

    /**
     * Disconnect is pretty meaningless since it is stateless, but we keep it here for API consistency. 
     * We also send a disconnect event so the caller knows that we understand the intent. 
     * You call this because that is what you normally do with connections. 
     */
    @Override
    public void disconnect() throws ResourceManagerException {
        ConnectionEvent ce = new LightWeightConnectionEvent(this, StatusEnum.TYPE.SUCCESS, LightWeightCodes.LWAPI.SUCCESS);
        // The listener is the one stored by connect.
        getConnectionListener().onDisconnected(ce);
    }

    /**
     * Get the status of the connection. Not really meaningful for this resource since it is lightweight, but we can return something. 
     */
    @Override
    public ResourceStatus getStatus() {
        resourceStatus.setConnectionState("N/A");
        resourceStatus.setPasswordState("N/A");
        resourceStatus.setReceptionState("N/A");
        // These are fixed placeholders, since nothing tracks connection state.
        resourceStatus.setConnectionTime(null);
        return resourceStatus;
    }

    /**
     * Set the location of the resource which is the host location and the service location.
     * 
     * EX: https://host:port/servicelocation.
     *
     * @param resourceLocation which contains the host url and the service location. 
     */
    protected void setResourceLocation(String resourceLocation) {
        this.resourceLocation = resourceLocation;
    }

    /**
     * Get the location of the resource which is the host location and the service location.
     * 
     * EX: https://host:port/servicelocation.
     * 
     * @return the location of the host and service.
     */
    protected String getResourceLocation() {
        return resourceLocation;
    }

    /**
     * Sets the proxy info for the resource.
     *
     * @param proxyInfo which contains host and port information for the proxy. 
     */
    protected void setProxyInfo(Proxy proxyInfo) {
        this.proxyInfo = proxyInfo;
    }

    /**
     * Get the proxy for this resource. The returned value can be NO_PROXY or the proxyInfo set by the user.  
     * 
     * @return the proxy info for this connection if one was provided. 
     */
    protected Proxy getProxyInfo() {
        return proxyInfo;
    }

    /**
     * Shuts down the pool shared by all managers when any instance is collected; executeRequest
     * then builds a new one.
     */
    @Override
    protected void finalize() throws Throwable {
        // try and clean up
        executorService.shutdown();

        super.finalize();
    }

    /**
     * Generate a connection using the connections settings.
     * 
     * @param encodedSymbolString the encoded symbols string. 
     * @return an HttpsURLConnection. 
     * @throws Exception
     */
    protected HttpsURLConnection getConnection(String encodedSymbolString) throws Exception {
        return getConnection(getResourceLocation(), getService(), encodedSymbolString);
    }

    /**
     * Get an HttpsURLConnection for the service/location
     *
     * @param resourceLocation http://host.port/location
     * @param service the service
     * @return an HttpsURLConnection already built for the location
     * @throws Exception
     */
    protected HttpsURLConnection getConnection(String resourceLocation, SERVICE service, String encodedSymbolString) throws Exception {
        if (proxyInfo != null) {
            URL resourceLocationURL = new URL(resourceLocation);
            SSLContext sslContext = null;

            // The spec version is "1.8" on Java 8 and "9", "11" and so on later. Times ten and
            // rounded, that gives 18, 90 and 110, so only versions before 1.8 build an explicit
            // TLSv1.2 context.
            if (Math.round(10 * Double.parseDouble(System.getProperty(JAVA_SPECIFICATION_VERSION))) < 18) {
                sslContext = SSLContext.getInstance(TLS_V_1_2);
                // Null key and trust managers make JSSE use the installed defaults.
                sslContext.init(null, null, new SecureRandom());
            } else {
                sslContext = SSLContext.getDefault();
            }

            // The cast requires an https location; an http URL throws ClassCastException.
            HttpsURLConnection resourceConnection = (HttpsURLConnection) resourceLocationURL.openConnection(getProxyInfo());
            resourceConnection.setSSLSocketFactory(sslContext.getSocketFactory());
            resourceConnection.setConnectTimeout(CONNECTION_TIMEOUT);
            resourceConnection.setReadTimeout(READ_TIMEOUT);
            resourceConnection.setRequestMethod(POST);

            resourceConnection.setDoOutput(true);
            resourceConnection.setRequestProperty(CONTENT_TYPE, APPLICATION_TEXT_UTF8);
            // getOutputStream opens the connection, so the method, timeouts and headers must be
            // set before this line.
            OutputStream os = resourceConnection.getOutputStream();

            StringBuilder postBodyContentBuffer = new StringBuilder(String.format(AUTH_STRING, URLEncoder.encode(getConnectionSettings().getUsername(), StandardCharsets.UTF_8),
                    URLEncoder.encode(getConnectionSettings().getPassword(), StandardCharsets.UTF_8)));

            InetAddress ipAddress = getConnectionSettings().getLocalAddress();
            if (ipAddress != null) {
                postBodyContentBuffer.append(AMPERSAND_IP).append(ipAddress.getHostAddress());
            }
            if (SERVICE.QUOTE.equals(service)) {
                postBodyContentBuffer.append(resourceLocationSettings());
            }

            // append the symbols
            if (encodedSymbolString != null) {
                postBodyContentBuffer.append(AMPERSAND_SYMBOLS).append(encodedSymbolString);
            }
            // UTF-8, as the content type says.
            os.write(postBodyContentBuffer.toString().getBytes(StandardCharsets.UTF_8));
            os.flush();
            // The body is complete once the stream is closed. The caller reads the response from
            // the returned connection and must disconnect it.
            os.close();
            return resourceConnection;
        }
        // Returns null only when proxyInfo was set to null; createProxyInfo never returns null.
        return null;
    }
}
