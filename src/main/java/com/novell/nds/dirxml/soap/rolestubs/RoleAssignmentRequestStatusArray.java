/*
 * Wraps an array of RoleAssignmentRequestStatus items; equality and hashing compare the text
 * Arrays.toString builds by calling each item's toString in order.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Array of RoleAssignmentRequestStatus, sent as one element per item.
 */
public class RoleAssignmentRequestStatusArray implements Serializable {
	private RoleAssignmentRequestStatus[] _Roleassignmentrequeststatus;

	public RoleAssignmentRequestStatusArray() {
	}

	public RoleAssignmentRequestStatusArray(RoleAssignmentRequestStatus[] RoleassignmentrequeststatusVal) {
		setRoleassignmentrequeststatus(RoleassignmentrequeststatusVal);
	}

	public RoleAssignmentRequestStatus[] getRoleassignmentrequeststatus() {
		return _Roleassignmentrequeststatus;
	}

	public void setRoleassignmentrequeststatus(RoleAssignmentRequestStatus[] RoleassignmentrequeststatusVal) {
		// Keeps the given array itself, so changing an item's status afterwards changes this
		// object's text and therefore its equals result.
		this._Roleassignmentrequeststatus = RoleassignmentrequeststatusVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentRequestStatusArray={_Roleassignmentrequeststatus=" + java.util.Arrays.toString(_Roleassignmentrequeststatus) + "}";
	}

	public boolean equals(Object object) {
		// Two arrays with the same statuses in a different order print differently and are not
		// equal.
		return object != null && RoleAssignmentRequestStatusArray.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
