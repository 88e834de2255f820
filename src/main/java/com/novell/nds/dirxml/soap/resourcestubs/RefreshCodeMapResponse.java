/*
 * Wraps the EntitlementRefreshInfo returned by a refresh call. Equality and hashing follow that
 * object's toString text.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Result of the refreshCodeMap operation.
 */
public class RefreshCodeMapResponse implements Serializable {
	private EntitlementRefreshInfo _Result;

	public RefreshCodeMapResponse() {
	}

	public RefreshCodeMapResponse(EntitlementRefreshInfo ResultVal) {
		setResult(ResultVal);
	}

	public EntitlementRefreshInfo getResult() {
		return _Result;
	}

	public void setResult(EntitlementRefreshInfo ResultVal) {
		this._Result = ResultVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.RefreshCodeMapResponse={_Result=" + _Result + "}";
	}

	public boolean equals(Object object) {
		// Two responses match only when their results render identically, which includes the case
		// where both results are null.
		return object != null && RefreshCodeMapResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
