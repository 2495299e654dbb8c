package com.caltarex.jstandard.event;

import com.caltarex.jstandard.beans.history.HistoricalBar;
import com.caltarex.jstandard.beans.tick.HistoricalTickRecord;
import com.caltarex.jstandard.beans.tick.HistoricalTickRecordCID;

/**
 * Receives the outcome of tick history, intraday bar and dictionary requests. A request gets
 * onRequested, then its segments, then onComplete; failures are reported through onError.
 */
public interface HistoricalTickListener {

    /**
     * Fired once the request has been sent or refused.
     */
    void onRequested(StatusEvent event);

    /**
     * Fired for each segment of trade and quote records.
     */
    void onTickRecordResponse(HistoricalTickEvent<HistoricalTickRecord> event);

    /**
     * Fired for each segment of trade, quote and info records with condition ids.
     */
    void onTickRecordCIDResponse(HistoricalTickEvent<HistoricalTickRecordCID> event);

    /**
     * Fired for each segment of intraday bars.
     */
    void onIntradayResponse(HistoricalTickEvent<HistoricalBar> event);

    /**
     * Fired for each segment of flex tick records.
     */
    void onTickRecordFlexResponse(HistoricalTickFlexEvent event);

    /**
     * Fired for each segment of flex intraday bar records.
     */
    void onIntradayFlexResponse(HistoricalTickFlexEvent event);

    /**
     * Fired with the dictionary answering a dictionary request.
     */
    void onDictionaryResponse(DictionaryEvent event);

    /**
     * Fired when a request or one of its segments fails.
     */
    void onError(StatusEvent event);

    /**
     * Fired after the last segment of a request.
     */
    void onComplete(StatusEvent event);
}
