package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Structure;

/**
 * News search, subscription or story request passed by reference to DbcRequestNews and
 * DbcGetStory. Native layout (112 bytes, natural 64-bit alignment); strings are NUL-terminated
 * char* (NULL when unset) valid only during the call, flags are 1 or 0:
 * <pre>
 * offset 0    int32 subscribe        1 keeps sending updates, 0 one-time
 * offset 4    int32 allActions       1 sends every news action, not only new headlines
 * offset 8    int32 headlineCount
 * offset 12   int32 sortOrder
 * offset 16   char* storyID
 * offset 24   int32 storyFormat      (4 bytes padding follow)
 * offset 32   char* services         comma-separated
 * offset 40   char* symbols          comma-separated
 * offset 48   char* categories       comma-separated
 * offset 56   char* search
 * offset 64   int32 searchFields
 * offset 68   int32 allWords
 * offset 72   int32 phrase
 * offset 76   int32 booleanQuery
 * offset 80   int32 matchWholeWord
 * offset 84   int32 matchCase
 * offset 88   int64 beginTime        epoch milliseconds, 0 when unset
 * offset 96   int64 endTime          epoch milliseconds, 0 when unset
 * offset 104  int32 headlineDays     (4 bytes padding follow)
 * </pre>
 */
@Structure.FieldOrder({"subscribe", "allActions", "headlineCount", "sortOrder", "storyID", "storyFormat", "services",
        "symbols", "categories", "search", "searchFields", "allWords", "phrase", "booleanQuery", "matchWholeWord",
        "matchCase", "beginTime", "endTime", "headlineDays"})
public class NewsRequestStructure extends Structure {
    public int subscribe;
    public int allActions;
    public int headlineCount;
    public int sortOrder;
    public String storyID;
    public int storyFormat;
    public String services;
    public String symbols;
    public String categories;
    public String search;
    public int searchFields;
    public int allWords;
    public int phrase;
    public int booleanQuery;
    public int matchWholeWord;
    public int matchCase;
    public long beginTime;
    public long endTime;
    public int headlineDays;

    public NewsRequestStructure(int subscribe, int allActions, int headlineCount, int sortOrder, String storyID,
                                int storyFormat, String services, String symbols, String categories, String search,
                                int searchFields, int allWords, int phrase, int booleanQuery, int matchWholeWord,
                                int matchCase, long beginTime, long endTime, int headlineDays) {
        super();
        this.subscribe = subscribe;
        this.allActions = allActions;
        this.headlineCount = headlineCount;
        this.sortOrder = sortOrder;
        this.storyID = storyID;
        this.storyFormat = storyFormat;
        this.services = services;
        this.symbols = symbols;
        this.categories = categories;
        this.search = search;
        this.searchFields = searchFields;
        this.allWords = allWords;
        this.phrase = phrase;
        this.booleanQuery = booleanQuery;
        this.matchWholeWord = matchWholeWord;
        this.matchCase = matchCase;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.headlineDays = headlineDays;
    }

    public void setSubscribe(int subscribe) {
        this.subscribe = subscribe;
    }

    public void setAllActions(int allActions) {
        this.allActions = allActions;
    }
}
