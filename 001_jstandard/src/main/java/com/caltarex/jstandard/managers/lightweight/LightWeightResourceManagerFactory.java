/*
 * Supplies the lightweight versions of the ResourceManagerFactory managers, but builds only the
 * quote and authentication managers and returns a new instance on each call. Every other create
 * method, and acquireUsername, throws ResourceManagerException at once without doing any work.
 * Callers must therefore be ready to catch that exception whenever they ask this factory for any
 * other manager. The factory holds no state, so its methods can be called in any order and as
 * often as needed.
 */
package com.caltarex.jstandard.managers.lightweight;

import com.caltarex.jstandard.beans.ConnectionSettings;
import com.caltarex.jstandard.exception.ResourceManagerException;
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

/**
 * @see ResourceManagerFactory
 */

public class LightWeightResourceManagerFactory extends ResourceManagerFactory {

    @Override
    public HistoryManager createHistoryManager() throws ResourceManagerException {
        // Throws instead of returning null, so a caller never gets a manager it could later
        // dereference by mistake.
        throw new ResourceManagerException("HistoryManager implementation is not available for LightWeight.");
    }

    @Override
    public MarketDepthManager createMarketDepthManager() throws ResourceManagerException {
        throw new ResourceManagerException("MaketDepthManager implementation is not available for LightWeight.");
    }

    @Override
    public QuoteManager createQuoteManager() throws ResourceManagerException {
        // A fresh LightWeightQuoteManager is made on each call and no reference is kept here, so
        // the caller owns each instance.
        return new LightWeightQuoteManager();
    }

    @Override
    public TickHistoryManager createTickHistoryManager() throws ResourceManagerException {
        throw new ResourceManagerException("TickHistoryManager implementation is not available for LightWeight.");
    }

    @Override
    public AuthenticationManager createAuthenticationManager() throws ResourceManagerException {
        // As with quotes, each call builds a separate LightWeightAuthenticationManager; instances
        // are never shared between callers.
        return new LightWeightAuthenticationManager();
    }

    @Override
    public AnalyticsManager createAnalyticsManager() throws ResourceManagerException {
        throw new ResourceManagerException("AnalyticsManager implementation is not available for LightWeight.");
    }

    @Override
    public ContentManager createContentManager() throws ResourceManagerException {
        throw new ResourceManagerException("ContentManager implementation is not available for LightWeight.");
    }

    @Override
    public ProxyManager createProxyManager() throws ResourceManagerException {
        throw new ResourceManagerException("ProxyManager implementation is not available for LightWeight.");
    }

    @Override
    public NewsManager createNewsManager() throws ResourceManagerException {
        throw new ResourceManagerException("NewsManager implementation is not available for LightWeight.");
    }

    @Override
    public UsernameInfo acquireUsername(ConnectionSettings connectionSettings) throws ResourceManagerException {
        // The connection settings are accepted but never read before the exception is thrown, so
        // even a null argument yields this same exception.
        throw new ResourceManagerException("AcquireUsername implementation is not available for LightWeight.");
    }

    @Override
    public TriggeredQuoteEventManager createTriggeredQuoteEventManager() throws ResourceManagerException {
        // The same exception type is used for every unsupported manager, so only the message text
        // tells them apart.
        throw new ResourceManagerException("TriggeredQuoteEventManager implementation is not available for LightWeight.");
    }
}
