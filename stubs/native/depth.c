/*
 * Stand-in for the maker's native client library (libdbcapi64): this is not the maker's code.
 * Market depth: the adds and deletes of the depth feeds, depth requests by turnaround, net order
 * imbalance and depth information. Each request is answered by one message built from the depth and
 * imbalance records of the data file, in the layouts of the Java structures (jna.structures,
 * see their javadoc): packed, little-endian, text fields NUL-padded, times in epoch seconds.
 */
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#include "stub.h"

#define PACKED __attribute__((packed))

enum {
    DBC_INVALID_DEPTHTYPE = -201,
    DBC_DEPTH_SYMBOL_NOT_FOUND = -203,
    DBC_INVALID_SOURCE = -204
};

/* Headers: iCount and dwFlags (8 bytes, or 12 with a zero tail); the header of messages 200-206. */
typedef struct {
    int32_t iCount, dwFlags;
} PACKED feed_header;

typedef struct {
    int64_t turnAround;
    int32_t depthSource, recordCounts;
    char reserved[40];
} PACKED depth_header;

/* Records of the feeds added by type; each is zero-filled to its feed's stride (table below). */
typedef struct {
    double dPrice;
    int64_t tTime;
    int32_t iSize;
    char cMarketSide, cUpdateFlag, cMMID[16];
} PACKED mm_rec;

typedef struct {
    double dPrice;
    int64_t tTime;
    int32_t iSize;
    char cMarketSide, cUpdateFlag;
} PACKED plain_rec;

typedef struct {
    double dPrice;
    int64_t tTime;
    int32_t iSize, iId;
    char cMarketSide, cUpdateFlag;
} PACKED id_rec;

typedef struct {
    double dPrice;
    int64_t tTime;
    int32_t iSize, dwFlags;
    char cUpdateFlag, cMMID[16];
} PACKED ecn_rec;

typedef struct {
    int64_t lBid, lAsk, lBidSize, lAskSize, tTime;
    int32_t dwFlags;
    char cBaseCode, cUpdateFlag, cMMID[8];
} PACKED lvl2_rec;

/* Records of the depth requests (201-205) and of net order imbalance (206). */
typedef struct {
    double price;
    int64_t time;
    int32_t size, brokerID;
    char marketSide, action, exchangeID, orderNumber[32], originator[16];
} PACKED order_book_rec;

typedef struct {
    double price;
    int64_t time;
    int32_t size, orderCount;
    char marketSide, action, exchangeID;
} PACKED by_price_rec;

typedef struct {
    double bidPrice, askPrice;
    int64_t time;
    int32_t bidSize, askSize, flags;
    char action, marketMakerID[16];
} PACKED by_mm_rec;

typedef struct {
    double price;
    int64_t time;
    int32_t size, levelID, bidAskCountAtPrice;
    char marketSide, action;
} PACKED by_level_rec;

typedef struct {
    double price;
    int64_t time;
    int32_t size, aggregateSize;
    char marketSide, action, marketMakerID[16];
} PACKED by_mm_ext_rec;

typedef struct {
    double currRefPrice, farIndClearPrice, nearIndClearPrice, reservedPrice, shortSaleRestrictFillPrice;
    int64_t time, numSharesImb, numSharesPaired;
    char imbalanceSide, noIndClearPrice, priceVarIndicator;
} PACKED imbalance_rec;

_Static_assert(sizeof(feed_header) == 8, "Lvl2SymbolMessageStructure");
_Static_assert(sizeof(depth_header) == 56, "DepthHeaderDataStructure");
_Static_assert(sizeof(lvl2_rec) == 54, "Level2UpdateRecordStructure without its 10 reserved bytes");
_Static_assert(sizeof(id_rec) == 26, "CMEDepthUpdtRecordStructure and the like without their reserved tail");
_Static_assert(sizeof(order_book_rec) == 75 && sizeof(by_price_rec) == 27 && sizeof(by_mm_rec) == 53, "201-203");
_Static_assert(sizeof(by_level_rec) == 30 && sizeof(by_mm_ext_rec) == 42 && sizeof(imbalance_rec) == 67, "204-206");

