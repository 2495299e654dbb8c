/*
 * Stand-in for the maker's native client library (libdbcapi64): this is not the maker's code.
 * Quotes and triggers: DbcAddDMSymbol (subscriptions, snapshots, chains, ROS commands),
 * DbcDeleteDMSymbol, DbcRequestKey and the trigger calls, answered from the quote and ident
 * records of the data file. Streamed records (a subscription's updates, a trigger's data) follow
 * each other UPDATE_MS apart (stub_push_later), so deleting the subscription or removing the
 * trigger stops those not yet delivered.
 */
#include <ctype.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "stub.h"

#define UPDATE_MS 200
#define TRIGGER_SERVER 1024
#define ROS "101,59,ROSCOMMAND_"

enum { MSG_LRT = 28, MSG_STATUS = 78 };
enum { ST_INVALID_SYMBOL = 2, ST_NO_DATA = 3, ST_END_OF_LIST = 4, ST_TRIGGER_RECEIVED = 17, ST_TRIGGER_INVALID = 18 };
enum { REQ_REQUEST = 0, REQ_ADVISE = 1, REQ_SNAPSHOT = 3 };
enum { KIND_UPDATE, KIND_TRIGGER };
enum {
    TRIGGER_NOT_SPECIFIED = -131, TRIGGER_NAME_ALREADY_EXISTS = -132, TRIGGER_NOT_FOUND = -133,
    TRIGGER_NAME_NOT_SPECIFIED = -134, NON_TRIGGER_CONNECTION = -142, TRIGGER_SYMBOLS_NOT_SPECIFIED = -146,
    TRIGGER_INVALID_FIELD = -150
};

/* ---- LRT messages (stub_lrt_*), list elements each followed by a NUL ---- */

static void item(stub_buf *items, const char *s)
{
    stub_buf_add(items, s, (int)strlen(s) + 1);
}

static int has_item(const stub_buf *items, const char *s)
{
    int i;

    for (i = 0; i < items->len; i += (int)strlen((const char *)items->data + i) + 1) {
        if (strcmp((const char *)items->data + i, s) == 0)
            return 1;
    }
    return 0;
}

/* Adds the list field (format 11) and frees the elements. */
static void list(stub_buf *m, int tag, stub_buf *items)
{
    m->failed |= items->failed;
    stub_lrt_field(m, tag, 11, items->data, items->len);
    free(items->data);
}

/*
 * Quote fields of the data records: name, LRT tag, format (3 double, 6 int32, 7 int64 ms, 10 text,
 * 11 list part: the parts of one tag are consecutive, value/size/time ms/exchange).
 */
static const struct qfield {
    const char *name;
    int tag, fmt, part;
} qfields[] = {
    {"last", 19, 11, 0}, {"lastsize", 19, 11, 1}, {"lasttime", 19, 11, 2}, {"lastexg", 19, 11, 3},
    {"bid", 20, 11, 0}, {"bidsize", 20, 11, 1}, {"bidtime", 20, 11, 2}, {"bidexg", 20, 11, 3},
    {"ask", 21, 11, 0}, {"asksize", 21, 11, 1}, {"asktime", 21, 11, 2}, {"askexg", 21, 11, 3},
    {"high", 22, 11, 0}, {"low", 23, 11, 0}, {"open", 24, 11, 0}, {"prev", 25, 11, 0},
    {"volume", 29, 3, 0}, {"exchange", 35, 10, 0}, {"company", 58, 10, 0}, {"openinterest", 109, 6, 0},
    {"underlying", 119, 10, 0}, {"expiration", 122, 10, 0}, {"strike", 123, 3, 0}, {"currency", 198, 10, 0},
    {"tradetime", 215, 7, 0}, {"vwap", 267, 3, 0}, {"type", 497, 10, 0},
};
#define NQFIELDS ((int)(sizeof(qfields) / sizeof(qfields[0])))

