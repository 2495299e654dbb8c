/*
 * Stand-in for the maker's native client library (libdbcapi64): this is not the maker's code.
 * Tick history from the "tick" records of the data file: DbcRequestTicDataMx2 answers with the
 * symbol's trades and quotes of the range (message 82: plain, CID or flex records), and
 * DbcRequestBarDataMx2 with intraday bars computed from its trades (message 83). Each call sends
 * one segment; a larger result is flagged "more data" and the caller asks again for the rest of
 * the range, passing back the segment's server turnaround (the number of records sent so far).
 */
#define _GNU_SOURCE
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "stub.h"

#define TICK_MSG 82
#define BAR_MSG 83
#define SEGMENT 10                  /* records per segment */
#define KIND_BAR 1
#define KIND_TICK 2
#define KIND_CID 4
#define KIND_FLEX 5
#define FLAG_TRADE 0x1
#define FLAG_COMPLETED 0x10000000ULL
#define FLAG_MORE 0x20000000ULL
#define FLAG_SCHEMA 0x80000000ULL
#define TICK_NO_DATA (-11)
#define TICK_REQINCORRECT (-18)
#define MAX_COLUMNS 32

/* Layouts of the Java structures (jna.structures, see their javadoc). */
typedef struct {
    int64_t turnaround, server_turnaround;
    int32_t rc, count;
    uint64_t flags;
    int32_t t_begin, t_end;
    char symbol[64];
    char options[256];
} tick_header;

typedef struct {
    double bid, ask;
    int32_t bid_size, ask_size;
    char bid_exch[4], ask_exch[4];
} quote_part;

typedef struct {
    int32_t time;
    uint32_t flags;
    union {
        struct {
            double price;
            uint64_t cum_volume;
            int32_t volume;
            char exch[4];
            char unused[8];
        } trade;
        quote_part quote;
    } u;
} tick_record;

typedef struct {
    int32_t time;
    uint32_t flags;
    uint64_t seq;
    int32_t line, series, exch_time, reserved;
    union {
        struct {
            quote_part q;
            int16_t bid_qual[4], bid_vol_qual[4], ask_qual[4], ask_vol_qual[4];
        } quote;
        struct {
            double price, vwap;
            uint64_t cum_volume;
            int32_t volume;
            char exch[4];
            int16_t qual[4], vol_qual[4];
            char unused[16];
        } trade;
    } u;
} cid_record;

typedef struct {
    int32_t time, length;
    double open, high, low, last;
    int64_t volume;
    uint64_t flags;
} bar_record;

_Static_assert(sizeof(tick_header) == 360, "TickServerResponseMxStructure");
_Static_assert(sizeof(tick_record) == 40, "TickRecordStructure");
_Static_assert(sizeof(cid_record) == 96, "TickRecordCIDStructure");
_Static_assert(sizeof(bar_record) == 56, "TickBarStructure");

/* One tick record of the data file, with what is computed over the symbol's day. */
typedef struct {
    long long t, cum_volume, seq, exch_time;
    int idx, trade, size, bid_size, ask_size, line, series;
    double price, bid, ask, vwap;
    const char *exch, *bid_exch, *ask_exch;
    const stub_record *r;
} tick;

typedef struct {
    long long t, volume;
    double open, high, low, close;
} ibar;

/* The options of a request that the stand-in applies. */
typedef struct {
    long long limit;                /* BARCOUNT, -1 for none */
    int trades_only, quotes_only, forward, cid, ncols;
    int cols[MAX_COLUMNS];          /* COLUMNS, as indexes into the kind's columns */
    char price[128], size[128], value[128], exchange[16];
} tick_opts;

const flex_col stub_tick_cols[] = {
    {"time", "int32"}, {"type", "string"}, {"price", "double"}, {"size", "int32"}, {"exch", "string"},
    {"bid", "double"}, {"bidsize", "int32"}, {"ask", "double"}, {"asksize", "int32"},
    {"cumvolume", "int64"}, {"vwap", "double"}, {"seq", "int64"}, {NULL, NULL}
};

const flex_col stub_intraday_cols[] = {
    {"time", "int32"}, {"open", "double"}, {"high", "double"}, {"low", "double"}, {"close", "double"},
    {"volume", "int64"}, {NULL, NULL}
};

/*
 * Whether v passes a range as the range options send it: <op>v terms (=, !=, >, >=, <, <=)
 * joined by && or ||, taken left to right, e.g. >=10.5&&<20. An empty range passes; -1 when
 * malformed.
 */
