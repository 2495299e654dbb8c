/*
 * Stand-in for the maker's native client library (libdbcapi64): this is not the maker's code.
 * Bar history from the "bar" records of the data file (one daily bar each):
 * DbcRequestHistoricalBarData answers with the daily bars of the range, or weekly or monthly bars
 * aggregated from them, as message 95 segments (plain 84-byte records or flex records).
 */
#define _GNU_SOURCE
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#include "stub.h"

#define HISTORY_MSG 95
#define SEGMENT 10                  /* bars per segment */
#define FLAG_END 0x10000000
#define FLAG_FLEX 0x00100000
#define FLAG_SCHEMA 0x08000000
#define HIST_NO_DATA (-11)
#define HIST_REQINCORRECT (-26)
#define MAX_COLUMNS 32

/* Layouts of the Java structures (jna.structures, see their javadoc). */
typedef struct {
    int64_t turnaround;
    int32_t rc, flags, count;
    char symbol[48];
    char options[256];
} __attribute__((packed)) history_header;

typedef struct {
    double open, high, low, close, volume, open_interest, settlement, adjustments;
    uint64_t flags;
    uint32_t date, settlement_date, trade_date;
} __attribute__((packed)) daily_record;

_Static_assert(sizeof(history_header) == 324, "ClientHistoryResponse6Structure");
_Static_assert(sizeof(daily_record) == 84, "DailyBarRecordStructure");

/* One bar: t is the UTC midnight of its (first) day, ymd the same day as yyyyMMdd. */
typedef struct {
    long long t;
    int ymd, idx;
    double open, high, low, close, volume, open_interest;
} day_bar;

const flex_col stub_daily_cols[] = {
    {"date", "int32"}, {"open", "double"}, {"high", "double"}, {"low", "double"}, {"close", "double"},
    {"volume", "double"}, {"openinterest", "double"}, {NULL, NULL}
};

static int bar_cmp(const void *a, const void *b)
{
    const day_bar *x = a, *y = b;

    return x->ymd != y->ymd ? x->ymd - y->ymd : x->idx - y->idx;
}

/* The period a day falls in: the day itself, its week (from Monday) or its month. */
static long long period_key(const day_bar *b, char period)
{
    return period == 'W' ? (b->t / 86400 + 3) / 7 : period == 'M' ? b->ymd / 100 : b->ymd;
}

/*
 * The symbol's daily bars with begin <= date <= end (yyyyMMdd, 0 = open), sorted by date and
 * merged per period: open of the first day, close and open interest of the last, the highest
 * high, the lowest low, the summed volume, dated by the first day.
 */
static day_bar *history_load(const stub_data *d, const char *symbol, int begin, int end, char period, int *count)
{
    const stub_record *r = NULL;
    day_bar *bars = NULL;
    int n = 0, i, merged = 0;

    while ((r = stub_find(d, "bar", symbol, r)) != NULL) {
        day_bar *grown = realloc(bars, (n + 1) * sizeof(*bars)), *b;
        struct tm tm;
        time_t t;

        if (grown == NULL)
            break;
        bars = grown;
        b = &bars[n];
        b->t = stub_time(stub_field(r, "date"));
        if (b->t < 0) {
            stub_log(STUB_LOG_ERROR, "bar record at line %d: date= missing or malformed", r->line);
            continue;
        }
        t = (time_t)b->t;
        gmtime_r(&t, &tm);
        b->ymd = (tm.tm_year + 1900) * 10000 + (tm.tm_mon + 1) * 100 + tm.tm_mday;
        if ((begin != 0 && b->ymd < begin) || (end != 0 && b->ymd > end))
            continue;
        b->idx = n++;
        b->open = stub_field_double(r, "open", NAN);
        b->high = stub_field_double(r, "high", NAN);
        b->low = stub_field_double(r, "low", NAN);
        b->close = stub_field_double(r, "close", NAN);
        b->volume = stub_field_double(r, "volume", 0);
        b->open_interest = stub_field_double(r, "oi", 0);
    }
    if (n > 0)
        qsort(bars, n, sizeof(*bars), bar_cmp);
    for (i = 0; i < n; i++) {
        day_bar *m = merged > 0 ? &bars[merged - 1] : NULL;

        if (m == NULL || period_key(m, period) != period_key(&bars[i], period)) {
            bars[merged++] = bars[i];
            continue;
        }
        m->high = fmax(m->high, bars[i].high);
        m->low = fmin(m->low, bars[i].low);
        m->close = bars[i].close;
        m->volume += bars[i].volume;
        m->open_interest = bars[i].open_interest;
    }
    *count = merged;
    return bars;
}

