/*
 * Carries the string result of a createRole call. A no-argument construction leaves the result
 * null, which toString renders as the word null, and equals and hashCode both work off that
 * rendered text.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Result of the createRole operation.
 */
public class CreateRoleResponse implements Serializable {
	private String _Result;

	public CreateRoleResponse() {
	}

	public CreateRoleResponse(String ResultVal) {
		setResult(ResultVal);
	}

	public String getResult() {
		return _Result;
	}

	public void setResult(String ResultVal) {
		this._Result = ResultVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.CreateRoleResponse={_Result=" + _Result + "}";
	}

	public boolean equals(Object object) {
		return object != null && CreateRoleResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