static int range_ok(const char *e, double v)
{
    static const char *ops[] = {">=", "<=", "!=", ">", "<", "="};
    int ok = 1, first = 1, and = 0;

    while (*e != '\0') {
        char *end;
        double x;
        int k, t;

        if (!first) {
            if (strncmp(e, "&&", 2) != 0 && strncmp(e, "||", 2) != 0)
                return -1;
            and = *e == '&';
            e += 2;
        }
        for (k = 0; k < 6 && strncmp(e, ops[k], strlen(ops[k])) != 0; k++)
            ;
        if (k == 6)
            return -1;
        e += strlen(ops[k]);
        x = strtod(e, &end);
        if (end == e)
            return -1;
        e = end;
        t = k == 0 ? v >= x : k == 1 ? v <= x : k == 2 ? v != x : k == 3 ? v > x : k == 4 ? v < x : v == x;
        ok = first ? t : and ? ok && t : ok || t;
        first = 0;
    }
    return ok;
}

/* Reads the options; 0, or TICK_REQINCORRECT for a malformed range or an unknown column. */
static int tick_options(const char *options, const flex_col *cols, tick_opts *o)
{
    char v[256];

    memset(o, 0, sizeof(*o));
    o->limit = stub_opt(options, "BARCOUNT", v, sizeof(v)) ? atoll(v) : -1;
    o->trades_only = stub_opt(options, "TRADESONLY", v, sizeof(v)) && atoi(v) != 0;
    o->quotes_only = stub_opt(options, "QUOTEONLY", v, sizeof(v)) && atoi(v) != 0;
    o->forward = stub_opt(options, "FORWARD", v, sizeof(v)) && atoi(v) != 0;
    o->cid = stub_opt(options, "CID", v, sizeof(v)) && atoi(v) != 0;
    stub_opt(options, "PRICE", o->price, sizeof(o->price));
    stub_opt(options, "SIZE", o->size, sizeof(o->size));
    stub_opt(options, "VALUE", o->value, sizeof(o->value));
    stub_opt(options, "EXCHANGE", o->exchange, sizeof(o->exchange));
    if (stub_opt(options, "COLUMNS", v, sizeof(v)) && (o->ncols = flex_select(cols, v, o->cols, MAX_COLUMNS)) < 0)
        return TICK_REQINCORRECT;
    if (range_ok(o->price, 0) < 0 || range_ok(o->size, 0) < 0 || range_ok(o->value, 0) < 0)
        return TICK_REQINCORRECT;
    return 0;
}

/*
 * Whether a tick passes the options: TRADESONLY, QUOTEONLY, and PRICE, SIZE, VALUE (price times
 * size) and EXCHANGE on the trade, or on the bid or the ask side of a quote.
 */
static int tick_pass(const tick *k, const tick_opts *o)
{
    int side;

    if ((o->trades_only && !k->trade) || (o->quotes_only && k->trade))
        return 0;
    for (side = 0; side < (k->trade ? 1 : 2); side++) {
        double p = k->trade ? k->price : side == 0 ? k->bid : k->ask;
        double s = k->trade ? k->size : side == 0 ? k->bid_size : k->ask_size;
        const char *x = k->trade ? k->exch : side == 0 ? k->bid_exch : k->ask_exch;

        if (range_ok(o->price, p) == 1 && range_ok(o->size, s) == 1 && range_ok(o->value, p * s) == 1
            && (o->exchange[0] == '\0' || (x != NULL && strcmp(x, o->exchange) == 0)))
            return 1;
    }
    return 0;
}

static int tick_cmp(const void *a, const void *b)
{
    const tick *x = a, *y = b;

    return x->t != y->t ? (x->t < y->t ? -1 : 1) : x->idx - y->idx;
}

/*
 * The symbol's ticks in [begin, end] (seconds, 0 = open) that pass the options, sorted by time.
 * Cumulative volume and VWAP run over the trades of each UTC day from its first tick on, and a
 * tick without seq= is numbered by its place among all the symbol's ticks.
 */
