/*
 * Serializable holder for the LocalizedValueArray result of getRoleLocalizedStrings. It is
 * compared and hashed by the string toString builds.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Result of the getRoleLocalizedStrings operation.
 */
public class GetRoleLocalizedStringsResponse implements Serializable {
	private LocalizedValueArray _Result;

	public GetRoleLocalizedStringsResponse() {
	}

	public GetRoleLocalizedStringsResponse(LocalizedValueArray ResultVal) {
		setResult(ResultVal);
	}

	public LocalizedValueArray getResult() {
		return _Result;
	}

	public void setResult(LocalizedValueArray ResultVal) {
		// Replaces any earlier result. The reference is kept as passed, and null is allowed.
		this._Result = ResultVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.GetRoleLocalizedStringsResponse={_Result=" + _Result + "}";
	}

	public boolean equals(Object object) {
		return object != null && GetRoleLocalizedStringsResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
