/*
 * Stand-in for the maker's native client library (libdbcapi64): this is not the maker's code.
 * Initialisation, logging, connections with their message queues, status, user names, the small
 * conversions and the byte buffer and LRT writer the areas share. The server is played from the
 * data file named by DBC_STUB_DATA.
 */
#include <arpa/inet.h>
#include <netdb.h>
#include <math.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#include "port_event.h"
#include "stub.h"

/* The stand-in's own version; DbcInitializeEx refuses a newer protocol build. */
#ifndef STUB_BUILD_NUMBER
#define STUB_BUILD_NUMBER 32767
#endif
#define STUB_VERSION_MAJOR 1
#define STUB_VERSION_MINOR 0

#define KEY_MAX 254

/*
 * A queued message arrives this long after it was queued, as a server's reply would: the Java
 * records some requests only after the native call returns.
 */
#ifndef STUB_LATENCY_MS
#define STUB_LATENCY_MS 20
#endif

/* Layouts of the Java structures (jna.structures, see their javadoc). */
typedef struct {
    char szProgramName[64];
    int32_t nBuildNumber;
    char szDate[32];
    char szExtraInfo[128];
} app_version;

typedef struct {
    int32_t wMajorVersion;
    int32_t wMinorVersion;
    int32_t wBuildNumber;
} api_version;

typedef struct {
    char connectionState[32];
    char receptionState[32];
    char passwordState[32];
    int64_t connectionTime;
} connection_status;

_Static_assert(sizeof(app_version) == 228, "DbcApplicationVersionStructure");
_Static_assert(sizeof(api_version) == 12, "DbcApiVersionStructure");
_Static_assert(sizeof(connection_status) == 104, "ConnectionStatusStructure");

struct stub_msg {
    stub_msg *next;
    int type;
    int status;
    char key[KEY_MAX + 1];
    int len;
    struct timespec due;    /* when it arrives */
    unsigned char data[];
};

static pthread_mutex_t global_lock = PTHREAD_MUTEX_INITIALIZER;
static void (*log_listener)(const char *);
static int log_mask;
static int initialized;
static int connection_timeout_ms;
static int sock_types[32];          /* by bit of the server type */
static stub_conn *connections;

/* ---- logging ---- */

void stub_log(int level, const char *fmt, ...)
{
    void (*listener)(const char *) = log_listener;
    char line[1024];
    va_list ap;

    if (listener == NULL || (log_mask & level) == 0)
        return;
    va_start(ap, fmt);
    vsnprintf(line, sizeof(line), fmt, ap);
    va_end(ap);
    listener(line);
}

STUB_EXPORT void DbcSetLogListener(void (*listener)(const char *), int mask)
{
    log_listener = listener;
    log_mask = mask;
}

/* ---- initialisation and global settings ---- */

STUB_EXPORT int DbcInitializeEx(int16_t protocolBuild, app_version *app, api_version *api)
{
    if (app == NULL || api == NULL)
        return DBC_INVALID_PARAM;
    api->wMajorVersion = STUB_VERSION_MAJOR;
    api->wMinorVersion = STUB_VERSION_MINOR;
    api->wBuildNumber = STUB_BUILD_NUMBER;
    if ((uint16_t)protocolBuild > STUB_BUILD_NUMBER) {
        stub_log(STUB_LOG_ERROR, "protocol build %u is newer than stand-in build %d", (uint16_t)protocolBuild, STUB_BUILD_NUMBER);
        return DBC_UPGRADEVERSION;
    }
    initialized = 1;
    stub_log(STUB_LOG_INFO, "initialised for %.64s build %d (%.32s) %.128s", app->szProgramName, app->nBuildNumber,
             app->szDate, app->szExtraInfo);
    return DBC_OK;
}

STUB_EXPORT int DbcSetConnectionTimeout(int ms)
{
    if (ms < 0)
        return DBC_INVALID_PARAM;
    connection_timeout_ms = ms;
    return DBC_OK;
}

/* The socket type (0 legacy, 1 TLS, 2 TLS plus) for connections of one server type. */
STUB_EXPORT int SpecifySocketType(int serverType, int sockType)
{
    if (serverType <= 0 || (serverType & (serverType - 1)) != 0)
        return DBC_INVALID_PARAM;
    if (sockType < 0 || sockType > 2)
        return DBC_CONNECTIONTYPE_INVALID;
    sock_types[__builtin_ctz(serverType)] = sockType;
    return DBC_OK;
}

