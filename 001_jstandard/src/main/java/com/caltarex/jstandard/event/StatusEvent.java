package com.caltarex.jstandard.event;

import java.util.EventObject;

/**
 * Base of every event: its type (success or error), its status, and the turnaround of the request
 * it answers, if any.
 */
public abstract class StatusEvent extends EventObject {
    private static final long serialVersionUID = -2905381287652113642L;
    private final StatusEnum.TYPE type;
    private Long turnAround;

    public StatusEvent(Object source, StatusEnum.TYPE type) {
        super(source);
        this.type = type;
    }

    public StatusEnum.TYPE getType() {
        return type;
    }

    public Long getTurnAround() {
        return turnAround;
    }

    public void setTurnAround(Long turnAround) {
        this.turnAround = turnAround;
    }

    /**
     * The status; an event built without a status constant of its own reports its type.
     */
    public Enum<?> getStatus() {
        return type;
    }

    public String getStatusString() {
        return type.toString();
    }

    /**
     * The code of the status; for the type, its ordinal (SUCCESS 0, ERROR 1).
     */
    public int getStatusCode() {
        return type.ordinal();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[type=" + type + ", status=" + getStatusString()
                + ", code=" + getStatusCode() + ", turnAround=" + turnAround + "]";
    }
}