static tick *tick_load(const stub_data *d, const char *symbol, int begin, int end, const tick_opts *o, int *count)
{
    const stub_record *r = NULL;
    tick *all = NULL;
    long long day = -1, volume = 0;
    double value = 0;
    int n = 0, i, kept = 0;

    while ((r = stub_find(d, "tick", symbol, r)) != NULL) {
        tick *grown = realloc(all, (n + 1) * sizeof(*all)), *k;
        const char *exch = stub_field(r, "exch");

        if (grown == NULL)
            break;
        all = grown;
        k = &all[n];
        memset(k, 0, sizeof(*k));
        k->t = stub_time(stub_field(r, "time"));
        if (k->t < 0) {
            stub_log(STUB_LOG_ERROR, "tick record at line %d: time= missing or malformed", r->line);
            continue;
        }
        k->idx = n++;
        k->r = r;
        k->trade = stub_field(r, "price") != NULL;
        k->price = stub_field_double(r, "price", NAN);
        k->size = (int)stub_field_ll(r, "size", 0);
        k->exch = exch;
        k->bid = stub_field_double(r, "bid", NAN);
        k->ask = stub_field_double(r, "ask", NAN);
        k->bid_size = (int)stub_field_ll(r, "bidsize", 0);
        k->ask_size = (int)stub_field_ll(r, "asksize", 0);
        k->bid_exch = stub_field(r, "bidexch") != NULL ? stub_field(r, "bidexch") : exch;
        k->ask_exch = stub_field(r, "askexch") != NULL ? stub_field(r, "askexch") : exch;
        k->line = (int)stub_field_ll(r, "line", 0);
        k->series = (int)stub_field_ll(r, "series", 0);
    }
    if (n > 0)
        qsort(all, n, sizeof(*all), tick_cmp);
    for (i = 0; i < n; i++) {
        tick *k = &all[i];

        if (k->t / 86400 != day) {
            day = k->t / 86400;
            volume = 0;
            value = 0;
        }
        if (k->trade) {
            volume += k->size;
            value += k->price * k->size;
        }
        k->cum_volume = volume;
        k->vwap = volume > 0 ? value / volume : NAN;
        k->seq = stub_field_ll(k->r, "seq", i + 1);
        k->exch_time = stub_time(stub_field(k->r, "exchtime"));
        if (k->exch_time < 0)
            k->exch_time = k->t;
        if ((begin == 0 || k->t >= begin) && (end == 0 || k->t <= end) && tick_pass(k, o))
            all[kept++] = *k;
    }
    *count = kept;
    return all;
}

/*
 * The segment to send out of n items sorted by their times t: SEGMENT of them, the earliest for
 * a forward request, else the latest, at most limit (-1: none), extended over items of the same
 * second so that a follow-up from the next second misses none. Sets [*lo, *hi); returns whether
 * more remain.
 */
static int segment(const long long *t, int n, int forward, long long limit, int *lo, int *hi)
{
    int avail = limit >= 0 && limit < n ? (int)limit : n;
    int k = avail < SEGMENT ? avail : SEGMENT;

    if (forward) {
        while (k < avail && t[k] == t[k - 1])
            k++;
        *lo = 0;
        *hi = k;
    } else {
        while (k < avail && t[n - k - 1] == t[n - k])
            k++;
        *lo = n - k;
        *hi = n;
    }
    return k < avail;
}

/*
 * The records BARCOUNT still allows after those sent before (the server turnaround passed back),
 * -1 for no limit.
 */
static long long remaining(long long limit, long long sent)
{
    return limit < 0 ? -1 : limit > sent ? limit - sent : 0;
}

/* Queues one segment, the header then body; its server turnaround is sent, the records sent so far. */
static int tick_push(stub_conn *c, int type, const char *symbol, const char *options, long long ta, long long sent,
                     int rc, int count, uint64_t flags, long long t_begin, long long t_end, const stub_buf *body)
{
    tick_header h;
    stub_buf msg = {0};

    memset(&h, 0, sizeof(h));
    h.turnaround = ta;
    h.server_turnaround = sent;
    h.rc = rc;
    h.count = count;
    h.flags = flags;
    h.t_begin = (int32_t)t_begin;
    h.t_end = (int32_t)t_end;
    snprintf(h.symbol, sizeof(h.symbol), "%s", symbol);
    snprintf(h.options, sizeof(h.options), "%s", options);
    stub_buf_add(&msg, &h, sizeof(h));
    if (body != NULL) {
        stub_buf_add(&msg, body->data, body->len);
        msg.failed |= body->failed;
    }
    return stub_push_buf(c, type, "", &msg);
}

static void qualifiers(const stub_record *r, const char *name, int16_t out[4])
{
    const char *v = stub_field(r, name);
    int i;

    for (i = 0; i < 4 && v != NULL && *v != '\0'; i++) {
        out[i] = (int16_t)strtol(v, (char **)&v, 10);
        v += *v == ',';
    }
}