/* The field of one record (only), or its last value among the symbol's quote records. */
static const char *value(const stub_data *d, const char *sym, const stub_record *only, const char *name)
{
    const stub_record *r = NULL;
    const char *v = NULL, *f;

    if (only != NULL)
        return stub_field(only, name);
    while ((r = stub_find(d, "quote", sym, r)) != NULL) {
        if ((f = stub_field(r, name)) != NULL)
            v = f;
    }
    return v;
}

/* The list of a combined field whose first part is qfields[first]; missing parts are empty. */
static void cid_field(stub_buf *m, const stub_data *d, const char *sym, const stub_record *only, int first)
{
    stub_buf items = {0};
    int i, last = -1;

    for (i = first; i < NQFIELDS && qfields[i].tag == qfields[first].tag; i++) {
        if (value(d, sym, only, qfields[i].name) != NULL)
            last = i;
    }
    if (last < 0)
        return;
    for (i = first; i <= last; i++) {
        const char *v = value(d, sym, only, qfields[i].name);

        item(&items, v != NULL ? v : "");
    }
    list(m, qfields[first].tag, &items);
}

/*
 * A data LRT: category (cat of the symbol's records, default B), key, the fields, the turnaround
 * when ta >= 0, end.
 */
static void quote_lrt(stub_buf *m, const stub_data *d, const char *sym, const stub_record *only, long long ta)
{
    const char *cat = value(d, sym, NULL, "cat");
    char c = cat != NULL ? cat[0] : 'B';
    int i;

    stub_lrt_int(m, 1, 1, c);
    stub_lrt_text(m, 13, 10, sym);
    for (i = 0; i < NQFIELDS; i++) {
        const struct qfield *q = &qfields[i];
        const char *v;

        if (q->fmt == 11) {
            if (q->part == 0)
                cid_field(m, d, sym, only, i);
            continue;
        }
        if ((v = value(d, sym, only, q->name)) == NULL)
            continue;
        if (q->fmt == 3) {
            double x = strtod(v, NULL);
            stub_lrt_field(m, q->tag, 3, &x, 8);
        } else if (q->fmt == 10) {
            stub_lrt_text(m, q->tag, 10, v);
        } else {
            stub_lrt_int(m, q->tag, q->fmt, strtoll(v, NULL, 10));
        }
    }
    if (ta >= 0)
        stub_lrt_int(m, 141, 6, ta);
    stub_lrt_end(m);
}

/* An info LRT (category Z) begun with its key in tag 13; the caller adds the rest and the end. */
static void info_lrt(stub_buf *m, const char *key)
{
    stub_lrt_int(m, 1, 1, 'Z');
    stub_lrt_text(m, 13, 10, key);
}

/* ---- replies, and streamed records delivered when due ---- */

/* Status message, type 78 (DMMessageExStructure). */
typedef struct {
    int32_t type;
    int32_t args[2];
    char text1[256];
    char text2[256];
} dm_status;

_Static_assert(sizeof(dm_status) == 524, "DMMessageExStructure");

static int send_status(stub_conn *c, int type, long long arg0, long long arg1, const char *text1, const char *text2)
{
    dm_status s;

    memset(&s, 0, sizeof(s));
    s.type = type;
    s.args[0] = (int32_t)arg0;
    s.args[1] = (int32_t)arg1;
    snprintf(s.text1, sizeof(s.text1), "%s", text1);
    snprintf(s.text2, sizeof(s.text2), "%s", text2);
    return stub_push(c, MSG_STATUS, DBC_OK, text1, &s, (int)sizeof(s));
}

/* Queues a streamed record (an LRT, freed here), due delay_ms from now, after those due earlier. */
static int stream(stub_conn *c, int kind, long long id, const char *key, stub_buf *m, int delay_ms)
{
    int rc = m->failed ? DBC_MALLOC : stub_push_later(c, MSG_LRT, key, kind, id, m->data, m->len, delay_ms);

    free(m->data);
    return rc;
}

