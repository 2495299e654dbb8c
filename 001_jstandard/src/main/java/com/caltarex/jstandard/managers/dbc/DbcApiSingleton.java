/*
 * Performs the one-time, process-wide setup of the native DBCAPI: checks the platform, points JNA
 * at the native libraries, forces them to load, registers a log listener and initializes the API
 * with the configured application version. getInstance runs this setup at most once successfully,
 * using double-checked locking on a volatile field. Every step that fails throws
 * ResourceManagerException. Because the instance is assigned only after the constructor returns, a
 * failed setup is retried in full on the next call.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.ResourceConfig;
import com.caltarex.jstandard.exception.ResourceManagerException;
import com.caltarex.jstandard.jna.DbcAPI;
import com.caltarex.jstandard.jna.LogAPI;
import com.caltarex.jstandard.jna.PortLibThreadAPI;
import com.caltarex.jstandard.jna.structures.DbcApiVersionStructure;
import com.caltarex.jstandard.jna.structures.DbcApplicationVersionStructure;
import com.caltarex.jstandard.jna.structures.DbcStructureException;
import com.caltarex.jstandard.utils.LoggingUtil;
import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class DbcApiSingleton {
    private static final Log log = LogFactory.getLog(DbcApiSingleton.class);
    private static volatile DbcApiSingleton instance = null;
    // Held for the life of the JVM: the native side keeps calling the registered listener.
    private static DbcLogListener logListener;
    private DbcApiSingleton() throws ResourceManagerException {
        // Only 64-bit JVMs are accepted; a 32-bit one fails before any library lookup.
        if (!Platform.is64Bit()) {
            throw new ResourceManagerException("Computer architecture not supported.");
        }
        // Makes sure the library location is configured
        ResourceConfig resourceConfig = ResourceConfig.getInstance();
        // A jna.library.path system property wins; otherwise the configured value is copied into
        // the system property before any native library is loaded, since JNA reads it from there.
        if (System.getProperty("jna.library.path") == null) {
            if (resourceConfig == null || resourceConfig.getString("jna.library.path") == null) {
                throw new ResourceManagerException("Could not locate caltaRex (*.so/*.dll) libraries, set \"jna.library.path\" property in the properties file.");
            } else {
                System.setProperty("jna.library.path", resourceConfig.getString("jna.library.path"));
            }
        }
        if (resourceConfig != null && resourceConfig.getString("jna.protected") != null) {
            boolean jnaProtected = Boolean.parseBoolean(resourceConfig.getString("jna.protected"));
            // Protected mode is turned on only for a configured value of true; anything else,
            // including a missing key, leaves JNA's default.
            if (jnaProtected) {
                Native.setProtected(true);
            }
        }
        try {
            if (log.isDebugEnabled()) {
                log.debug(LoggingUtil.sanitize("Trying to load all the libraries (*.so/*.dll) as part of the initialization."));
            }
            // Forcing to load all the libraries upfront itself...
            PortLibThreadAPI.portapi.GetCreatePortableEvent(Pointer.NULL, false, false, null);
            // Together with the call above, touches both native interfaces so that a missing or
            // mismatched library fails here as UnsatisfiedLinkError rather than on a later
            // request.
            DbcAPI.dbcapi.DbcIsInternationalSymbol("");
            if (log.isInfoEnabled()) {
                log.info(LoggingUtil.sanitize("Libraries (*.so/*.dll) loaded successfully."));
            }
        } catch(UnsatisfiedLinkError ule) {
            throw new ResourceManagerException("Could not load caltaRex (*.so/*.dll) libraries, please make sure the \"jna.library.path\" points to the right directory with appropriate library links.", ule);
        } catch(Exception e) {
            throw new ResourceManagerException("Could not load caltaRex (*.so/*.dll) libraries, please make sure the \"jna.library.path\" points to the right directory with appropriate library links.", e);
        }
        try {
            DbcApiVersionStructure apiVersion = new DbcApiVersionStructure();
            DbcApplicationVersionStructure appVersion = new DbcApplicationVersionStructure();
            if (log.isDebugEnabled()) {
                log.debug(LoggingUtil.sanitize("Initializing DBCAPI vesion."));
            }
            int requiredBuildNumber = -1;
            // Program name, build number and date are required; extra info is optional and only
            // set when present.
            if (resourceConfig.getString("jstandard.DBC.program") == null || resourceConfig.getString("jstandard.DBC.buildnumber") == null || resourceConfig.getString("jstandard.DBC.date") == null) {
                throw new ResourceManagerException("Could not load default DBCAPI application properties.");
            }
            // Parsed as int but passed to DbcInitializeEx as a short, so the configured build
            // number is expected to fit in the short range.
            requiredBuildNumber = resourceConfig.getInt("jstandard.DBC.buildnumber");
            appVersion.setProgramName(resourceConfig.getString("jstandard.DBC.program"));
            appVersion.setBuildNumber(requiredBuildNumber);
            appVersion.setDate(resourceConfig.getString("jstandard.DBC.date"));
            if (resourceConfig.getString("jstandard.DBC.extra") != null) {
                appVersion.setExtraInfo(resourceConfig.getString("jstandard.DBC.extra"));
            }
            // The log listener is registered before DBCAPI initialization.
            logListener = new DbcLogListener();
            LogAPI.logapi.DbcSetLogListener(logListener, logListener.getLogLevel());
            if (log.isDebugEnabled()) {
                log.debug(LoggingUtil.sanitize("Initializing DBCAPI."));
            }
            // Fills apiVersion with the version of the loaded DBCAPI; any non-zero return aborts
            // setup.
            int initializeEx = DbcAPI.dbcapi.DbcInitializeEx((short) requiredBuildNumber, appVersion, apiVersion);
            if (initializeEx != 0) {
                throw new ResourceManagerException("Can't initialize DBCAPI.");
            }
            if (log.isDebugEnabled()) {
                log.debug(LoggingUtil.sanitize("DBCAPI initialized successfully.  ApiVersionInfo:" + apiVersion.toString()));
            }
            // The loaded build must be at least the configured one; for example, a configured
            // build of 120 and a loaded build of 118 fail here.
            if (apiVersion.wBuildNumber < requiredBuildNumber) {
                throw new ResourceManagerException("This application requires dbcapi build of " + requiredBuildNumber + " or greater.  Please upgrade.");
            }
            if (log.isInfoEnabled()) {
                log.info(LoggingUtil.sanitize("JStandard initialized successfully."));
            }
        } catch(DbcStructureException dse) {
            throw new ResourceManagerException(dse);
        }
    }

    /**
     * The unsynchronized first check keeps later calls lock-free; the second check inside the lock
     * stops two threads that both saw null from constructing twice.
     */
    public static DbcApiSingleton getInstance() throws ResourceManagerException {
        if (instance == null) {     //Check for the first time

            synchronized(DbcApiSingleton.class){   //Check for the second time.

                if (instance == null) { //if instance is null, initialize

                    instance = new DbcApiSingleton();

                }

            }

        }
        return instance;
    }
}
