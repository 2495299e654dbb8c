package com.caltarex.jstandard.event;

/**
 * Receives the option roots of a stock: onRequested, then a quote that carries the roots (or
 * onError), then onComplete.
 */
public interface StockOptionRootsListener {

    void onRequested(SymbolEvent event);

    void onResponse(QuoteEvent event);

    void onComplete(SymbolEvent event);

    void onError(StatusEvent event);
}
