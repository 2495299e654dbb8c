package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.analytics.AnalyticsRequest;
import com.caltarex.jstandard.event.AnalyticsEvent;
import com.caltarex.jstandard.event.StatusEnum;

/**
 * The response text and format go to the superclass; the status is held in a DbcCodes wrapper read
 * by all three status getters.
 */
final class DbcAnalyticsEvent extends AnalyticsEvent {
    private static final long serialVersionUID = -6418032375571262842L;
    private DbcCodes dbcCodes;

    public <T extends Enum<?>> DbcAnalyticsEvent(Object source, StatusEnum.TYPE statusType, StatusEnum<T> statusEnum,
            String response, AnalyticsRequest.ANALYTICS_REQUEST_FORMAT format) {
        super(source, statusType, response, format);
        this.dbcCodes = new DbcCodes(statusEnum);
    }

    @Override
    public Enum<?> getStatus() {
        return dbcCodes.getDbcEnum().get();
    }

    @Override
    public String getStatusString() {
        return dbcCodes.getDbcEnum().toString();
    }

    @Override
    public int getStatusCode() {
        return dbcCodes.getDbcEnum().code();
    }
}
