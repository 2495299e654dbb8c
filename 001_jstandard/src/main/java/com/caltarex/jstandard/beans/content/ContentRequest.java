package com.caltarex.jstandard.beans.content;

import com.caltarex.jstandard.beans.TurnAroundAware;

/**
 * A content query. The response comes back with the request's turnaround; a null format is sent
 * as JSON.
 */
public class ContentRequest implements TurnAroundAware {

    /**
     * Format of the response; the code is sent with the request and returned as the format of the
     * response's content field.
     */
    public enum CONTENT_REQUEST_FORMAT {
        JSON(71);

        private final int code;

        CONTENT_REQUEST_FORMAT(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    private Long turnAround;
    private String query;
    private CONTENT_REQUEST_FORMAT format;

    public ContentRequest(Long turnAround, String query, CONTENT_REQUEST_FORMAT format) {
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

    public CONTENT_REQUEST_FORMAT getFormat() {
        return format;
    }

    public void setFormat(CONTENT_REQUEST_FORMAT format) {
        this.format = format;
    }

    @Override
    public String toString() {
        return "ContentRequest [turnAround=" + turnAround + ", query=" + query + ", format=" + format + "]";
    }
}
