/*
 * Bundles an ID string, an IdentityType and a DNStringArray of roles as the arguments of a
 * getIdentityRoleConflicts call. The constructor applies them in that order through the setters.
 * Equality and hashing compare the text rendered from all three.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Arguments of the getIdentityRoleConflicts operation.
 */
public class GetIdentityRoleConflictsRequest implements Serializable {
	private String _ID;
	private IdentityType _IdType;
	/**
	 * Rendered through DNStringArray's toString, which lists each DNString in turn, so role order
	 * affects equality.
	 */
	private DNStringArray _Roles;

	public GetIdentityRoleConflictsRequest() {
	}

	public GetIdentityRoleConflictsRequest(String IDVal, IdentityType IdTypeVal, DNStringArray RolesVal) {
		setID(IDVal);
		setIdType(IdTypeVal);
		setRoles(RolesVal);
	}

	public String getID() {
		return _ID;
	}

	public void setID(String IDVal) {
		this._ID = IDVal;
	}

	public IdentityType getIdType() {
		return _IdType;
	}

	public void setIdType(IdentityType IdTypeVal) {
		this._IdType = IdTypeVal;
	}

	public DNStringArray getRoles() {
		return _Roles;
	}

	public void setRoles(DNStringArray RolesVal) {
		this._Roles = RolesVal;
	}

	public String toString() {
		// With only the ID set to u, the text reads ...={_ID=u,_IdType=null,_Roles=null}.
		return "com.novell.nds.dirxml.soap.rolestubs.GetIdentityRoleConflictsRequest={_ID=" + _ID + ",_IdType=" + _IdType + ",_Roles=" + _Roles + "}";
	}

	public boolean equals(Object object) {
		return object != null && GetIdentityRoleConflictsRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
