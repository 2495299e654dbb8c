package com.caltarex.jstandard.event;

/**
 * Receives the callbacks of a news subscription; the events carry the subscription's turnaround.
 */
public interface NewsListener {

    /**
     * Fired when the subscription has been sent, or joined an existing one.
     */
    void onAdded(StatusEvent event);

    /**
     * Fired for each batch of headlines the subscription receives.
     */
    void onUpdate(HeadlineEvent event);

    /**
     * Fired when the subscription has been removed, or could not be.
     */
    void onDeleted(StatusEvent event);

    /**
     * Fired when an error occurs.
     */
    void onError(StatusEvent event);
}
