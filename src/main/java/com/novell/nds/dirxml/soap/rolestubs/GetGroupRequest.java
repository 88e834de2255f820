/*
 * Carries the single ID string of a getGroup call. Instances are equal when their rendered text
 * matches, and hashCode uses the same text, so the two agree.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Arguments of the getGroup operation.
 */
public class GetGroupRequest implements Serializable {
	private String _ID;

	public GetGroupRequest() {
	}

	public GetGroupRequest(String IDVal) {
		setID(IDVal);
	}

	public String getID() {
		return _ID;
	}

	public void setID(String IDVal) {
		this._ID = IDVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.GetGroupRequest={_ID=" + _ID + "}";
	}

	public boolean equals(Object object) {
		return object != null && GetGroupRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
