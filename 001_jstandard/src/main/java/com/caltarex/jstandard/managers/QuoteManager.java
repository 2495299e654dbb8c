package com.caltarex.jstandard.managers;

import com.caltarex.jstandard.beans.quote.LOOKUPTYPE;
import com.caltarex.jstandard.beans.quote.QuoteRequest;
import com.caltarex.jstandard.event.OptionMonthsListener;
import com.caltarex.jstandard.event.QuoteKeyListener;
import com.caltarex.jstandard.event.QuoteListener;
import com.caltarex.jstandard.event.QuoteRequestListener;
import com.caltarex.jstandard.event.StockOptionRootsListener;

/**
 * Quote subscriptions, snapshots, option chains and key lookups. Every answer arrives on the
 * listener passed to the call.
 */
public interface QuoteManager extends ResourceManager {

    /**
     * Subscribes the listener to the updates of a symbol.
     */
    void subscribe(String symbol, QuoteListener quoteListener);

    /**
     * Subscribes the listener to every member of the symbol's chain of the request's chain type.
     */
    void subscribeChain(String symbol, QuoteListener quoteListener, QuoteRequest quoteRequest);

    void unsubscribe(String symbol, QuoteListener quoteListener);

    void unsubscribeChain(String symbol, QuoteListener quoteListener, QuoteRequest quoteRequest);

    /**
     * Requests one snapshot of a symbol, or of its chain when the request has a chain type.
     */
    void request(String symbol, QuoteRequestListener quoteRequestListener, QuoteRequest quoteRequest);

    void request(String[] symbols, QuoteRequestListener quoteRequestListener, QuoteRequest quoteRequest);

    /**
     * Requests the expiration months of the symbol's options of the request's chain type.
     */
    void requestOptionMonths(String symbol, OptionMonthsListener optionMonthsListener, QuoteRequest quoteRequest);

    void requestStockOptionRoots(String symbol, StockOptionRootsListener stockOptionRootsListener);

    /**
     * Looks up the symbols for a key of the given type.
     */
    void keyLookup(String key, LOOKUPTYPE keyType, QuoteKeyListener quoteKeyListener);
}
