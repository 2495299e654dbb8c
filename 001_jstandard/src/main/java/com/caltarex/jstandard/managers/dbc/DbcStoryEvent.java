package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.news.Story;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.event.StoryEvent;

import java.util.List;

/**
 * The status is held in a DbcCodes wrapper built from the given status enum. All three status
 * getters read that one wrapped value, and the stories go to the superclass unchanged.
 */
final class DbcStoryEvent extends StoryEvent {

    private static final long serialVersionUID = -1620470843329145873L;
    private DbcCodes dbcCodes;

    public <T extends Enum<?>> DbcStoryEvent(Object source, StatusEnum.TYPE statusType, StatusEnum<T> statusEnum, List<Story> stories) {
        super(source, statusType, stories);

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
