/*
 * Carries the DNStringArray returned by a removeRolesAid call.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Result of the removeRolesAid operation.
 */
public class RemoveRolesAidResponse implements Serializable {
	private DNStringArray _Result;

	public RemoveRolesAidResponse() {
	}

	public RemoveRolesAidResponse(DNStringArray ResultVal) {
		setResult(ResultVal);
	}

	public DNStringArray getResult() {
		return _Result;
	}

	public void setResult(DNStringArray ResultVal) {
		this._Result = ResultVal;
	}

	public String toString() {
		// Equality and hashing both use this text, built from the result's own toString or null
		// when unset, so equal objects get equal hashes.
		return "com.novell.nds.dirxml.soap.rolestubs.RemoveRolesAidResponse={_Result=" + _Result + "}";
	}

	public boolean equals(Object object) {
		return object != null && RemoveRolesAidResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