static void tick_body(stub_buf *b, const tick *k, const tick_opts *o)
{
    if (o->ncols > 0) {
        flex_val v[12];
        int i;

        for (i = 0; i < 12; i++)
            v[i] = (flex_val){FLEX_NULL, NAN, NULL};
        v[0].i = k->t;
        v[1].s = k->trade ? "T" : "Q";
        if (k->trade) {
            v[2].d = k->price;
            v[3].i = k->size;
            v[4].s = k->exch;
        } else {
            v[5].d = k->bid;
            v[6].i = k->bid_size;
            v[7].d = k->ask;
            v[8].i = k->ask_size;
        }
        v[9].i = k->cum_volume;
        v[10].d = k->vwap;
        v[11].i = k->seq;
        flex_record(b, stub_tick_cols, o->cols, o->ncols, v);
    } else if (o->cid) {
        cid_record rec;

        memset(&rec, 0, sizeof(rec));
        rec.time = (int32_t)k->t;
        rec.flags = k->trade ? FLAG_TRADE : 0;
        rec.seq = k->seq;
        rec.line = k->line;
        rec.series = k->series;
        rec.exch_time = (int32_t)k->exch_time;
        if (k->trade) {
            rec.u.trade.price = k->price;
            rec.u.trade.vwap = k->vwap;
            rec.u.trade.cum_volume = k->cum_volume;
            rec.u.trade.volume = k->size;
            strncpy(rec.u.trade.exch, k->exch != NULL ? k->exch : "", 4);
            qualifiers(k->r, "qual", rec.u.trade.qual);
            qualifiers(k->r, "volqual", rec.u.trade.vol_qual);
        } else {
            rec.u.quote.q = (quote_part){k->bid, k->ask, k->bid_size, k->ask_size, {0}, {0}};
            strncpy(rec.u.quote.q.bid_exch, k->bid_exch != NULL ? k->bid_exch : "", 4);
            strncpy(rec.u.quote.q.ask_exch, k->ask_exch != NULL ? k->ask_exch : "", 4);
            qualifiers(k->r, "bidqual", rec.u.quote.bid_qual);
            qualifiers(k->r, "bidvolqual", rec.u.quote.bid_vol_qual);
            qualifiers(k->r, "askqual", rec.u.quote.ask_qual);
            qualifiers(k->r, "askvolqual", rec.u.quote.ask_vol_qual);
        }
        stub_buf_add(b, &rec, sizeof(rec));
    } else {
        tick_record rec;

        memset(&rec, 0, sizeof(rec));
        rec.time = (int32_t)k->t;
        rec.flags = k->trade ? FLAG_TRADE : 0;
        if (k->trade) {
            rec.u.trade.price = k->price;
            rec.u.trade.cum_volume = k->cum_volume;
            rec.u.trade.volume = k->size;
            strncpy(rec.u.trade.exch, k->exch != NULL ? k->exch : "", 4);
        } else {
            rec.u.quote = (quote_part){k->bid, k->ask, k->bid_size, k->ask_size, {0}, {0}};
            strncpy(rec.u.quote.bid_exch, k->bid_exch != NULL ? k->bid_exch : "", 4);
            strncpy(rec.u.quote.ask_exch, k->ask_exch != NULL ? k->ask_exch : "", 4);
        }
        stub_buf_add(b, &rec, sizeof(rec));
    }
}

/*
 * Ticks of a symbol between begin and end (seconds, 0 = open), as message 82 segments: plain
 * records, CID records with CID=1, or flex records of the COLUMNS with their schema (sent with
 * every segment). BARCOUNT limits the records over all segments; FORWARD=1 starts from the
 * earliest, else from the latest. No record: an error segment with -11 (NO_DATA).
 */
STUB_EXPORT int DbcRequestTicDataMx2(void *handle, const char *symbol, int begin, int end, const char *options,
                                     long long turnaround, long long serverTurnaround)
{
    stub_conn *c = stub_conn_get(handle);
    stub_buf body = {0};
    tick_opts o;
    tick *ticks = NULL;
    long long *times;
    uint64_t kind;
    int n = 0, lo, hi, more, i, rc;

    if (c == NULL)
        return DBC_NOTCONNECTED;
    if (symbol == NULL || options == NULL)
        return DBC_INVALID_PARAM;
    rc = tick_options(options, stub_tick_cols, &o);
    if (rc == 0)
        ticks = tick_load(c->data, symbol, begin, end, &o, &n);
    if (rc == 0 && (n == 0 || remaining(o.limit, serverTurnaround) == 0))
        rc = TICK_NO_DATA;
    if (rc != 0) {
        free(ticks);
        return tick_push(c, TICK_MSG, symbol, options, turnaround, serverTurnaround, rc, 0, FLAG_COMPLETED, begin, end,
                         NULL);
    }
    times = malloc(n * sizeof(*times));
    if (times == NULL) {
        free(ticks);
        return DBC_MALLOC;
    }
    for (i = 0; i < n; i++)
        times[i] = ticks[i].t;
    more = segment(times, n, o.forward, remaining(o.limit, serverTurnaround), &lo, &hi);
    kind = o.ncols > 0 ? KIND_FLEX | FLAG_SCHEMA : o.cid ? KIND_CID : KIND_TICK;
    if (o.ncols > 0)
        flex_schema_block(&body, stub_tick_cols, o.cols, o.ncols);
    for (i = lo; i < hi; i++)
        tick_body(&body, &ticks[i], &o);
    rc = tick_push(c, TICK_MSG, symbol, options, turnaround, serverTurnaround + hi - lo, 0, hi - lo,
                   kind | (more ? FLAG_MORE : FLAG_COMPLETED), times[lo], times[hi - 1], &body);
    free(body.data);
    free(times);
    free(ticks);
    return rc;
}

