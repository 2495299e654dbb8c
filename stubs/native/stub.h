/*
 * Stand-in for the maker's native client library (libdbcapi64): this is not the maker's code.
 * Shared declarations for the stand-in's source files. Each area adds its own native/<area>.c,
 * exports the functions the Java calls with STUB_EXPORT, answers from the records of the data
 * file (stub_find, stub_field) and queues replies with stub_push.
 */
#ifndef STUB_H
#define STUB_H

#include <pthread.h>
#include <time.h>

#define STUB_EXPORT __attribute__((visibility("default")))

/* Status codes of the native API used by the stand-in (DbcCodes on the Java side). */
enum {
    DBC_OK = 0,
    DBC_WRONG_SIZE = -4,
    DBC_WRONG_USERNAMEPASSWORD = -7,
    DBC_NOT_AUTHORIZED = -100,
    DBC_UPGRADEVERSION = -103,
    DBC_NOTCONNECTED = -105,
    DBC_MALLOC = -106,
    DBC_QUEUE_EMPTY = -109,
    DBC_NOT_INITIALIZED = -110,
    DBC_INVALID_PARAM = -111,
    DBC_INVALIDNAME = -112,
    DBC_FILE_OPEN = -124,
    DBC_INVALID_FILE_FORMAT = -126,
    DBC_CONNECTIONTYPE_INVALID = -138
};

/* Log levels, matched against the mask given to DbcSetLogListener (4, 0x20006 or 0xFFFFF). */
#define STUB_LOG_ERROR 0x4
#define STUB_LOG_INFO 0x2
#define STUB_LOG_DEBUG 0x100

/* Sends one formatted line to the registered log listener if the mask has the level. */
void stub_log(int level, const char *fmt, ...) __attribute__((format(printf, 2, 3)));

/* ---- data file: one record per line, "kind key name=value ..." (see README.md) ---- */

typedef struct stub_record {
    const char *kind;
    const char *key;
    int nfields;
    char **names;       /* field names, in file order; a name may repeat */
    char **values;
    int line;           /* line number in the file */
} stub_record;

typedef struct stub_data {
    stub_record *records;   /* in file order */
    int count;
} stub_data;

/*
 * Reads the file named by DBC_STUB_DATA. Returns 0 and *out, DBC_FILE_OPEN when the variable is
 * unset or the file unreadable, DBC_INVALID_FILE_FORMAT for a malformed line, DBC_MALLOC.
 */
int stub_data_load(stub_data **out);
void stub_data_free(stub_data *d);

/*
 * The first record of this kind and key after `after` (NULL: from the start), or NULL.
 * A NULL key matches every key. Keys and kinds compare exactly.
 */
const stub_record *stub_find(const stub_data *d, const char *kind, const char *key, const stub_record *after);

/* The first value of the named field, or NULL. */
const char *stub_field(const stub_record *r, const char *name);
/* The field as a number, or dflt when it is absent. */
double stub_field_double(const stub_record *r, const char *name, double dflt);
long long stub_field_ll(const stub_record *r, const char *name, long long dflt);

/* ---- connections ---- */

typedef struct stub_msg stub_msg;

typedef struct stub_conn {
    char host[256];
    char user[128];
    int server_type;        /* SERVER_TO_CONNECT mask: 1 quote, 2 tick, 4 history, 8 proxy, 16 depth ... */
    int flags;              /* DbcOpenConnection flags */
    int sock_type;          /* from SpecifySocketType for this server type */
    int accepted;           /* the user and password were found in the data file */
    time_t connected_at;
    stub_data *data;        /* the data file as read when the connection was opened */
    /* private to core.c */
    void *event;
    pthread_mutex_t lock;
    stub_msg *head, *tail;
    struct stub_conn *next;
} stub_conn;

/* The open connection behind a handle the Java passes, or NULL (then answer DBC_NOTCONNECTED). */
stub_conn *stub_conn_get(void *handle);

/*
 * Queues a message (copies key and data; key may be NULL, at most 254 bytes are delivered) and
 * signals the connection's event. Returns 0 or DBC_MALLOC.
 */
int stub_push(stub_conn *c, int type, int status, const char *key, const void *data, int len);
/*
 * Queues a message (status 0) on the connection with this handle delay_ms from now, after those
 * due earlier, through one delivery thread; dropped if the connection is closed by then. group,
 * id and key name it for stub_cancel, which drops the handle's messages of that group and id not
 * yet delivered (and of that key, unless key is NULL).
 */
int stub_push_later(void *handle, int type, const char *key, int group, long long id, const void *data, int len,
                    int delay_ms);
void stub_cancel(void *handle, int group, long long id, const char *key);

/* ---- growable byte buffer and tagged (LRT) messages ---- */

/* Bytes being built; start zeroed, free data when done. failed is set when memory ran out. */
typedef struct stub_buf {
    unsigned char *data;
    int len, cap, failed;
} stub_buf;

void stub_buf_add(stub_buf *b, const void *p, int n);
void stub_buf_str(stub_buf *b, const char *s);
/*
 * One LRT field as jna.util.LRTMessage reads it, little-endian: u16 tag | u16 format | u32 n | n
 * bytes. stub_lrt_int writes the width of the format (1 byte, 2 int16, 6 int32, 7 int64);
 * stub_lrt_text writes the text without its NUL (format 10 text, 71 JSON).
 */
void stub_lrt_field(stub_buf *b, int tag, int format, const void *value, int n);
void stub_lrt_int(stub_buf *b, int tag, int format, long long value);
void stub_lrt_text(stub_buf *b, int tag, int format, const char *s);
/* The end field (tag 0) that closes an LRT. */
void stub_lrt_end(stub_buf *b);
/*
 * Queues the built bytes as stub_push does, with status 0 (DBC_MALLOC when building them failed),
 * then frees them and empties b.
 */
int stub_push_buf(stub_conn *c, int type, const char *key, stub_buf *b);

/* ---- tick and bar history: options, times and flex records (flex.c) ---- */

/* A column served as flex data: its name and schema type (int32, int64, double or string). */
typedef struct {
    const char *name;
    const char *type;
} flex_col;

/* One value of a flex record, in the member the column's type names. */
typedef struct {
    long long i;        /* FLEX_NULL: null */
    double d;           /* NaN: null */
    const char *s;      /* NULL: null */
} flex_val;

#define FLEX_NULL (-0x7fffffffffffffffLL - 1)

/* The columns of each kind of record (ticks.c, history.c), ended by a NULL name. */
extern const flex_col stub_tick_cols[], stub_intraday_cols[], stub_daily_cols[];

int stub_opt(const char *options, const char *key, char *out, int size);
long long stub_time(const char *text);
int flex_select(const flex_col *cols, const char *names, int *sel, int max);
void flex_fields(stub_buf *b, const flex_col *cols, const int *sel, int n);
void flex_schema_block(stub_buf *b, const flex_col *cols, const int *sel, int n);
void flex_record(stub_buf *b, const flex_col *cols, const int *sel, int n, const flex_val *vals);

#endif