/* For a symbol without quote records: NO_DATA (reason 0) when an ident record knows it, else INVALID_SYMBOL. */
static int send_missing(stub_conn *c, const char *sym, long long ta)
{
    int known = stub_find(c->data, "ident", sym, NULL) != NULL;

    return send_status(c, known ? ST_NO_DATA : ST_INVALID_SYMBOL, 0, ta > 0 ? ta : 0, sym, "");
}

/* ---- chains, months, roots ---- */

static const char *const chain_types[] = {"STOCK_OPTIONS", "FUTURE_OPTIONS", "FUTURE_CHAIN", "REGIONAL_MONTAGE"};
static const char chain_cats[] = "GIHB";

/*
 * The distinct symbols, in file order, of the quote records of the category whose underlying, or
 * the underlying's underlying, is sym. Returns their count or DBC_MALLOC; *out is to be freed.
 */
static int chain_members(const stub_data *d, const char *sym, char cat, const char ***out)
{
    const stub_record *r = NULL;
    const char **m = NULL, **grown;
    int n = 0, i;

    while ((r = stub_find(d, "quote", NULL, r)) != NULL) {
        const char *c = stub_field(r, "cat"), *u = stub_field(r, "underlying"), *uu;

        if (c == NULL || c[0] != cat || u == NULL)
            continue;
        uu = value(d, u, NULL, "underlying");
        if (strcmp(u, sym) != 0 && (uu == NULL || strcmp(uu, sym) != 0))
            continue;
        for (i = 0; i < n && strcmp(m[i], r->key) != 0; i++)
            ;
        if (i < n)
            continue;
        if ((grown = realloc(m, (n + 1) * sizeof(*m))) == NULL) {
            free(m);
            return DBC_MALLOC;
        }
        m = grown;
        m[n++] = r->key;
    }
    *out = m;
    return n;
}

/* Bundle entry of a chain member: "345|symbol" and the pairs 119 underlying, 122 expiration, 123 strike. */
static void bundle_item(stub_buf *items, const stub_data *d, const char *sym)
{
    static const struct {
        int tag;
        const char *name;
    } pairs[] = {{119, "underlying"}, {122, "expiration"}, {123, "strike"}};
    char s[512];
    int n = snprintf(s, sizeof(s), "345|%s", sym), i;

    for (i = 0; i < 3; i++) {
        const char *v = value(d, sym, NULL, pairs[i].name);

        if (v != NULL && n < (int)sizeof(s))
            n += snprintf(s + n, sizeof(s) - n, "|%d|%s", pairs[i].tag, v);
    }
    item(items, s);
}

/* The distinct months (MMMyyyy, English) of the members' yyyyMMdd expirations, earliest first. */
static void months(stub_buf *items, const stub_data *d, const char **members, int n)
{
    static const char *const names[] = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    int *ym = malloc((n + 1) * sizeof(int)), count = 0, i, j;

    if (ym == NULL) {
        items->failed = 1;
        return;
    }
    for (i = 0; i < n; i++) {
        const char *e = value(d, members[i], NULL, "expiration");
        int v = e != NULL && strlen(e) >= 6 ? (int)(strtol(e, NULL, 10) / (strlen(e) == 8 ? 100 : 1)) : 0;

        if (v % 100 < 1 || v % 100 > 12)
            continue;
        for (j = count; j > 0 && ym[j - 1] > v; j--)
            ym[j] = ym[j - 1];
        if (j > 0 && ym[j - 1] == v) {
            memmove(ym + j, ym + j + 1, (count - j) * sizeof(int));
            continue;
        }
        ym[j] = v;
        count++;
    }
    for (i = 0; i < count; i++) {
        char s[16];

        snprintf(s, sizeof(s), "%s%04d", names[ym[i] % 100 - 1], ym[i] / 100);
        item(items, s);
    }
    free(ym);
}

