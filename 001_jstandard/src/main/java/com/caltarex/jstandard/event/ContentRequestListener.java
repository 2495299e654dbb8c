package com.caltarex.jstandard.event;

/**
 * Receives the outcome of content requests: onRequested once the request is sent or refused, then
 * either onResponse or onError.
 */
public interface ContentRequestListener {

    void onRequested(StatusEvent event);

    void onResponse(ContentEvent event);

    void onError(StatusEvent event);
}
