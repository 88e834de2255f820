/*
 * Holds the Group returned by getGroup, which is stored and returned by reference. Equality and
 * hashing are derived from text that embeds Group's toString.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Result of the getGroup operation.
 */
public class GetGroupResponse implements Serializable {
	private Group _Result;

	public GetGroupResponse() {
	}

	public GetGroupResponse(Group ResultVal) {
		setResult(ResultVal);
	}

	public Group getResult() {
		return _Result;
	}

	public void setResult(Group ResultVal) {
		this._Result = ResultVal;
	}

	public String toString() {
		// An unset result renders as null, so two responses without a result compare equal.
		return "com.novell.nds.dirxml.soap.rolestubs.GetGroupResponse={_Result=" + _Result + "}";
	}

	public boolean equals(Object object) {
		return object != null && GetGroupResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
