package com.caltarex.jstandard.event;

/**
 * Receives the outcome of history bar and dictionary requests. A request gets onRequested, then
 * its responses, then onComplete; failures are reported through onError.
 */
public interface HistoricalBarListener {

    /**
     * Fired once the request has been sent or refused.
     */
    void onRequested(StatusEvent event);

    /**
     * Fired for each segment of bars.
     */
    void onResponse(HistoricalBarEvent event);

    /**
     * Fired for each segment of flex records.
     */
    void onFlexResponse(HistoricalBarFlexEvent event);

    /**
     * Fired with the dictionary answering a dictionary request.
     */
    void onDictionaryResponse(DictionaryEvent event);

    /**
     * Fired when a request or one of its segments fails.
     */
    void onError(StatusEvent event);

    /**
     * Fired after the last response of a request.
     */
    void onComplete(StatusEvent event);
}
