/*
 * Carries the arguments of getRoleAssignmentRequestStatusByIdentityType: a single String of
 * identifiers and an IdentityType. The two-argument constructor sets both through their setters.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Arguments of the getRoleAssignmentRequestStatusByIdentityType operation.
 */
public class GetRoleAssignmentRequestStatusByIdentityTypeRequest implements Serializable {
	/**
	 * Unlike the ByDN variant, this holds the identifiers as one String rather than a
	 * DNStringArray.
	 */
	private String _IDs;
	private IdentityType _IdType;

	public GetRoleAssignmentRequestStatusByIdentityTypeRequest() {
	}

	public GetRoleAssignmentRequestStatusByIdentityTypeRequest(String IDsVal, IdentityType IdTypeVal) {
		setIDs(IDsVal);
		setIdType(IdTypeVal);
	}

	public String getIDs() {
		return _IDs;
	}

	public void setIDs(String IDsVal) {
		this._IDs = IDsVal;
	}

	public IdentityType getIdType() {
		return _IdType;
	}

	public void setIdType(IdentityType IdTypeVal) {
		this._IdType = IdTypeVal;
	}

	public String toString() {
		// Both fields feed the equality key. Changing either one after the request is placed in a
		// hash-based collection can change its hash code.
		return "com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusByIdentityTypeRequest={_IDs=" + _IDs + ",_IdType=" + _IdType + "}";
	}

	public boolean equals(Object object) {
		return object != null && GetRoleAssignmentRequestStatusByIdentityTypeRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
