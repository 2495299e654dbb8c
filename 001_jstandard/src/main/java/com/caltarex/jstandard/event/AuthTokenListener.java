package com.caltarex.jstandard.event;

/**
 * Receives the events of an authentication token request.
 */
public interface AuthTokenListener {

    /**
     * The request was accepted; no answer has been read yet.
     */
    void onRequested(StatusEvent event);

    /**
     * The tokens issued for the user.
     */
    void onResponse(AuthTokenEvent event);

    void onError(StatusEvent event);

    /**
     * Sent after every request, whether or not an error came first.
     */
    void onComplete(StatusEvent event);
}