/* Message type, header size and record stride of each message the stand-in sends. */
static const struct layout {
    int type, header, stride;
} layouts[] = {
    {64, 8, 72}, {62, 8, 48}, {66, 8, 80}, {68, 8, 56}, {59, 8, 32}, {61, 12, 36}, {56, 8, 96}, {87, 8, 72},
    {93, 8, 40}, {67, 8, 72}, {92, 8, 56}, {55, 12, 64},
    {201, 56, 112}, {202, 56, 40}, {203, 56, 80}, {204, 56, 40}, {205, 56, 72}, {206, 56, 80},
};

static const struct layout *layout_of(int type)
{
    size_t i;

    for (i = 0; layouts[i].type != type; i++)
        ;
    return &layouts[i];
}

/* Copies text into a zeroed field, up to its whole size (no terminator when it fills it). */
static void put_text(char *dst, size_t size, const char *text)
{
    if (text != NULL)
        memcpy(dst, text, strnlen(text, size));
}

/* First character of a field, or dflt. */
static char field_char(const stub_record *r, const char *name, char dflt)
{
    const char *v = stub_field(r, name);

    return v != NULL && *v != '\0' ? *v : dflt;
}

/* The operation's integer code (0 add, 1 change, 2 delete) from its character ('A', 'C', 'D'). */
static char op_code(const stub_record *r)
{
    const char *p = strchr("ACD", field_char(r, "op", 'A'));

    return p != NULL ? (char)(p - "ACD") : 0;
}

static int is_bid(const stub_record *r)
{
    return field_char(r, "side", 'B') == 'B';
}

/*
 * The Level II form of a price: the decimal text as an integer and the number of decimals as
 * base code, so that value / 10^base gives the price back.
 */
static int64_t long_price(const stub_record *r, char *base)
{
    const char *v = stub_field(r, "price");
    const char *dot = v == NULL ? NULL : strchr(v, '.');

    *base = (char)(dot == NULL ? 0 : strspn(dot + 1, "0123456789"));
    return llround(stub_field_double(r, "price", 0) * pow(10.0, *base));
}

/* Whether a record serves a request for this source: 0 asks for any, a record without one serves all. */
static int source_matches(const stub_record *r, int source)
{
    return source == 0 || stub_field(r, "source") == NULL || stub_field_ll(r, "source", 0) == source;
}

