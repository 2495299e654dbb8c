/*
 * Stand-in for the maker's native client library (libport64, portable events): this is not the
 * maker's code. Events are pthread mutex/condition pairs; see port_event.h.
 */
#include <errno.h>
#include <stdlib.h>
#include <time.h>

#include "port_event.h"

#define EXPORT __attribute__((visibility("default")))

#define WAIT_SIGNALLED 0
#define WAIT_TIMEOUT 258
#define WAIT_FAILED (-1)

/*
 * Creates an event, auto-reset unless manualReset is non-zero. Caller-supplied storage and named
 * events are not supported by the stand-in: both give NULL.
 */
EXPORT void *GetCreatePortableEvent(void *storage, int manualReset, int initialState, const char *name)
{
    port_event *ev;
    pthread_condattr_t attr;

    if (storage != NULL || name != NULL)
        return NULL;
    ev = calloc(1, sizeof(*ev));
    if (ev == NULL)
        return NULL;
    pthread_mutex_init(&ev->lock, NULL);
    pthread_condattr_init(&attr);
    pthread_condattr_setclock(&attr, CLOCK_MONOTONIC);
    pthread_cond_init(&ev->cond, &attr);
    pthread_condattr_destroy(&attr);
    ev->manual_reset = manualReset != 0;
    ev->signalled = initialState != 0;
    return ev;
}

/*
 * Waits up to ms milliseconds (negative: no limit) for the event. Returns 0 when it was
 * signalled (an auto-reset event is reset again), 258 on timeout, -1 on failure.
 */
EXPORT int GetWaitForPortableEvent(void *handle, int ms)
{
    port_event *ev = handle;
    struct timespec until;
    int rc = 0;

    if (ev == NULL)
        return WAIT_FAILED;
    clock_gettime(CLOCK_MONOTONIC, &until);
    until.tv_sec += ms / 1000;
    until.tv_nsec += (long)(ms % 1000) * 1000000L;
    if (until.tv_nsec >= 1000000000L) {
        until.tv_sec++;
        until.tv_nsec -= 1000000000L;
    }
    pthread_mutex_lock(&ev->lock);
    while (!ev->signalled && rc == 0) {
        if (ms < 0)
            rc = pthread_cond_wait(&ev->cond, &ev->lock);
        else
            rc = pthread_cond_timedwait(&ev->cond, &ev->lock, &until);
    }
    if (ev->signalled) {
        if (!ev->manual_reset)
            ev->signalled = 0;
        rc = WAIT_SIGNALLED;
    } else {
        rc = rc == ETIMEDOUT ? WAIT_TIMEOUT : WAIT_FAILED;
    }
    pthread_mutex_unlock(&ev->lock);
    return rc;
}

/* Clears the event. Returns non-zero on success. */
EXPORT int GetResetPortableEvent(void *handle)
{
    port_event *ev = handle;

    if (ev == NULL)
        return 0;
    pthread_mutex_lock(&ev->lock);
    ev->signalled = 0;
    pthread_mutex_unlock(&ev->lock);
    return 1;
}