/* The distinct roots of the members in order: the root field, else the symbol's leading letters. */
static void roots(stub_buf *items, const stub_data *d, const char **members, int n)
{
    int i;

    for (i = 0; i < n; i++) {
        const char *root = value(d, members[i], NULL, "root");
        char s[128];
        size_t k = 0;

        if (root == NULL) {
            for (; k + 1 < sizeof(s) && isalpha((unsigned char)members[i][k]); k++)
                s[k] = members[i][k];
            s[k] = '\0';
            root = s;
        }
        if (*root != '\0' && !has_item(items, root))
            item(items, root);
    }
}

/*
 * ROS commands "101,59,ROSCOMMAND_<name>,13,<symbol>": FUTURE_OPTIONS answers the option months
 * (tag 117) of the future options (category I) of the symbol, STOCK_OPTIONS the option roots
 * (tag 494) of its stock options (category G), in an info LRT whose tag 13 is the command.
 * ROSCOMMAND_DEFAULT (the session defaults sent after connecting) is accepted without a reply.
 */
static int ros_command(stub_conn *c, const char *cmd)
{
    const char *name = cmd + strlen(ROS), *sym = strstr(cmd, ",13,");
    int future = strncmp(name, "FUTURE_OPTIONS,", 15) == 0, n;
    const char **members;
    stub_buf m = {0}, items = {0};

    if (!future && strncmp(name, "STOCK_OPTIONS,", 14) != 0) {
        stub_log(STUB_LOG_DEBUG, "quotes: ROS command %s", cmd);
        return strncmp(name, "DEFAULT,", 8) == 0 ? DBC_OK : DBC_INVALID_PARAM;
    }
    if (sym == NULL)
        return DBC_INVALID_PARAM;
    if ((n = chain_members(c->data, sym + 4, future ? 'I' : 'G', &members)) < 0)
        return n;
    if (future)
        months(&items, c->data, members, n);
    else
        roots(&items, c->data, members, n);
    free(members);
    info_lrt(&m, cmd);
    list(&m, future ? 117 : 494, &items);
    stub_lrt_end(&m);
    return stub_push_buf(c, MSG_LRT, cmd, &m);
}

/* ---- subscriptions and snapshots ---- */

/* A snapshot request as DbcUtil builds it: "symbol[ CHAIN=c][ FILTER=f]...[ TURNAROUND=n][ BUNDLE=1][ LOOKUP=l]". */
typedef struct {
    char sym[256];
    char chain[32];
    char lookup[16];
    long long ta;       /* -1 without */
    int bundle;
} request;

static int parse_request(const char *s, request *rq)
{
    static const char *const names[] = {" CHAIN=", " FILTER=", " TURNAROUND=", " BUNDLE=", " LOOKUP="};
    const char *end = s + strlen(s), *p;
    char tok[256];
    int i, n;

    memset(rq, 0, sizeof(*rq));
    rq->ta = -1;
    for (i = 0; i < 5; i++) {
        if ((p = strstr(s, names[i])) != NULL && p < end)
            end = p;
    }
    if (end == s || end - s >= (int)sizeof(rq->sym))
        return DBC_INVALID_PARAM;
    memcpy(rq->sym, s, end - s);
    for (p = end; sscanf(p, "%255s%n", tok, &n) == 1; p += n) {
        if (strncmp(tok, "CHAIN=", 6) == 0)
            snprintf(rq->chain, sizeof(rq->chain), "%.31s", tok + 6);
        else if (strncmp(tok, "TURNAROUND=", 11) == 0)
            rq->ta = strtoll(tok + 11, NULL, 10);
        else if (strncmp(tok, "BUNDLE=", 7) == 0)
            rq->bundle = atoi(tok + 7);
        else if (strncmp(tok, "LOOKUP=", 7) == 0)
            snprintf(rq->lookup, sizeof(rq->lookup), "%.15s", tok + 7);
    }
    return DBC_OK;
}

