/*
 * Carries a DNStringArray of roles and an aid string for a removeRolesAid call; equality and
 * hashing compare the printed text of both.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Arguments of the removeRolesAid operation.
 */
public class RemoveRolesAidRequest implements Serializable {
	private DNStringArray _Roles;
	private String _Aid;

	public RemoveRolesAidRequest() {
	}

	public RemoveRolesAidRequest(DNStringArray RolesVal, String AidVal) {
		setRoles(RolesVal);
		setAid(AidVal);
	}

	public DNStringArray getRoles() {
		return _Roles;
	}

	public void setRoles(DNStringArray RolesVal) {
		this._Roles = RolesVal;
	}

	public String getAid() {
		return _Aid;
	}

	public void setAid(String AidVal) {
		this._Aid = AidVal;
	}

	public String toString() {
		// The roles part comes from DNStringArray's toString, so its format decides when two
		// requests count as equal.
		return "com.novell.nds.dirxml.soap.rolestubs.RemoveRolesAidRequest={_Roles=" + _Roles + ",_Aid=" + _Aid + "}";
	}

	public boolean equals(Object object) {
		return object != null && RemoveRolesAidRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
