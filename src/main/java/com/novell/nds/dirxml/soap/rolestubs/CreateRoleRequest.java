/*
 * Wraps one RoleRequest as the argument bean for a createRole call. The setter stores the given
 * reference itself, and equality and hashing come from the toString text, which embeds the
 * RoleRequest's own toString.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Arguments of the createRole operation.
 */
public class CreateRoleRequest implements Serializable {
	private RoleRequest _RoleRequest;

	public CreateRoleRequest() {
	}

	public CreateRoleRequest(RoleRequest RoleRequestVal) {
		setRoleRequest(RoleRequestVal);
	}

	public RoleRequest getRoleRequest() {
		return _RoleRequest;
	}

	public void setRoleRequest(RoleRequest RoleRequestVal) {
		this._RoleRequest = RoleRequestVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.CreateRoleRequest={_RoleRequest=" + _RoleRequest + "}";
	}

	public boolean equals(Object object) {
		// Whether two requests match rests on what RoleRequest's toString renders, since that text
		// is what gets compared.
		return object != null && CreateRoleRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