/* The stand-in reaches no network, so the proxy is only checked and logged. */
STUB_EXPORT int DbcInitializeProxySettings(const char *host, int16_t port, int proxyType, const char *user, const char *pw)
{
    if (host == NULL || *host == '\0' || user == NULL || pw == NULL)
        return DBC_INVALID_PARAM;
    stub_log(STUB_LOG_INFO, "proxy %s:%u type %d user %s", host, (uint16_t)port, proxyType, user);
    return DBC_OK;
}

/* 0 for an international symbol: one that ends in '.' and a two-letter exchange code. */
STUB_EXPORT int DbcIsInternationalSymbol(const char *symbol)
{
    size_t n = symbol == NULL ? 0 : strlen(symbol);

    return !(n > 3 && symbol[n - 3] == '.' && symbol[n - 2] >= 'A' && symbol[n - 2] <= 'Z'
             && symbol[n - 1] >= 'A' && symbol[n - 1] <= 'Z');
}

/* A price sent as an integer with a base code: the base is the number of decimal places. */
STUB_EXPORT double DbcLongBaseToDouble(long value, int base)
{
    if (base < 0 || base > 18)
        return NAN;
    return (double)value / pow(10.0, base);
}

/* ---- growable byte buffer and tagged (LRT) messages ---- */

void stub_buf_add(stub_buf *b, const void *p, int n)
{
    if (b->failed || n <= 0)
        return;
    if (b->len + n > b->cap) {
        int cap = (b->len + n) * 2;
        unsigned char *d = realloc(b->data, cap);

        if (d == NULL) {
            b->failed = 1;
            return;
        }
        b->data = d;
        b->cap = cap;
    }
    memcpy(b->data + b->len, p, n);
    b->len += n;
}

void stub_buf_str(stub_buf *b, const char *s)
{
    stub_buf_add(b, s, (int)strlen(s));
}

static void put_le(stub_buf *b, unsigned long long v, int n)
{
    unsigned char bytes[8];
    int i;

    for (i = 0; i < n; i++)
        bytes[i] = (unsigned char)(v >> (8 * i));
    stub_buf_add(b, bytes, n);
}

void stub_lrt_field(stub_buf *b, int tag, int format, const void *value, int n)
{
    put_le(b, (unsigned)tag, 2);
    put_le(b, (unsigned)format, 2);
    put_le(b, (unsigned)n, 4);
    stub_buf_add(b, value, n);
}

void stub_lrt_int(stub_buf *b, int tag, int format, long long value)
{
    int n = format == 1 ? 1 : format == 2 ? 2 : format == 6 ? 4 : 8;

    put_le(b, (unsigned)tag, 2);
    put_le(b, (unsigned)format, 2);
    put_le(b, (unsigned)n, 4);
    put_le(b, (unsigned long long)value, n);
}

void stub_lrt_text(stub_buf *b, int tag, int format, const char *s)
{
    stub_lrt_field(b, tag, format, s, (int)strlen(s));
}

void stub_lrt_end(stub_buf *b)
{
    stub_lrt_field(b, 0, 0, NULL, 0);
}

/* ---- connections and their queues ---- */

/* Sets *t to ms milliseconds from now on the monotonic clock. */
static void due_in(struct timespec *t, int ms)
{
    clock_gettime(CLOCK_MONOTONIC, t);
    t->tv_sec += ms / 1000;
    t->tv_nsec += (ms % 1000) * 1000000L;
    if (t->tv_nsec >= 1000000000L) {
        t->tv_sec++;
        t->tv_nsec -= 1000000000L;
    }
}

stub_conn *stub_conn_get(void *handle)
{
    stub_conn *c;

    pthread_mutex_lock(&global_lock);
    for (c = connections; c != NULL && c != handle; c = c->next)
        ;
    pthread_mutex_unlock(&global_lock);
    return c;
}

int stub_push(stub_conn *c, int type, int status, const char *key, const void *data, int len)
{
    stub_msg *m = calloc(1, sizeof(*m) + (len > 0 ? len : 0));

    if (m == NULL)
        return DBC_MALLOC;
    m->type = type;
    m->status = status;
    if (key != NULL)
        snprintf(m->key, sizeof(m->key), "%s", key);
    m->len = len > 0 ? len : 0;
    if (m->len > 0)
        memcpy(m->data, data, m->len);
    due_in(&m->due, STUB_LATENCY_MS);
    pthread_mutex_lock(&c->lock);
    if (c->tail != NULL)
        c->tail->next = m;
    else
        c->head = m;
    c->tail = m;
    pthread_mutex_unlock(&c->lock);
    stub_log(STUB_LOG_DEBUG, "queued message type %d status %d key %s length %d", type, status, m->key, m->len);
    port_event_set(c->event);
    return DBC_OK;
}

