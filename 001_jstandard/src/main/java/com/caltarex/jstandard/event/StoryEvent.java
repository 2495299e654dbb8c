/*
 * Keeps the story list exactly as passed, without copying it, and getStories returns that same
 * reference, so the caller's later changes to the list show through.
 */
package com.caltarex.jstandard.event;

import com.caltarex.jstandard.beans.news.Story;

import java.util.List;

/**
 * A status event carrying the stories of one story response.
 */
public abstract class StoryEvent extends StatusEvent {
    private static final long serialVersionUID = 2383407021937419410L;
    private final List<Story> stories;

    public StoryEvent(Object source, StatusEnum.TYPE statusType, List<Story> stories) {
        super(source, statusType);
        this.stories = stories;
    }

    public List<Story> getStories() {
        return stories;
    }
}
