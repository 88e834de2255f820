/*
 * Carries the RoleArray returned by findRoleByExampleWithOperator. getResult returns the stored
 * reference, which stays null until set, and equality compares the rendered text built around
 * RoleArray's toString.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Result of the findRoleByExampleWithOperator operation.
 */
public class FindRoleByExampleWithOperatorResponse implements Serializable {
	private RoleArray _Result;

	public FindRoleByExampleWithOperatorResponse() {
	}

	public FindRoleByExampleWithOperatorResponse(RoleArray ResultVal) {
		setResult(ResultVal);
	}

	public RoleArray getResult() {
		return _Result;
	}

	public void setResult(RoleArray ResultVal) {
		this._Result = ResultVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.FindRoleByExampleWithOperatorResponse={_Result=" + _Result + "}";
	}

	public boolean equals(Object object) {
		// A response with no result renders ...={_Result=null}, so it equals any other response of
		// this class that also lacks one.
		return object != null && FindRoleByExampleWithOperatorResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
