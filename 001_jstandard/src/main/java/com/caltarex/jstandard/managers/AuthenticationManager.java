package com.caltarex.jstandard.managers;

import com.caltarex.jstandard.beans.authentication.AuthenticationRequest;
import com.caltarex.jstandard.event.AuthTokenListener;

/**
 * Requests authentication tokens for the user of the connection settings.
 */
public interface AuthenticationManager extends ResourceManager {

    /**
     * Requests the tokens; the answer arrives on the listener, tagged with the request's
     * turnaround.
     */
    void request(AuthTokenListener authTokenListener, AuthenticationRequest authenticationRequest);
}
