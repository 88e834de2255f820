/*
 * Holds the single string returned by a revoke request. Two responses are equal when their
 * toString texts match, and hashCode hashes the same text, so the two methods stay consistent.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Result of the requestResourceRevoke operation.
 */
public class RequestResourceRevokeResponse implements Serializable {
	private String _Result;

	public RequestResourceRevokeResponse() {
	}

	public RequestResourceRevokeResponse(String ResultVal) {
		setResult(ResultVal);
	}

	public String getResult() {
		return _Result;
	}

	public void setResult(String ResultVal) {
		this._Result = ResultVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.RequestResourceRevokeResponse={_Result=" + _Result + "}";
	}

	public boolean equals(Object object) {
		// Two null results both render as "null" and so compare equal.
		return object != null && RequestResourceRevokeResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
