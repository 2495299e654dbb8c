package com.caltarex.jstandard.managers;

import com.caltarex.jstandard.beans.analytics.AnalyticsRequest;
import com.caltarex.jstandard.event.AnalyticsRequestListener;

/**
 * Analytics queries. The answer arrives on the listener passed to the call, matched by the
 * request's turnaround.
 */
public interface AnalyticsManager extends ResourceManager {

    void request(AnalyticsRequest analyticsRequest, AnalyticsRequestListener analyticsRequestListener);
}
