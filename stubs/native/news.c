/*
 * Stand-in for the maker's native client library (libdbcapi64): this is not the maker's code.
 * News: headline searches, subscriptions and stories from the "headline" and "story" records of
 * the data file, answered with type-98 messages in the tagged (LRT) format.
 */
#define _GNU_SOURCE
#include <ctype.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#include "stub.h"

#define NEWS_MSG 98
#define NEWS_SEARCH 16
#define NEWS_GETSTORY 18
#define NEWS_PER_MESSAGE 5      /* headlines per response message */

/* NewsRequestStructure (jna.structures, see its javadoc). */
typedef struct {
    int32_t subscribe, allActions, headlineCount, sortOrder;
    const char *storyID;
    int32_t storyFormat;
    const char *services, *symbols, *categories, *search;
    int32_t searchFields, allWords, phrase, booleanQuery, matchWholeWord, matchCase;
    int64_t beginTime, endTime;
    int32_t headlineDays;
} news_request;

_Static_assert(sizeof(news_request) == 112, "NewsRequestStructure");

/* ---- headlines ---- */

/* The record's time (see stub_time) as epoch milliseconds; 0 when absent or malformed. */
static long long news_time(const stub_record *r)
{
    long long t = stub_time(stub_field(r, "time"));

    return t < 0 ? 0 : t * 1000;
}

/* Whether the comma-separated lists share an element; an unset or empty wanted list matches. */
static int list_match(const char *wanted, const char *have)
{
    char w[1024], h[1024], *sw, *sh, *a, *b;

    if (wanted == NULL || *wanted == '\0')
        return 1;
    if (have == NULL)
        return 0;
    snprintf(w, sizeof(w), "%s", wanted);
    for (a = strtok_r(w, ",", &sw); a != NULL; a = strtok_r(NULL, ",", &sw)) {
        snprintf(h, sizeof(h), "%s", have);
        for (b = strtok_r(h, ",", &sh); b != NULL; b = strtok_r(NULL, ",", &sh)) {
            if (strcmp(a, b) == 0)
                return 1;
        }
    }
    return 0;
}

/* Whether text holds the term, ignoring case unless asked, as a whole word if asked. */
static int term_match(const char *text, const char *term, const news_request *q)
{
    size_t n = strlen(term);
    const char *p;

    if (text == NULL || n == 0)
        return 0;
    for (p = text; (p = q->matchCase ? strstr(p, term) : strcasestr(p, term)) != NULL; p++) {
        if (!q->matchWholeWord
            || ((p == text || !isalnum((unsigned char)p[-1])) && !isalnum((unsigned char)p[n])))
            return 1;
    }
    return 0;
}

/*
 * The search text against the headline (searchFields 0), the story's text (1) or either (2): the
 * whole text as one phrase, or its blank-separated words, all of them or any one.
 */
static int search_match(const stub_data *d, const stub_record *h, const news_request *q)
{
    const stub_record *s = stub_find(d, "story", h->key, NULL);
    const char *texts[2] = {q->searchFields != 1 ? stub_field(h, "text") : NULL,
                            q->searchFields != 0 ? stub_field(s, "text") : NULL};
    char words[1024], *save, *w;
    int i, all = 1, any = 0;

    if (q->search == NULL || *q->search == '\0')
        return 1;
    snprintf(words, sizeof(words), "%s", q->search);
    for (w = q->phrase ? words : strtok_r(words, " ", &save); w != NULL; w = q->phrase ? NULL : strtok_r(NULL, " ", &save)) {
        int hit = 0;

        for (i = 0; i < 2; i++)
            hit |= term_match(texts[i], w, q);
        all &= hit;
        any |= hit;
    }
    return q->allWords ? all && any : any;
}

typedef struct {
    const stub_record *rec;
    long long time;
    int index;
    int descending;
} news_item;

static int item_cmp(const void *a, const void *b)
{
    const news_item *x = a, *y = b;

    if (x->time != y->time)
        return (x->time < y->time) == !x->descending ? -1 : 1;
    return x->index - y->index;
}

static int news_action(const char *name);

/*
 * The headlines the request selects (for a subscription without allActions only new ones, action
 * ADD), sorted by time, at most headlineCount; *n gets their number.
 */
