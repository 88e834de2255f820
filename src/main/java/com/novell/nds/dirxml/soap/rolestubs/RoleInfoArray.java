/*
 * Wraps a RoleInfo array. The setter stores the caller's array reference and the getter returns
 * that same reference, and equality and hashing come from the rendered string.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Array of RoleInfo, sent as one element per item.
 */
public class RoleInfoArray implements Serializable {
	private RoleInfo[] _Roleinfo;

	public RoleInfoArray() {
	}

	public RoleInfoArray(RoleInfo[] RoleinfoVal) {
		setRoleinfo(RoleinfoVal);
	}

	public RoleInfo[] getRoleinfo() {
		return _Roleinfo;
	}

	public void setRoleinfo(RoleInfo[] RoleinfoVal) {
		this._Roleinfo = RoleinfoVal;
	}

	public String toString() {
		// Arrays.toString renders each element through RoleInfo.toString, in order. A null array
		// renders as null and an empty one as [], so those two are not equal.
		return "com.novell.nds.dirxml.soap.rolestubs.RoleInfoArray={_Roleinfo=" + java.util.Arrays.toString(_Roleinfo) + "}";
	}

	public boolean equals(Object object) {
		return object != null && RoleInfoArray.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
