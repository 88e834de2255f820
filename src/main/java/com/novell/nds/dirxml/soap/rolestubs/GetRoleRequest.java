/*
 * Carries the single ID string argument of a getRole call. It is a serializable bean whose
 * equality and hash come from its toString output.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Arguments of the getRole operation.
 */
public class GetRoleRequest implements Serializable {
	private String _ID;

	public GetRoleRequest() {
	}

	public GetRoleRequest(String IDVal) {
		setID(IDVal);
	}

	public String getID() {
		return _ID;
	}

	public void setID(String IDVal) {
		this._ID = IDVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.GetRoleRequest={_ID=" + _ID + "}";
	}

	public boolean equals(Object object) {
		return object != null && GetRoleRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
