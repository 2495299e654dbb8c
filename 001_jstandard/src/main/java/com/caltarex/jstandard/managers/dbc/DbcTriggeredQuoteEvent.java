package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.event.TriggeredQuoteEvent;

/**
 * The Dbc Triggered Quote Event Object. Generated when a quote trigger event occurs.
 */
final class DbcTriggeredQuoteEvent extends TriggeredQuoteEvent {

	/**
	 * Keep this value fixed so serialized events stay compatible.
	 */
	private static final long serialVersionUID = 4398915291982056106L;
	
	/** The Dbc Codes */
	private DbcCodes dbcCodes;
	
    /**
     * Instantiates a new dbc triggered quote event.
     * 
     * @param source the source
     * @param type the type
     * @param statusEnum the status enum
     * @param triggerName the trigger name 
     */
    public <T extends Enum<?>> DbcTriggeredQuoteEvent(Object source, StatusEnum.TYPE type, StatusEnum<T> statusEnum,
            String triggerName) {

        super(source, type, triggerName);
        // Status is kept as a DbcCodes wrapper around the given enum, and the three status getters
        // all read from it.
        this.dbcCodes = new DbcCodes(statusEnum);
    }
    
    /**
     * Instantiates a new dbc triggered quote event.
     * 
     * @param source the source
     * @param type the type
     * @param turnAround the turn around
     * @param statusEnum the status enum
     * @param triggerName the trigger name 
     */
    public <T extends Enum<?>> DbcTriggeredQuoteEvent(Object source, StatusEnum.TYPE type, Long turnAround,
    		StatusEnum<T> statusEnum, String triggerName) {

        super(source, type, triggerName);
        this.dbcCodes = new DbcCodes(statusEnum);
        // This constructor differs from the first only in recording the turnaround.
        setTurnAround(turnAround);
    }
	
	@Override
	public Enum<?> getStatus() {
		// Enum, string and code all come from the same wrapped enum, so they always agree.
		return this.dbcCodes.getDbcEnum().get();
	}

	@Override
	public String getStatusString() {
		return this.dbcCodes.getDbcEnum().toString();
	}

	@Override
	public int getStatusCode() {
		return this.dbcCodes.getDbcEnum().code();
	}
}
