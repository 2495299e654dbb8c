package com.caltarex.jstandard.beans.news;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

import java.util.Date;
import java.util.List;

/**
 * One news headline: the story id to fetch it with, its time, text, related symbols, services
 * and categories, the news action and the sequence. Any value may be null except the story id of
 * a received headline.
 */
public class Headline {

    private String storyId;
    private Date time;
    private String headlineText;
    private List<String> symbols;
    private List<String> services;
    private List<String> categories;
    private NewsRequest.NEWS_ACTION newsAction;
    private String sequence;

    public Headline() {
    }

    public Headline(String storyId, Date time, String headlineText, List<String> symbols, List<String> services,
                    List<String> categories, NewsRequest.NEWS_ACTION newsAction, String sequence) {
        this.storyId = storyId;
        this.time = time;
        this.headlineText = headlineText;
        this.symbols = symbols;
        this.services = services;
        this.categories = categories;
        this.newsAction = newsAction;
        this.sequence = sequence;
    }

    public String getStoryId() {
        return storyId;
    }

    public Date getTime() {
        return time;
    }

    public String getHeadlineText() {
        return headlineText;
    }

    public List<String> getSymbols() {
        return symbols;
    }

    public List<String> getServices() {
        return services;
    }

    public List<String> getCategories() {
        return categories;
    }

    public NewsRequest.NEWS_ACTION getNewsAction() {
        return newsAction;
    }

    public String getSequence() {
        return sequence;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