/* Writes one record of a message type at out (zeroed, stride bytes). */
static void encode(int type, const stub_record *r, unsigned char *out)
{
    double price = stub_field_double(r, "price", 0);
    int64_t t = stub_field_ll(r, "time", (long long)time(NULL));
    int32_t size = (int32_t)stub_field_ll(r, "size", 0);
    char side = is_bid(r) ? 'B' : 'A', flag = field_char(r, "op", 'A');
    const char *mm = stub_field(r, "mm");

    switch (type) {
    case 64: case 67: {
        mm_rec m = {price, t, size, side, flag, {0}};
        put_text(m.cMMID, sizeof(m.cMMID), mm);
        memcpy(out, &m, sizeof(m));
        break;
    }
    case 62: case 93: {
        plain_rec p = {price, t, size, side, flag};
        memcpy(out, &p, sizeof(p));
        break;
    }
    case 61: case 59: case 66: case 68: case 87: case 92: {
        /* CME and CBT carry a price id, LSE and the generic order book an order id, Euronext a level, TSX a broker. */
        const char *id = type == 68 ? "level" : type == 87 ? "broker" : "id";
        id_rec d = {price, t, size, (int32_t)stub_field_ll(r, id, 0), side, flag};
        memcpy(out, &d, sizeof(d));
        break;
    }
    case 56: {
        ecn_rec e = {price, t, size, is_bid(r) ? 1 : 2, flag, {0}};
        put_text(e.cMMID, sizeof(e.cMMID), mm);
        memcpy(out, &e, sizeof(e));
        break;
    }
    case 55: {
        lvl2_rec l = {0};
        int64_t value = long_price(r, &l.cBaseCode);
        if (is_bid(r)) {
            l.lBid = value;
            l.lBidSize = size;
        } else {
            l.lAsk = value;
            l.lAskSize = size;
        }
        l.tTime = t;
        l.dwFlags = is_bid(r) ? 1 : 2;
        l.cUpdateFlag = op_code(r);
        put_text(l.cMMID, sizeof(l.cMMID), mm);
        memcpy(out, &l, sizeof(l));
        break;
    }
    case 201: {
        order_book_rec o = {price, t, size, (int32_t)stub_field_ll(r, "broker", 0), !is_bid(r), op_code(r),
                            field_char(r, "exch", 0), {0}, {0}};
        put_text(o.orderNumber, sizeof(o.orderNumber), stub_field(r, "id"));
        put_text(o.originator, sizeof(o.originator), stub_field(r, "originator"));
        memcpy(out, &o, sizeof(o));
        break;
    }
    case 202: {
        by_price_rec b = {price, t, size, (int32_t)stub_field_ll(r, "count", 0), !is_bid(r), op_code(r),
                          field_char(r, "exch", 0)};
        memcpy(out, &b, sizeof(b));
        break;
    }
    case 203: {
        by_mm_rec b = {0};
        if (is_bid(r)) {
            b.bidPrice = price;
            b.bidSize = size;
        } else {
            b.askPrice = price;
            b.askSize = size;
        }
        b.time = t;
        b.flags = is_bid(r) ? 1 : 2;
        b.action = op_code(r);
        put_text(b.marketMakerID, sizeof(b.marketMakerID), mm);
        memcpy(out, &b, sizeof(b));
        break;
    }
    case 204: {
        by_level_rec b = {price, t, size, (int32_t)stub_field_ll(r, "level", 0), (int32_t)stub_field_ll(r, "count", 0),
                          !is_bid(r), op_code(r)};
        memcpy(out, &b, sizeof(b));
        break;
    }
    case 205: {
        by_mm_ext_rec b = {price, t, size, (int32_t)stub_field_ll(r, "aggsize", 0), !is_bid(r), op_code(r), {0}};
        put_text(b.marketMakerID, sizeof(b.marketMakerID), mm);
        memcpy(out, &b, sizeof(b));
        break;
    }
    case 206: {
        char s = field_char(r, "side", 'N');
        imbalance_rec m = {stub_field_double(r, "ref", 0), stub_field_double(r, "far", 0),
                           stub_field_double(r, "near", 0), stub_field_double(r, "reserved", 0),
                           stub_field_double(r, "ssr", 0), t,
                           stub_field_ll(r, "imb", 0), stub_field_ll(r, "paired", 0), s == 'B' ? 0 : s == 'S' ? 1 : 2,
                           field_char(r, "noclear", '0'), field_char(r, "pricevar", '0')};
        memcpy(out, &m, sizeof(m));
        break;
    }
    }
}

/*
 * Queues one message of the type with the records of this kind and symbol that serve the source.
 * Messages 201-206 get the depth header with the turnaround and source; the others iCount.
 */
static int send_records(stub_conn *c, int type, const char *kind, const char *symbol, int64_t turnAround, int source)
{
    const struct layout *l = layout_of(type);
    const stub_record *r = NULL;
    unsigned char *buf;
    int n = 0, len, rc;

    while ((r = stub_find(c->data, kind, symbol, r)) != NULL)
        n += source_matches(r, source);
    len = l->header + n * l->stride;
    buf = calloc(1, len);
    if (buf == NULL)
        return DBC_MALLOC;
    if (l->header == 56) {
        depth_header h = {turnAround, source, n, {0}};
        memcpy(buf, &h, sizeof(h));
    } else {
        feed_header h = {n, 0};
        memcpy(buf, &h, sizeof(h));
    }
    n = 0;
    while ((r = stub_find(c->data, kind, symbol, r)) != NULL) {
        if (source_matches(r, source))
            encode(type, r, buf + l->header + l->stride * n++);
    }
    rc = stub_push(c, type, DBC_OK, symbol, buf, len);
    free(buf);
    return rc;
}

/* Queues a depth information reply (200): the header, then the text and a NUL. */
static int send_info(stub_conn *c, int status, const char *symbol, int64_t turnAround, int source, const char *text)
{
    unsigned char buf[sizeof(depth_header) + 256] = {0};
    depth_header h = {turnAround, source, 0, {0}};

    memcpy(buf, &h, sizeof(h));
    snprintf((char *)buf + sizeof(h), sizeof(buf) - sizeof(h), "%s", text);
    if (status != DBC_OK)
        stub_log(STUB_LOG_INFO, "depth request for %s refused (%d): %s", symbol, status, text);
    return stub_push(c, 200, status, symbol, buf, (int)(sizeof(h) + strlen((char *)buf + sizeof(h)) + 1));
}

