/*
 * Wraps an array of Role items, compared and hashed through the text Arrays.toString builds from
 * each Role.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Array of Role, sent as one element per item.
 */
public class RoleArray implements Serializable {
	private Role[] _Role;

	public RoleArray() {
	}

	public RoleArray(Role[] RoleVal) {
		setRole(RoleVal);
	}

	public Role[] getRole() {
		return _Role;
	}

	public void setRole(Role[] RoleVal) {
		this._Role = RoleVal;
	}

	public String toString() {
		// Null entries print as null, and the order of the items decides equality.
		return "com.novell.nds.dirxml.soap.rolestubs.RoleArray={_Role=" + java.util.Arrays.toString(_Role) + "}";
	}

	public boolean equals(Object object) {
		return object != null && RoleArray.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
