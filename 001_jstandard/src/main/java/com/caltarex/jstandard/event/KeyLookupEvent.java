package com.caltarex.jstandard.event;

/**
 * A status event about the lookup of one key (a CUSIP, SEDOL, ISIN and so on).
 */
public abstract class KeyLookupEvent extends StatusEvent {
    private static final long serialVersionUID = -4470159906268412374L;
    private final String key;

    public KeyLookupEvent(Object source, StatusEnum.TYPE type, String key) {
        super(source, type);
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return super.toString() + "[key=" + key + "]";
    }
}