/* The symbol of the ident record whose idco22 is the code, or whose osi21 followed by "U" is. */
static const char *lookup_symbol(const stub_data *d, const char *code)
{
    const stub_record *r = NULL;
    size_t n = strlen(code);

    while ((r = stub_find(d, "ident", NULL, r)) != NULL) {
        const char *idco = stub_field(r, "idco22"), *osi = stub_field(r, "osi21");

        if ((idco != NULL && strcmp(idco, code) == 0)
            || (osi != NULL && n > 1 && code[n - 1] == 'U' && strlen(osi) == n - 1 && strncmp(osi, code, n - 1) == 0))
            return r->key;
    }
    return NULL;
}

/* Advise: each quote record of the symbol, in file order, as an update (no turnaround). */
static int advise(stub_conn *c, const char *sym)
{
    const stub_record *r = NULL;
    int i = 0, rc = DBC_OK;

    while (rc == DBC_OK && (r = stub_find(c->data, "quote", sym, r)) != NULL) {
        stub_buf m = {0};

        quote_lrt(&m, c->data, sym, r, -1);
        rc = stream(c, KIND_UPDATE, 0, sym, &m, i++ * UPDATE_MS);
    }
    return i == 0 ? send_missing(c, sym, 0) : rc;
}

/*
 * Chain request: the members as a bundle (one info LRT, tag 495) or as one quote each, with the
 * turnaround, then END_OF_LIST with the turnaround in dwArgs[0]. A symbol the data does not know
 * at all gets INVALID_SYMBOL.
 */
static int chain(stub_conn *c, const request *rq)
{
    const char **members;
    int k, n, i, rc = DBC_OK;

    for (k = 0; k < 4 && strcmp(rq->chain, chain_types[k]) != 0; k++)
        ;
    if (k == 4)
        return DBC_INVALID_PARAM;
    if ((n = chain_members(c->data, rq->sym, chain_cats[k], &members)) < 0)
        return n;
    if (n == 0 && stub_find(c->data, "quote", rq->sym, NULL) == NULL && stub_find(c->data, "ident", rq->sym, NULL) == NULL) {
        free(members);
        return send_missing(c, rq->sym, rq->ta);
    }
    if (rq->bundle && n > 0) {
        stub_buf m = {0}, items = {0};

        info_lrt(&m, rq->sym);
        stub_lrt_int(&m, 141, 6, rq->ta);
        for (i = 0; i < n; i++)
            bundle_item(&items, c->data, members[i]);
        list(&m, 495, &items);
        stub_lrt_end(&m);
        rc = stub_push_buf(c, MSG_LRT, rq->sym, &m);
    }
    for (i = 0; !rq->bundle && rc == DBC_OK && i < n; i++) {
        stub_buf m = {0};

        quote_lrt(&m, c->data, members[i], NULL, rq->ta);
        rc = stub_push_buf(c, MSG_LRT, members[i], &m);
    }
    free(members);
    return rc == DBC_OK ? send_status(c, ST_END_OF_LIST, rq->ta, 0, rq->sym, "") : rc;
}

/* Snapshot: the symbol's current quote (each field's last value) with the turnaround, or a chain. */
static int snapshot(stub_conn *c, const char *s)
{
    request rq;
    const char *sym;
    stub_buf m = {0};
    int rc = parse_request(s, &rq);

    if (rc != DBC_OK)
        return rc;
    if (rq.chain[0] != '\0')
        return chain(c, &rq);
    if (rq.lookup[0] != '\0' && strcmp(rq.lookup, "IDCO22") != 0)
        return DBC_INVALID_PARAM;
    sym = rq.lookup[0] != '\0' ? lookup_symbol(c->data, rq.sym) : rq.sym;
    if (sym == NULL || stub_find(c->data, "quote", sym, NULL) == NULL)
        return send_missing(c, sym != NULL ? sym : rq.sym, rq.ta);
    quote_lrt(&m, c->data, sym, NULL, rq.ta);
    return stub_push_buf(c, MSG_LRT, sym, &m);
}

