/*
 * Headline subclass for the dbc package that adds nothing of its own: both constructors pass
 * straight to Headline, the full one forwarding story id, time, text, symbols, services,
 * categories, news action and sequence.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.news.Headline;
import com.caltarex.jstandard.beans.news.NewsRequest;

import java.util.Date;
import java.util.List;

final class DbcHeadline extends Headline {

    public DbcHeadline() {
    }

    public DbcHeadline(String storyId, Date time, String headlineText,
                       List<String> symbols, List<String> services, List<String> categories, NewsRequest.NEWS_ACTION newsAction, String sequence) {
        super(storyId, time, headlineText, symbols, services, categories, newsAction, sequence);
    }

}
