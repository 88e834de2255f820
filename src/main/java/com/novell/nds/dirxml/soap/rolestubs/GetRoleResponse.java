/*
 * Wraps the Role returned by getRole. Equals and hashCode are computed from toString, so they
 * track whatever the held Role currently prints.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Result of the getRole operation.
 */
public class GetRoleResponse implements Serializable {
	private Role _Result;

	public GetRoleResponse() {
	}

	public GetRoleResponse(Role ResultVal) {
		setResult(ResultVal);
	}

	public Role getResult() {
		return _Result;
	}

	public void setResult(Role ResultVal) {
		this._Result = ResultVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.GetRoleResponse={_Result=" + _Result + "}";
	}

	public boolean equals(Object object) {
		return object != null && GetRoleResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