/* reqt: 0 request, 1 advise, 3 snapshot (REQUESTTYPE ordinals). */
STUB_EXPORT int DbcAddDMSymbol(void *handle, const char *symbol, int reqt)
{
    stub_conn *c = stub_conn_get(handle);

    if (c == NULL)
        return DBC_NOTCONNECTED;
    if (symbol == NULL || *symbol == '\0')
        return DBC_INVALID_PARAM;
    stub_log(STUB_LOG_DEBUG, "quotes: add %s type %d", symbol, reqt);
    if (strncmp(symbol, ROS, strlen(ROS)) == 0)
        return ros_command(c, symbol);
    if (reqt == REQ_ADVISE)
        return advise(c, symbol);
    if (reqt == REQ_REQUEST || reqt == REQ_SNAPSHOT)
        return snapshot(c, symbol);
    return DBC_INVALID_PARAM;
}

/* Ends a subscription: its updates not yet delivered are dropped. */
STUB_EXPORT int DbcDeleteDMSymbol(void *handle, const char *symbol)
{
    stub_conn *c = stub_conn_get(handle);

    if (c == NULL)
        return DBC_NOTCONNECTED;
    if (symbol == NULL || *symbol == '\0')
        return DBC_INVALID_PARAM;
    stub_cancel(c, KIND_UPDATE, 0, symbol);
    return DBC_OK;
}

/* ---- key lookups ---- */

/* ECONVTYPE ordinals 1-20: the ident field converted, and whether to the symbol (1) or from it (0). */
static const struct {
    const char *field;
    int to_symbol;
} conversions[] = {
    {NULL, 0}, {"cusip", 0}, {"sedol", 0}, {"ftex", 0}, {"isin", 0}, {"valoren", 0}, {"wkn", 0},
    {"cusip", 1}, {"sedol", 1}, {"ftex", 1}, {"isin", 1}, {"valoren", 1}, {"wkn", 1}, {"rts", 1},
    {"rts", 0}, {"idinstrument", 0}, {"idinstrument", 1}, {"idnotation", 0}, {"idnotation", 1}, {"mic", 0},
    {"currency", 0},
};

/*
 * Answers an info LRT: the key in tag 486, the distinct results in tag 487 (left out when there
 * are none), end. Results: the keys of the ident records whose field is the key, or the field of
 * the key's ident records.
 */
STUB_EXPORT int DbcRequestKey(void *handle, const char *key, int conv, const char *lic)
{
    stub_conn *c = stub_conn_get(handle);
    const stub_record *r = NULL;
    stub_buf m = {0}, items = {0};
    const char *f;
    int to_symbol;

    (void)lic;
    if (c == NULL)
        return DBC_NOTCONNECTED;
    if (key == NULL || *key == '\0' || conv <= 0 || conv >= (int)(sizeof(conversions) / sizeof(conversions[0])))
        return DBC_INVALID_PARAM;
    f = conversions[conv].field;
    to_symbol = conversions[conv].to_symbol;
    while ((r = stub_find(c->data, "ident", to_symbol ? NULL : key, r)) != NULL) {
        const char *v = stub_field(r, f);
        const char *result = to_symbol ? r->key : v;

        if (v != NULL && (!to_symbol || strcmp(v, key) == 0) && !has_item(&items, result))
            item(&items, result);
    }
    stub_lrt_int(&m, 1, 1, 'Z');
    stub_lrt_text(&m, 486, 10, key);
    if (items.len > 0)
        list(&m, 487, &items);
    else
        free(items.data);
    stub_lrt_end(&m);
    return stub_push_buf(c, MSG_LRT, key, &m);
}

/* ---- triggers, held per user as on a server ---- */

