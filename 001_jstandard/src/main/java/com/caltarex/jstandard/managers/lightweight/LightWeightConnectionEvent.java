package com.caltarex.jstandard.managers.lightweight;

import com.caltarex.jstandard.event.ConnectionEvent;
import com.caltarex.jstandard.event.StatusEnum;

/**
 * An implementation for a Lightweight {@link ConnectionEvent}.
 * 
 */
class LightWeightConnectionEvent extends ConnectionEvent {
    private static final long serialVersionUID = 3387759499407538592L;
    private LightWeightCodes lightWeightCodes;

    /**
     * Create a connection event.
     *
     * @param <T> an enum type.
     * @param source the source of the event.
     * @param type the type of the event. See {@link StatusEnum.TYPE}.
     * @param statusEnum an object wrapper for the status.
     */
    public <T extends Enum<?>> LightWeightConnectionEvent(Object source, StatusEnum.TYPE type, StatusEnum<?> statusEnum) {
        // The type is held by ConnectionEvent. The status itself lives in lightWeightCodes, and
        // the three getters below read from it.
        super(source, type);
        lightWeightCodes = new LightWeightCodes(statusEnum);
    }

    @Override
    public Enum<?> getStatus() {
        return lightWeightCodes.getLightWeightEnum().get();
    }

    @Override
    public String getStatusString() {
        return lightWeightCodes.getLightWeightEnum().toString();
    }

    @Override
    public int getStatusCode() {
        return lightWeightCodes.getLightWeightEnum().code();
    }
}
