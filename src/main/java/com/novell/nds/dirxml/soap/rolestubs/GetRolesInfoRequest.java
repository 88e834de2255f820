/*
 * Holds the DNStringArray of role IDs for a getRolesInfo call. Equals and hashCode share the
 * toString key, so equal requests hash alike.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Arguments of the getRolesInfo operation.
 */
public class GetRolesInfoRequest implements Serializable {
	private DNStringArray _IDs;

	public GetRolesInfoRequest() {
	}

	public GetRolesInfoRequest(DNStringArray IDsVal) {
		setIDs(IDsVal);
	}

	public DNStringArray getIDs() {
		return _IDs;
	}

	public void setIDs(DNStringArray IDsVal) {
		this._IDs = IDsVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoRequest={_IDs=" + _IDs + "}";
	}

	public boolean equals(Object object) {
		return object != null && GetRolesInfoRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
