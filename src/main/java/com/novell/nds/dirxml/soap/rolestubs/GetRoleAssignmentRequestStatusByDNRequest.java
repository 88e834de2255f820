/*
 * Carries the DNStringArray of identifiers for a getRoleAssignmentRequestStatusByDN call. It is a
 * serializable bean compared by its string form.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Arguments of the getRoleAssignmentRequestStatusByDN operation.
 */
public class GetRoleAssignmentRequestStatusByDNRequest implements Serializable {
	private DNStringArray _IDs;

	public GetRoleAssignmentRequestStatusByDNRequest() {
	}

	public GetRoleAssignmentRequestStatusByDNRequest(DNStringArray IDsVal) {
		setIDs(IDsVal);
	}

	public DNStringArray getIDs() {
		return _IDs;
	}

	public void setIDs(DNStringArray IDsVal) {
		this._IDs = IDsVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusByDNRequest={_IDs=" + _IDs + "}";
	}

	public boolean equals(Object object) {
		// Returns false for null, for objects outside this class hierarchy, and for any object
		// whose toString text differs from this one's.
		return object != null && GetRoleAssignmentRequestStatusByDNRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
