package com.caltarex.jstandard.event;

/**
 * Adds trigger lifecycle callbacks to the quote callbacks it inherits. Each callback reads the
 * trigger's name from the event.
 */
public interface TriggeredQuoteEventListener extends QuoteListener {

	 /**
     * Fired when a trigger has been added.
     */
    void onTriggerAdded(TriggeredQuoteEvent event);

    /**
     * Fired when a trigger has been removed.
     */
     void onTriggerRemoved(TriggeredQuoteEvent event);

     /**
      * Fired when a trigger has been acknowledged.
      */
     void onTriggerAcknowledged(TriggeredQuoteEvent event);

    /**
     * Fired when an error occurs.
     *
     *
     * @see StatusEvent
     */
    void onError(TriggeredQuoteEvent event);
}
