/*
 * Serializable holder for the RoleInfoArray result of getRolesInfoByLevel. It is filled by the
 * constructor or setResult and compared by its string form.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Result of the getRolesInfoByLevel operation.
 */
public class GetRolesInfoByLevelResponse implements Serializable {
	private RoleInfoArray _Result;

	public GetRolesInfoByLevelResponse() {
	}

	public GetRolesInfoByLevelResponse(RoleInfoArray ResultVal) {
		setResult(ResultVal);
	}

	public RoleInfoArray getResult() {
		return _Result;
	}

	public void setResult(RoleInfoArray ResultVal) {
		this._Result = ResultVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoByLevelResponse={_Result=" + _Result + "}";
	}

	public boolean equals(Object object) {
		// Returns true only for a non-null object of this class or a subclass whose toString
		// equals this one's.
		return object != null && GetRolesInfoByLevelResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
