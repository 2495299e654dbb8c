package com.caltarex.jstandard.beans.news;

import com.caltarex.jstandard.beans.TurnAroundAware;

import java.util.List;

/**
 * A headline search or subscription. Null lists, search text, sort order and search fields are
 * left out of the request; sort order then defaults to DESCENDING and search fields to HEADLINE.
 * Begin and end times are epoch milliseconds, 0 when unset.
 */
public class NewsRequest implements TurnAroundAware {

    /**
     * Order of the returned headlines by time; the code is sent to the server.
     */
    public enum NEWS_SORT_ORDER {
        DESCENDING(0),
        ASCENDING(1);

        private final int sortOrder;

        NEWS_SORT_ORDER(int sortOrder) {
            this.sortOrder = sortOrder;
        }

        public int getSortOrder() {
            return sortOrder;
        }
    }

    /**
     * Parts of a story the search text is matched against; the code is sent to the server.
     */
    public enum NEWS_SEARCH_FIELDS {
        HEADLINE(0),
        STORY(1),
        HEADLINE_AND_STORY(2);

        private final int newsSearchField;

        NEWS_SEARCH_FIELDS(int newsSearchField) {
            this.newsSearchField = newsSearchField;
        }

        public int getNewsSearchField() {
            return newsSearchField;
        }
    }

    /**
     * What happened to a received headline; the server code is the ordinal.
     */
    public enum NEWS_ACTION {
        ADD,
        UPDATE,
        REPLACE,
        DELETE;

        /**
         * @return the action with this code, or null for an unknown code.
         */
        public static NEWS_ACTION getNewsAction(short code) {
            return code >= 0 && code < values().length ? values()[code] : null;
        }
    }

    private Long turnAround;
    private boolean subscribeAllActions;
    private int headlineCount;
    private NEWS_SORT_ORDER sortOrder;
    private NEWS_SEARCH_FIELDS searchFields;
    private List<String> services;
    private List<String> symbols;
    private List<String> categories;
    private String search;
    private boolean matchAllWords;
    private boolean phraseQuery;
    private boolean fullTextQuery;
    private boolean matchWholeWord;
    private boolean matchCase;
    private long beginTime;
    private long endTime;
    private int headlineDays;

    @Override
    public Long getTurnAround() {
        return turnAround;
    }

    @Override
    public void setTurnAround(Long turnAround) {
        this.turnAround = turnAround;
    }

    /**
     * Only used by subscriptions: true to receive every news action, not only new headlines.
     */
    public boolean isSubscribeAllActions() {
        return subscribeAllActions;
    }

    public void setSubscribeAllActions(boolean subscribeAllActions) {
        this.subscribeAllActions = subscribeAllActions;
    }

    public int getHeadlineCount() {
        return headlineCount;
    }

    public void setHeadlineCount(int headlineCount) {
        this.headlineCount = headlineCount;
    }

    public NEWS_SORT_ORDER getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(NEWS_SORT_ORDER sortOrder) {
        this.sortOrder = sortOrder;
    }

    public NEWS_SEARCH_FIELDS getSearchFields() {
        return searchFields;
    }

    public void setSearchFields(NEWS_SEARCH_FIELDS searchFields) {
        this.searchFields = searchFields;
    }

    public List<String> getServices() {
        return services;
    }

    public void setServices(List<String> services) {
        this.services = services;
    }

    public List<String> getSymbols() {
        return symbols;
    }

    public void setSymbols(List<String> symbols) {
        this.symbols = symbols;
    }

    public List<String> getCategories() {
        return categories;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public boolean isMatchAllWords() {
        return matchAllWords;
    }

    public void setMatchAllWords(boolean matchAllWords) {
        this.matchAllWords = matchAllWords;
    }

    public boolean isPhraseQuery() {
        return phraseQuery;
    }

    public void setPhraseQuery(boolean phraseQuery) {
        this.phraseQuery = phraseQuery;
    }

    public boolean isFullTextQuery() {
        return fullTextQuery;
    }

    public void setFullTextQuery(boolean fullTextQuery) {
        this.fullTextQuery = fullTextQuery;
    }

    public boolean isMatchWholeWord() {
        return matchWholeWord;
    }

    public void setMatchWholeWord(boolean matchWholeWord) {
        this.matchWholeWord = matchWholeWord;
    }

    public boolean isMatchCase() {
        return matchCase;
    }

    public void setMatchCase(boolean matchCase) {
        this.matchCase = matchCase;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getHeadlineDays() {
        return headlineDays;
    }

    public void setHeadlineDays(int headlineDays) {
        this.headlineDays = headlineDays;
    }
}
