package com.caltarex.jstandard.event;

/**
 * Receives the answer to a quote snapshot request: onRequested, then one onResponse per quote (or
 * onError), then onComplete.
 */
public interface QuoteRequestListener {

    void onRequested(SymbolEvent event);

    void onResponse(QuoteEvent event);

    void onComplete(SymbolEvent event);

    void onError(SymbolEvent event);

    void onError(StatusEvent event);
}