int stub_push_buf(stub_conn *c, int type, const char *key, stub_buf *b)
{
    int rc = b->failed ? DBC_MALLOC : stub_push(c, type, DBC_OK, key, b->data, b->len);

    free(b->data);
    memset(b, 0, sizeof(*b));
    return rc;
}

/*
 * Queues a message on the connection with this handle if it is still open, under the lock that
 * DbcCloseConnection takes, so a delivery thread never pushes to a closed connection.
 */
static int stub_push_handle(void *handle, int type, int status, const char *key, const void *data, int len)
{
    stub_conn *c;
    int rc = DBC_NOTCONNECTED;

    pthread_mutex_lock(&global_lock);
    for (c = connections; c != NULL && c != handle; c = c->next)
        ;
    if (c != NULL)
        rc = stub_push(c, type, status, key, data, len);
    pthread_mutex_unlock(&global_lock);
    return rc;
}

/* ---- messages pushed later: one delivery thread queues each on its connection when due ---- */

typedef struct later {
    struct later *next;
    void *handle;
    struct timespec due;
    int type, group;
    long long id;
    char key[KEY_MAX + 1];
    int len;
    unsigned char data[];
} later;

static pthread_mutex_t later_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t later_cond;
static pthread_once_t later_once = PTHREAD_ONCE_INIT;
static later *later_head;   /* by due time */

static int before(const struct timespec *a, const struct timespec *b)
{
    return a->tv_sec < b->tv_sec || (a->tv_sec == b->tv_sec && a->tv_nsec < b->tv_nsec);
}

static void *deliver(void *arg)
{
    (void)arg;
    pthread_mutex_lock(&later_lock);
    for (;;) {
        later *p = later_head;
        struct timespec now;

        if (p == NULL) {
            pthread_cond_wait(&later_cond, &later_lock);
            continue;
        }
        clock_gettime(CLOCK_MONOTONIC, &now);
        if (before(&now, &p->due)) {
            pthread_cond_timedwait(&later_cond, &later_lock, &p->due);
            continue;
        }
        later_head = p->next;
        pthread_mutex_unlock(&later_lock);
        stub_push_handle(p->handle, p->type, DBC_OK, p->key, p->data, p->len);
        free(p);
        pthread_mutex_lock(&later_lock);
    }
    return NULL;
}

static void start_delivery(void)
{
    pthread_condattr_t attr;
    pthread_t thread;

    pthread_condattr_init(&attr);
    pthread_condattr_setclock(&attr, CLOCK_MONOTONIC);
    pthread_cond_init(&later_cond, &attr);
    pthread_condattr_destroy(&attr);
    if (pthread_create(&thread, NULL, deliver, NULL) == 0)
        pthread_detach(thread);
    else
        stub_log(STUB_LOG_ERROR, "no delivery thread");
}

int stub_push_later(void *handle, int type, const char *key, int group, long long id, const void *data, int len,
                    int delay_ms)
{
    later *p, **pp;

    if ((p = calloc(1, sizeof(*p) + (len > 0 ? len : 0))) == NULL)
        return DBC_MALLOC;
    p->handle = handle;
    p->type = type;
    p->group = group;
    p->id = id;
    snprintf(p->key, sizeof(p->key), "%s", key);
    p->len = len > 0 ? len : 0;
    if (p->len > 0)
        memcpy(p->data, data, p->len);
    pthread_once(&later_once, start_delivery);
    due_in(&p->due, delay_ms);
    pthread_mutex_lock(&later_lock);
    for (pp = &later_head; *pp != NULL && !before(&p->due, &(*pp)->due); pp = &(*pp)->next)
        ;
    p->next = *pp;
    *pp = p;
    pthread_cond_signal(&later_cond);
    pthread_mutex_unlock(&later_lock);
    return DBC_OK;
}

void stub_cancel(void *handle, int group, long long id, const char *key)
{
    later **pp, *p;

    pthread_mutex_lock(&later_lock);
    for (pp = &later_head; (p = *pp) != NULL;) {
        if (p->handle == handle && p->group == group && p->id == id && (key == NULL || strcmp(p->key, key) == 0)) {
            *pp = p->next;
            free(p);
        } else {
            pp = &p->next;
        }
    }
    pthread_mutex_unlock(&later_lock);
}

/* The data file's record of the user when pw is its password, else NULL. */
static const stub_record *known_user(const stub_data *d, const char *user, const char *pw)
{
    const stub_record *r = stub_find(d, "user", user, NULL);
    const char *password = r != NULL ? stub_field(r, "password") : NULL;

    return password != NULL && strcmp(password, pw) == 0 ? r : NULL;
}

