/*
 * Abstract status event that also carries the name of the trigger it concerns, set once at
 * construction and exposed read-only to listeners.
 */
package com.caltarex.jstandard.event;

public abstract class TriggeredQuoteEvent  extends StatusEvent {
    private static final long    serialVersionUID = 690854435278167853L;
    private String triggerName;

    /**
     *
     * @param source
     * @param statusType
     * @param triggerName
     */
    public TriggeredQuoteEvent(Object source, StatusEnum.TYPE statusType,  String triggerName) {
        super(source, statusType);
        this.triggerName = triggerName;
    }

    public String getTriggerName() {
        return triggerName;
    }

}
