package com.caltarex.jstandard.managers.lightweight;

import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.event.SymbolEvent;

/**
 * A LightWeight {@link SymbolEvent} tagged with the turnaround of the request it answers. It is
 * about one symbol, or about all the symbols of a request (the array as given, possibly null).
 */
class LightWeightSymbolEvent extends SymbolEvent {
    private static final long serialVersionUID = 2630573377561394120L;
    private LightWeightCodes lightWeightCodes;

    /**
     * @param source the source of the event.
     * @param type the type of the event. See {@link StatusEnum.TYPE}.
     * @param turnAround the turnaround of the request, may be null.
     * @param statusEnum a LightWeightCodes constant.
     * @param symbol the symbol the event is about.
     */
    public LightWeightSymbolEvent(Object source, StatusEnum.TYPE type, Long turnAround, StatusEnum<?> statusEnum, String symbol) {
        super(source, type, symbol);
        setTurnAround(turnAround);
        lightWeightCodes = new LightWeightCodes(statusEnum);
    }

    /**
     * @param symbols the symbols of the request the event is about, may be null.
     */
    public LightWeightSymbolEvent(Object source, StatusEnum.TYPE type, Long turnAround, StatusEnum<?> statusEnum, String[] symbols) {
        super(source, type, symbols);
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
