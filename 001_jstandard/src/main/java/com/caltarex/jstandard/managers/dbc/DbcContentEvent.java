package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.content.ContentRequest;
import com.caltarex.jstandard.event.ContentEvent;
import com.caltarex.jstandard.event.StatusEnum;

/**
 * The content text and format go to the superclass; the status is held in a DbcCodes wrapper read
 * by all three status getters.
 */
final class DbcContentEvent extends ContentEvent {
    private static final long serialVersionUID = 3021759146028836571L;
    private DbcCodes dbcCodes;

    public <T extends Enum<?>> DbcContentEvent(Object source, StatusEnum.TYPE statusType, StatusEnum<T> statusEnum,
            String content, ContentRequest.CONTENT_REQUEST_FORMAT format) {
        super(source, statusType, content, format);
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
