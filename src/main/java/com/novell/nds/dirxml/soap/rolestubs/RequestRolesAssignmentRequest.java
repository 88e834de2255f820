/*
 * Wraps the single RoleAssignmentRequest sent in a requestRolesAssignment call; equality and
 * hashing come from the printed text, which embeds that request's toString.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Arguments of the requestRolesAssignment operation.
 */
public class RequestRolesAssignmentRequest implements Serializable {
	private RoleAssignmentRequest _AssignmentRequest;

	public RequestRolesAssignmentRequest() {
	}

	public RequestRolesAssignmentRequest(RoleAssignmentRequest AssignmentRequestVal) {
		setAssignmentRequest(AssignmentRequestVal);
	}

	public RoleAssignmentRequest getAssignmentRequest() {
		return _AssignmentRequest;
	}

	public void setAssignmentRequest(RoleAssignmentRequest AssignmentRequestVal) {
		// Stores the reference, so changes made to the RoleAssignmentRequest afterwards change
		// this object's equality and hash.
		this._AssignmentRequest = AssignmentRequestVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.RequestRolesAssignmentRequest={_AssignmentRequest=" + _AssignmentRequest + "}";
	}

	public boolean equals(Object object) {
		return object != null && RequestRolesAssignmentRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
