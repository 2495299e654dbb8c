/*
 * Selects and instantiates one of two resource manager factory implementations and declares the
 * creation methods each implementation must provide. The no-argument getFactory reads a configured
 * name, the String overload turns that name into an IMPLEMENTATION constant, and the enum overload
 * loads the matching class by reflection. Each call builds a fresh factory instance, since nothing
 * is cached here. Any failure along the way is logged and surfaced as a ResourceManagerException.
 */
package com.caltarex.jstandard.managers;

import com.caltarex.jstandard.beans.ConnectionSettings;
import com.caltarex.jstandard.beans.ResourceConfig;
import com.caltarex.jstandard.exception.ResourceManagerException;
import com.caltarex.jstandard.managers.dbc.DbcResourceManagerFactory;
import com.caltarex.jstandard.managers.lightweight.LightWeightResourceManagerFactory;
import com.caltarex.jstandard.utils.LoggingUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * {@link ResourceManagerFactory} class generates <strong>ResourceManager</strong> instances which are basic abstractions for resources
 * such as quotes, market depth, tick history, history, analytics, content, proxy, news, triggers and authentication.
 * </p>
 * <p>
 * The implementation ({@link IMPLEMENTATION#DBC} or {@link IMPLEMENTATION#LIGHTWEIGHT}) is chosen by name, or read from the
 * <strong>jstandard.resourcemanagerfactory.name</strong> property of {@link ResourceConfig}, falling back to DBC.
 * </p>
 */

public abstract class ResourceManagerFactory {

    private static final Log log = LogFactory.getLog(ResourceManagerFactory.class);

    /**
     * Each constant supplies the fully qualified class name that getFactory(IMPLEMENTATION) passes
     * to Class.forName; a new constant also needs a case in that switch, or it ends in the
     * not-valid exception.
     */
    public enum IMPLEMENTATION {
        DBC {
            @Override
			public String getClassName() {
                return DbcResourceManagerFactory.class.getName();
            }
        },
        LIGHTWEIGHT{
            @Override
			public String getClassName() {
                return LightWeightResourceManagerFactory.class.getName();
            }
        };
        public abstract String getClassName();
    }

    /**
     * Used when the property named below is absent from ResourceConfig.
     */
    private static final IMPLEMENTATION DEFAULT_IMPLEMENTATION = IMPLEMENTATION.DBC;
    private static final String DEFAULT_IMPLEMENTATION_PROPERTY_NAME = "jstandard.resourcemanagerfactory.name";
    public abstract AuthenticationManager createAuthenticationManager() throws ResourceManagerException;
    public abstract QuoteManager createQuoteManager() throws ResourceManagerException;
    public abstract MarketDepthManager createMarketDepthManager() throws ResourceManagerException;
    public abstract TickHistoryManager createTickHistoryManager() throws ResourceManagerException;
    public abstract HistoryManager createHistoryManager() throws ResourceManagerException;
    public abstract AnalyticsManager createAnalyticsManager() throws ResourceManagerException;
    public abstract ContentManager createContentManager() throws ResourceManagerException;
    public abstract ProxyManager createProxyManager() throws ResourceManagerException;
    public abstract NewsManager createNewsManager() throws ResourceManagerException;
    public abstract TriggeredQuoteEventManager createTriggeredQuoteEventManager() throws ResourceManagerException;
    public abstract UsernameInfo acquireUsername(ConnectionSettings connectionSettings) throws ResourceManagerException;
    /*
     * Reads the implementation name from the properties, falling back to the default implementation.
     * @see ResourceConfig
     */
    public static ResourceManagerFactory getFactory() throws ResourceManagerException {
        // A null property value falls back to DBC; a value that is present but misspelled is not
        // defaulted and fails in the String overload.
        ResourceConfig config = ResourceConfig.getInstance();
        String resourceManagerImplementation = config.getString(DEFAULT_IMPLEMENTATION_PROPERTY_NAME);
        if (resourceManagerImplementation != null) {
            return getFactory(resourceManagerImplementation);
        }
        return getFactory(DEFAULT_IMPLEMENTATION);
    }

    public static ResourceManagerFactory getFactory(String resourceManagerImplementation) throws ResourceManagerException {
        IMPLEMENTATION instanceImpl = null;
        try {
            // valueOf matches constant names exactly and case-sensitively, so only "DBC" or
            // "LIGHTWEIGHT" succeed; "dbc" throws IllegalArgumentException and a null name throws
            // NullPointerException, and both are caught below.
            instanceImpl = IMPLEMENTATION.valueOf(resourceManagerImplementation);
        } catch(Exception e) {
            if (log.isErrorEnabled()) {
                log.error(LoggingUtil.sanitize(resourceManagerImplementation + " is not a valid IMPLEMENTATION name of ResourceManagerFactory."));
            }
            // The caught exception is not attached as the cause; only the rejected name goes into
            // the message.
            throw new ResourceManagerException(resourceManagerImplementation + " is not a valid IMPLEMENTATION name of ResourceManagerFactory.");
        }
        return getFactory(instanceImpl);
    }

    public static ResourceManagerFactory getFactory(IMPLEMENTATION implementation) throws ResourceManagerException {
        ResourceManagerFactory factory = null;
        try {
            // A null implementation skips the switch, leaves factory null and is reported below
            // with the text "null" via String.valueOf.
            if (implementation != null) {
                switch(implementation) {
                    case DBC:
                    case LIGHTWEIGHT:
                        // Class.newInstance needs an accessible no-argument constructor; a missing
                        // class, an abstract class or an inaccessible constructor surface as the
                        // three exceptions caught below.
                        factory = (ResourceManagerFactory)Class.forName(implementation.getClassName()).newInstance();
                            break;
                    default:
                        break;
                }
            }
            // Also reached for any enum constant that has no case in the switch.
            if (factory == null) {
                if (log.isErrorEnabled()) {
                    log.error(LoggingUtil.sanitize(String.valueOf(implementation) + " is not a valid IMPLEMENTATION name of ResourceManagerFactory."));
                }
                throw new ResourceManagerException(String.valueOf(implementation) + " is not a valid IMPLEMENTATION name of ResourceManagerFactory.");
            }
            return factory;
        } catch (ClassNotFoundException cnfe) {
            if (log.isErrorEnabled()) {
                log.error(LoggingUtil.sanitize(implementation.name() + " is not a valid IMPLEMENTATION name of ResourceManagerFactory."), cnfe);
            }
            throw new ResourceManagerException(implementation.name() + " is not a valid IMPLEMENTATION name of ResourceManagerFactory.", cnfe);
        } catch (InstantiationException ie) {
            if (log.isErrorEnabled()) {
                log.error(LoggingUtil.sanitize(implementation.name() + " is not a valid IMPLEMENTATION name of ResourceManagerFactory."), ie);
            }
            throw new ResourceManagerException(implementation.name() + " is not a valid IMPLEMENTATION name of ResourceManagerFactory.", ie);
        } catch (IllegalAccessException iae) {
            if (log.isErrorEnabled()) {
                log.error(LoggingUtil.sanitize(implementation.name() + " is not a valid IMPLEMENTATION name of ResourceManagerFactory."), iae);
            }
            throw new ResourceManagerException(implementation.name() + " is not a valid IMPLEMENTATION name of ResourceManagerFactory.", iae);
        }
    }
}
