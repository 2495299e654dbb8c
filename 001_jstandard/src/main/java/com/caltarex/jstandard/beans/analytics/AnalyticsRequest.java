package com.caltarex.jstandard.beans.analytics;

import com.caltarex.jstandard.beans.TurnAroundAware;

/**
 * An analytics query. The response comes back with the request's turnaround; a null format is
 * sent as JSON.
 */
public class AnalyticsRequest implements TurnAroundAware {

    /**
     * Format of the response; the code is sent with the request and returned as the response's
     * format type.
     */
    public enum ANALYTICS_REQUEST_FORMAT {
        JSON(1);

        private final int code;

        ANALYTICS_REQUEST_FORMAT(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    private Long turnAround;
    private String query;
    private ANALYTICS_REQUEST_FORMAT format;

    public AnalyticsRequest(Long turnAround, String query, ANALYTICS_REQUEST_FORMAT format) {
        this.turnAround = turnAround;
        this.query = query;
        this.format = format;
    }

    @Override
    public Long getTurnAround() {
        return turnAround;
    }

    @Override
    public void setTurnAround(Long turnAround) {
        this.turnAround = turnAround;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public ANALYTICS_REQUEST_FORMAT getFormat() {
        return format;
    }

    public void setFormat(ANALYTICS_REQUEST_FORMAT format) {
        this.format = format;
    }

    @Override
    public String toString() {
        return "AnalyticsRequest [turnAround=" + turnAround + ", query=" + query + ", format=" + format + "]";
    }
}
