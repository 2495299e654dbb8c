package com.caltarex.jstandard.managers;

import com.caltarex.jstandard.event.TriggeredQuoteEventListener;

/**
 * A quote manager that also registers listeners for named triggers. listAllTriggers returns a
 * symbol's active triggers as a single string.
 */
public interface TriggeredQuoteEventManager extends QuoteManager{

	/*
	 * Add a trigger notification
	 * 
	 */
	public void addTrigger(String triggerName, TriggeredQuoteEventListener listener);
			
	/*
	 * Remove a trigger notification
	 * 
	 */
	public void  removeTrigger(String triggerName, TriggeredQuoteEventListener listener);	
	
	/*
	 * Lists all active triggers for a given symbol 
	 * 
	 */
	public String listAllTriggers(String symbol);	
}
