/*
 * Wraps the LocalizedValueArray returned by setRoleLocalizedStrings in one mutable, serializable
 * field, which is null after the no-argument constructor.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Result of the setRoleLocalizedStrings operation.
 */
public class SetRoleLocalizedStringsResponse implements Serializable {
	private LocalizedValueArray _Result;

	public SetRoleLocalizedStringsResponse() {
	}

	public SetRoleLocalizedStringsResponse(LocalizedValueArray ResultVal) {
		setResult(ResultVal);
	}

	public LocalizedValueArray getResult() {
		return _Result;
	}

	public void setResult(LocalizedValueArray ResultVal) {
		this._Result = ResultVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.SetRoleLocalizedStringsResponse={_Result=" + _Result + "}";
	}

	/**
	 * Accepts subclasses too, and matches when both toString strings agree, which for the nested
	 * array depends on that class's own toString.
	 */
	public boolean equals(Object object) {
		return object != null && SetRoleLocalizedStringsResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
