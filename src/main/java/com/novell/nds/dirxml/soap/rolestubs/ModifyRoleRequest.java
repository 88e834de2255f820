/*
 * Carries the Role sent in a modifyRole call, compared and hashed through the text of that Role.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Arguments of the modifyRole operation.
 */
public class ModifyRoleRequest implements Serializable {
	private Role _Role;

	public ModifyRoleRequest() {
	}

	public ModifyRoleRequest(Role RoleVal) {
		setRole(RoleVal);
	}

	public Role getRole() {
		return _Role;
	}

	public void setRole(Role RoleVal) {
		// Stores the reference, so later changes to the Role change this request's equality.
		this._Role = RoleVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.ModifyRoleRequest={_Role=" + _Role + "}";
	}

	public boolean equals(Object object) {
		return object != null && ModifyRoleRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
