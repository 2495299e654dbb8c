package com.caltarex.jstandard.beans;

/**
 * A request that carries the turnaround its answers come back with.
 */
public interface TurnAroundAware {

    Long getTurnAround();

    void setTurnAround(Long turnAround);
}
