/*
 * Stand-in for the maker's native client library (portable events): this is not the maker's
 * code. The event layout is shared by libport64 (which creates, waits on and resets events) and
 * libdbcapi64 (which signals the event a connection was opened with).
 */
#ifndef STUB_PORT_EVENT_H
#define STUB_PORT_EVENT_H

#include <pthread.h>

typedef struct port_event {
    pthread_mutex_t lock;
    pthread_cond_t cond;
    int manual_reset;   /* non-zero: stays signalled until reset */
    int signalled;
} port_event;

/* Signals the event and wakes its waiters. */
static inline void port_event_set(port_event *ev)
{
    pthread_mutex_lock(&ev->lock);
    ev->signalled = 1;
    pthread_cond_broadcast(&ev->cond);
    pthread_mutex_unlock(&ev->lock);
}

#endif
