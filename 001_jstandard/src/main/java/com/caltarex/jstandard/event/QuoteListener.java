package com.caltarex.jstandard.event;

/**
 * Receives the events of quote subscriptions: the answer to each subscribe and unsubscribe call,
 * then every update of a subscribed symbol, and errors.
 */
public interface QuoteListener {

    /**
     * Fired first for every subscribe call; the status tells whether the subscription was made.
     */
    void onAdded(SymbolEvent event);

    /**
     * Fired for every unsubscribe call that removed this listener.
     */
    void onDeleted(SymbolEvent event);

    /**
     * Fired for each update of a subscribed symbol.
     */
    void onUpdate(QuoteEvent event);

    /**
     * Fired when a symbol fails; the listener is then unsubscribed from it.
     */
    void onError(SymbolEvent event);

    /**
     * Fired for an error that concerns no single symbol.
     */
    void onError(StatusEvent event);
}
