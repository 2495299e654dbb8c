/*
 * Stand-in for the maker's native client library (libdbcapi64): this is not the maker's code.
 * Shared by the tick history (ticks.c) and the bar history (history.c): the options strings of
 * their requests, record times, the flex records with their JSON schema, and the dictionary of
 * the columns each server serves as flex data (DbcDictionaryRequest, message 99).
 */
#define _GNU_SOURCE
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#include "stub.h"

#define DICTIONARY_MSG 99
#define DICTIONARY_VERSION 1

/* DbcDictionaryHeaderStructure (jna.structures, see its javadoc); JSON and 0x03 follow. */
typedef struct __attribute__((packed)) {
    int64_t turnaround;
    int32_t rc, version, flags;
    int16_t len;
} dictionary_header;

_Static_assert(sizeof(dictionary_header) == 22, "DbcDictionaryHeaderStructure");

/*
 * The value of the last KEY=VALUE token of a space-separated options string (as DbcUtil builds
 * them) in out. Returns 1 when the key is there, else 0 and an empty out.
 */
int stub_opt(const char *options, const char *key, char *out, int size)
{
    size_t klen = strlen(key);
    int found = 0;

    out[0] = '\0';
    while (options != NULL && *options != '\0') {
        size_t n;

        options += strspn(options, " \t");
        n = strcspn(options, " \t");
        if (n > klen && strncmp(options, key, klen) == 0 && options[klen] == '=') {
            snprintf(out, size, "%.*s", (int)(n - klen - 1), options + klen + 1);
            found = 1;
        }
        options += n;
    }
    return found;
}

/* "YYYY-MM-DD" or "YYYY-MM-DDTHH:MM:SS[Z]" (UTC) as seconds since the epoch; -1 when malformed. */
long long stub_time(const char *text)
{
    struct tm tm;
    int n = 0, m = 0;

    memset(&tm, 0, sizeof(tm));
    if (text == NULL || sscanf(text, "%4d-%2d-%2d%n", &tm.tm_year, &tm.tm_mon, &tm.tm_mday, &n) != 3)
        return -1;
    if (text[n] == 'T' && sscanf(text + n, "T%2d:%2d:%2d%n", &tm.tm_hour, &tm.tm_min, &tm.tm_sec, &m) == 3)
        n += m;
    if (text[n] == 'Z')
        n++;
    if (text[n] != '\0')
        return -1;
    tm.tm_year -= 1900;
    tm.tm_mon -= 1;
    return (long long)timegm(&tm);
}

static int flex_length(const flex_col *col)
{
    return strcmp(col->type, "string") == 0 ? -1 : strcmp(col->type, "int32") == 0 ? 4 : 8;
}

/*
 * The columns named in a comma-separated list (a COLUMNS value), as indexes into cols (ended by
 * a NULL name) in sel. Returns their number, or -1 for an unknown name, an empty list or more
 * than max names.
 */
int flex_select(const flex_col *cols, const char *names, int *sel, int max)
{
    int n = 0;

    while (*names != '\0') {
        size_t len = strcspn(names, ",");
        int i;

        for (i = 0; cols[i].name != NULL && (strlen(cols[i].name) != len || strncmp(cols[i].name, names, len) != 0); i++)
            ;
        if (cols[i].name == NULL || n == max)
            return -1;
        sel[n++] = i;
        names += len + (names[len] == ',');
    }
    return n > 0 ? n : -1;
}

/* [{"name":..,"type":..,"length":..},...] of the selected columns (all of them when sel is NULL). */
void flex_fields(stub_buf *b, const flex_col *cols, const int *sel, int n)
{
    char field[160];
    int i;

    stub_buf_str(b, "[");
    for (i = 0; sel != NULL ? i < n : cols[i].name != NULL; i++) {
        const flex_col *col = &cols[sel != NULL ? sel[i] : i];

        snprintf(field, sizeof(field), "%s{\"name\":\"%s\",\"type\":\"%s\",\"length\":%d}", i > 0 ? "," : "",
                 col->name, col->type, flex_length(col));
        stub_buf_str(b, field);
    }
    stub_buf_str(b, "]");
}

