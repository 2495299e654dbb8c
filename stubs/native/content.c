/*
 * Stand-in for the maker's native client library (libdbcapi64): this is not the maker's code.
 * Analytics and content queries. A query is a key of the data file: DbcRequestAnalytics answers
 * with statistics of the numeric fields of the "analytics" records of that key (message 96),
 * DbcRequestContent with the "content" records of that key as JSON (message 97, tagged format).
 */
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "stub.h"

#define ANALYTICS_MSG 96
#define CONTENT_MSG 97
#define ANALYTICS_JSON 1
#define CONTENT_JSON 71

/* A JSON string literal of s. */
static void json_str(stub_buf *b, const char *s)
{
    stub_buf_str(b, "\"");
    for (; *s != '\0'; s++) {
        char esc[8];

        if (*s == '"' || *s == '\\') {
            snprintf(esc, sizeof(esc), "\\%c", *s);
        } else if ((unsigned char)*s < 0x20) {
            snprintf(esc, sizeof(esc), "\\u%04x", (unsigned char)*s);
        } else {
            stub_buf_add(b, s, 1);
            continue;
        }
        stub_buf_str(b, esc);
    }
    stub_buf_str(b, "\"");
}

static void json_num(stub_buf *b, const char *name, double v)
{
    char num[64];

    json_str(b, name);
    snprintf(num, sizeof(num), ":%.15g", v);
    stub_buf_str(b, num);
}

/* Whether the whole value is a finite number, then in *out. */
static int number(const char *v, double *out)
{
    char *end;

    *out = strtod(v, &end);
    return end != v && *end == '\0' && isfinite(*out);
}

/*
 * {"query":q,"records":n,"fields":{name:{"count","min","max","mean","last"},...}}: for each field
 * (at most 64) holding a number in some record of the key, in the order the fields first appear.
 */
static void analytics_json(stub_buf *b, const stub_data *d, const char *query)
{
    static const char *stat_names[] = {"count", "min", "max", "mean", "last"};
    const stub_record *r = NULL;
    const char *names[64];
    char num[32];
    int records = 0, nnames = 0, i, j, k;
    double v;

    while ((r = stub_find(d, "analytics", query, r)) != NULL) {
        records++;
        for (i = 0; i < r->nfields; i++) {
            for (k = 0; k < nnames && strcmp(names[k], r->names[i]) != 0; k++)
                ;
            if (k == nnames && nnames < 64 && number(r->values[i], &v))
                names[nnames++] = r->names[i];
        }
    }
    stub_buf_str(b, "{\"query\":");
    json_str(b, query);
    snprintf(num, sizeof(num), ",\"records\":%d", records);
    stub_buf_str(b, num);
    stub_buf_str(b, ",\"fields\":{");
    for (k = 0; k < nnames; k++) {
        double min = INFINITY, max = -INFINITY, sum = 0, last = 0;
        int count = 0;

        while ((r = stub_find(d, "analytics", query, r)) != NULL) {
            for (j = 0; j < r->nfields; j++) {
                if (strcmp(r->names[j], names[k]) == 0 && number(r->values[j], &v)) {
                    min = v < min ? v : min;
                    max = v > max ? v : max;
                    sum += v;
                    last = v;
                    count++;
                }
            }
        }
        stub_buf_str(b, k > 0 ? "," : "");
        json_str(b, names[k]);
        stub_buf_str(b, ":{");
        for (i = 0; i < 5; i++) {
            double stats[5] = {count, min, max, sum / count, last};

            stub_buf_str(b, i > 0 ? "," : "");
            json_num(b, stat_names[i], stats[i]);
        }
        stub_buf_str(b, "}");
    }
    stub_buf_str(b, "}}");
}

/*
 * Message 96: int64 turnaround, int32 format (1 JSON), int32 length, the UTF-8 text (the
 * AnalyticsResponse layout). -111 for an empty query or a format other than JSON.
 */
STUB_EXPORT int DbcRequestAnalytics(void *handle, int format, const char *query, long long turnaround)
{
    stub_conn *c = stub_conn_get(handle);
    stub_buf json = {0}, msg = {0};
    int32_t head[2];

    if (c == NULL)
        return DBC_NOTCONNECTED;
    if (query == NULL || *query == '\0' || format != ANALYTICS_JSON)
        return DBC_INVALID_PARAM;
    analytics_json(&json, c->data, query);
    head[0] = format;
    head[1] = json.len;
    stub_buf_add(&msg, &turnaround, 8);
    stub_buf_add(&msg, head, 8);
    stub_buf_add(&msg, json.data, json.len);
    msg.failed |= json.failed;
    free(json.data);
    return stub_push_buf(c, ANALYTICS_MSG, "", &msg);
}

/*
 * Message 97 in the tagged format: 141 the turnaround (int64), 1103 the content (format 71 JSON)
 * when the key has "content" records, then the end field (tag 0). The content is
 * {"id":query,"items":[{name:value,...},...]}, one object of string values per record.
 * -111 for an empty query or a format other than JSON.
 */
STUB_EXPORT int DbcRequestContent(void *handle, int format, const char *query, long long turnaround)
{
    stub_conn *c = stub_conn_get(handle);
    const stub_record *r = NULL;
    stub_buf json = {0}, msg = {0};
    int i, items = 0;

    if (c == NULL)
        return DBC_NOTCONNECTED;
    if (query == NULL || *query == '\0' || format != CONTENT_JSON)
        return DBC_INVALID_PARAM;
    stub_buf_str(&json, "{\"id\":");
    json_str(&json, query);
    stub_buf_str(&json, ",\"items\":[");
    while ((r = stub_find(c->data, "content", query, r)) != NULL) {
        stub_buf_str(&json, items++ > 0 ? ",{" : "{");
        for (i = 0; i < r->nfields; i++) {
            stub_buf_str(&json, i > 0 ? "," : "");
            json_str(&json, r->names[i]);
            stub_buf_str(&json, ":");
            json_str(&json, r->values[i]);
        }
        stub_buf_str(&json, "}");
    }
    stub_buf_str(&json, "]}");
    stub_buf_add(&json, "", 1);
    stub_lrt_int(&msg, 141, 7, turnaround);
    if (items > 0)
        stub_lrt_text(&msg, 1103, CONTENT_JSON, (const char *)json.data);
    stub_lrt_end(&msg);
    msg.failed |= json.failed;
    free(json.data);
    return stub_push_buf(c, CONTENT_MSG, "", &msg);
}
