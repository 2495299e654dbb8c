package com.caltarex.jstandard.event;

import com.caltarex.jstandard.beans.content.ContentRequest;

/**
 * The answer to a content request: the content text and its format (null when the format is not
 * recognised).
 */
public abstract class ContentEvent extends StatusEvent {
    private static final long serialVersionUID = -1965243470851379210L;
    private final String content;
    private final ContentRequest.CONTENT_REQUEST_FORMAT format;

    public ContentEvent(Object source, StatusEnum.TYPE type, String content,
            ContentRequest.CONTENT_REQUEST_FORMAT format) {
        super(source, type);
        this.content = content;
        this.format = format;
    }

    public String getContent() {
        return content;
    }

    public ContentRequest.CONTENT_REQUEST_FORMAT getFormat() {
        return format;
    }
}
