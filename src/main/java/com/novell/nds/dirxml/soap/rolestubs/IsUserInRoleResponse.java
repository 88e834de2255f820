/*
 * Carries the boolean answer of an isUserInRole call, compared and hashed by its printed text.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Result of the isUserInRole operation.
 */
public class IsUserInRoleResponse implements Serializable {
	private boolean _Result;

	/**
	 * Leaves the result at the boolean default false until setResult is called.
	 */
	public IsUserInRoleResponse() {
	}

	public IsUserInRoleResponse(boolean ResultVal) {
		setResult(ResultVal);
	}

	public boolean getResult() {
		return _Result;
	}

	public void setResult(boolean ResultVal) {
		this._Result = ResultVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.IsUserInRoleResponse={_Result=" + _Result + "}";
	}

	public boolean equals(Object object) {
		// Two responses are equal exactly when their results match, since the text differs only
		// there.
		return object != null && IsUserInRoleResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
