/*
 * Carries the role and identity strings of an isUserInRole call; equals and hashCode both work on
 * the toString text, which keeps them consistent.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Arguments of the isUserInRole operation.
 */
public class IsUserInRoleRequest implements Serializable {
	private String _Role;
	private String _Identity;

	public IsUserInRoleRequest() {
	}

	public IsUserInRoleRequest(String RoleVal, String IdentityVal) {
		setRole(RoleVal);
		setIdentity(IdentityVal);
	}

	public String getRole() {
		return _Role;
	}

	public void setRole(String RoleVal) {
		this._Role = RoleVal;
	}

	public String getIdentity() {
		return _Identity;
	}

	public void setIdentity(String IdentityVal) {
		this._Identity = IdentityVal;
	}

	public String toString() {
		// For role r and identity i this yields the class name followed by {_Role=r,_Identity=i},
		// the exact text equals compares.
		return "com.novell.nds.dirxml.soap.rolestubs.IsUserInRoleRequest={_Role=" + _Role + ",_Identity=" + _Identity + "}";
	}

	public boolean equals(Object object) {
		return object != null && IsUserInRoleRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