/*
 * Opens a connection for one server type. The user and password are checked against the user
 * records of the data file; the connect notification (type 0, the host as data) is queued with
 * status 0, or -7 and the key NORECONNECT when they are refused. ctx and reserved are not used.
 */
STUB_EXPORT int DbcOpenConnection(const char *host, const char *user, const char *pw, int serverType, void **ppConn,
                                  void *event, void *ctx, int reserved, int flags)
{
    stub_data *data;
    stub_conn *c;
    int rc;

    (void)ctx;
    (void)reserved;
    if (!initialized)
        return DBC_NOT_INITIALIZED;
    if (host == NULL || user == NULL || pw == NULL || ppConn == NULL || event == NULL || serverType <= 0)
        return DBC_INVALID_PARAM;
    rc = stub_data_load(&data);
    if (rc != DBC_OK)
        return rc;
    c = calloc(1, sizeof(*c));
    if (c == NULL) {
        stub_data_free(data);
        return DBC_MALLOC;
    }
    snprintf(c->host, sizeof(c->host), "%s", host);
    snprintf(c->user, sizeof(c->user), "%s", user);
    c->server_type = serverType;
    c->flags = flags;
    c->sock_type = sock_types[__builtin_ctz(serverType)];
    c->data = data;
    c->event = event;
    pthread_mutex_init(&c->lock, NULL);
    c->accepted = known_user(data, user, pw) != NULL;
    if (c->accepted)
        c->connected_at = time(NULL);
    pthread_mutex_lock(&global_lock);
    c->next = connections;
    connections = c;
    pthread_mutex_unlock(&global_lock);
    *ppConn = c;
    stub_log(STUB_LOG_INFO, "connection to %s for %s, server type %d, socket type %d, flags 0x%x, timeout %d ms: %s", host,
             user, serverType, c->sock_type, (unsigned)flags, connection_timeout_ms, c->accepted ? "accepted" : "refused");
    if (c->accepted)
        return stub_push(c, 0, DBC_OK, "", host, (int)strlen(host) + 1);
    return stub_push(c, 0, DBC_WRONG_USERNAMEPASSWORD, "NORECONNECT", host, (int)strlen(host) + 1);
}

/*
 * Pops the oldest message. -109 when the queue is empty; -4 with the needed size in *dataLen
 * when the data does not fit (the message stays queued). The key (at most 254 bytes and a NUL)
 * goes to key, NUL-filled to 255 bytes whatever *keyLen says; *keyLen receives its length. A
 * message not yet arrived (STUB_LATENCY_MS) is waited for, whatever the last argument says; only
 * the connection's event thread takes messages, so the head stays while it waits.
 */
STUB_EXPORT int DbcGetMessageMx(void *handle, int *type, int *status, char *key, int *keyLen, void *data, int *dataLen, int wait)
{
    stub_conn *c = stub_conn_get(handle);
    stub_msg *m;

    (void)wait;
    if (c == NULL)
        return DBC_NOTCONNECTED;
    if (type == NULL || status == NULL || key == NULL || keyLen == NULL || data == NULL || dataLen == NULL)
        return DBC_INVALID_PARAM;
    pthread_mutex_lock(&c->lock);
    m = c->head;
    if (m == NULL) {
        pthread_mutex_unlock(&c->lock);
        return DBC_QUEUE_EMPTY;
    }
    pthread_mutex_unlock(&c->lock);
    clock_nanosleep(CLOCK_MONOTONIC, TIMER_ABSTIME, &m->due, NULL);
    pthread_mutex_lock(&c->lock);
    if (m->len > *dataLen) {
        *dataLen = m->len;
        pthread_mutex_unlock(&c->lock);
        return DBC_WRONG_SIZE;
    }
    c->head = m->next;
    if (c->head == NULL)
        c->tail = NULL;
    pthread_mutex_unlock(&c->lock);
    *type = m->type;
    *status = m->status;
    memcpy(key, m->key, sizeof(m->key));
    *keyLen = (int)strlen(m->key);
    memcpy(data, m->data, m->len);
    *dataLen = m->len;
    free(m);
    return DBC_OK;
}

STUB_EXPORT int DbcGetStatus(void *handle, connection_status *status)
{
    stub_conn *c = stub_conn_get(handle);
    int pending;

    if (c == NULL)
        return DBC_NOTCONNECTED;
    if (status == NULL)
        return DBC_INVALID_PARAM;
    pthread_mutex_lock(&c->lock);
    pending = c->head != NULL;
    pthread_mutex_unlock(&c->lock);
    memset(status, 0, sizeof(*status));
    snprintf(status->connectionState, sizeof(status->connectionState), "%s", c->accepted ? "CONNECTED" : "REFUSED");
    snprintf(status->receptionState, sizeof(status->receptionState), "%s", pending ? "PENDING" : "IDLE");
    snprintf(status->passwordState, sizeof(status->passwordState), "%s", c->accepted ? "ACCEPTED" : "REJECTED");
    status->connectionTime = c->connected_at;
    return DBC_OK;
}

