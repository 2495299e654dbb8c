/*
 * Gives the DBC package its own Story type, built from the id, time, headline, symbol, service and
 * category lists, news action, sequence, body and story format that Story takes, in that order.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.news.NewsRequest;
import com.caltarex.jstandard.beans.news.Story;
import com.caltarex.jstandard.beans.news.StoryRequest;

import java.util.Date;
import java.util.List;

/**
 * This adds nothing to Story; the constructor passes its arguments straight to the superclass.
 */
final class DbcStory extends Story {

    public DbcStory(String storyId, Date time, String headlineText,
                    List<String> symbols, List<String> services, List<String> categories, NewsRequest.NEWS_ACTION newsAction, String sequence,
                    String storyBody, StoryRequest.NEWS_STORY_FORMAT storyType) {
        super(storyId, time, headlineText, symbols, services, categories, newsAction, sequence, storyBody, storyType);
    }

}
