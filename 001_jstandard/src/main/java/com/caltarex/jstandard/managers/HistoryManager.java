package com.caltarex.jstandard.managers;

import com.caltarex.jstandard.beans.history.HistoricalBarRequest;
import com.caltarex.jstandard.event.HistoricalBarListener;

/**
 * History bar and dictionary requests. Every answer arrives on the listener passed to the call,
 * matched by the request's turnaround.
 */
public interface HistoryManager extends ResourceManager {

    /**
     * Requests the dictionary of the given version.
     */
    void requestDictionary(int version, HistoricalBarListener historicalBarListener, long turnaround);

    /**
     * Requests the history bars of a symbol.
     */
    void request(String symbol, HistoricalBarListener historicalBarListener, HistoricalBarRequest barRequest);
}