/*
 * The local address this machine uses to reach the connection's host ("name" or "name:port"):
 * found by connecting a UDP socket, which sends nothing.
 */
STUB_EXPORT int DbcGetConnectionLocalIP(void *handle, char *buf, int size)
{
    stub_conn *c = stub_conn_get(handle);
    struct addrinfo hints, *ai;
    struct sockaddr_storage local;
    socklen_t len = sizeof(local);
    char name[256], ip[INET6_ADDRSTRLEN];
    const char *port = "80";
    char *colon;
    int fd, rc;

    if (c == NULL)
        return DBC_NOTCONNECTED;
    if (buf == NULL || size <= 0)
        return DBC_INVALID_PARAM;
    snprintf(name, sizeof(name), "%s", c->host);
    colon = strchr(name, ':');
    if (colon != NULL && colon == strrchr(name, ':')) {
        *colon = '\0';
        port = colon + 1;
    }
    memset(&hints, 0, sizeof(hints));
    hints.ai_socktype = SOCK_DGRAM;
    if (getaddrinfo(name, port, &hints, &ai) != 0)
        return DBC_INVALIDNAME;
    fd = socket(ai->ai_family, SOCK_DGRAM, 0);
    rc = fd >= 0 && connect(fd, ai->ai_addr, ai->ai_addrlen) == 0 && getsockname(fd, (struct sockaddr *)&local, &len) == 0;
    if (fd >= 0)
        close(fd);
    freeaddrinfo(ai);
    if (!rc)
        return DBC_INVALIDNAME;
    if (local.ss_family == AF_INET)
        inet_ntop(AF_INET, &((struct sockaddr_in *)&local)->sin_addr, ip, sizeof(ip));
    else
        inet_ntop(AF_INET6, &((struct sockaddr_in6 *)&local)->sin6_addr, ip, sizeof(ip));
    if ((int)strlen(ip) >= size)
        return DBC_WRONG_SIZE;
    strcpy(buf, ip);
    return DBC_OK;
}

STUB_EXPORT int DbcCloseConnection(void *handle)
{
    stub_conn **p, *c = NULL;
    stub_msg *m;

    pthread_mutex_lock(&global_lock);
    for (p = &connections; *p != NULL; p = &(*p)->next) {
        if (*p == handle) {
            c = *p;
            *p = c->next;
            break;
        }
    }
    pthread_mutex_unlock(&global_lock);
    if (c == NULL)
        return DBC_NOTCONNECTED;
    stub_log(STUB_LOG_INFO, "connection to %s for %s closed", c->host, c->user);
    while ((m = c->head) != NULL) {
        c->head = m->next;
        free(m);
    }
    pthread_mutex_destroy(&c->lock);
    stub_data_free(c->data);
    free(c);
    return DBC_OK;
}

static int copy_out(const char *value, char *out, int size)
{
    if (value == NULL)
        return DBC_NOT_AUTHORIZED;
    if (out == NULL || (int)strlen(value) >= size)
        return DBC_WRONG_SIZE;
    strcpy(out, value);
    return DBC_OK;
}

/*
 * The user name and password a known user connects with: the acquire_user and acquire_password
 * fields of its user record. -7 for an unknown user or a wrong password, -100 when the record
 * has nothing to hand out.
 */
STUB_EXPORT int AcquireUsername(const char *host, const char *user, const char *pw, char *outUser, int outUserSize,
                                char *outPw, int outPwSize)
{
    const stub_record *r;
    stub_data *data;
    int rc;

    if (!initialized)
        return DBC_NOT_INITIALIZED;
    if (host == NULL || user == NULL || pw == NULL)
        return DBC_INVALID_PARAM;
    rc = stub_data_load(&data);
    if (rc != DBC_OK)
        return rc;
    if ((r = known_user(data, user, pw)) == NULL)
        rc = DBC_WRONG_USERNAMEPASSWORD;
    else if ((rc = copy_out(stub_field(r, "acquire_user"), outUser, outUserSize)) == DBC_OK)
        rc = copy_out(stub_field(r, "acquire_password"), outPw, outPwSize);
    stub_log(STUB_LOG_INFO, "user name for %s at %s: %d", user, host, rc);
    stub_data_free(data);
    return rc;
}