static news_item *news_select(const stub_data *d, const news_request *q, int *n)
{
    const stub_record *r = NULL;
    news_item *items = NULL;
    long long begin = q->beginTime;
    int count = 0;

    if (begin == 0 && q->headlineDays > 0)
        begin = (long long)time(NULL) * 1000 - (long long)q->headlineDays * 86400000LL;
    while ((r = stub_find(d, "headline", NULL, r)) != NULL) {
        long long t = news_time(r);
        news_item *grown;

        if (!list_match(q->symbols, stub_field(r, "symbols")) || !list_match(q->categories, stub_field(r, "categories"))
            || !list_match(q->services, stub_field(r, "services")) || (begin > 0 && t < begin)
            || (q->endTime > 0 && t > q->endTime) || !search_match(d, r, q)
            || (q->subscribe && !q->allActions && news_action(stub_field(r, "action")) != 0))
            continue;
        grown = realloc(items, (count + 1) * sizeof(*items));
        if (grown == NULL)
            break;
        items = grown;
        items[count] = (news_item){r, t, count, q->sortOrder == 0};
        count++;
    }
    if (count > 0)
        qsort(items, count, sizeof(*items), item_cmp);
    *n = q->headlineCount > 0 && q->headlineCount < count ? q->headlineCount : count;
    return items;
}

static int news_action(const char *name)
{
    static const char *names[] = {"ADD", "UPDATE", "REPLACE", "DELETE"};
    int i;

    for (i = 0; name != NULL && i < 4; i++) {
        if (strcmp(name, names[i]) == 0)
            return i;
    }
    return 0;
}

static void news_header(stub_buf *b, int newsType, int count, long long turnaround)
{
    stub_lrt_int(b, 94, 6, newsType);
    stub_lrt_int(b, 43, 6, count);
    stub_lrt_int(b, 141, 7, turnaround);
}

static void text_field(stub_buf *b, int tag, const char *value, int commas_to_blanks)
{
    char text[1024], *p;

    if (value == NULL)
        return;
    if (!commas_to_blanks) {
        stub_lrt_text(b, tag, 10, value);
        return;
    }
    snprintf(text, sizeof(text), "%s", value);
    for (p = text; *p != '\0'; p++) {
        if (*p == ',')
            *p = ' ';
    }
    stub_lrt_text(b, tag, 10, text);
}

/* One headline: counter, sequence, action, time, story id, services, categories, symbols, text. */
static void news_record(stub_buf *b, int counter, const news_item *it)
{
    stub_lrt_int(b, 1070, 2, counter);
    text_field(b, 96, stub_field(it->rec, "seq"), 0);
    stub_lrt_int(b, 1101, 2, news_action(stub_field(it->rec, "action")));
    stub_lrt_int(b, 1102, 7, it->time);
    text_field(b, 11, it->rec->key, 0);
    text_field(b, 1072, stub_field(it->rec, "services"), 1);
    text_field(b, 5, stub_field(it->rec, "categories"), 1);
    text_field(b, 4, stub_field(it->rec, "symbols"), 1);
    text_field(b, 2, stub_field(it->rec, "text"), 0);
}

/* ---- subscriptions: each headline is pushed when it is due (stub_push_later) ---- */

/* The subscriptions on open connections, so that an unsubscribe knows their turnarounds. */
typedef struct news_sub {
    struct news_sub *next;
    void *handle;
    long long turnaround;
} news_sub;

static pthread_mutex_t subs_lock = PTHREAD_MUTEX_INITIALIZER;
static news_sub *subs;

/*
 * Starts the feed of a subscription: each selected headline as its own update (count 1, no end
 * field), "after" milliseconds (default 0) after the subscribe, in that order.
 */
static int news_subscribe(void *handle, const news_item *items, int n, long long turnaround)
{
    news_sub *s = calloc(1, sizeof(*s)), **p;
    int i, rc = DBC_OK;

    if (s == NULL)
        return DBC_MALLOC;
    for (i = 0; rc == DBC_OK && i < n; i++) {
        stub_buf m = {0};

        news_header(&m, NEWS_SEARCH, 1, turnaround);
        news_record(&m, 0, &items[i]);
        rc = m.failed ? DBC_MALLOC : stub_push_later(handle, NEWS_MSG, "", NEWS_MSG, turnaround, m.data, m.len,
                                                     (int)stub_field_ll(items[i].rec, "after", 0));
        free(m.data);
    }
    if (rc != DBC_OK) {
        stub_cancel(handle, NEWS_MSG, turnaround, NULL);
        free(s);
        return rc;
    }
    s->handle = handle;
    s->turnaround = turnaround;
    pthread_mutex_lock(&subs_lock);
    for (p = &subs; *p != NULL;) {     /* drop the subscriptions of closed connections */
        news_sub *old = *p;

        if (stub_conn_get(old->handle) == NULL) {
            *p = old->next;
            free(old);
        } else {
            p = &old->next;
        }
    }
    s->next = subs;
    subs = s;
    pthread_mutex_unlock(&subs_lock);
    stub_log(STUB_LOG_DEBUG, "news subscription %lld: %d headlines", turnaround, n);
    return DBC_OK;
}

