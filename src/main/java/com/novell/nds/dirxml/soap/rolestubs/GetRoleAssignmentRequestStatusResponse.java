/*
 * Wraps the RoleAssignmentRequestStatusArray returned by getRoleAssignmentRequestStatus. It has
 * the same field type as the ByDN and ByIdentityType responses, but none of these classes extends
 * another, so instances of different ones never compare equal.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Result of the getRoleAssignmentRequestStatus operation.
 */
public class GetRoleAssignmentRequestStatusResponse implements Serializable {
	private RoleAssignmentRequestStatusArray _Result;

	public GetRoleAssignmentRequestStatusResponse() {
	}

	public GetRoleAssignmentRequestStatusResponse(RoleAssignmentRequestStatusArray ResultVal) {
		setResult(ResultVal);
	}

	public RoleAssignmentRequestStatusArray getResult() {
		// Returns the stored reference, which is null until it is set.
		return _Result;
	}

	public void setResult(RoleAssignmentRequestStatusArray ResultVal) {
		this._Result = ResultVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusResponse={_Result=" + _Result + "}";
	}

	public boolean equals(Object object) {
		return object != null && GetRoleAssignmentRequestStatusResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
