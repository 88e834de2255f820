/*
 * Wraps an array of RoleAssignment items; equality and hashing use the text Arrays.toString builds
 * from each item's toString in order.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Array of RoleAssignment, sent as one element per item.
 */
public class RoleAssignmentArray implements Serializable {
	private RoleAssignment[] _Roleassignment;

	public RoleAssignmentArray() {
	}

	public RoleAssignmentArray(RoleAssignment[] RoleassignmentVal) {
		setRoleassignment(RoleassignmentVal);
	}

	public RoleAssignment[] getRoleassignment() {
		return _Roleassignment;
	}

	public void setRoleassignment(RoleAssignment[] RoleassignmentVal) {
		// Stores the caller's array, not a copy, so later edits to it change equals and hashCode.
		this._Roleassignment = RoleassignmentVal;
	}

	public String toString() {
		// An empty array gives _Roleassignment=[] and null gives _Roleassignment=null.
		return "com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentArray={_Roleassignment=" + java.util.Arrays.toString(_Roleassignment) + "}";
	}

	public boolean equals(Object object) {
		return object != null && RoleAssignmentArray.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
