package com.caltarex.jstandard.managers;

import com.caltarex.jstandard.beans.analytics.AnalyticsRequest;
import com.caltarex.jstandard.beans.content.ContentRequest;
import com.caltarex.jstandard.event.AnalyticsRequestListener;
import com.caltarex.jstandard.event.ContentRequestListener;

/**
 * Analytics and content queries over one shared connection. Each answer arrives on the listener
 * passed to the call, matched by the request's turnaround.
 */
public interface ProxyManager extends ResourceManager {

    void request(AnalyticsRequest analyticsRequest, AnalyticsRequestListener analyticsRequestListener);

    void request(ContentRequest contentRequest, ContentRequestListener contentRequestListener);
}