typedef struct trigger {
    struct trigger *next;
    char user[128], name[128], symbol[128];
    long long id;
    char *json;
} trigger;

static pthread_mutex_t t_lock = PTHREAD_MUTEX_INITIALIZER;
static trigger *triggers;

/* The link to the user's trigger of that name (pointing to NULL when there is none); hold t_lock. */
static trigger **find_trigger(const char *user, const char *name)
{
    trigger **pp;

    for (pp = &triggers; *pp != NULL && (strcmp((*pp)->user, user) != 0 || strcmp((*pp)->name, name) != 0);
         pp = &(*pp)->next)
        ;
    return pp;
}

/* The text or number of "key" in a JSON object (first occurrence); 0 when absent or empty. */
static int json_value(const char *json, const char *key, char *out, size_t size)
{
    char pattern[64];
    const char *p;
    size_t n = 0;

    snprintf(pattern, sizeof(pattern), "\"%s\"", key);
    if ((p = strstr(json, pattern)) == NULL)
        return 0;
    for (p += strlen(pattern); *p == ' ' || *p == '\t' || *p == '\r' || *p == '\n'; p++)
        ;
    if (*p++ != ':')
        return 0;
    while (*p == ' ' || *p == '\t' || *p == '\r' || *p == '\n')
        p++;
    if (*p == '"') {
        for (p++; *p != '\0' && *p != '"'; p++) {
            if (*p == '\\' && p[1] != '\0')
                p++;
            if (n + 1 < size)
                out[n++] = *p;
        }
    } else {
        for (; *p != '\0' && strchr(",}] \t\r\n", *p) == NULL; p++) {
            if (n + 1 < size)
                out[n++] = *p;
        }
    }
    out[n] = '\0';
    return n > 0;
}

static int trigger_connection(stub_conn *c)
{
    return c == NULL ? DBC_NOTCONNECTED : c->server_type != TRIGGER_SERVER ? NON_TRIGGER_CONNECTION : DBC_OK;
}

/*
 * Adds a trigger from its JSON: triggerID, triggerName, symbol, and optionally field (a quote field
 * name) with above and/or below. Acknowledged with TRIGGER_RECEIVED; then each quote record of the
 * symbol whose field is above/below the limits (every record without a field) is sent under the
 * trigger id. A symbol without quote records is rejected with TRIGGER_INVALID.
 */
STUB_EXPORT int DbcAddTrigger(void *handle, const char *json)
{
    stub_conn *c = stub_conn_get(handle);
    char name[128], sym[128], id[32], fname[32], above[32], below[32];
    int rc = trigger_connection(c), has_field, has_above, has_below, i, k = 0;
    const stub_record *r = NULL;
    long long tid;
    trigger *t;

    if (rc != DBC_OK)
        return rc;
    if (json == NULL || !json_value(json, "triggerID", id, sizeof(id)))
        return TRIGGER_NOT_SPECIFIED;
    if (!json_value(json, "triggerName", name, sizeof(name)))
        return TRIGGER_NAME_NOT_SPECIFIED;
    if (!json_value(json, "symbol", sym, sizeof(sym)))
        return TRIGGER_SYMBOLS_NOT_SPECIFIED;
    has_field = json_value(json, "field", fname, sizeof(fname));
    for (i = 0; has_field && i < NQFIELDS && strcmp(qfields[i].name, fname) != 0; i++)
        ;
    if (has_field && i == NQFIELDS)
        return TRIGGER_INVALID_FIELD;
    has_above = json_value(json, "above", above, sizeof(above));
    has_below = json_value(json, "below", below, sizeof(below));
    tid = strtoll(id, NULL, 10);
    pthread_mutex_lock(&t_lock);
    t = *find_trigger(c->user, name);
    pthread_mutex_unlock(&t_lock);
    if (t != NULL)
        return TRIGGER_NAME_ALREADY_EXISTS;
    if (stub_find(c->data, "quote", sym, NULL) == NULL)
        return send_status(c, ST_TRIGGER_INVALID, 0, tid, name, "Invalid trigger/type");
    if ((t = calloc(1, sizeof(*t))) == NULL || (t->json = strdup(json)) == NULL) {
        free(t);
        return DBC_MALLOC;
    }
    snprintf(t->user, sizeof(t->user), "%s", c->user);
    snprintf(t->name, sizeof(t->name), "%s", name);
    snprintf(t->symbol, sizeof(t->symbol), "%s", sym);
    t->id = tid;
    pthread_mutex_lock(&t_lock);
    t->next = triggers;
    triggers = t;
    pthread_mutex_unlock(&t_lock);
    rc = send_status(c, ST_TRIGGER_RECEIVED, tid, 0, name, "AddTrigger received");
    while (rc == DBC_OK && (r = stub_find(c->data, "quote", sym, r)) != NULL) {
        const char *v = has_field ? stub_field(r, fname) : NULL;
        stub_buf m = {0};

        if (has_field && (v == NULL || (has_above && strtod(v, NULL) <= strtod(above, NULL))
                          || (has_below && strtod(v, NULL) >= strtod(below, NULL))))
            continue;
        quote_lrt(&m, c->data, sym, r, tid);
        rc = stream(c, KIND_TRIGGER, tid, sym, &m, k++ * UPDATE_MS);
    }
    return rc;
}

