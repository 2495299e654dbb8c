/*
 * Loads one shared properties configuration from the classpath and exposes typed getters, a setter
 * and change listeners over it. The first getInstance call builds the configuration from
 * dbcapi-defaults.properties. If /jstandard.properties is present, it is read into the same object
 * next, and jstandard-defaults.properties is read last. The builder is set to throw on missing
 * keys, so getters without a default fail for absent keys, while getters with a default return
 * that default. ConnectionSettings reads its timeout from here in its static initializer.
 */
package com.caltarex.jstandard.beans;

import com.caltarex.jstandard.utils.LoggingUtil;

import java.net.URL;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.builder.FileBasedConfigurationBuilder;
import org.apache.commons.configuration2.builder.fluent.Parameters;
import org.apache.commons.configuration2.event.ConfigurationEvent;
import org.apache.commons.configuration2.event.EventListener;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.configuration2.io.FileHandler;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Singleton class ( with lazy loading) to load property file
 */

public class ResourceConfig {

    private static final Log log = LogFactory.getLog(ResourceConfig.class);
    private static final String DBCAPI_DEFAULT_FILE = "dbcapi-defaults.properties";
    private static final String JSTANDARD_DEFAULT_FILE = "jstandard-defaults.properties";
    /**
     * Has a leading slash because it is resolved through Class.getResource, where a leading slash
     * means the classpath root.
     */
    private static final String JSTANDARD_FILE = "/jstandard.properties";

    private PropertiesConfiguration configuration;

    /**
     * Created by the first getInstance call and reused by every later call.
     */
    private static ResourceConfig resourceConfig;

    /**
     * Builds the configuration from the first file with includes disabled. It then binds a
     * FileHandler to that same object, so later loads add to it instead of creating new
     * configurations. A ConfigurationException or IllegalArgumentException from any step is only
     * logged, and whatever was loaded up to that point remains.
     */
    private ResourceConfig() {
        try {
            FileBasedConfigurationBuilder<PropertiesConfiguration> builder = new FileBasedConfigurationBuilder<PropertiesConfiguration>(
                    PropertiesConfiguration.class).configure(
                    new Parameters().properties().setFileName(DBCAPI_DEFAULT_FILE).setThrowExceptionOnMissing(true).setIncludesAllowed(false));
            this.configuration = builder.getConfiguration();
            FileHandler handler = new FileHandler(this.configuration);
            // Null when the file is not on the classpath, which selects the branch that uses the
            // default files only.
            URL jstandardFileUrl = ResourceConfig.class.getResource(JSTANDARD_FILE);
            if (jstandardFileUrl != null) {
                if (log.isDebugEnabled()) {
                    log.debug(LoggingUtil.sanitize("Overriding default configurations with ... " + JSTANDARD_FILE));
                }
                handler.load(jstandardFileUrl);
            } else {
                if (log.isDebugEnabled()) {
                    log.debug(LoggingUtil.sanitize("Default configurations will be used."));
                }
            }
            handler.load(JSTANDARD_DEFAULT_FILE);
        } catch (ConfigurationException | IllegalArgumentException e) {
            if (log.isErrorEnabled()) {
                log.error(LoggingUtil.sanitize("Could not load jstandard properties files"), e);
            }
        }
    }

    public static ResourceConfig getInstance() {
        if (resourceConfig == null) {
            resourceConfig = new ResourceConfig();
        }
        return resourceConfig;
    }

    /**
     * Registers for ConfigurationEvent.ANY, so the listener hears every change event, including
     * those caused by setProperty.
     */
    public void addConfigurationListener(EventListener<ConfigurationEvent> listener) {
        this.configuration.addEventListener(ConfigurationEvent.ANY, listener);
    }

    public void removeConfigurationListener(EventListener<ConfigurationEvent> listener) {
        this.configuration.removeEventListener(ConfigurationEvent.ANY, listener);
    }

    /**
     * Both branches make the same call, so an existing key is overwritten and a new key is added
     * in the same way.
     */
    public void setProperty(String propertyName, Object propertyValue) {
        if (this.configuration.containsKey(propertyName)) {
            this.configuration.setProperty(propertyName, propertyValue);
        } else {
            this.configuration.setProperty(propertyName, propertyValue);
        }
    }

    /**
     * Returns null instead of throwing when the key is missing.
     */
    public String getString(String propertyName) {
        return this.configuration.getString(propertyName, null);
    }

    /**
     * No default is given, so with throw-on-missing enabled a missing key raises an exception;
     * getDouble below behaves the same way.
     */
    public int getInt(String propertyName) {
        return this.configuration.getInt(propertyName);
    }

    public int getInt(String propertyName, int defaultValue) {
        return this.configuration.getInt(propertyName, defaultValue);
    }

    public Double getDouble(String propertyName) {
        return this.configuration.getDouble(propertyName);
    }

    /**
     * A missing key yields false.
     */
    public boolean getBoolean(String propertyName) {
        return this.configuration.getBoolean(propertyName, false);
    }

    public boolean getBoolean(String propertyName, boolean defaultValue) {
        return this.configuration.getBoolean(propertyName, defaultValue);
    }
}
