package com.caltarex.jstandard.event;

/**
 * Receives the expiration months of an option chain: onRequested, then the months (or onError),
 * then onComplete.
 */
public interface OptionMonthsListener {

    void onRequested(SymbolEvent event);

    void onResponse(OptionMonthsEvent event);

    void onComplete(SymbolEvent event);

    void onError(StatusEvent event);
}
