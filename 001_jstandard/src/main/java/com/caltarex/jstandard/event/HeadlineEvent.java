package com.caltarex.jstandard.event;

import com.caltarex.jstandard.beans.news.Headline;

import java.util.List;

/**
 * A status event carrying the headlines of one news response or update.
 */
public abstract class HeadlineEvent extends StatusEvent {
    private static final long serialVersionUID = -4436861917386265722L;
    private final List<Headline> headlines;

    public HeadlineEvent(Object source, StatusEnum.TYPE statusType, List<Headline> headlines) {
        super(source, statusType);
        this.headlines = headlines;
    }

    public List<Headline> getHeadlines() {
        return headlines;
    }
}