/* ---- exported calls ---- */

/*
 * A headline search (subscribe 0): the selected headlines in type-16 messages of at most
 * NEWS_PER_MESSAGE records, counters from 0 in each, the end field 1071 on the last; no match
 * gives one message with count 0 and the end field. A subscription (subscribe 1): see
 * news_subscribe.
 */
STUB_EXPORT int DbcRequestNews(void *handle, const news_request *q, long long turnaround)
{
    stub_conn *c = stub_conn_get(handle);
    stub_buf b = {0};
    news_item *items;
    int n, i, rc = DBC_OK;

    if (c == NULL)
        return DBC_NOTCONNECTED;
    if (q == NULL)
        return DBC_INVALID_PARAM;
    items = news_select(c->data, q, &n);
    if (q->subscribe) {
        rc = news_subscribe(handle, items, n, turnaround);
        free(items);
        return rc;
    }
    i = 0;
    do {
        int k, m = n - i < NEWS_PER_MESSAGE ? n - i : NEWS_PER_MESSAGE;

        news_header(&b, NEWS_SEARCH, m, turnaround);
        for (k = 0; k < m; k++)
            news_record(&b, k, &items[i + k]);
        i += m;
        if (i == n)
            stub_lrt_int(&b, 1071, 1, 1);
        rc = stub_push_buf(c, NEWS_MSG, "", &b);
    } while (rc == DBC_OK && i < n);
    free(items);
    return rc;
}

/* Stops a subscription's feed: 0, or -111 for a turnaround no subscription on this connection has. */
STUB_EXPORT int DbcUnsubscribeNews(void *handle, long long turnaround)
{
    news_sub **p, *s;

    if (stub_conn_get(handle) == NULL)
        return DBC_NOTCONNECTED;
    pthread_mutex_lock(&subs_lock);
    for (p = &subs; *p != NULL && ((*p)->handle != handle || (*p)->turnaround != turnaround); p = &(*p)->next)
        ;
    s = *p;
    if (s != NULL)
        *p = s->next;
    pthread_mutex_unlock(&subs_lock);
    if (s == NULL)
        return DBC_INVALID_PARAM;
    stub_cancel(handle, NEWS_MSG, turnaround, NULL);
    free(s);
    return DBC_OK;
}

/*
 * One story (type 18, count 1, end field): the headline of the story id with the body of its
 * "story" record in the asked format (field url, text or html). Without either, count 0.
 */
STUB_EXPORT int DbcGetStory(void *handle, const news_request *q, long long turnaround)
{
    static const char *formats[] = {"url", "text", "html"};
    stub_conn *c = stub_conn_get(handle);
    const stub_record *h, *s;
    const char *body = NULL;
    stub_buf b = {0};

    if (c == NULL)
        return DBC_NOTCONNECTED;
    if (q == NULL || q->storyID == NULL)
        return DBC_INVALID_PARAM;
    h = stub_find(c->data, "headline", q->storyID, NULL);
    s = stub_find(c->data, "story", q->storyID, NULL);
    if (h != NULL && q->storyFormat >= 0 && q->storyFormat < 3)
        body = stub_field(s, formats[q->storyFormat]);
    news_header(&b, NEWS_GETSTORY, body != NULL, turnaround);
    if (body != NULL) {
        news_item it = {h, news_time(h), 0, 0};

        news_record(&b, 0, &it);
        stub_lrt_int(&b, 8, 2, q->storyFormat);
        stub_lrt_text(&b, 84, 10, body);
    }
    stub_lrt_int(&b, 1071, 1, 1);
    return stub_push_buf(c, NEWS_MSG, "", &b);
}
