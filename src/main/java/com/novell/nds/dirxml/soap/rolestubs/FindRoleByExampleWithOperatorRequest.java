/*
 * Bundles a Role example with an IncludeOperator flag as the arguments of a
 * findRoleByExampleWithOperator call. The two-argument constructor sets both through their
 * setters. Equality and hashing rest on the text made from the Role's own toString plus the flag.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Arguments of the findRoleByExampleWithOperator operation.
 */
public class FindRoleByExampleWithOperatorRequest implements Serializable {
	private Role _Role;
	/**
	 * A primitive, so it is false unless set and never null.
	 */
	private boolean _IncludeOperator;

	public FindRoleByExampleWithOperatorRequest() {
	}

	public FindRoleByExampleWithOperatorRequest(Role RoleVal, boolean IncludeOperatorVal) {
		setRole(RoleVal);
		setIncludeOperator(IncludeOperatorVal);
	}

	public Role getRole() {
		return _Role;
	}

	public void setRole(Role RoleVal) {
		this._Role = RoleVal;
	}

	public boolean getIncludeOperator() {
		return _IncludeOperator;
	}

	public void setIncludeOperator(boolean IncludeOperatorVal) {
		this._IncludeOperator = IncludeOperatorVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.FindRoleByExampleWithOperatorRequest={_Role=" + _Role + ",_IncludeOperator=" + _IncludeOperator + "}";
	}

	public boolean equals(Object object) {
		// Requests with the same flag but Roles that render differently are unequal, since the
		// Role's text is part of the compared string.
		return object != null && FindRoleByExampleWithOperatorRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