static int history_push(stub_conn *c, const char *symbol, const char *head, long long ta, int rc, int count,
                        int flags, const stub_buf *body)
{
    history_header h;
    stub_buf msg = {0};

    memset(&h, 0, sizeof(h));
    h.turnaround = ta;
    h.rc = rc;
    h.flags = flags;
    h.count = count;
    snprintf(h.symbol, sizeof(h.symbol), "%s", symbol);
    snprintf(h.options, sizeof(h.options), "%s", head);
    stub_buf_add(&msg, &h, sizeof(h));
    if (body != NULL) {
        stub_buf_add(&msg, body->data, body->len);
        msg.failed |= body->failed;
    }
    return stub_push_buf(c, HISTORY_MSG, "", &msg);
}

/*
 * Bars of a symbol between begin and end (yyyyMMdd, 0 = open), all sent now in segments of
 * SEGMENT bars, the last flagged as the end. The options: PERIOD=DAILY|WEEKLY|MONTHLY, BARCOUNT
 * and MAXBARS (the smaller limits the bars: the latest ones, or the earliest with FORWARD=1),
 * COLUMNS (flex records, the schema with the first segment). The header options carry the
 * period served and the request's BACKADJT. No bar: an error segment with -11 (NO_DATA); an unknown period or column -26.
 */
STUB_EXPORT int DbcRequestHistoricalBarData(void *handle, const char *symbol, int begin, int end, const char *options,
                                            long long turnaround)
{
    stub_conn *c = stub_conn_get(handle);
    char period[16], head[64], v[256];
    int cols[MAX_COLUMNS], ncols = 0, n = 0, lo, hi, first = 1, rc = 0;
    long long limit = -1;
    day_bar *bars = NULL;

    if (c == NULL)
        return DBC_NOTCONNECTED;
    if (symbol == NULL || options == NULL)
        return DBC_INVALID_PARAM;
    if (!stub_opt(options, "PERIOD", period, sizeof(period)))
        strcpy(period, "DAILY");
    if (strcmp(period, "DAILY") != 0 && strcmp(period, "WEEKLY") != 0 && strcmp(period, "MONTHLY") != 0)
        rc = HIST_REQINCORRECT;
    snprintf(head, sizeof(head), "PERIOD=%s", period);
    if (stub_opt(options, "BACKADJT", v, sizeof(v)))
        snprintf(head + strlen(head), sizeof(head) - strlen(head), " BACKADJT=%.32s", v);
    if (stub_opt(options, "COLUMNS", v, sizeof(v)) && (ncols = flex_select(stub_daily_cols, v, cols, MAX_COLUMNS)) < 0)
        rc = HIST_REQINCORRECT;
    if (stub_opt(options, "BARCOUNT", v, sizeof(v)))
        limit = atoll(v);
    if (stub_opt(options, "MAXBARS", v, sizeof(v)) && (limit < 0 || atoll(v) < limit))
        limit = atoll(v);
    if (rc == 0)
        bars = history_load(c->data, symbol, begin, end, period[0], &n);
    if (rc == 0 && (n == 0 || limit == 0))
        rc = HIST_NO_DATA;
    if (rc != 0) {
        free(bars);
        return history_push(c, symbol, head, turnaround, rc, 0, FLAG_END, NULL);
    }
    lo = 0;
    hi = n;
    if (limit >= 0 && limit < n) {
        stub_opt(options, "FORWARD", v, sizeof(v));
        lo = atoi(v) != 0 ? 0 : n - (int)limit;
        hi = lo + (int)limit;
    }
    do {
        int count = hi - lo < SEGMENT ? hi - lo : SEGMENT, i;
        stub_buf body = {0};

        if (ncols > 0 && first)
            flex_schema_block(&body, stub_daily_cols, cols, ncols);
        for (i = lo; i < lo + count; i++) {
            const day_bar *b = &bars[i];

            if (ncols > 0) {
                flex_val vals[7] = {{b->ymd, 0, NULL}, {0, b->open, NULL}, {0, b->high, NULL}, {0, b->low, NULL},
                                    {0, b->close, NULL}, {0, b->volume, NULL}, {0, b->open_interest, NULL}};

                flex_record(&body, stub_daily_cols, cols, ncols, vals);
            } else {
                daily_record rec = {b->open, b->high, b->low, b->close, b->volume, b->open_interest, 0, 0, 0,
                                    (uint32_t)b->t, 0, 0};

                stub_buf_add(&body, &rec, sizeof(rec));
            }
        }
        rc = history_push(c, symbol, head, turnaround, 0, count,
                          (ncols > 0 ? FLAG_FLEX : 0) | (ncols > 0 && first ? FLAG_SCHEMA : 0)
                          | (lo + count == hi ? FLAG_END : 0), &body);
        free(body.data);
        lo += count;
        first = 0;
    } while (rc == 0 && lo < hi);
    free(bars);
    return rc;
}
