/*
 * Holds the RoleLevelArray result of getRoleLevels. Instances are built with the no-argument
 * constructor plus setResult, or with the one-argument constructor, and are compared by their
 * toString text.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Result of the getRoleLevels operation.
 */
public class GetRoleLevelsResponse implements Serializable {
	private RoleLevelArray _Result;

	public GetRoleLevelsResponse() {
	}

	public GetRoleLevelsResponse(RoleLevelArray ResultVal) {
		setResult(ResultVal);
	}

	public RoleLevelArray getResult() {
		return _Result;
	}

	public void setResult(RoleLevelArray ResultVal) {
		this._Result = ResultVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.GetRoleLevelsResponse={_Result=" + _Result + "}";
	}

	public boolean equals(Object object) {
		// Null arguments and objects of other classes return false before toString is called on
		// them.
		return object != null && GetRoleLevelsResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
