package com.caltarex.jstandard.event;

/**
 * Receives the answer to a key lookup: onRequested, then the symbols found (or onError), then
 * onComplete.
 */
public interface QuoteKeyListener {

    void onRequested(KeyLookupEvent event);

    /**
     * Fired with the symbols found for the key.
     */
    void onResponse(SymbolEvent event);

    void onComplete(KeyLookupEvent event);

    void onError(KeyLookupEvent event);
}
