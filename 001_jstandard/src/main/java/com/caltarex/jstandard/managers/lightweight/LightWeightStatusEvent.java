package com.caltarex.jstandard.managers.lightweight;

import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.event.StatusEvent;

/**
 * A LightWeight {@link StatusEvent} tagged with the turnaround of the request it answers.
 */
class LightWeightStatusEvent extends StatusEvent {
    private static final long serialVersionUID = -6125914385092127350L;
    private LightWeightCodes lightWeightCodes;

    /**
     * @param source the source of the event.
     * @param type the type of the event. See {@link StatusEnum.TYPE}.
     * @param turnAround the turnaround of the request, may be null.
     * @param statusEnum a LightWeightCodes constant.
     */
    public LightWeightStatusEvent(Object source, StatusEnum.TYPE type, Long turnAround, StatusEnum<?> statusEnum) {
        super(source, type);
        setTurnAround(turnAround);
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
