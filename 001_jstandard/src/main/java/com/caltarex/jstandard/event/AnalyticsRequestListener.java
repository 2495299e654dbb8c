package com.caltarex.jstandard.event;

/**
 * Receives the outcome of analytics requests: onRequested once the request is sent or refused,
 * then either onResponse or onError.
 */
public interface AnalyticsRequestListener {

    void onRequested(StatusEvent event);

    void onResponse(AnalyticsEvent event);

    void onError(StatusEvent event);
}