/* The schema block of a flex segment: int16 length, {"Values":[fields]}, 0x03. */
void flex_schema_block(stub_buf *b, const flex_col *cols, const int *sel, int n)
{
    stub_buf schema = {0};
    int16_t len;

    stub_buf_str(&schema, "{\"Values\":");
    flex_fields(&schema, cols, sel, n);
    stub_buf_str(&schema, "}");
    len = (int16_t)schema.len;
    stub_buf_add(b, &len, 2);
    stub_buf_add(b, schema.data, schema.len);
    stub_buf_add(b, "\3", 1);
    b->failed |= schema.failed;
    free(schema.data);
}

/* A length as DbcUtil.readStopBitEncodedLength reads it: 7-bit groups, the last byte marked 0x80. */
static void stop_bit(stub_buf *b, unsigned int n)
{
    unsigned char group[5];
    int k = 0;

    do {
        group[k++] = n & 0x7F;
        n >>= 7;
    } while (n != 0);
    group[0] |= 0x80;
    while (k > 0)
        stub_buf_add(b, &group[--k], 1);
}

/*
 * One flex record of the selected columns, little-endian; vals is indexed like cols. A string is
 * a stop-bit length and UTF-8 bytes; with any string column the record (variable length, schema
 * length -1) starts with its own stop-bit length. Nulls: FLEX_NULL for ints (written as the
 * type's minimum), NaN for doubles, NULL for strings (length 0).
 */
void flex_record(stub_buf *b, const flex_col *cols, const int *sel, int n, const flex_val *vals)
{
    stub_buf rec = {0};
    int i, variable = 0;

    for (i = 0; i < n; i++) {
        const flex_val *v = &vals[sel[i]];
        int len = flex_length(&cols[sel[i]]);

        if (len == -1) {
            variable = 1;
            stop_bit(&rec, v->s != NULL ? strlen(v->s) : 0);
            if (v->s != NULL)
                stub_buf_str(&rec, v->s);
        } else if (strcmp(cols[sel[i]].type, "double") == 0) {
            stub_buf_add(&rec, &v->d, 8);
        } else {
            int32_t i32 = v->i == FLEX_NULL ? INT32_MIN : (int32_t)v->i;

            stub_buf_add(&rec, len == 4 ? (const void *)&i32 : (const void *)&v->i, len);
        }
    }
    if (variable)
        stop_bit(b, rec.len);
    stub_buf_add(b, rec.data, rec.len);
    b->failed |= rec.failed;
    free(rec.data);
}

/*
 * Message 99, the full dictionary of the columns the connection's server serves as flex data:
 * {"version":1,"tick":[fields],"intraday":[fields]} for the tick server (type 2),
 * {"version":1,"bar":[fields]} for the history server (type 4). The stand-in has one version of
 * it, so the version asked for is only logged. -111 for another server type.
 */
STUB_EXPORT int DbcDictionaryRequest(void *handle, int version, long long turnaround)
{
    stub_conn *c = stub_conn_get(handle);
    dictionary_header h = {turnaround, 0, DICTIONARY_VERSION, 0, 0};
    stub_buf json = {0}, msg = {0};
    char head[32];

    if (c == NULL)
        return DBC_NOTCONNECTED;
    if ((c->server_type & 6) == 0)
        return DBC_INVALID_PARAM;
    stub_log(STUB_LOG_DEBUG, "dictionary version %d asked, version %d sent", version, DICTIONARY_VERSION);
    snprintf(head, sizeof(head), "{\"version\":%d,", DICTIONARY_VERSION);
    stub_buf_str(&json, head);
    if (c->server_type & 2) {
        stub_buf_str(&json, "\"tick\":");
        flex_fields(&json, stub_tick_cols, NULL, 0);
        stub_buf_str(&json, ",\"intraday\":");
        flex_fields(&json, stub_intraday_cols, NULL, 0);
    } else {
        stub_buf_str(&json, "\"bar\":");
        flex_fields(&json, stub_daily_cols, NULL, 0);
    }
    stub_buf_str(&json, "}");
    h.len = (int16_t)json.len;
    stub_buf_add(&msg, &h, sizeof(h));
    stub_buf_add(&msg, json.data, json.len);
    stub_buf_add(&msg, "\3", 1);
    msg.failed |= json.failed;
    free(json.data);
    return stub_push_buf(c, DICTIONARY_MSG, "", &msg);
}
