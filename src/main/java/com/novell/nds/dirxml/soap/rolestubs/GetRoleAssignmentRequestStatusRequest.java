/*
 * Carries the correlation ID string argument of a getRoleAssignmentRequestStatus call. Equality
 * and hashing use its toString text.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Arguments of the getRoleAssignmentRequestStatus operation.
 */
public class GetRoleAssignmentRequestStatusRequest implements Serializable {
	private String _CorrelationID;

	public GetRoleAssignmentRequestStatusRequest() {
	}

	public GetRoleAssignmentRequestStatusRequest(String CorrelationIDVal) {
		setCorrelationID(CorrelationIDVal);
	}

	public String getCorrelationID() {
		return _CorrelationID;
	}

	/**
	 * No validation is done. Null or empty values are stored and later rendered into the equality
	 * key as null or an empty field.
	 */
	public void setCorrelationID(String CorrelationIDVal) {
		this._CorrelationID = CorrelationIDVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusRequest={_CorrelationID=" + _CorrelationID + "}";
	}

	public boolean equals(Object object) {
		return object != null && GetRoleAssignmentRequestStatusRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
