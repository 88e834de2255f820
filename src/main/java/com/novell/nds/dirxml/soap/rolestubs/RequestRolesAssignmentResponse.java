/*
 * Carries the DNStringArray returned by a requestRolesAssignment call, compared and hashed by
 * printed text.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Result of the requestRolesAssignment operation.
 */
public class RequestRolesAssignmentResponse implements Serializable {
	private DNStringArray _Result;

	public RequestRolesAssignmentResponse() {
	}

	public RequestRolesAssignmentResponse(DNStringArray ResultVal) {
		setResult(ResultVal);
	}

	public DNStringArray getResult() {
		return _Result;
	}

	public void setResult(DNStringArray ResultVal) {
		this._Result = ResultVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.RequestRolesAssignmentResponse={_Result=" + _Result + "}";
	}

	public boolean equals(Object object) {
		// Equal only when the other object's class is this one or a subclass and its text matches;
		// a null argument returns false first.
		return object != null && RequestRolesAssignmentResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