/*
 * Intraday bars of barLength minutes (UTC-aligned) computed from the trades of a symbol between
 * begin and end that pass the tick options, as message 83 segments: open, high, low and close of
 * the trade prices and the summed sizes, or flex records of the COLUMNS. A segment's range ends
 * with the last second of its latest bar. BARCOUNT and FORWARD as for ticks; no trade gives -11.
 * -111 for a bar length below 1.
 */
STUB_EXPORT int DbcRequestBarDataMx2(void *handle, const char *symbol, int begin, int end, int barLength,
                                     const char *options, long long turnaround, long long serverTurnaround)
{
    stub_conn *c = stub_conn_get(handle);
    stub_buf body = {0};
    long long length = barLength * 60LL, *times;
    tick_opts o;
    tick *ticks = NULL;
    ibar *bars;
    int n = 0, nbars = 0, lo, hi, more, i, rc;

    if (c == NULL)
        return DBC_NOTCONNECTED;
    if (symbol == NULL || options == NULL || barLength < 1)
        return DBC_INVALID_PARAM;
    rc = tick_options(options, stub_intraday_cols, &o);
    o.trades_only = 1;
    if (rc == 0)
        ticks = tick_load(c->data, symbol, begin, end, &o, &n);
    bars = malloc((n > 0 ? n : 1) * sizeof(*bars));
    times = malloc((n > 0 ? n : 1) * sizeof(*times));
    if (bars == NULL || times == NULL) {
        free(ticks);
        free(bars);
        free(times);
        return DBC_MALLOC;
    }
    for (i = 0; i < n; i++) {
        const tick *k = &ticks[i];
        long long start = k->t / length * length;
        ibar *b;

        if (nbars == 0 || bars[nbars - 1].t != start) {
            bars[nbars] = (ibar){start, 0, k->price, k->price, k->price, k->price};
            times[nbars++] = start;
        }
        b = &bars[nbars - 1];
        b->high = fmax(b->high, k->price);
        b->low = fmin(b->low, k->price);
        b->close = k->price;
        b->volume += k->size;
    }
    if (rc == 0 && (nbars == 0 || remaining(o.limit, serverTurnaround) == 0))
        rc = TICK_NO_DATA;
    if (rc != 0) {
        rc = tick_push(c, BAR_MSG, symbol, options, turnaround, serverTurnaround, rc, 0, FLAG_COMPLETED, begin, end, NULL);
    } else {
        more = segment(times, nbars, o.forward, remaining(o.limit, serverTurnaround), &lo, &hi);
        if (o.ncols > 0)
            flex_schema_block(&body, stub_intraday_cols, o.cols, o.ncols);
        for (i = lo; i < hi; i++) {
            const ibar *b = &bars[i];

            if (o.ncols > 0) {
                flex_val v[6] = {{b->t, 0, NULL}, {0, b->open, NULL}, {0, b->high, NULL}, {0, b->low, NULL},
                                 {0, b->close, NULL}, {b->volume, 0, NULL}};

                flex_record(&body, stub_intraday_cols, o.cols, o.ncols, v);
            } else {
                bar_record rec = {(int32_t)b->t, barLength, b->open, b->high, b->low, b->close, b->volume, 0};

                stub_buf_add(&body, &rec, sizeof(rec));
            }
        }
        rc = tick_push(c, BAR_MSG, symbol, options, turnaround, serverTurnaround + hi - lo, 0, hi - lo,
                       (o.ncols > 0 ? KIND_FLEX | FLAG_SCHEMA : KIND_BAR) | (more ? FLAG_MORE : FLAG_COMPLETED),
                       times[lo], times[hi - 1] + length - 1, &body);
    }
    free(body.data);
    free(ticks);
    free(bars);
    free(times);
    return rc;
}
