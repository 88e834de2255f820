/*
 * Carries the Role returned by a modifyRole call; equals and hashCode both follow the printed
 * text.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Result of the modifyRole operation.
 */
public class ModifyRoleResponse implements Serializable {
	private Role _Result;

	public ModifyRoleResponse() {
	}

	public ModifyRoleResponse(Role ResultVal) {
		setResult(ResultVal);
	}

	public Role getResult() {
		return _Result;
	}

	public void setResult(Role ResultVal) {
		this._Result = ResultVal;
	}

	public String toString() {
		// The text embeds the Role's own toString, or null when no result is set.
		return "com.novell.nds.dirxml.soap.rolestubs.ModifyRoleResponse={_Result=" + _Result + "}";
	}

	public boolean equals(Object object) {
		return object != null && ModifyRoleResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
