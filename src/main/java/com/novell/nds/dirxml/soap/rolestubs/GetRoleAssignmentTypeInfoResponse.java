/*
 * Serializable wrapper for the RoleAssignmentTypeInfo result of getRoleAssignmentTypeInfo, filled
 * through its constructor or setResult.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Result of the getRoleAssignmentTypeInfo operation.
 */
public class GetRoleAssignmentTypeInfoResponse implements Serializable {
	private RoleAssignmentTypeInfo _Result;

	public GetRoleAssignmentTypeInfoResponse() {
	}

	public GetRoleAssignmentTypeInfoResponse(RoleAssignmentTypeInfo ResultVal) {
		setResult(ResultVal);
	}

	public RoleAssignmentTypeInfo getResult() {
		return _Result;
	}

	public void setResult(RoleAssignmentTypeInfo ResultVal) {
		this._Result = ResultVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentTypeInfoResponse={_Result=" + _Result + "}";
	}

	public boolean equals(Object object) {
		// Equality holds only when both objects print the same text. That depends on how
		// RoleAssignmentTypeInfo renders itself in toString.
		return object != null && GetRoleAssignmentTypeInfoResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
