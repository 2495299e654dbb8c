package com.caltarex.jstandard.beans.news;

import com.caltarex.jstandard.beans.TurnAroundAware;

/**
 * Asks for one story by the story id of its headline. A null format means URL.
 */
public class StoryRequest implements TurnAroundAware {

    /**
     * Form of the returned story body; the code is sent to the server and comes back with the story.
     */
    public enum NEWS_STORY_FORMAT {
        URL(0),
        TEXT(1),
        HTML(2);

        private final int storyFormatCode;

        NEWS_STORY_FORMAT(int storyFormatCode) {
            this.storyFormatCode = storyFormatCode;
        }

        public int getStoryFormatCode() {
            return storyFormatCode;
        }

        /**
         * @return the format with this code, or null for an unknown code.
         */
        public static NEWS_STORY_FORMAT getNewsStoryFormat(short code) {
            for (NEWS_STORY_FORMAT format : values()) {
                if (format.storyFormatCode == code) {
                    return format;
                }
            }
            return null;
        }
    }

    private Long turnAround;
    private String storyID;
    private NEWS_STORY_FORMAT storyFormat;

    @Override
    public Long getTurnAround() {
        return turnAround;
    }

    @Override
    public void setTurnAround(Long turnAround) {
        this.turnAround = turnAround;
    }

    public String getStoryID() {
        return storyID;
    }

    public void setStoryID(String storyID) {
        this.storyID = storyID;
    }

    public NEWS_STORY_FORMAT getStoryFormat() {
        return storyFormat;
    }

    public void setStoryFormat(NEWS_STORY_FORMAT storyFormat) {
        this.storyFormat = storyFormat;
    }
}