/*
 * Checks a request: -105 without a connection, -111 without a symbol, else 0 with the
 * connection in *out.
 */
static int check(void *handle, const char *symbol, stub_conn **out)
{
    *out = stub_conn_get(handle);
    if (*out == NULL)
        return DBC_NOTCONNECTED;
    return symbol == NULL || *symbol == '\0' ? DBC_INVALID_PARAM : DBC_OK;
}

/*
 * A by-type add: the symbol's whole book (its depth records) in the feed's message. -203 when the
 * data has no depth record for the symbol. arg is the extra argument some adds take (logged only).
 */
static int add_feed(void *handle, const char *symbol, int type, int arg)
{
    stub_conn *c;
    int rc = check(handle, symbol, &c);

    if (rc != DBC_OK)
        return rc;
    if (stub_find(c->data, "depth", symbol, NULL) == NULL)
        return DBC_DEPTH_SYMBOL_NOT_FOUND;
    stub_log(STUB_LOG_DEBUG, "depth add %s, message %d, argument %d", symbol, type, arg);
    return send_records(c, type, "depth", symbol, 0, 0);
}

/* A by-type delete: nothing is streamed after the image, so it only checks the request. */
static int delete_feed(void *handle, const char *symbol)
{
    stub_conn *c;

    return check(handle, symbol, &c);
}

#define FEED(name, type) \
    STUB_EXPORT int DbcAdd##name(void *h, const char *symbol) { return add_feed(h, symbol, type, 0); } \
    STUB_EXPORT int DbcDelete##name(void *h, const char *symbol) { return delete_feed(h, symbol); }
#define FEED_ARG(name, type) \
    STUB_EXPORT int DbcAdd##name(void *h, const char *symbol, int arg) { return add_feed(h, symbol, type, arg); } \
    STUB_EXPORT int DbcDelete##name(void *h, const char *symbol, int arg) { (void)arg; return delete_feed(h, symbol); }

FEED(NL2Symbol, 55)
FEED(NYOBSymbol, 62)
FEED(LSEDepthSymbol, 66)
FEED(EUN2Symbol, 68)
FEED(CBTDepthSymbol, 59)
FEED(CMEDepthSymbol, 61)
FEED(OTCSymbol, 67)
FEED_ARG(ECNSymbol, 56)
FEED_ARG(TSX2Symbol, 87)
FEED_ARG(AggregateDepthSymbol, 93)
FEED_ARG(OrderBookSymbol, 92)

STUB_EXPORT int DbcAddPrimeSymbolWithDepth(void *h, const char *symbol, int withDepth)
{
    return add_feed(h, symbol, 64, withDepth);
}

STUB_EXPORT int DbcDeletePrimeSymbol(void *h, const char *symbol)
{
    return delete_feed(h, symbol);
}

/*
 * Records of this kind for a request: 0 when the symbol has some serving the source, else the
 * error (-203 none at all, -204 none for the source) with its text in msg.
 */
static int find_for(stub_conn *c, const char *kind, const char *symbol, int source, char *msg, size_t size)
{
    const stub_record *r = NULL;

    if (stub_find(c->data, kind, symbol, NULL) == NULL) {
        snprintf(msg, size, "no %s data for %s", kind, symbol);
        return DBC_DEPTH_SYMBOL_NOT_FOUND;
    }
    while ((r = stub_find(c->data, kind, symbol, r)) != NULL) {
        if (source_matches(r, source))
            return DBC_OK;
    }
    snprintf(msg, size, "no %s data for %s from source %d", kind, symbol, source);
    return DBC_INVALID_SOURCE;
}

/*
 * A depth request: the book kind of depthType (1 order book 201, 2 by price 202, 3 by market
 * participant 203, 4 extended 205, 5 by level 204; 0, the default, is by price) with the
 * symbol's depth records of the source, under the request's turnaround. Errors come as a 200
 * message with that turnaround and source; with source 0, which that header cannot name, the
 * call returns the error. filter and useDefault are logged only.
 */
