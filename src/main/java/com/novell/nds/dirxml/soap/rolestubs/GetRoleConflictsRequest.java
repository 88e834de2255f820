/*
 * Carries the DNStringArray of role DNs for a getRoleConflicts call. Equality and hashing are
 * based on its string form.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Arguments of the getRoleConflicts operation.
 */
public class GetRoleConflictsRequest implements Serializable {
	private DNStringArray _Roles;

	public GetRoleConflictsRequest() {
	}

	public GetRoleConflictsRequest(DNStringArray RolesVal) {
		setRoles(RolesVal);
	}

	public DNStringArray getRoles() {
		return _Roles;
	}

	/**
	 * Stores the array reference without copying, and accepts null.
	 */
	public void setRoles(DNStringArray RolesVal) {
		this._Roles = RolesVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.GetRoleConflictsRequest={_Roles=" + _Roles + "}";
	}

	public boolean equals(Object object) {
		return object != null && GetRoleConflictsRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
