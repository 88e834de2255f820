/*
 * Holds the RoleAssignmentRequestStatusArray result of getRoleAssignmentRequestStatusByDN. The
 * one-argument constructor delegates to setResult, and equals and hashCode share the toString key.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Result of the getRoleAssignmentRequestStatusByDN operation.
 */
public class GetRoleAssignmentRequestStatusByDNResponse implements Serializable {
	private RoleAssignmentRequestStatusArray _Result;

	public GetRoleAssignmentRequestStatusByDNResponse() {
	}

	public GetRoleAssignmentRequestStatusByDNResponse(RoleAssignmentRequestStatusArray ResultVal) {
		setResult(ResultVal);
	}

	public RoleAssignmentRequestStatusArray getResult() {
		return _Result;
	}

	public void setResult(RoleAssignmentRequestStatusArray ResultVal) {
		this._Result = ResultVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusByDNResponse={_Result=" + _Result + "}";
	}

	public boolean equals(Object object) {
		return object != null && GetRoleAssignmentRequestStatusByDNResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		// Hashes the same text that equals compares, so equal instances produce the same hash
		// code.
		return toString().hashCode();
	}
}
