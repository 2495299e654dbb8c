package com.caltarex.jstandard.beans.authentication;

import com.caltarex.jstandard.beans.TurnAroundAware;

/**
 * A request for authentication tokens. Its turnaround comes back on every event of the request,
 * so the caller can tell its requests apart.
 */
public class AuthenticationRequest implements TurnAroundAware {
    private Long turnAround;

    public AuthenticationRequest(Long turnAround) {
        this.turnAround = turnAround;
    }

    @Override
    public Long getTurnAround() {
        return turnAround;
    }

    @Override
    public void setTurnAround(Long turnAround) {
        this.turnAround = turnAround;
    }
}
