/*
 * Holds the RoleAssignmentArray result of getAssignedIdentities, and the result is null until set.
 * Equality and hashing come from text that wraps the array object's own toString.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Result of the getAssignedIdentities operation.
 */
public class GetAssignedIdentitiesResponse implements Serializable {
	private RoleAssignmentArray _Result;

	public GetAssignedIdentitiesResponse() {
	}

	public GetAssignedIdentitiesResponse(RoleAssignmentArray ResultVal) {
		setResult(ResultVal);
	}

	public RoleAssignmentArray getResult() {
		return _Result;
	}

	public void setResult(RoleAssignmentArray ResultVal) {
		this._Result = ResultVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.GetAssignedIdentitiesResponse={_Result=" + _Result + "}";
	}

	public boolean equals(Object object) {
		// Two responses match only when their RoleAssignmentArray values render the same text, or
		// when both are null.
		return object != null && GetAssignedIdentitiesResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