/* Removes the user's trigger of that name, drops its data not yet delivered, and acknowledges. */
STUB_EXPORT int DbcRemoveTrigger(void *handle, const char *name)
{
    stub_conn *c = stub_conn_get(handle);
    trigger **pp, *t;
    int rc = trigger_connection(c);

    if (rc != DBC_OK)
        return rc;
    if (name == NULL || *name == '\0')
        return TRIGGER_NAME_NOT_SPECIFIED;
    pthread_mutex_lock(&t_lock);
    pp = find_trigger(c->user, name);
    if ((t = *pp) != NULL)
        *pp = t->next;
    pthread_mutex_unlock(&t_lock);
    if (t == NULL)
        return TRIGGER_NOT_FOUND;
    stub_cancel(c, KIND_TRIGGER, t->id, NULL);
    free(t->json);
    free(t);
    return send_status(c, ST_TRIGGER_RECEIVED, 0, 0, name, "RemoveTrigger received");
}

/*
 * The user's triggers (those of one symbol when given) as a JSON array of the JSON texts they
 * were added with, NUL-terminated. With no buffer, or one smaller than *pn says is needed, the
 * needed size goes to *pn and -4 is returned; otherwise the text's length.
 */
STUB_EXPORT int DbcListAllTriggers(void *handle, const char *symbol, char *buf, long long *pn)
{
    stub_conn *c = stub_conn_get(handle);
    stub_buf out = {0};
    trigger *t;
    int rc = trigger_connection(c);

    if (rc != DBC_OK)
        return rc;
    if (pn == NULL)
        return DBC_INVALID_PARAM;
    stub_buf_str(&out, "[");
    pthread_mutex_lock(&t_lock);
    for (t = triggers; t != NULL; t = t->next) {
        if (strcmp(t->user, c->user) != 0 || (symbol != NULL && *symbol != '\0' && strcmp(t->symbol, symbol) != 0))
            continue;
        if (out.len > 1)
            stub_buf_str(&out, ",");
        stub_buf_str(&out, t->json);
    }
    pthread_mutex_unlock(&t_lock);
    stub_buf_add(&out, "]", 2);    /* and the NUL */
    if (out.failed) {
        free(out.data);
        return DBC_MALLOC;
    }
    if (buf == NULL || *pn < out.len) {
        *pn = out.len;
        rc = DBC_WRONG_SIZE;
    } else {
        memcpy(buf, out.data, out.len);
        *pn = out.len;
        rc = out.len - 1;
    }
    free(out.data);
    return rc;
}
