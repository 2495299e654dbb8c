package com.caltarex.jstandard.event;

import com.caltarex.jstandard.beans.TurnAroundAware;

import java.util.EventObject;

/**
 * A dictionary reply: the JSON text of the dictionary, its version and flags, and whether it is
 * the full dictionary or a partial one.
 */
public class DictionaryEvent extends EventObject implements TurnAroundAware {
    private static final long serialVersionUID = 5187204366218743109L;

    private final StatusEnum.TYPE type;
    private final int versionId;
    private final int flags;
    private final String dictionary;
    private final boolean fullDictionary;
    private Long turnAround;

    public DictionaryEvent(Object source, StatusEnum.TYPE type, int versionId, int flags,
                           String dictionary, boolean fullDictionary) {
        super(source);
        this.type = type;
        this.versionId = versionId;
        this.flags = flags;
        this.dictionary = dictionary;
        this.fullDictionary = fullDictionary;
    }

    public StatusEnum.TYPE getType() {
        return type;
    }

    public int getVersionId() {
        return versionId;
    }

    public int getFlags() {
        return flags;
    }

    /**
     * @return the dictionary as JSON text.
     */
    public String getDictionary() {
        return dictionary;
    }

    /**
     * @return true for the full dictionary, false for a partial one.
     */
    public boolean isFullDictionary() {
        return fullDictionary;
    }

    @Override
    public Long getTurnAround() {
        return turnAround;
    }

    @Override
    public void setTurnAround(Long turnAround) {
        this.turnAround = turnAround;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[type=" + type + ", versionId=" + versionId + ", flags=" + flags
                + ", fullDictionary=" + fullDictionary + ", turnAround=" + turnAround + ", dictionary=" + dictionary + "]";
    }
}
