package com.caltarex.jstandard.event;

/**
 * Receives the callbacks of a one-time headline or story request; the events carry its turnaround.
 * A result may come in several responses, followed by one onComplete.
 */
public interface NewsRequestListener {

    /**
     * Fired when the request has been sent, or joined an existing one.
     */
    void onRequested(StatusEvent event);

    /**
     * Fired for each batch of headlines of a headline request.
     */
    void onResponse(HeadlineEvent event);

    /**
     * Fired for each batch of stories of a story request.
     */
    void onResponse(StoryEvent event);

    /**
     * Fired after the last response.
     */
    void onComplete(StatusEvent event);

    /**
     * Fired when an error occurs.
     */
    void onError(StatusEvent event);
}
