package com.caltarex.jstandard.beans.news;

import java.util.Date;
import java.util.List;

/**
 * A news story: its headline data plus the body in the format named by getStoryFormat (for URL,
 * the body is the address of the story).
 */
public class Story extends Headline {

    private String storyBody;
    private StoryRequest.NEWS_STORY_FORMAT storyFormat;

    public Story(String storyId, Date time, String headlineText, List<String> symbols, List<String> services,
                 List<String> categories, NewsRequest.NEWS_ACTION newsAction, String sequence, String storyBody,
                 StoryRequest.NEWS_STORY_FORMAT storyFormat) {
        super(storyId, time, headlineText, symbols, services, categories, newsAction, sequence);
        this.storyBody = storyBody;
        this.storyFormat = storyFormat;
    }

    public String getStoryBody() {
        return storyBody;
    }

    public StoryRequest.NEWS_STORY_FORMAT getStoryFormat() {
        return storyFormat;
    }
}
