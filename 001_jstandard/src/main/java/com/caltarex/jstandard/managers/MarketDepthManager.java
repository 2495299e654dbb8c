package com.caltarex.jstandard.managers;

import com.caltarex.jstandard.beans.marketdepth.MarketDepth;
import com.caltarex.jstandard.beans.marketdepth.MarketDepthRequest;
import com.caltarex.jstandard.beans.marketdepth.NetOrderImbalanceRequest;
import com.caltarex.jstandard.event.MarketDepthListener;

/**
 * Market depth subscriptions by depth type or by request turnaround, net order imbalance
 * subscriptions and depth information requests. Every answer arrives on the listener passed to
 * the call.
 */
public interface MarketDepthManager extends ResourceManager {

    void subscribe(String symbol, MarketDepthListener marketDepthListener, MarketDepth.TYPE marketDepthType);

    void unsubscribe(String symbol, MarketDepthListener marketDepthListener, MarketDepth.TYPE marketDepthType);

    /**
     * Subscribes by the request's turnaround, which the updates carry.
     */
    void subscribe(String symbol, MarketDepthListener marketDepthListener, MarketDepthRequest marketDepthRequest);

    void unsubscribe(String symbol, MarketDepthListener marketDepthListener, Long turnAround);

    /**
     * Subscribes each symbol of a comma-separated list by the request's source.
     */
    void subscribeNetOrderSymbols(String symbol, MarketDepthListener marketDepthListener, NetOrderImbalanceRequest netOrderImbalanceRequest);

    void unsubscribeNetOrderSymbols(String symbol, MarketDepthListener marketDepthListener, int source);

    /**
     * Requests the depth information of a symbol once.
     */
    void getDepthInfo(String symbol, MarketDepthListener marketDepthListener);
}
