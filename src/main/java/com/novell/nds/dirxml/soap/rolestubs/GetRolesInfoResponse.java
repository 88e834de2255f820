/*
 * Wraps the RoleInfoArray result of getRolesInfo as a serializable bean. Its identity for equals
 * and hashCode is the text toString returns.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Result of the getRolesInfo operation.
 */
public class GetRolesInfoResponse implements Serializable {
	private RoleInfoArray _Result;

	public GetRolesInfoResponse() {
	}

	public GetRolesInfoResponse(RoleInfoArray ResultVal) {
		setResult(ResultVal);
	}

	public RoleInfoArray getResult() {
		return _Result;
	}

	public void setResult(RoleInfoArray ResultVal) {
		// Stores the reference without copying; null is accepted.
		this._Result = ResultVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoResponse={_Result=" + _Result + "}";
	}

	public boolean equals(Object object) {
		return object != null && GetRolesInfoResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
