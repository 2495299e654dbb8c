/*
 * Headline event that carries a list of headlines and keeps its status in a DbcCodes built from
 * the given StatusEnum. getStatus, getStatusString and getStatusCode all read the enum held by
 * that DbcCodes, returning its get(), toString() and code() respectively.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.news.Headline;
import com.caltarex.jstandard.event.HeadlineEvent;
import com.caltarex.jstandard.event.StatusEnum;

import java.util.List;

final class DbcHeadlineEvent extends HeadlineEvent {

    private static final long serialVersionUID = 7953121455412198496L;
    private DbcCodes dbcCodes;

    public <T extends Enum<?>> DbcHeadlineEvent(Object source, StatusEnum.TYPE statusType, StatusEnum<T> statusEnum, List<Headline> headlines) {
        super(source, statusType, headlines);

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
