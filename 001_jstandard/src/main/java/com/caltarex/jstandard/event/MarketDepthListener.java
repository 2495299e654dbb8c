package com.caltarex.jstandard.event;

/**
 * Receives the events of market depth subscriptions, net order imbalance subscriptions and
 * depth information requests.
 */
public interface MarketDepthListener {

    /**
     * Fired for every subscribe or depth information call; the status tells whether it was made.
     */
    void onAdded(SymbolEvent event);

    /**
     * Fired for every unsubscribe call that removed this listener.
     */
    void onDeleted(SymbolEvent event);

    /**
     * Fired for each depth update of a subscribed symbol.
     */
    void onUpdate(MarketDepthEvent event);

    /**
     * Fired for each net order imbalance update of a subscribed symbol.
     */
    void onUpdate(NetOrderImbalanceEvent event);

    /**
     * Fired with the depth information of a symbol.
     */
    void onInfo(MarketDepthInfoEvent event);

    /**
     * Fired for errors: not connected, invalid parameters, and failed or not entitled
     * subscriptions, which are then dropped.
     */
    void onError(StatusEvent event);
}
