/*
 * Wraps the RoleInfoArray result of getRolesInfoByCategory. It shares its field type with the
 * by-level and plain roles-info responses, but its own class name in toString keeps their equality
 * keys distinct.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Result of the getRolesInfoByCategory operation.
 */
public class GetRolesInfoByCategoryResponse implements Serializable {
	private RoleInfoArray _Result;

	public GetRolesInfoByCategoryResponse() {
	}

	public GetRolesInfoByCategoryResponse(RoleInfoArray ResultVal) {
		setResult(ResultVal);
	}

	public RoleInfoArray getResult() {
		return _Result;
	}

	public void setResult(RoleInfoArray ResultVal) {
		this._Result = ResultVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoByCategoryResponse={_Result=" + _Result + "}";
	}

	public boolean equals(Object object) {
		return object != null && GetRolesInfoByCategoryResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
