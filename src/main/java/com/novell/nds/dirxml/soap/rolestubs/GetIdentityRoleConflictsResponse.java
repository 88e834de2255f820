/*
 * Serializable holder for the SodArray result of a getIdentityRoleConflicts call. It is filled
 * through the constructor or setResult, and it is compared by its rendered string.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Result of the getIdentityRoleConflicts operation.
 */
public class GetIdentityRoleConflictsResponse implements Serializable {
	private SodArray _Result;

	public GetIdentityRoleConflictsResponse() {
	}

	public GetIdentityRoleConflictsResponse(SodArray ResultVal) {
		setResult(ResultVal);
	}

	public SodArray getResult() {
		return _Result;
	}

	public void setResult(SodArray ResultVal) {
		this._Result = ResultVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.GetIdentityRoleConflictsResponse={_Result=" + _Result + "}";
	}

	public boolean equals(Object object) {
		// Equality needs a non-null object of this class or a subclass whose toString text matches
		// this one's. Two instances with null results are therefore equal.
		return object != null && GetIdentityRoleConflictsResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
