package com.caltarex.jstandard.managers;

import com.caltarex.jstandard.beans.tick.HistoricalTickRequest;
import com.caltarex.jstandard.event.HistoricalTickListener;

/**
 * Requests tick history and intraday bars of a symbol, and the dictionary of the flex columns.
 * The answers come to the given listener.
 */
public interface TickHistoryManager extends ResourceManager {

    /**
     * Requests the dictionary of the given version; the answer carries the turnaround.
     */
    void requestDictionary(int version, HistoricalTickListener historicalTickListener, long turnaround);

    /**
     * Requests the ticks, or the intraday bars for a request of period INTRADAY, of the symbol.
     */
    void request(String symbol, HistoricalTickListener historicalTickListener,
                 HistoricalTickRequest historicalTickRequest);
}
