/*
 * Carries a Role and an aid string for a modifyRoleAid call; equality and hashing use the printed
 * text, which embeds the Role's own toString.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Arguments of the modifyRoleAid operation.
 */
public class ModifyRoleAidRequest implements Serializable {
	private Role _Role;
	private String _Aid;

	public ModifyRoleAidRequest() {
	}

	public ModifyRoleAidRequest(Role RoleVal, String AidVal) {
		setRole(RoleVal);
		setAid(AidVal);
	}

	public Role getRole() {
		return _Role;
	}

	public void setRole(Role RoleVal) {
		this._Role = RoleVal;
	}

	public String getAid() {
		return _Aid;
	}

	public void setAid(String AidVal) {
		this._Aid = AidVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.ModifyRoleAidRequest={_Role=" + _Role + ",_Aid=" + _Aid + "}";
	}

	public boolean equals(Object object) {
		// Two requests are equal only when the Role prints the same text and the aid strings
		// match.
		return object != null && ModifyRoleAidRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