STUB_EXPORT int SubscribeDepthSymbol(void *h, const char *symbol, int64_t turnAround, int source, int depthType,
                                     int filter, int useDefault)
{
    static const int kinds[] = {202, 201, 202, 203, 205, 204};
    char msg[200];
    stub_conn *c;
    int rc = check(h, symbol, &c);

    if (rc != DBC_OK)
        return rc;
    stub_log(STUB_LOG_DEBUG, "depth request %s turnaround %lld source %d type %d filter %d default %d", symbol,
             (long long)turnAround, source, depthType, filter, useDefault);
    if (depthType < 0 || depthType > 5) {
        snprintf(msg, sizeof(msg), "depth type %d is not known", depthType);
        rc = DBC_INVALID_DEPTHTYPE;
    } else {
        rc = find_for(c, "depth", symbol, source, msg, sizeof(msg));
    }
    if (rc != DBC_OK)
        return source != 0 ? send_info(c, rc, symbol, turnAround, source, msg) : rc;
    return send_records(c, kinds[depthType], "depth", symbol, turnAround, source);
}

STUB_EXPORT int UnsubscribeDepthSymbol(void *h, const char *symbol, int64_t turnAround)
{
    (void)turnAround;
    return delete_feed(h, symbol);
}

/*
 * Net order imbalance of one symbol: message 206 with its imbalance records of the source; errors
 * as a 200 message with turnaround 0 and the source, or returned by the call for source 0.
 * useDefault is logged only.
 */
STUB_EXPORT int SubscribeNetOrderSymbols(void *h, const char *symbol, int source, int useDefault)
{
    char msg[200];
    stub_conn *c;
    int rc = check(h, symbol, &c);

    if (rc != DBC_OK)
        return rc;
    stub_log(STUB_LOG_DEBUG, "net order imbalance %s source %d default %d", symbol, source, useDefault);
    rc = find_for(c, "imbalance", symbol, source, msg, sizeof(msg));
    if (rc != DBC_OK)
        return source != 0 ? send_info(c, rc, symbol, 0, source, msg) : rc;
    return send_records(c, 206, "imbalance", symbol, 0, source);
}

STUB_EXPORT int UnsubscribeNetOrderSymbols(void *h, const char *symbol, int source)
{
    (void)source;
    return delete_feed(h, symbol);
}

/* Appends one side to the depth information: its entries and the best price with its size. */
static void describe_side(char *out, size_t size, const stub_data *d, const char *symbol, int bid, const char *sep)
{
    const stub_record *r = NULL, *best = NULL;
    int n = 0;

    while ((r = stub_find(d, "depth", symbol, r)) != NULL) {
        if (is_bid(r) != bid || field_char(r, "op", 'A') == 'D')
            continue;
        n++;
        if (best == NULL || (bid ? stub_field_double(r, "price", 0) > stub_field_double(best, "price", 0)
                                 : stub_field_double(r, "price", 0) < stub_field_double(best, "price", 0)))
            best = r;
    }
    if (best == NULL)
        snprintf(out + strlen(out), size - strlen(out), "%s0 %s", sep, bid ? "bids" : "asks");
    else
        snprintf(out + strlen(out), size - strlen(out), "%s%d %s best %s x %lld", sep, n, bid ? "bids" : "asks",
                 stub_field(best, "price"), stub_field_ll(best, "size", 0));
}

/*
 * Depth information: one 200 message whose text gives the symbol's entries per side (deletes
 * left out) and the best bid and ask, e.g. "IBM depth: 2 bids best 187.25 x 300, 1 asks best
 * 187.30 x 200". A symbol without depth records gets -203 with an explanatory text.
 */
STUB_EXPORT int GetDepthInfo(void *h, const char *symbol)
{
    char text[200];
    stub_conn *c;
    int rc = check(h, symbol, &c);

    if (rc != DBC_OK)
        return rc;
    rc = find_for(c, "depth", symbol, 0, text, sizeof(text));
    if (rc == DBC_OK) {
        snprintf(text, sizeof(text), "%s depth", symbol);
        describe_side(text, sizeof(text), c->data, symbol, 1, ": ");
        describe_side(text, sizeof(text), c->data, symbol, 0, ", ");
    }
    return send_info(c, rc, symbol, 0, 0, text);
}
