/*
 * Plain mutable holder for a resource's connection time and its connection, reception and password
 * states, with no checks on the values stored.
 */
package com.caltarex.jstandard.beans;

import java.util.Date;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class ResourceStatus {
	
	private Date   connectionTime;
	private String connectionState;
	private String receptionState;
	private String passwordState;

	public String getConnectionState() {
		return connectionState;
	}
	public void setConnectionState(String connectionState) {
		this.connectionState = connectionState;
	}
	public String getPasswordState() {
		return passwordState;
	}
	public void setPasswordState(String passwordState) {
		this.passwordState = passwordState;
	}
	public String getReceptionState() {
		return receptionState;
	}
	public void setReceptionState(String receptionState) {
		this.receptionState = receptionState;
	}
	public Date getConnectionTime() {
		return connectionTime;
	}
	public void setConnectionTime(Date connectionTime) {
		this.connectionTime = connectionTime;
	}
	
	/**
	 * Puts each field as name=value on its own line using MULTI_LINE_STYLE, in the order
	 * reception, password, connection time, connection state; null fields are still listed.
	 */
	public String toString() {
		ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
		tsb.append("receptionState", this.receptionState);
		tsb.append("passwordState", this.passwordState);
		tsb.append("connectionTime", this.connectionTime);
		tsb.append("connectionState", this.connectionState);
		
		return tsb.toString();
	}

}
