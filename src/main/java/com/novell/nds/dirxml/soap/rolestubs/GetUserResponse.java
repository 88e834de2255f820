/*
 * Wraps the User returned by getUser as a serializable bean. Its equals and hashCode both derive
 * from the string toString builds.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Result of the getUser operation.
 */
public class GetUserResponse implements Serializable {
	private User _Result;

	public GetUserResponse() {
	}

	public GetUserResponse(User ResultVal) {
		setResult(ResultVal);
	}

	public User getResult() {
		return _Result;
	}

	public void setResult(User ResultVal) {
		this._Result = ResultVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.GetUserResponse={_Result=" + _Result + "}";
	}

	public boolean equals(Object object) {
		return object != null && GetUserResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
