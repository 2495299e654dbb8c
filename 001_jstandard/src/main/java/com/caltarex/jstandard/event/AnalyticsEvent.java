package com.caltarex.jstandard.event;

import com.caltarex.jstandard.beans.analytics.AnalyticsRequest;

/**
 * The answer to an analytics request: the response text and its format (null when the format is
 * not recognised).
 */
public abstract class AnalyticsEvent extends StatusEvent {
    private static final long serialVersionUID = 8406216187433357917L;
    private final String response;
    private final AnalyticsRequest.ANALYTICS_REQUEST_FORMAT format;

    public AnalyticsEvent(Object source, StatusEnum.TYPE type, String response,
            AnalyticsRequest.ANALYTICS_REQUEST_FORMAT format) {
        super(source, type);
        this.response = response;
        this.format = format;
    }

    public String getResponse() {
        return response;
    }

    public AnalyticsRequest.ANALYTICS_REQUEST_FORMAT getFormat() {
        return format;
    }
}
