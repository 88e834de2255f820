/*
 * Holds three strings, a correlation ID, a request DN and a status, with equals and hashCode both
 * taken from the toString text.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * RequestStatus data of the role service.
 */
public class RequestStatus implements Serializable {
	private String _CorrelationID;
	private String _RequestDN;
	/**
	 * Status is free text here; nothing in this class limits its values.
	 */
	private String _Status;

	public RequestStatus() {
	}

	public RequestStatus(String CorrelationIDVal, String RequestDNVal, String StatusVal) {
		setCorrelationID(CorrelationIDVal);
		setRequestDN(RequestDNVal);
		setStatus(StatusVal);
	}

	public String getCorrelationID() {
		return _CorrelationID;
	}

	public void setCorrelationID(String CorrelationIDVal) {
		this._CorrelationID = CorrelationIDVal;
	}

	public String getRequestDN() {
		return _RequestDN;
	}

	public void setRequestDN(String RequestDNVal) {
		this._RequestDN = RequestDNVal;
	}

	public String getStatus() {
		return _Status;
	}

	public void setStatus(String StatusVal) {
		this._Status = StatusVal;
	}

	public String toString() {
		// Fields print in a fixed order; for ID c, DN d and status s the text ends
		// {_CorrelationID=c,_RequestDN=d,_Status=s}, so all three must match for equality.
		return "com.novell.nds.dirxml.soap.rolestubs.RequestStatus={_CorrelationID=" + _CorrelationID + ",_RequestDN=" + _RequestDN + ",_Status=" + _Status + "}";
	}

	public boolean equals(Object object) {
		return object != null && RequestStatus.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
